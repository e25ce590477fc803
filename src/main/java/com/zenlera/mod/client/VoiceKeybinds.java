package com.zenlera.mod.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

/**
 * menuKey opens VoiceMenuScreen; isMuted is toggled by that screen's button and
 * read by the capture thread.
 */
@Environment(EnvType.CLIENT)
public class VoiceKeybinds {
    public static class_304 menuKey;
    public static boolean isMuted = false; // The master control switch flag

    public static void register() {
        // Create a category group in the Minecraft Controls menu
        class_304.class_11900 voiceCategory = class_304.class_11900.method_74698(class_2960.method_60655("df-mod", "voice"));

        // Register the V key to open our menu!
        menuKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.dfmod.menu",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_V,
                voiceCategory
        ));
    }
}
