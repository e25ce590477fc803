// Stand-in for Minecraft's class_310 (MinecraftClient): the player, options, window, open screen and connection.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    private final class_1041 window = new class_1041();
    public final class_315 field_1690 = new class_315();
    public class_746 field_1724;
    public class_437 currentScreen;
    public class_634 networkHandler;

    public static class_310 method_1551() { return INSTANCE; }

    public class_1041 method_22683() { return window; }

    public class_634 method_1562() { return networkHandler; }

    /**
     * The old screen's removed() is never called here, unlike the game.
     */
    public void method_1507(class_437 screen) {
        currentScreen = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }
}
