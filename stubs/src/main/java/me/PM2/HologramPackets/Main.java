// Stand-in for the HologramPackets library: where the shared packet handler is got.
package me.PM2.HologramPackets;

public class Main {
    public static class NameTagAPI {
        private static final INMSHandler HANDLER = new INMSHandler() {
        };

        public static INMSHandler getNMSHandler() { return HANDLER; }
    }
}
