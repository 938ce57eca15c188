/*
 * Describes a client-side armor stand by an entity id and builds its packets through the
 * INMSHandler, keeping the equipment, teleport and destroy packets in fields so they can be sent
 * again to each viewer. A packet holds the state from when it was made: teleport only moves the
 * stored location, so createTeleportPacket must follow it before sendAllPackets carries the new
 * place. A name change reaches players through the metadata packet, which is built fresh on each
 * send. The timeToDestroy flag is only stored here for callers to read.
 */
package me.PM2.AdvancedCrates.hologramHandler;

import me.PM2.HologramPackets.INMSHandler;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

/**
 * An invisible armor stand that exists only in packets sent to chosen players.
 */
public class PacketHologram {
    //Ids of packet stands, far above those the server gives its own entities.
    private static int nextEntityId = 1000000;
    /**
     * Each instance takes the next id from the static counter: the first gets 1000000, the second
     * 1000001.
     */
    private final int entityId = nextEntityId++;
    private final INMSHandler handler;
    private final EulerAngle rightArmPose;
    private String name;
    private Location location;
    /**
     * Each packet is null until its create method runs; the one equipment field keeps only the
     * last packet, so calling helmet then hand keeps only the hand.
     */
    private Object equipmentPacket, teleportPacket, destroyPacket;
    private boolean timeToDestroy = false;

    public PacketHologram(String name, Location location, double y, INMSHandler handler) {
        this(name, location, y, handler, 0, 0, 0);
    }

    /**
     * The arm pose is in degrees.
     */
    public PacketHologram(String name, Location location, double y, INMSHandler handler, double armX, double armY, double armZ) {
        this.name = name;
        // Cloned, so setting Y here, or a later change by the caller, leaves the other's location
        // alone.
        this.location = location.clone();
        this.location.setY(y);
        this.handler = handler;
        // EulerAngle takes radians, so for example 90 degrees becomes about 1.571.
        this.rightArmPose = new EulerAngle(Math.toRadians(armX), Math.toRadians(armY), Math.toRadians(armZ));
    }

    public void createEquipmentPacketHelmet(ItemStack item) {
        equipmentPacket = handler.getEquipmentPacket(entityId, "HEAD", item);
    }

    public void createEquipmentPacketHand(ItemStack item) {
        equipmentPacket = handler.getEquipmentPacket(entityId, "HAND", item);
    }

    public void teleport(Location location) {
        this.location = location.clone();
    }

    public void createTeleportPacket() {
        teleportPacket = handler.getTeleportPacket(entityId, location);
    }

    public void createDestroyPacket() {
        destroyPacket = handler.getDestroyPacket(entityId);
    }

    public Object getDestroyPacket() {
        // Built on the first request and reused after that.
        if (destroyPacket == null) createDestroyPacket();
        return destroyPacket;
    }

    /**
     * Sends the stand's name, pose, equipment and place; spawn sends it into being first.
     */
    public void sendAllPackets(Player player, boolean spawn) {
        // The spawn goes first, so the metadata, equipment and teleport that follow name an entity
        // the client already has.
        if (spawn) handler.sendPacket(player, handler.getSpawnPacket(entityId, location));
        handler.sendPacket(player, handler.getMetadataPacket(entityId, name, rightArmPose));
        if (equipmentPacket != null) handler.sendPacket(player, equipmentPacket);
        if (teleportPacket != null) handler.sendPacket(player, teleportPacket);
    }

    public void sendAllPackets(Player player) {
        sendAllPackets(player, false);
    }

    public void setName(String name) {
        this.name = name;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isTimeToDestroy() {
        return timeToDestroy;
    }

    public void setTimeToDestroy(boolean timeToDestroy) {
        this.timeToDestroy = timeToDestroy;
    }
}
