// Stand-in for Minecraft's class_327 (TextRenderer).
package net.minecraft;

public class class_327 {
}
