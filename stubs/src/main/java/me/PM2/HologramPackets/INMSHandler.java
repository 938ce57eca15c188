// Stand-in for the HologramPackets library: makes packets and sends them to a player's received list.
package me.PM2.HologramPackets;

import java.util.Arrays;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public interface INMSHandler {
    default void sendPacket(Player player, Object packet) {
        player.getReceivedPackets().add(packet);
    }

    default Object getOpenEnderChestPacket(Location location) {
        return new Packet("CHEST_OPEN", 0, location.clone());
    }

    default void sendPlayerHeadTexturePacket(Player player, Location location) {
        sendPacket(player, new Packet("HEAD_TEXTURE", 0, location.clone()));
    }

    default Object getSpawnPacket(int entityId, Location location) {
        return new Packet("SPAWN", entityId, location.clone());
    }

    default Object getTeleportPacket(int entityId, Location location) {
        return new Packet("TELEPORT", entityId, location.clone());
    }

    default Object getDestroyPacket(int entityId) {
        return new Packet("DESTROY", entityId, null);
    }

    default Object getEquipmentPacket(int entityId, String slot, ItemStack item) {
        return new Packet("EQUIPMENT", entityId, Arrays.asList(slot, item == null ? null : item.clone()));
    }

    default Object getMetadataPacket(int entityId, String name, EulerAngle rightArmPose) {
        return new Packet("METADATA", entityId, Arrays.asList(name, rightArmPose));
    }
}
