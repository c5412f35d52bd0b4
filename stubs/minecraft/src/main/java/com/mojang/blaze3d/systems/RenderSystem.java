// Stand-in for Minecraft 1.20.1's RenderSystem: the shader colour and the scissor rectangle that
// the Java2D renderer (GuiGraphics) applies. Blending is always on in the stand-in renderer.
package com.mojang.blaze3d.systems;

import java.awt.Rectangle;

public final class RenderSystem {
    private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};
    private static Rectangle scissor;

    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    /**
     * Blending stays on here, unlike the game, where this turns blending off for later draws.
     */
    public static void disableBlend() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR.clone();
    }

    /** Framebuffer pixels, top-left origin (stand-in simplification). */
    public static void enableScissor(int x, int y, int width, int height) {
        scissor = new Rectangle(x, y, Math.max(0, width), Math.max(0, height));
    }

    public static void disableScissor() {
        scissor = null;
    }

    /** Host side: the enabled scissor rectangle in framebuffer pixels, or null. */
    public static Rectangle scissor() {
        return scissor == null ? null : new Rectangle(scissor);
    }
}
