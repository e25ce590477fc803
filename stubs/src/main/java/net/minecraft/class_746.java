// Stand-in for Minecraft's class_746 (ClientPlayerEntity): the local player's UUID and position.
package net.minecraft;

import java.util.UUID;

public class class_746 {
    private final UUID uuid;
    public double x, y, z;

    public class_746(UUID uuid, double x, double y, double z) {
        this.uuid = uuid; this.x = x; this.y = y; this.z = z;
    }

    public UUID method_5667() { return uuid; }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
}
