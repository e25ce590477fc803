/*
 * Checks the render mixin by calling look inside the host launcher's client-side class loader.
 * There class_572 is loaded with the mod's mixins applied, and the mod's classes,
 * VoiceVolumeTracker included, are separate copies with their own static state. look puts Alice in
 * the player list, sets her loudness, and renders a state named NAME. It then reads the fields the
 * mixin changes, once while she speaks and once after she falls silent.
 */
package com.zenlera.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.authlib.GameProfile;
import host.Launcher;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_10034;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_572;
import net.minecraft.class_634;
import net.minecraft.class_640;
import org.junit.jupiter.api.Test;

public class PlayerEntityRendererMixinTest {
    @Test
    void speakingPlayersHeadAndHatGrowWithLoudness() throws Exception {
        // Run in the host's class loader, where the mixin is applied to class_572.
        Method look = Launcher.game(true).loadClass(getClass().getName()).getMethod("look", String.class, float.class);
        // Lower-case alice still gets 3.5 at full loudness, a loudness of 0.02 leaves everything
        // at 1.0, and the silent render always returns to 1.0.
        assertEquals("3.5 3.5 / 1.0 1.0", look.invoke(null, "alice", 1f));
        assertEquals("1.0 1.0 / 1.0 1.0", look.invoke(null, "Alice", 0.02f));
        assertEquals("1.0 1.0 / 1.0 1.0", look.invoke(null, "Carol", 1f)); // not in the player list
    }

    /** Renders NAME's model while Alice speaks at that loudness, then once more with her silent. */
    public static String look(String name, float loudness) {
        UUID alice = UUID.randomUUID();
        class_310.method_1551().networkHandler = new class_634(List.of(new class_640(new GameProfile(alice, "Alice"))));
        class_572<class_10034> model = new class_572<>();
        class_10034 state = new class_10034();
        state.field_53337 = class_2561.method_43470(name);
        VoiceVolumeTracker.setVolume(alice, loudness);
        model.method_17087(state);
        String speaking = model.field_3398.field_37939 + " " + model.field_3394.field_37940;
        VoiceVolumeTracker.setVolume(alice, 0f);
        model.method_17087(state);
        return speaking + " / " + model.field_3398.field_37938 + " " + model.field_3394.field_37938;
    }
}
