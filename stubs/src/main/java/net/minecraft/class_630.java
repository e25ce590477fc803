// Stand-in for Minecraft's class_630 (ModelPart): its x, y and z scales, 1 at first.
package net.minecraft;

public class class_630 {
    public float field_37938 = 1.0f, field_37939 = 1.0f, field_37940 = 1.0f;
}
