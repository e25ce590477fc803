// Stand-in for Minecraft's class_332 (DrawContext): draws nothing, prints one line per draw.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.awt.image.BufferedImage;
import java.net.URL;
import javax.imageio.ImageIO;

public class class_332 {
    public void method_25302(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        System.out.println("texture " + texture + " (" + imageSize(texture) + ") at " + x + "," + y
                + " size " + width + "x" + height + " u " + u + " v " + v);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        System.out.println("text \"" + text.getString() + "\" centred at " + x + "," + y + " colour " + Integer.toHexString(color));
    }

    /**
     * The game's DrawContext has no such method; widgets there draw themselves.
     */
    public void drawWidget(class_339 widget) {
        System.out.println("widget \"" + widget.method_25369().getString() + "\" at " + widget.x + "," + widget.y
                + " size " + widget.width + "x" + widget.height);
    }

    private static String imageSize(class_2960 id) {
        URL url = class_332.class.getClassLoader().getResource("assets/" + id.namespace() + "/" + id.path());
        try {
            BufferedImage image = ImageIO.read(url);
            return image.getWidth() + "x" + image.getHeight();
        } catch (Exception e) {
            // The game draws its missing-texture pattern here instead of reporting a missing
            // image.
            return "MISSING";
        }
    }
}
