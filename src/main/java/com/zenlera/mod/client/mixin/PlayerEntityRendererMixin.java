/*
 * On the client, at the end of class_572's method_17087, finds the player-list entry whose name
 * matches the state's name text and scales the model's field_3398 part, and field_3394 when
 * present, by that entry's volume from VoiceVolumeTracker, read fresh on every call.
 */
package com.zenlera.mod.client.mixin;

import com.zenlera.mod.client.VoiceVolumeTracker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10034;
import net.minecraft.class_310;
import net.minecraft.class_572;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_572.class)
public class PlayerEntityRendererMixin {

    @Inject(method = "method_17087", at = @At("TAIL"))
    protected void onSetAngles(class_10034 state, CallbackInfo ci) {
        // Without a state or its name text there is nothing to match, so the parts are left
        // unchanged.
        if (state == null || state.field_53337 == null) return;

        class_310 mc = class_310.method_1551();

        if (mc.method_1562() == null) {
            return;
        }

        String targetedRenderName = state.field_53337.getString();


        for (class_640 entry : mc.method_1562().method_2880()) {

            // Names match ignoring case, and only the first match is used; its id keys the volume
            // lookup.
            if (entry.method_2966().name().equalsIgnoreCase(targetedRenderName)) {

                float voiceLoudness = VoiceVolumeTracker.getVolume(entry.method_2966().id());
                // The cast through Object lets this mixin class, which does not extend class_572,
                // use the model it is applied to.
                class_572<?> model = (class_572<?>) (Object) this;

                // Volumes at or below 0.02 count as silence.
                if (voiceLoudness > 0.02f) {

                    // For example, a volume of 0.4 gives 1.0 + 1.0 = 2.0, doubling each axis;
                    // nothing here caps the result.
                    float sizeMultiplier = 1.0f + (voiceLoudness * 2.5f);

                    model.field_3398.field_37938 = sizeMultiplier;
                    model.field_3398.field_37939 = sizeMultiplier;
                    model.field_3398.field_37940 = sizeMultiplier;

                    if (model.field_3394 != null) {
                        model.field_3394.field_37938 = sizeMultiplier;
                        model.field_3394.field_37939 = sizeMultiplier;
                        model.field_3394.field_37940 = sizeMultiplier;
                    }

                } else {

                    // Snap back to base size instantly if they stop talking
                    model.field_3398.field_37938 = 1.0f;
                    model.field_3398.field_37939 = 1.0f;
                    model.field_3398.field_37940 = 1.0f;

                    if (model.field_3394 != null) {
                        model.field_3394.field_37938 = 1.0f;
                        model.field_3394.field_37939 = 1.0f;
                        model.field_3394.field_37940 = 1.0f;
                    }
                }

                // Break the loop once we find the player we were looking for
                break;
            }
        }
    }
}
