// Stand-in for Minecraft's class_572 (BipedEntityModel): head and hat parts; method_17087 sets the angles.
package net.minecraft;

public class class_572<T extends class_10034> {
    public final class_630 field_3398 = new class_630();
    public final class_630 field_3394 = new class_630();

    public void method_17087(T state) {}
}
