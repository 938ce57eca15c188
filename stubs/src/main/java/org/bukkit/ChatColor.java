// Stand-in for Bukkit 1.20.4: colour code helpers (no colour constants).
package org.bukkit;

public enum ChatColor {
    ;

    public static String translateAlternateColorCodes(char altChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altChar && "0123456789abcdefklmnorABCDEFKLMNOR".indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00a7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    /**
     * Removes a section sign with any character after it, whereas Bukkit removes it only before a
     * valid code.
     */
    public static String stripColor(String text) { return text == null ? null : text.replaceAll("(?s)\u00a7.", ""); }
}
