/*
 * Bridges embedded quest screens to an optional quest-animation add-on through reflection, with no
 * compile-time dependency on it. Three separate lookups cover the zoom animator, the
 * panel-animation flag and the shader background. Each lookup runs once under the class lock,
 * caches fields and methods in statics, and records whether its feature is usable and any failure.
 * Public methods check their lookup first and fall back when the add-on or a member is absent:
 * they return the fallback zoom or false, or run the task unchanged. Failures are logged at most
 * once per category, and lookup failures from a missing class stay silent.
 */
package com.aldavel.quests.client.compat;

import com.mojang.logging.LogUtils;

import dev.ftb.mods.ftbquests.client.gui.quests.QuestPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Chapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;

import org.slf4j.Logger;

public final class CqaQuestingAdditionsCompat
{
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String ANIMATOR_CLASS = "ru.hollowhorizon.additions.questing.client.Animator";
    private static final String ZOOM_ANIMATOR_FIELD = "hollow$zoomAnimator";
    private static final String ZOOM_ANIMATING_FIELD = "hollow$zoomAnimating";
    private static final String QUEST_ANIM_CONFIG_CLASS = "ru.hollowhorizon.additions.questing.config.QuestAnimationsConfig";
    private static final String CUSTOM_BACKGROUND_RENDERER_CLASS = "ru.hollowhorizon.additions.questing.client.CustomBackgroundRenderer";
    private static final String SMOOTH_SCROLLING_FIELD = "SMOOTH_SCROLLING";
    private static final String PANEL_ANIMATION_FIELD = "PANEL_ANIMATION";
    private static final String SHADER_BACKGROUND_FIELD = "SHADER_BACKGROUND";

    /**
     * Each lookup-done flag is volatile and is set in a finally block, so after the first attempt,
     * good or bad, later calls read the cached availability without locking.
     */
    private static volatile boolean lookupDone;
    private static volatile boolean compatAvailable;
    private static volatile boolean panelLookupDone;
    private static volatile boolean panelCompatAvailable;
    private static volatile boolean backgroundLookupDone;
    private static volatile boolean backgroundCompatAvailable;
    /**
     * Warn-once flags, one per category, set the first time that category logs so later failures
     * of the same kind stay quiet.
     */
    private static volatile boolean zoomLookupWarned;
    private static volatile boolean zoomRuntimeWarned;
    private static volatile boolean zoomTickWarned;
    private static volatile boolean panelLookupWarned;
    private static volatile boolean panelRuntimeWarned;
    private static volatile boolean backgroundLookupWarned;
    private static volatile boolean backgroundRuntimeWarned;
    /**
     * Filled by ensureLookup; zoomAnimatingField may stay null when the screen class lacks that
     * field, and the callers check for that.
     */
    private static Field zoomAnimatorField;
    private static Field zoomAnimatingField;
    private static Method animatorSetMethod;
    private static Method animatorGetMethod;
    private static Method animatorUpdateMethod;
    private static Method animatorIsAnimatingMethod;
    /**
     * Config entry object and its get method; both null when the setting cannot be found, which
     * makes isSmoothScrollingEnabled return false.
     */
    private static Object smoothScrollingValue;
    private static Method smoothScrollingGetMethod;
    private static Object panelAnimationValue;
    private static Method panelAnimationGetMethod;
    private static Method panelAnimationSetMethod;
    private static Method customBackgroundDrawMethod;
    private static Object shaderBackgroundValue;
    private static Method shaderBackgroundGetMethod;
    /**
     * Failure from the most recent lookup of each category, kept for the once-only lookup
     * warnings; null after a success.
     */
    private static Throwable lookupFailure;
    private static Throwable panelLookupFailure;
    private static Throwable backgroundLookupFailure;
    // Per-thread nesting depth so only the outermost suppression toggles the CQA flag
    private static final ThreadLocal<Integer> PANEL_SUPPRESSION_DEPTH = ThreadLocal.withInitial(() -> 0);
    /**
     * Panel flag value seen by the outermost suppression on this thread, written back when that
     * level ends.
     */
    private static final ThreadLocal<Boolean> PANEL_SUPPRESSION_PREVIOUS_VALUE = new ThreadLocal<>();

    private CqaQuestingAdditionsCompat()
    {
    }

    /**
     * Pushes the target zoom into the screen's animator, then marks the screen as animating so
     * tickEmbeddedZoomAnimation steps it; a null animator skips set, but the flag is still raised
     * when that field exists.
     */
    public static void syncEmbeddedZoom(QuestScreen questScreen, int zoomValue)
    {
        if (!ensureLookup(questScreen.getClass()))
        {
            warnZoomLookupFailureOnce();
            return;
        }

        try
        {
            Object animator = zoomAnimatorField.get(questScreen);
            if (animator != null)
            {
                // The lookup resolved set with a float parameter, so the int zoom is passed as a
                // float.
                animatorSetMethod.invoke(animator, (float) zoomValue);
            }

            if (zoomAnimatingField != null)
            {
                zoomAnimatingField.setBoolean(questScreen, true);
            }
        }
        catch (Throwable t)
        {
            warnZoomRuntimeFailureOnce("Failed to sync embedded zoom with Certain Questing Additions", t);
        }
    }

    /**
     * Returns the animator's current value rounded to the nearest int, so 2.6 gives 3. It returns
     * fallbackZoom when lookup fails, smooth scrolling is off or unreadable, the animator is null,
     * get yields a non-Number, or the call throws.
     */
    public static int resolveEmbeddedZoomValue(QuestScreen questScreen, int fallbackZoom)
    {
        if (!ensureLookup(questScreen.getClass()))
        {
            warnZoomLookupFailureOnce();
            return fallbackZoom;
        }

        if (!isSmoothScrollingEnabled())
        {
            return fallbackZoom;
        }

        try
        {
            Object animator = zoomAnimatorField.get(questScreen);
            if (animator == null)
            {
                return fallbackZoom;
            }

            Object value = animatorGetMethod.invoke(animator);
            if (!(value instanceof Number number))
            {
                return fallbackZoom;
            }

            return Math.round(number.floatValue());
        }
        catch (Throwable t)
        {
            warnZoomRuntimeFailureOnce("Failed to read embedded zoom animator value", t);
            return fallbackZoom;
        }
    }

    /**
     * Advances one step while the screen's animating flag is set. It calls update, resets the
     * quest panel scroll while keeping its position, and clears the flag once isAnimating no
     * longer reports true.
     */
    public static void tickEmbeddedZoomAnimation(QuestScreen questScreen)
    {
        if (!ensureLookup(questScreen.getClass()))
        {
            warnZoomLookupFailureOnce();
            return;
        }

        if (!isSmoothScrollingEnabled())
        {
            return;
        }

        // Without the animating field there is no flag to gate ticking, so nothing runs.
        if (zoomAnimatingField == null)
        {
            return;
        }

        try
        {
            if (!zoomAnimatingField.getBoolean(questScreen))
            {
                return;
            }

            Object animator = zoomAnimatorField.get(questScreen);
            if (animator == null)
            {
                return;
            }

            animatorUpdateMethod.invoke(animator);
            questScreen.questPanel.withPreservedPos(QuestPanel::resetScroll);

            Object animating = animatorIsAnimatingMethod.invoke(animator);
            // Anything other than Boolean true counts as finished, so an unexpected return value
            // ends the animation instead of ticking forever.
            boolean stillAnimating = animating instanceof Boolean b && b;
            if (!stillAnimating)
            {
                zoomAnimatingField.setBoolean(questScreen, false);
            }
        }
        catch (Throwable t)
        {
            // Uses its own flag, so a tick failure is still logged even when sync or resolve
            // already used the zoom runtime warning.
            if (!zoomTickWarned)
            {
                zoomTickWarned = true;
                LOGGER.warn("[superior_quests] Failed to tick embedded CQA zoom animation", t);
            }
        }
    }

    /**
     * Adapts the Runnable to a Supplier that returns null, so both entry points share one
     * suppression path.
     */
    public static void runWithEmbeddedPanelAnimationSuppressed(QuestScreen questScreen, Runnable task)
    {
        callWithEmbeddedPanelAnimationSuppressed(questScreen, () ->
        {
            task.run();
            return null;
        });
    }

    /**
     * Runs task with the add-on's panel-animation flag set to false, and the finally block
     * restores it even if task throws. A null screen, or a suppression that cannot start, runs
     * task unchanged. Nested calls on one thread share a single suppression.
     */
    public static <T> T callWithEmbeddedPanelAnimationSuppressed(QuestScreen questScreen, Supplier<T> task)
    {
        if (questScreen == null)
        {
            return task.get();
        }

        // end is reached only when begin returned true. Every false path of begin leaves this
        // thread's depth untouched or reset, so the counts stay balanced.
        if (!beginPanelAnimationSuppression(questScreen.getClass()))
        {
            return task.get();
        }

        try
        {
            return task.get();
        }
        finally
        {
            endPanelAnimationSuppression();
        }
    }

    /**
     * Returns true only when the add-on's draw call ran without throwing. It returns false for any
     * null screen, graphics or chapter, a non-positive width or height, a failed lookup, the
     * setting being off, or a thrown draw.
     */
    public static boolean drawEmbeddedShaderBackground(QuestScreen questScreen, GuiGraphics graphics, Chapter chapter,
                                                       int x, int y, int width, int height, double scrollX, double scrollY,
                                                       double scrollWidth, double scrollHeight, float zoom)
    {
        if (questScreen == null || graphics == null || chapter == null || width <= 0 || height <= 0)
        {
            return false;
        }

        if (!ensureBackgroundLookup(questScreen.getClass()))
        {
            warnBackgroundLookupFailureOnce();
            return false;
        }

        if (!isShaderBackgroundEnabled())
        {
            return false;
        }

        try
        {
            // draw is static, so the receiver is null; reflection unboxes the boxed arguments to
            // the primitive parameters.
            customBackgroundDrawMethod.invoke(null, graphics, chapter, x, y, width, height, scrollX, scrollY, scrollWidth, scrollHeight, zoom);
            return true;
        }
        catch (Throwable t)
        {
            warnBackgroundRuntimeFailureOnce("Failed to draw embedded CQA shader background", t);
            return false;
        }
    }

    /**
     * Double-checked: the volatile read skips the lock once done, and the second check stops a
     * thread that waited on the lock from repeating the lookup. The plain statics are written
     * before the volatile lookupDone, so any thread that sees it true also sees them. Members come
     * from the first screen class passed, and a failure is cached and not retried.
     */
    private static boolean ensureLookup(Class<?> questScreenClass)
    {
        if (lookupDone)
        {
            return compatAvailable;
        }

        synchronized (CqaQuestingAdditionsCompat.class)
        {
            if (lookupDone)
            {
                return compatAvailable;
            }

            try
            {
                // Classes are resolved through the quest screen's loader with initialize set to
                // false, so this lookup does not run their static initializers.
                ClassLoader loader = questScreenClass.getClassLoader();
                Class<?> animatorClass = Class.forName(ANIMATOR_CLASS, false, loader);
                zoomAnimatorField = questScreenClass.getDeclaredField(ZOOM_ANIMATOR_FIELD);
                zoomAnimatorField.setAccessible(true);
                // The animating field is optional; if it is missing it stays null and the lookup
                // can still succeed.
                try
                {
                    zoomAnimatingField = questScreenClass.getDeclaredField(ZOOM_ANIMATING_FIELD);
                    zoomAnimatingField.setAccessible(true);
                }
                catch (NoSuchFieldException ignored)
                {
                    zoomAnimatingField = null;
                }

                // All four animator methods are required; any missing one throws
                // NoSuchMethodException and marks the zoom compat as unavailable.
                animatorSetMethod = animatorClass.getDeclaredMethod("set", float.class);
                animatorSetMethod.setAccessible(true);
                animatorGetMethod = animatorClass.getDeclaredMethod("get");
                animatorGetMethod.setAccessible(true);
                animatorUpdateMethod = animatorClass.getDeclaredMethod("update");
                animatorUpdateMethod.setAccessible(true);
                animatorIsAnimatingMethod = animatorClass.getDeclaredMethod("isAnimating");
                animatorIsAnimatingMethod.setAccessible(true);
                smoothScrollingValue = null;
                smoothScrollingGetMethod = null;
                // The smooth-scrolling setting is optional. Any failure here nulls both members,
                // so isSmoothScrollingEnabled returns false while zoom sync stays usable.
                try
                {
                    Class<?> configClass = Class.forName(QUEST_ANIM_CONFIG_CLASS, false, loader);
                    Field smoothScrollingField = configClass.getDeclaredField(SMOOTH_SCROLLING_FIELD);
                    smoothScrollingField.setAccessible(true);
                    // The config field is static, so it is read with a null receiver.
                    smoothScrollingValue = smoothScrollingField.get(null);
                    if (smoothScrollingValue != null)
                    {
                        // get is looked up on the value's runtime class; setAccessible lets it be
                        // invoked even when that class is not public.
                        smoothScrollingGetMethod = smoothScrollingValue.getClass().getMethod("get");
                        smoothScrollingGetMethod.setAccessible(true);
                    }
                }
                catch (Throwable ignored)
                {
                    smoothScrollingValue = null;
                    smoothScrollingGetMethod = null;
                }
                compatAvailable = true;
                lookupFailure = null;
            }
            catch (Throwable t)
            {
                compatAvailable = false;
                lookupFailure = t;
            }
            finally
            {
                lookupDone = true;
            }
        }

        return compatAvailable;
    }

    /**
     * Increments this thread's depth, and only the call that moves it from 0 to 1 saves the
     * current flag and sets it to false. A non-Boolean current value is saved as TRUE. Example:
     * the outer call goes 0 to 1, saves true and writes false; an inner call goes 1 to 2 and just
     * returns true.
     */
    private static boolean beginPanelAnimationSuppression(Class<?> questScreenClass)
    {
        if (!ensurePanelLookup(questScreenClass))
        {
            warnPanelLookupFailureOnce();
            return false;
        }

        int depth = PANEL_SUPPRESSION_DEPTH.get();
        PANEL_SUPPRESSION_DEPTH.set(depth + 1);
        if (depth > 0)
        {
            return true;
        }

        try
        {
            Object current = panelAnimationGetMethod.invoke(panelAnimationValue);
            PANEL_SUPPRESSION_PREVIOUS_VALUE.set(current instanceof Boolean b ? b : Boolean.TRUE);
            panelAnimationSetMethod.invoke(panelAnimationValue, Boolean.FALSE);
            return true;
        }
        catch (Throwable t)
        {
            // Resets this thread's state on failure; the caller sees false and skips end, so no
            // restore runs for a value that was never saved.
            PANEL_SUPPRESSION_DEPTH.remove();
            PANEL_SUPPRESSION_PREVIOUS_VALUE.remove();
            warnPanelRuntimeFailureOnce("Failed to suppress CQA panel animation for embedded render", t);
            return false;
        }
    }

    /**
     * Mirrors begin: a depth above 1 is only decremented, while depth 1 clears the thread state
     * and writes back the saved value. Example: 2 to 1 leaves the flag false, then 1 to 0 restores
     * true.
     */
    private static void endPanelAnimationSuppression()
    {
        int depth = PANEL_SUPPRESSION_DEPTH.get();
        // An end with no matching begin only clears this thread's state.
        if (depth <= 0)
        {
            PANEL_SUPPRESSION_DEPTH.remove();
            PANEL_SUPPRESSION_PREVIOUS_VALUE.remove();
            return;
        }

        if (depth > 1)
        {
            PANEL_SUPPRESSION_DEPTH.set(depth - 1);
            return;
        }

        PANEL_SUPPRESSION_DEPTH.remove();
        Boolean previous = PANEL_SUPPRESSION_PREVIOUS_VALUE.get();
        PANEL_SUPPRESSION_PREVIOUS_VALUE.remove();
        // With no saved value or no setter there is nothing to restore.
        if (previous == null || panelAnimationValue == null || panelAnimationSetMethod == null)
        {
            return;
        }

        try
        {
            panelAnimationSetMethod.invoke(panelAnimationValue, previous);
        }
        catch (Throwable t)
        {
            warnPanelRuntimeFailureOnce("Failed to restore CQA panel animation flag", t);
        }
    }

    /**
     * Same double-checked pattern as ensureLookup. It needs the config class, the panel-animation
     * field and public get and set methods on its value; a null value marks the feature
     * unavailable without recording a failure.
     */
    private static boolean ensurePanelLookup(Class<?> questScreenClass)
    {
        if (panelLookupDone)
        {
            return panelCompatAvailable;
        }

        synchronized (CqaQuestingAdditionsCompat.class)
        {
            if (panelLookupDone)
            {
                return panelCompatAvailable;
            }

            try
            {
                ClassLoader loader = questScreenClass.getClassLoader();
                Class<?> configClass = Class.forName(QUEST_ANIM_CONFIG_CLASS, false, loader);
                Field panelAnimationField = configClass.getDeclaredField(PANEL_ANIMATION_FIELD);
                panelAnimationField.setAccessible(true);
                panelAnimationValue = panelAnimationField.get(null);
                if (panelAnimationValue != null)
                {
                    panelAnimationGetMethod = panelAnimationValue.getClass().getMethod("get");
                    // set is looked up with an Object parameter, so the Boolean passed later
                    // matches it.
                    panelAnimationSetMethod = panelAnimationValue.getClass().getMethod("set", Object.class);
                    panelAnimationGetMethod.setAccessible(true);
                    panelAnimationSetMethod.setAccessible(true);
                    panelCompatAvailable = true;
                }
                else
                {
                    panelCompatAvailable = false;
                }
                panelLookupFailure = null;
            }
            catch (Throwable t)
            {
                panelCompatAvailable = false;
                panelLookupFailure = t;
            }
            finally
            {
                panelLookupDone = true;
            }
        }

        return panelCompatAvailable;
    }

    /**
     * Same double-checked pattern. It needs the renderer class with a static draw of this exact
     * signature and the shader-background config entry; a null entry value marks the feature
     * unavailable.
     */
    private static boolean ensureBackgroundLookup(Class<?> questScreenClass)
    {
        if (backgroundLookupDone)
        {
            return backgroundCompatAvailable;
        }

        synchronized (CqaQuestingAdditionsCompat.class)
        {
            if (backgroundLookupDone)
            {
                return backgroundCompatAvailable;
            }

            try
            {
                ClassLoader loader = questScreenClass.getClassLoader();
                Class<?> rendererClass = Class.forName(CUSTOM_BACKGROUND_RENDERER_CLASS, false, loader);
                Class<?> configClass = Class.forName(QUEST_ANIM_CONFIG_CLASS, false, loader);
                Field shaderBackgroundField = configClass.getDeclaredField(SHADER_BACKGROUND_FIELD);
                // The parameter types must match the invoke call in drawEmbeddedShaderBackground:
                // graphics, chapter, four ints, four doubles and one float.
                customBackgroundDrawMethod = rendererClass.getDeclaredMethod("draw", GuiGraphics.class, Chapter.class,
                        int.class, int.class, int.class, int.class, double.class, double.class, double.class, double.class, float.class);
                customBackgroundDrawMethod.setAccessible(true);
                shaderBackgroundField.setAccessible(true);
                shaderBackgroundValue = shaderBackgroundField.get(null);
                if (shaderBackgroundValue != null)
                {
                    shaderBackgroundGetMethod = shaderBackgroundValue.getClass().getMethod("get");
                    shaderBackgroundGetMethod.setAccessible(true);
                    backgroundCompatAvailable = true;
                }
                else
                {
                    backgroundCompatAvailable = false;
                }
                backgroundLookupFailure = null;
            }
            catch (Throwable t)
            {
                backgroundCompatAvailable = false;
                backgroundLookupFailure = t;
            }
            finally
            {
                backgroundLookupDone = true;
            }
        }

        return backgroundCompatAvailable;
    }

    /**
     * True only when the setting's get returns Boolean true; a failed read is reported under the
     * zoom runtime warning and counts as off.
     */
    private static boolean isSmoothScrollingEnabled()
    {
        if (smoothScrollingValue == null || smoothScrollingGetMethod == null)
        {
            return false;
        }

        try
        {
            Object value = smoothScrollingGetMethod.invoke(smoothScrollingValue);
            return value instanceof Boolean b && b;
        }
        catch (Throwable t)
        {
            warnZoomRuntimeFailureOnce("Failed to read CQA smooth_scrolling setting", t);
            return false;
        }
    }

    /**
     * True only when the setting's get returns Boolean true; a failed read uses the background
     * runtime warning and counts as off.
     */
    private static boolean isShaderBackgroundEnabled()
    {
        if (shaderBackgroundValue == null || shaderBackgroundGetMethod == null)
        {
            return false;
        }

        try
        {
            Object value = shaderBackgroundGetMethod.invoke(shaderBackgroundValue);
            return value instanceof Boolean b && b;
        }
        catch (Throwable t)
        {
            warnBackgroundRuntimeFailureOnce("Failed to read CQA shader_background setting", t);
            return false;
        }
    }

    /**
     * Logs the stored lookup failure once. A null failure or a ClassNotFoundException returns
     * without setting the flag, so no warning is produced when the add-on class is simply absent.
     */
    private static void warnZoomLookupFailureOnce()
    {
        if (zoomLookupWarned)
        {
            return;
        }

        Throwable failure = lookupFailure;
        if (failure == null || failure instanceof ClassNotFoundException)
        {
            return;
        }

        zoomLookupWarned = true;
        LOGGER.warn("[superior_quests] CQA zoom compat lookup failed; embedded quest zoom may not animate correctly", failure);
    }

    /**
     * Shared by sync, resolve and the smooth-scrolling read; only the first message is logged.
     */
    private static void warnZoomRuntimeFailureOnce(String message, Throwable throwable)
    {
        if (zoomRuntimeWarned)
        {
            return;
        }

        zoomRuntimeWarned = true;
        LOGGER.warn("[superior_quests] " + message, throwable);
    }

    /**
     * Also stays silent for NoSuchFieldException, so an add-on that lacks the panel-animation
     * config field produces no warning.
     */
    private static void warnPanelLookupFailureOnce()
    {
        if (panelLookupWarned)
        {
            return;
        }

        Throwable failure = panelLookupFailure;
        if (failure == null || failure instanceof ClassNotFoundException || failure instanceof NoSuchFieldException)
        {
            return;
        }

        panelLookupWarned = true;
        LOGGER.warn("[superior_quests] CQA panel-animation compat lookup failed; embedded panel animation suppression disabled", failure);
    }

    private static void warnPanelRuntimeFailureOnce(String message, Throwable throwable)
    {
        if (panelRuntimeWarned)
        {
            return;
        }

        panelRuntimeWarned = true;
        LOGGER.warn("[superior_quests] " + message, throwable);
    }

    /**
     * Also stays silent for NoSuchFieldException, so an add-on that lacks the shader-background
     * config field produces no warning.
     */
    private static void warnBackgroundLookupFailureOnce()
    {
        if (backgroundLookupWarned)
        {
            return;
        }

        Throwable failure = backgroundLookupFailure;
        if (failure == null || failure instanceof ClassNotFoundException || failure instanceof NoSuchFieldException)
        {
            return;
        }

        backgroundLookupWarned = true;
        LOGGER.warn("[superior_quests] CQA shader-background compat lookup failed; embedded shader background disabled", failure);
    }

    /**
     * Shared by the draw call and the shader-background setting read; only the first message is
     * logged.
     */
    private static void warnBackgroundRuntimeFailureOnce(String message, Throwable throwable)
    {
        if (backgroundRuntimeWarned)
        {
            return;
        }

        backgroundRuntimeWarned = true;
        LOGGER.warn("[superior_quests] " + message, throwable);
    }
}
