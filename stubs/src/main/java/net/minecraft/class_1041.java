// Stand-in for Minecraft's class_1041 (Window): a 427x240 scaled window.
package net.minecraft;

public class class_1041 {
    public int method_4486() { return 427; }
    public int method_4502() { return 240; }
}
