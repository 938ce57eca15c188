// Stand-in for Bukkit 1.20.4: a rotation in radians, as an armour stand's pose.
package org.bukkit.util;

public class EulerAngle {
    private final double x, y, z;

    public EulerAngle(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
