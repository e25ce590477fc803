/*
 * Settings screen opened by the menu key, with a mute toggle, a mic volume slider and a Done
 * button stacked in a centered column 200 pixels wide. Its static fields hold the shared settings:
 * the capture thread reads micVolumeMultiplier for each sample, and the playback thread divides
 * distance by maxVoiceDistance, so a change applies to the next chunk.
 */
package com.zenlera.mod.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class VoiceMenuScreen extends class_437 {
    public static float micVolumeMultiplier = 1.0f;
    public static float maxVoiceDistance = 32.0f; // Default range

    public VoiceMenuScreen() {
        super(class_2561.method_43470("Zenlera Voice Configurations"));
    }

    @Override
    protected void method_25426() {
        int buttonWidth = 200;
        int buttonHeight = 20;
        int centerX = (this.field_22789 - buttonWidth) / 2;
        // For example, a screen 240 pixels tall gives startY 85, which places the rows at 85, 115
        // and 150.
        int startY = (this.field_22790 - 70) / 2;

        // Mute / Unmute Button
        class_4185 muteButton = class_4185.method_46430(
                class_2561.method_43470(VoiceKeybinds.isMuted ? "Unmute Microphone" : "Mute Microphone"),
                button -> {
                    // Flips the flag the capture thread reads and relabels the button so it names
                    // what the next click will do.
                    VoiceKeybinds.isMuted = !VoiceKeybinds.isMuted;
                    button.method_25355(class_2561.method_43470(VoiceKeybinds.isMuted ? "Unmute Microphone" : "Mute Microphone"));
                }
        ).method_46434(centerX, startY, buttonWidth, buttonHeight).method_46431();
        this.method_37063(muteButton);

        // Mic Volume Slider (Controls both Microphone output and Earpiece distance!)
        class_357 volumeSlider = new class_357(
                centerX, startY + 30, buttonWidth, buttonHeight,
                class_2561.method_43470("Mic Volume: " + (int)(micVolumeMultiplier * 100) + "%"),
                micVolumeMultiplier) {

            @Override
            protected void method_25346() {
                // Refreshes the label from the slider's current value, so 0.75 shows "Mic Volume:
                // 75%".
                this.method_25355(class_2561.method_43470("Mic Volume: " + (int)(this.field_22753 * 100) + "%"));
            }

            @Override
            protected void method_25344() {
                // One value drives both settings: 0.5 gives half the mic gain and a range of 36
                // blocks.
                micVolumeMultiplier = (float) this.field_22753;
                // Scales the max hearing distance with the slider (from 8 blocks to 64 blocks)
                maxVoiceDistance = 8.0f + (micVolumeMultiplier * 56.0f);
            }
        };
        this.method_37063(volumeSlider);

        // Done Button
        class_4185 doneButton = class_4185.method_46430(
                class_2561.method_43470("Done"),
                button -> this.method_25419()
        ).method_46434(centerX, startY + 65, buttonWidth, buttonHeight).method_46431();
        this.method_37063(doneButton);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Draws the background first, then the title centered at width / 2 and y 20, then the
        // superclass render last so the widgets appear over both.
        this.method_52752(context);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() {
        return false; // Let the world spin around you while you tune your menu setup!
    }
}
