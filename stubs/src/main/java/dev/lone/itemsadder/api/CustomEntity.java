// Stand-in for the ItemsAdder API: a display entity, shown and hidden by packets.
package dev.lone.itemsadder.api;

import me.PM2.HologramPackets.Packet;
import org.bukkit.entity.Player;

public class CustomEntity {
    public void sendShowPacket(Player player) {
        player.getReceivedPackets().add(new Packet("ITEMSADDER_SHOW", 0, this));
    }

    public void sendHidePacket(Player player) {
        player.getReceivedPackets().add(new Packet("ITEMSADDER_HIDE", 0, this));
    }
}
