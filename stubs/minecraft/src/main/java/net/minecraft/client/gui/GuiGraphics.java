// Stand-in for Minecraft 1.20.1's GuiGraphics: draws with Java2D into the main render target,
// in GUI coordinates through the pose and the GUI scale, clipped to the RenderSystem scissor.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import standin.host.Host;

/**
 * Paints each call straight into the framebuffer image through a fresh Java2D context, so the
 * drawing order is the call order; the game instead batches vertices and draws them when its
 * buffers are flushed.
 */
public class GuiGraphics {
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
    private final Minecraft minecraft;
    private final BufferedImage target;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft, BufferedImage target) {
        this.minecraft = minecraft;
        this.target = target;
    }

    public PoseStack m_280168_() {
        return this.pose;
    }

    public void m_280246_(float r, float g, float b, float a) {
        RenderSystem.setShaderColor(r, g, b, a);
    }

    /** fill: the right and bottom edges are exclusive. */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        Graphics2D g = begin();
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        g.dispose();
    }

    public void m_280656_(int x1, int x2, int y, int argb) {
        m_280509_(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, argb);
    }

    public void m_280315_(int x, int y1, int y2, int argb) {
        m_280509_(x, Math.min(y1, y2) + 1, x + 1, Math.max(y1, y2), argb);
    }

    /** blit: the (u, v, uWidth, vHeight) region of a texWidth x texHeight texture onto (x, y, w, h). */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int texWidth, int texHeight) {
        BufferedImage image = this.minecraft.m_91097_().image(texture);
        if (image == null) {
            // With no image from the texture manager, this fills a solid magenta rectangle, where
            // the game draws its magenta and black missing-texture checkerboard.
            m_280509_(x, y, x + width, y + height, 0xFFFF00FF);
            return;
        }
        double kx = image.getWidth() / (double) texWidth;
        double ky = image.getHeight() / (double) texHeight;
        int sx1 = clamp((int) Math.round(u * kx), image.getWidth());
        int sy1 = clamp((int) Math.round(v * ky), image.getHeight());
        int sx2 = clamp((int) Math.round((u + uWidth) * kx), image.getWidth());
        int sy2 = clamp((int) Math.round((v + vHeight) * ky), image.getHeight());
        if (sx2 <= sx1 || sy2 <= sy1 || width <= 0 || height <= 0) {
            return;
        }
        BufferedImage source = tint(image.getSubimage(sx1, sy1, sx2 - sx1, sy2 - sy1));
        Graphics2D g = begin();
        g.drawImage(source, x, y, width, height, null);
        g.dispose();
    }

    public int m_280056_(Font font, String text, int x, int y, int argb, boolean shadow) {
        return drawText(font, text, x, y, argb, shadow);
    }

    public int m_280614_(Font font, Component text, int x, int y, int argb, boolean shadow) {
        return drawText(font, text.getString(), x, y, argb, shadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        return drawText(font, text.text(), x, y, argb, shadow);
    }

    /** renderTooltip: one line in a dark box beside the mouse. */
    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        drawTooltipBox(font, List.of(text.getString()), mouseX, mouseY);
    }

    /** Host side: a tooltip box with lines beside the mouse, kept inside the window; prints it when it changes. */
    public void drawTooltipBox(Font font, List<String> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) {
            return;
        }
        Host.tooltipShown(lines);
        int width = lines.stream().mapToInt(font::m_92895_).max().orElse(0);
        int height = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int guiWidth = this.minecraft.m_91268_().m_85445_();
        int guiHeight = this.minecraft.m_91268_().m_85446_();
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + width > guiWidth) {
            x = Math.max(4, mouseX - 16 - width);
        }
        y = Math.max(4, Math.min(y, guiHeight - height - 6));
        this.pose.m_85836_();
        m_280509_(x - 3, y - 3, x + width + 3, y + height + 3, 0xF0100010);
        // Only a top and a bottom band in one colour are drawn here, where the game frames the
        // whole box with a border that fades from this blue to a darker purple down its sides.
        m_280509_(x - 3, y - 3, x + width + 3, y - 2, 0x505000FF);
        m_280509_(x - 3, y + height + 2, x + width + 3, y + height + 3, 0x505000FF);
        for (int i = 0; i < lines.size(); i++) {
            drawText(font, lines.get(i), x, y + (i == 0 ? 0 : 2 + i * 10), 0xFFFFFFFF, true);
        }
        this.pose.m_85849_();
    }

    private int drawText(Font font, String text, int x, int y, int argb, boolean shadow) {
        int color = (argb & 0xFC000000) == 0 ? argb | 0xFF000000 : argb;
        if (shadow) {
            drawChars(text, x + 1, y + 1, (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2));
        }
        drawChars(text, x, y, color);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /**
     * Each character is drawn on its own in an 8-point monospaced AWT font, 6 pixels apart with
     * its baseline 7 below y, unlike the game's glyph textures, whose widths vary.
     */
    private void drawChars(String text, int x, int y, int argb) {
        Graphics2D g = begin();
        g.setColor(new Color(argb, true));
        g.setFont(AWT_FONT);
        for (int i = 0; i < text.length(); i++) {
            g.drawString(String.valueOf(text.charAt(i)), x + i * Font.ADVANCE, y + 7);
        }
        g.dispose();
    }

    private Graphics2D begin() {
        Graphics2D g = this.target.createGraphics();
        Rectangle scissor = RenderSystem.scissor();
        if (scissor != null) {
            g.setClip(scissor);
        }
        double scale = this.minecraft.m_91268_().m_85449_();
        g.scale(scale, scale);
        g.transform(this.pose.transform());
        return g;
    }

    private static BufferedImage tint(BufferedImage image) {
        float[] c = RenderSystem.getShaderColor();
        if (c[0] == 1.0F && c[1] == 1.0F && c[2] == 1.0F && c[3] == 1.0F) {
            return image;
        }
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int p = image.getRGB(x, y);
                int a = Math.round((p >>> 24) * c[3]);
                int r = Math.round(((p >> 16) & 0xFF) * c[0]);
                int g = Math.round(((p >> 8) & 0xFF) * c[1]);
                int b = Math.round((p & 0xFF) * c[2]);
                result.setRGB(x, y, (clamp(a, 255) << 24) | (clamp(r, 255) << 16) | (clamp(g, 255) << 8) | clamp(b, 255));
            }
        }
        return result;
    }

    private static int clamp(int value, int limit) {
        return Math.max(0, Math.min(value, limit));
    }
}
