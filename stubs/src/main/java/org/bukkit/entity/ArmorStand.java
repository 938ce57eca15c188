// Stand-in for Bukkit 1.20.4: an armour stand.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.util.EulerAngle;

public class ArmorStand extends Entity {
    private final EntityEquipment equipment = new EntityEquipment();
    private boolean visible = true;
    private EulerAngle rightArmPose = new EulerAngle(0, 0, 0);

    public ArmorStand(Location location) {
        super(location, EntityType.ARMOR_STAND);
    }

    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isVisible() { return visible; }
    public void setRightArmPose(EulerAngle pose) { rightArmPose = pose; }
    public EulerAngle getRightArmPose() { return rightArmPose; }
    public EntityEquipment getEquipment() { return equipment; }
}
