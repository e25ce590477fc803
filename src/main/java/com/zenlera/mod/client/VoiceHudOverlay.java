package com.zenlera.mod.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public class VoiceHudOverlay implements HudRenderCallback {
    // Points back to our unified texture atlas sheet file
    private static final class_2960 ICON_TEXTURE = class_2960.method_60655("df-mod", "textures/gui/voice_status.png");

    @Override
    public void onHudRender(class_332 drawContext, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();

        // Hide the HUD icon unless the player is actively in a game session
        if (client.field_1724 == null || client.field_1690.field_1842) return;

        int x = 10;
        // 26 is the 16-pixel icon plus the same 10-pixel margin used for x.
        int y = client.method_22683().method_4502() - 26; // Aligns bottom-left space

        int iconWidth = 16;
        int iconHeight = 16;

        // Picks the muted or unmuted half of the 32x16 atlas
        int u = VoiceKeybinds.isMuted ? iconWidth : 0;
        int v = 0;

        // The last two arguments give the full atlas size of 32 by 16, so u selects one 16-pixel
        // half.
        drawContext.method_25302(
                class_10799.field_56883,
                ICON_TEXTURE,
                x, y, u, v,
                iconWidth, iconHeight,
                iconWidth, iconHeight,
                32, 16
        );
    }
}
