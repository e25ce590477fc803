// Stand-in for Minecraft's class_357 (SliderWidget): a value from 0 to 1, applied and shown when moved.
package net.minecraft;

public abstract class class_357 extends class_339 {
    public double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    public void setValue(double value) {
        field_22753 = Math.max(0.0, Math.min(1.0, value));
        method_25344();
        method_25346();
    }

    protected abstract void method_25346();

    protected abstract void method_25344();
}
