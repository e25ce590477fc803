// Stand-in for Minecraft's class_315 (GameOptions): field_1842 is true while the HUD is hidden (F1).
package net.minecraft;

public class class_315 {
    public boolean field_1842;
}
