// Stand-in for Minecraft's class_10034 (BipedEntityRenderState): field_53337 is the display name.
package net.minecraft;

public class class_10034 {
    public class_2561 field_53337;
}
