package me.PM2.AdvancedCrates.rewards;

/**
 * A reroll tier of a crate: the players with the permission may reroll up to the amount of times.
 * The message tells the players below the tier what it offers.
 */
public class CompressedRerollPermission {
    private final String permission;
    private final int amount;
    private final String additionalNoPermMessage;

    public CompressedRerollPermission(String permission, int amount, String additionalNoPermMessage) {
        this.permission = permission;
        this.amount = amount;
        this.additionalNoPermMessage = additionalNoPermMessage;
    }

    public String getPermission() {
        return permission;
    }

    public int getAmount() {
        return amount;
    }

    public String getAdditionalNoPermMessage() {
        return additionalNoPermMessage;
    }
}
