// Stand-in for Minecraft's class_437 (Screen): inits at a size, keeps its children and draws them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    public final List<class_339> children = new ArrayList<>();
    public int field_22789, field_22790;
    public class_327 field_22793;
    public final class_2561 field_22785;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    public void method_25423(class_310 client, int width, int height) {
        field_22789 = width;
        field_22790 = height;
        field_22793 = new class_327();
        children.clear();
        method_25426();
    }

    protected void method_25426() {}

    protected <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 child : children) context.drawWidget(child);
    }

    /**
     * Draws nothing, unlike the game's background, which darkens or blurs the world.
     */
    public void method_52752(class_332 context) {}

    public void method_25419() { class_310.method_1551().method_1507(null); }

    public boolean method_25421() { return true; }
}
