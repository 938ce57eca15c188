// Stand-in for the HologramPackets library: a packet that says what it is.
package me.PM2.HologramPackets;

public record Packet(String kind, int entityId, Object detail) {
}
