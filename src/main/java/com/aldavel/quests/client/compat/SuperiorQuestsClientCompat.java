/*
 * Looks up rendering and timing methods by reflection once, when the class loads, because their
 * signatures may or may not exist on the running classes. Each lookup that fails leaves its field
 * null. Each public method then picks whichever handle was found. Tooltip rendering falls back to
 * a second method and throws if neither exists. Frame time falls back to a timer and then to a
 * constant. The two blit helpers report false so the caller can draw on its own.
 */
package com.aldavel.quests.client.compat;

import dev.ftb.mods.ftblibrary.util.TooltipList;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;

public final class SuperiorQuestsClientCompat {
    /**
     * Sprite ids for the three button states; tryBlitVanillaButtonSprite picks one per call.
     */
    private static final ResourceLocation VANILLA_BUTTON_DEFAULT_SPRITE =
        ResourceLocation.fromNamespaceAndPath("minecraft", "widget/button");
    private static final ResourceLocation VANILLA_BUTTON_DISABLED_SPRITE =
        ResourceLocation.fromNamespaceAndPath("minecraft", "widget/button_disabled");
    private static final ResourceLocation VANILLA_BUTTON_HOVERED_SPRITE =
        ResourceLocation.fromNamespaceAndPath("minecraft", "widget/button_highlighted");
    /**
     * Null unless TooltipList has a public render method taking exactly these six parameter types;
     * renderTooltip tries this handle first.
     */
    private static final Method TOOLTIP_RENDER_METHOD = findMethod(
        TooltipList.class,
        "render",
        GuiGraphics.class,
        int.class,
        int.class,
        int.class,
        int.class,
        Font.class
    );
    /**
     * Fallback tooltip path, which receives the tooltip's lines and an empty Optional instead of
     * the TooltipList itself.
     */
    private static final Method GUI_GRAPHICS_RENDER_TOOLTIP_METHOD = findMethod(
        GuiGraphics.class,
        "renderTooltip",
        Font.class,
        List.class,
        Optional.class,
        int.class,
        int.class
    );
    /**
     * When this is null, tryBlitVanillaButtonSprite draws nothing and returns false.
     */
    private static final Method GUI_GRAPHICS_BLIT_SPRITE_METHOD = findMethod(
        GuiGraphics.class,
        "blitSprite",
        ResourceLocation.class,
        int.class,
        int.class,
        int.class,
        int.class
    );
    /**
     * Takes a ResourceLocation followed by ten ints, which tryBlitNineSlicedTexture supplies as
     * four bounds values plus six caller values.
     */
    private static final Method GUI_GRAPHICS_BLIT_NINE_SLICED_METHOD = findMethod(
        GuiGraphics.class,
        "blitNineSliced",
        ResourceLocation.class,
        int.class,
        int.class,
        int.class,
        int.class,
        int.class,
        int.class,
        int.class,
        int.class,
        int.class,
        int.class
    );
    /**
     * Zero-argument lookup; when found, it takes priority over the timer route in
     * resolveFrameTime.
     */
    private static final Method MINECRAFT_GET_FRAME_TIME_METHOD = findMethod(Minecraft.class, "getFrameTime");
    /**
     * Takes whichever of the two zero-argument names exists, trying them in the order given.
     */
    private static final Method MINECRAFT_GET_TIMER_METHOD = findFirstMethod(Minecraft.class, "getTimer", "getDeltaTracker");
    /**
     * Searched on the return type of the timer getter, so this field must stay below that one:
     * static initializers run top to bottom, and moving it up would always see null.
     */
    private static final Method TIMER_GET_PARTIAL_TICK_METHOD = MINECRAFT_GET_TIMER_METHOD == null
        ? null
        : findMethod(MINECRAFT_GET_TIMER_METHOD.getReturnType(), "getGameTimeDeltaPartialTick", boolean.class);

    private SuperiorQuestsClientCompat() {}

    /**
     * Uses the TooltipList render handle when present, otherwise GuiGraphics.renderTooltip with
     * the tooltip's lines. The fallback ignores screenWidth and screenHeight. Throws
     * IllegalStateException only when neither handle was found.
     */
    public static void renderTooltip(TooltipList tooltip, GuiGraphics g, Minecraft minecraft, int x, int y, int screenWidth, int screenHeight) {
        if (TOOLTIP_RENDER_METHOD != null) {
            invoke(TOOLTIP_RENDER_METHOD, tooltip, g, x, y, screenWidth, screenHeight, minecraft.f_91062_);
            return;
        }
        if (GUI_GRAPHICS_RENDER_TOOLTIP_METHOD != null) {
            invoke(
                GUI_GRAPHICS_RENDER_TOOLTIP_METHOD,
                g,
                minecraft.f_91062_,
                tooltip.getLines(),
                Optional.empty(),
                x,
                y
            );
            return;
        }
        throw new IllegalStateException("No compatible tooltip renderer was found for Superior Quests");
    }

    /**
     * Casting to Number and calling floatValue accepts any numeric return type. The timer route
     * fetches the timer object first, then asks it for the partial tick with true. With neither
     * handle, it returns 1.0F.
     */
    public static float resolveFrameTime(Minecraft minecraft) {
        if (MINECRAFT_GET_FRAME_TIME_METHOD != null) {
            return ((Number) invoke(MINECRAFT_GET_FRAME_TIME_METHOD, minecraft)).floatValue();
        }
        if (MINECRAFT_GET_TIMER_METHOD != null && TIMER_GET_PARTIAL_TICK_METHOD != null) {
            Object timer = invoke(MINECRAFT_GET_TIMER_METHOD, minecraft);
            return ((Number) invoke(TIMER_GET_PARTIAL_TICK_METHOD, timer, true)).floatValue();
        }
        return 1.0F;
    }

    /**
     * A disabled button wins over hover: active=false and hovered=true still selects the disabled
     * sprite. It returns true only after the reflective draw call has run.
     */
    public static boolean tryBlitVanillaButtonSprite(GuiGraphics g, Rect2i bounds, boolean active, boolean hovered) {
        if (GUI_GRAPHICS_BLIT_SPRITE_METHOD == null) {
            return false;
        }

        ResourceLocation sprite = !active
            ? VANILLA_BUTTON_DISABLED_SPRITE
            : hovered
            ? VANILLA_BUTTON_HOVERED_SPRITE
            : VANILLA_BUTTON_DEFAULT_SPRITE;
        invoke(
            GUI_GRAPHICS_BLIT_SPRITE_METHOD,
            g,
            sprite,
            bounds.m_110085_(),
            bounds.m_110086_(),
            bounds.m_110090_(),
            bounds.m_110091_()
        );
        return true;
    }

    /**
     * Arguments are forwarded positionally after the four bounds values, so this parameter order
     * must match the reflected signature; reordering them here silently changes what is drawn.
     */
    public static boolean tryBlitNineSlicedTexture(
        GuiGraphics g,
        ResourceLocation texture,
        Rect2i bounds,
        int textureHeight,
        int border,
        int textureWidth,
        int sourceTextureHeight,
        int u,
        int v
    ) {
        if (GUI_GRAPHICS_BLIT_NINE_SLICED_METHOD == null) {
            return false;
        }

        invoke(
            GUI_GRAPHICS_BLIT_NINE_SLICED_METHOD,
            g,
            texture,
            bounds.m_110085_(),
            bounds.m_110086_(),
            bounds.m_110090_(),
            bounds.m_110091_(),
            textureHeight,
            border,
            textureWidth,
            sourceTextureHeight,
            u,
            v
        );
        return true;
    }

    /**
     * Only finds zero-argument methods. It returns the first name that resolves, or null when none
     * do.
     */
    private static Method findFirstMethod(Class<?> owner, String... names) {
        for (String name : names) {
            Method method = findMethod(owner, name);
            if (method != null) {
                return method;
            }
        }
        return null;
    }

    /**
     * getMethod sees public methods only, including inherited ones. A missing method becomes null
     * here instead of an exception, so class loading never fails just because one signature is
     * absent.
     */
    private static Method findMethod(Class<?> owner, String name, Class<?>... parameterTypes) {
        try {
            Method method = owner.getMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Checked reflection failures, including an exception thrown inside the invoked method
     * (wrapped as InvocationTargetException), surface as IllegalStateException with the original
     * as cause.
     */
    private static Object invoke(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to invoke compatibility bridge method " + method, e);
        }
    }
}
