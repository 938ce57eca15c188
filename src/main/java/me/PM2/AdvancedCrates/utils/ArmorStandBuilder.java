/*
 * Collects settings against a cloned location and applies them to one real armor stand in spawn.
 * Each with-method only turns a setting on; without a helmet or a pose the stand keeps its
 * defaults. Calling spawn again makes another stand with the same settings.
 */
package me.PM2.AdvancedCrates.utils;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

/**
 * Spawns an armor stand with the chosen settings.
 */
public class ArmorStandBuilder {
    private final Location location;
    private boolean invisible, noGravity;
    private ItemStack helmet;
    private EulerAngle rightArmPose;

    public ArmorStandBuilder(Location location) {
        // Cloned, so later changes by the caller do not move where the stand spawns.
        this.location = location.clone();
    }

    public ArmorStandBuilder withInvisible() {
        this.invisible = true;
        return this;
    }

    public ArmorStandBuilder withNoGravity() {
        this.noGravity = true;
        return this;
    }

    public ArmorStandBuilder withHelmet(ItemStack helmet) {
        this.helmet = helmet;
        return this;
    }

    public ArmorStandBuilder withRightArmPose(EulerAngle rightArmPose) {
        this.rightArmPose = rightArmPose;
        return this;
    }

    public ArmorStand spawn() {
        ArmorStand stand = location.getWorld().spawn(location, ArmorStand.class);
        // The flags start false, so without the with-calls the stand is visible and has gravity.
        stand.setVisible(!invisible);
        stand.setGravity(!noGravity);
        if (helmet != null) stand.getEquipment().setHelmet(helmet);
        if (rightArmPose != null) stand.setRightArmPose(rightArmPose);
        return stand;
    }
}
