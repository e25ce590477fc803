// Stand-in for Minecraft's class_4185 (ButtonWidget): a press runs its press action.
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 pressAction;

    private class_4185(int x, int y, int width, int height, class_2561 message, class_4241 pressAction) {
        super(x, y, width, height, message);
        this.pressAction = pressAction;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 pressAction) { return new class_7840(message, pressAction); }

    public void onPress() { pressAction.onPress(this); }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 pressAction;
        /**
         * These are zero unless method_46434 sets them, unlike the game's builder, which starts at
         * 150 by 20.
         */
        private int x, y, width, height;

        class_7840(class_2561 message, class_4241 pressAction) { this.message = message; this.pressAction = pressAction; }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x; this.y = y; this.width = width; this.height = height;
            return this;
        }

        public class_4185 method_46431() { return new class_4185(x, y, width, height, message, pressAction); }
    }
}
