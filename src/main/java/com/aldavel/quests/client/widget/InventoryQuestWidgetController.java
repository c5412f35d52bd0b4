/*
 * Embeds an FTB Quests quest screen in a panel drawn over a container screen; the panel can be
 * moved and resized, and a captured image of it can stay on the HUD after that screen closes. Each
 * render and input call first brings the chapter tray animation up to date. It then recomputes a
 * cached set of rectangles, and either draws the chrome and quest view or routes the event to a
 * header, footer or tray control. The quest map or detail panel is drawn through a
 * PreviewViewport, which maps widget pixels to the quest screen's own coordinates, and every call
 * into the quest screen runs inside EmbeddedQuestRenderContext. Buttons act on release over the
 * same control. Position, size, opacity and display settings go back to the shared config through
 * saveState.
 */
package com.aldavel.quests.client.widget;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.aldavel.quests.client.compat.CqaQuestingAdditionsCompat;
import com.aldavel.quests.client.compat.SuperiorQuestsClientCompat;
import com.aldavel.quests.client.config.SuperiorQuestsWidgetConfig;
import com.aldavel.quests.client.config.SuperiorQuestsWidgetConfigManager;
import com.aldavel.quests.client.hook.EmbeddedQuestRenderContext;
import com.aldavel.quests.client.standalone.audio.playback.ResourceAudioSoundInstance;
import com.aldavel.quests.client.standalone.ui.draw.NineSliceTextureSpec;
import com.aldavel.quests.client.standalone.ui.draw.SuperiorUiDraw;
import com.aldavel.quests.client.standalone.ui.primitives.button.AuuiButtonChromeRenderer;
import com.aldavel.quests.client.standalone.ui.primitives.button.AuuiButtonChromeTheme;
import com.aldavel.quests.client.standalone.ui.primitives.button.AuuiButtonRenderResult;
import com.aldavel.quests.client.standalone.ui.primitives.button.AuuiButtonStyle;
import com.aldavel.quests.client.standalone.ui.primitives.button.AuuiButtonTexturePreset;
import com.aldavel.quests.client.standalone.ui.primitives.button.UiButtonTheme;
import com.aldavel.quests.mixin.ftbquests.QuestScreenAccessor;
import com.aldavel.quests.mixin.ftbquests.ViewQuestPanelAccessor;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.GuiHelper;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public final class InventoryQuestWidgetController {
    /**
     * Zoom limits and step factor for wheel zoom on the quest map. A wheel delta is multiplied by
     * EMBEDDED_ZOOM_SCALE before it becomes whole zoom steps, so one delta of 1.0 moves the zoom
     * by 4.
     */
    private static final int EMBEDDED_MIN_ZOOM = 2;
    private static final int EMBEDDED_MAX_ZOOM = 256;
    private static final double EMBEDDED_ZOOM_SCALE = 4.0D;
    /**
     * While a quest's detail panel is shown, its drawn width aims at this share of the widget
     * width, kept between the MIN and MAX below. The map view is drawn at scale 1 instead.
     */
    private static final double DETAIL_RENDER_WIDTH_RATIO = 0.78D;
    private static final int DETAIL_RENDER_WIDTH_MIN = 320;
    private static final int DETAIL_RENDER_WIDTH_MAX = 620;
    // Smaller quest-detail bounds count as not laid out yet; refreshes are retried at most once per cooldown.
    private static final int MIN_VALID_VIEW_SOURCE_DIMENSION = 48;
    private static final long VIEW_DIMENSION_REFRESH_COOLDOWN_MS = 200L;

    /**
     * Used as the starting rectangle sizes before the first layout. Also the fallback size when a
     * saved relative size is NaN, infinite or not positive.
     */
    private static final int DEFAULT_WIDGET_WIDTH = 212;
    private static final int DEFAULT_WIDGET_HEIGHT = 164;
    private static final int MIN_WIDGET_WIDTH = 120;
    private static final int MIN_WIDGET_HEIGHT = 84;
    /**
     * Only the width has a fixed ceiling; the height is limited only by the screen height less the
     * two edge margins.
     */
    private static final int MAX_WIDGET_WIDTH = 700;

    /**
     * Vertical layout of header strip, quest area and footer strip. The quest render area runs
     * exactly from the header's bottom edge to the footer's top edge.
     */
    private static final int HEADER_HEIGHT = 20;
    private static final int FOOTER_HEIGHT = 14;
    /**
     * Size of the small button drawn in place of the widget while it is collapsed.
     */
    private static final int HANDLE_WIDTH = 24;
    private static final int HANDLE_HEIGHT = 20;
    private static final int INNER_MARGIN = 4;
    private static final int EDGE_MARGIN = 4;
    /**
     * Frame and source-region values passed to tryBlitNineSlicedTexture for widgets.png, which is
     * tried when tryBlitVanillaButtonSprite returns false.
     */
    private static final int VANILLA_TEXTURE_HEIGHT = 20;
    private static final int VANILLA_TEXTURE_BORDER = 4;
    private static final int VANILLA_TEXTURE_WIDTH = 200;
    private static final int VANILLA_TEXTURE_U = 0;
    private static final int VANILLA_TEXTURE_V_DISABLED = 46;
    private static final int VANILLA_TEXTURE_V_DEFAULT = 66;
    private static final int VANILLA_TEXTURE_V_HOVERED = 86;
    private static final ResourceLocation VANILLA_WIDGET_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "minecraft",
        "textures/gui/widgets.png"
    );
    /**
     * Border image drawn around the whole widget, the header, the footer and popup shells, tinted
     * with WIDGET_PANEL_FRAME_RGB.
     */
    private static final NineSliceTextureSpec SHOP_PANEL_FRAME_TEXTURE = NineSliceTextureSpec.symmetric(
        ResourceLocation.fromNamespaceAndPath("superior_quests", "textures/gui/modern_shop/ars/panel.png"),
        64,
        64,
        14
    );
    /**
     * The base colour has its alpha byte replaced on each use through withAlpha, and the RGB-only
     * values get an alpha added. The innermost fill's alpha never goes above
     * WIDGET_PANEL_INNER_FILL_ALPHA.
     */
    private static final int WIDGET_BACKGROUND_COLOR = 0xBF111418;
    private static final int WIDGET_BODY_RGB = 0x282A2E;
    private static final int WIDGET_BODY_INNER_RGB = 0x303338;
    private static final int WIDGET_CHROME_RGB = 0x191B1F;
    private static final int WIDGET_CHROME_INNER_RGB = 0x202328;
    private static final int WIDGET_PANEL_FRAME_RGB = 0x5A5E65;
    private static final int WIDGET_PANEL_FILL_ALPHA = 142;
    private static final int WIDGET_PANEL_INNER_FILL_ALPHA = 88;
    private static final int WIDGET_BORDER_COLOR = 0x99C8C8C8;
    private static final int HEADER_TEXT_COLOR = 0xFFE9EDF2;
    private static final ResourceLocation ICON_CANCEL_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("superior_quests", "textures/gui/icons/icon_cancel.png");
    private static final ResourceLocation ARROW_DOWN_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("superior_quests", "textures/gui/icons/arrow_down.png");
    private static final ResourceLocation ARROW_UP_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("superior_quests", "textures/gui/icons/arrow_up.png");
    private static final ResourceLocation BUTTON_CLICK_SOUND_ID =
        ResourceLocation.fromNamespaceAndPath("superior_quests", "button_click");
    /**
     * Source texture sizes of the icon images, and the largest size each icon is drawn at inside
     * its button.
     */
    private static final int ICON_TEXTURE_SIZE = 16;
    private static final int ARROW_TEXTURE_SIZE = 8;
    private static final int BUTTON_ICON_SIZE = 10;
    private static final int COMPACT_BUTTON_ICON_INSET = 2;
    private static final int COLLAPSE_BUTTON_ICON_SIZE = 9;
    /**
     * Tray rows are 16 pixels apart and drawn 15 tall, which leaves a one-pixel gap between them.
     * Chapter rows start with a 10-pixel icon and a 3-pixel gap before the title.
     */
    private static final int SIDEBAR_INSET = 3;
    private static final int SIDEBAR_ROW_HEIGHT = 16;
    private static final int SIDEBAR_ICON_SIZE = 10;
    private static final int SIDEBAR_ICON_GAP = 3;
    private static final int CONTROL_BUTTON_SIZE = 12;
    private static final int CHAPTER_BUTTON_WIDTH = 9;
    private static final int CHAPTER_BUTTON_HEIGHT = 9;
    private static final int FOOTER_CONTROL_GAP = 6;
    /**
     * The tray animation is measured in 50 ms ticks taken from System.nanoTime, so its 6 ticks
     * last 300 ms whatever the frame rate is.
     */
    private static final float CHAPTER_TRAY_ANIMATION_DURATION_TICKS = 6.0F;
    private static final long CHAPTER_TRAY_TICK_NANOS = 50_000_000L;
    private static final int CHAPTER_TRAY_EMPTY_HEIGHT = 24;
    private static final int CHAPTER_TRAY_BACKDROP_COLOR = 0xF0151820;
    /**
     * Z lift for the tray so it covers everything drawn earlier in the widget.
     */
    private static final double CHAPTER_TRAY_Z_OFFSET = 250.0D;
    private static final int RESIZE_HANDLE_SIZE = 9;
    /**
     * Each wheel event changes the detail slot size by 1 or the resource icon scale by 0.1, before
     * EmbeddedQuestUiSettings sanitizes the result.
     */
    private static final int SLOT_SIZE_SCROLL_STEP = 1;
    private static final double ICON_SCALE_SCROLL_STEP = 0.1D;

    private static final int COLLAPSE_BUTTON_SIZE = 12;
    private static final int PIN_BUTTON_WIDTH = 12;
    private static final int PIN_BUTTON_HEIGHT = 12;
    /**
     * OPACITY_SLIDER_WIDTH is only the starting width: updateLayout recomputes the slider to fill
     * the footer between the chapter button and the resize handle.
     */
    private static final int OPACITY_SLIDER_WIDTH = 60;
    private static final int OPACITY_SLIDER_HEIGHT = 6;
    private static final int OPACITY_SLIDER_KNOB_WIDTH = 8;
    private static final int OPACITY_SLIDER_KNOB_HEIGHT = 12;
    private static final int OPACITY_SLIDER_TRACK_RGB = 0xFF96A0A9;
    private static final int OPACITY_SLIDER_TRACK_HOVER_RGB = 0xFFB0BAC3;
    private static final int OPACITY_SLIDER_KNOB_RGB = 0xFFAEB8C1;
    private static final int OPACITY_SLIDER_KNOB_HOVER_RGB = 0xFFC6CFD6;
    /**
     * Colour of the "!" drawn near the pinned HUD's top right corner while the snapshot is stale.
     */
    private static final int PINNED_STALE_MARKER_COLOR = 0xFFE6C45A;
    private static final int COLLAPSE_TEXT_COLOR = 0xFF9AA3AE;
    private static final int PIN_TEXT_COLOR_OFF = 0xFF9AA3AE;
    private static final int PIN_TEXT_COLOR_ON = 0xFFE0BF61;
    private static final int FOOTER_HORIZONTAL_PADDING = 4;

    /**
     * Edge colours painted over an unhovered button's outline by maskPersistentWidgetAuuiOutline;
     * the second is used for selected buttons.
     */
    private static final int WIDGET_AUUI_IDLE_EDGE_MASK_COLOR = 0xFF4E5054;
    private static final int WIDGET_AUUI_SELECTED_EDGE_MASK_COLOR = 0xFF667891;
    /**
     * One chrome theme is shared by every button the widget draws, with the default neutral button
     * theme in both theme slots.
     */
    private static final UiButtonTheme AUUI_BUTTON_THEME = UiButtonTheme.defaultAuuiNeutral();
    private static final AuuiButtonChromeTheme AUUI_CHROME_THEME =
        new AuuiButtonChromeTheme(
            AUUI_BUTTON_THEME,
            AUUI_BUTTON_THEME,
            AUUI_BUTTON_THEME.textRgb(),
            AUUI_BUTTON_THEME.hoverEdgeRgb(),
            null
        );

    /**
     * The container screen this controller serves. Its size and GUI rectangle feed every layout
     * pass, and isFor compares against it by identity.
     */
    private final Minecraft minecraft;
    private final AbstractContainerScreen<?> screen;

    /**
     * Persistent settings: loaded in the constructor and written back by saveState. manualX and
     * manualY position the widget only in MANUAL mode.
     */
    private SuperiorQuestsWidgetConfig.PositionMode positionMode;
    private boolean collapsed;
    private int manualX;
    private int manualY;
    private int widgetWidth;
    private int widgetHeight;
    /**
     * Position and size as fractions of the screen size. They are applied whenever the viewport
     * size changes, and recomputed from the drawn bounds after each drag, resize and save, so the
     * widget keeps its place and proportions across window resizes.
     */
    private double relativeX;
    private double relativeY;
    private double relativeWidth;
    private double relativeHeight;
    private int detailSlotSize;
    private double resourceIconScale;
    private boolean pinnedOutsideInventory;
    private boolean embeddedShaderBackground;
    private double pinnedOpacity;
    /**
     * Viewport size the relative fields were last applied to or taken from; syncLayoutToViewport
     * rescales only when the current size differs from it.
     */
    private int lastLayoutViewportWidth = -1;
    private int lastLayoutViewportHeight = -1;
    /**
     * Inputs of the last layout pass. updateLayout skips all rectangle work while every input
     * still matches, and layoutCacheValid stays false until the first pass, so the first call
     * always lays out.
     */
    private boolean layoutCacheValid;
    private boolean cachedLayoutCollapsed;
    private SuperiorQuestsWidgetConfig.PositionMode cachedLayoutPositionMode;
    private int cachedLayoutViewportWidth = -1;
    private int cachedLayoutViewportHeight = -1;
    private int cachedLayoutGuiLeft = Integer.MIN_VALUE;
    private int cachedLayoutGuiTop = Integer.MIN_VALUE;
    private int cachedLayoutGuiWidth = -1;
    private int cachedLayoutGuiHeight = -1;
    private int cachedLayoutManualX = Integer.MIN_VALUE;
    private int cachedLayoutManualY = Integer.MIN_VALUE;
    private int cachedLayoutWidgetWidth = -1;
    private int cachedLayoutWidgetHeight = -1;
    private boolean cachedLayoutChapterTrayVisible;
    private float cachedLayoutChapterTrayOpenProgress = Float.NaN;
    private double cachedLayoutPinnedOpacity = Double.NaN;
    /**
     * Rectangles set by updateLayout and shared by drawing and hit tests. They are replaced rather
     * than changed in place; only the knob rectangle is also replaced while drawing.
     */
    private Rect2i expandedBounds = new Rect2i(0, 0, DEFAULT_WIDGET_WIDTH, DEFAULT_WIDGET_HEIGHT);
    private Rect2i handleBounds = new Rect2i(0, 0, HANDLE_WIDTH, HANDLE_HEIGHT);
    private Rect2i headerBounds = new Rect2i(0, 0, DEFAULT_WIDGET_WIDTH, HEADER_HEIGHT);
    private Rect2i bodyBounds = new Rect2i(0, 0, DEFAULT_WIDGET_WIDTH, DEFAULT_WIDGET_HEIGHT - HEADER_HEIGHT - FOOTER_HEIGHT);
    private Rect2i footerBounds = new Rect2i(0, 0, DEFAULT_WIDGET_WIDTH, FOOTER_HEIGHT);
    private Rect2i collapseToggleBounds = new Rect2i(0, 0, COLLAPSE_BUTTON_SIZE, COLLAPSE_BUTTON_SIZE);
    private Rect2i pinToggleBounds = new Rect2i(0, 0, PIN_BUTTON_WIDTH, PIN_BUTTON_HEIGHT);
    private Rect2i chapterButtonBounds = new Rect2i(0, 0, CHAPTER_BUTTON_WIDTH, CONTROL_BUTTON_SIZE + 2);
    private Rect2i opacitySliderBounds = new Rect2i(0, 0, OPACITY_SLIDER_WIDTH, OPACITY_SLIDER_HEIGHT);
    private Rect2i opacitySliderKnobBounds = new Rect2i(0, 0, OPACITY_SLIDER_KNOB_WIDTH, OPACITY_SLIDER_KNOB_HEIGHT);
    private Rect2i resizeHandleBounds = new Rect2i(0, 0, RESIZE_HANDLE_SIZE, RESIZE_HANDLE_SIZE);
    private Rect2i chapterTrayBounds = new Rect2i(0, 0, 0, 0);
    private Rect2i chapterTrayListBounds = new Rect2i(0, 0, 0, 0);
    private Rect2i questPreviewBounds = new Rect2i(0, 0, 10, 10);
    private Rect2i questPreviewRenderBounds = new Rect2i(0, 0, DEFAULT_WIDGET_WIDTH, DEFAULT_WIDGET_HEIGHT);
    private Rect2i pinnedHudBounds = new Rect2i(0, 0, DEFAULT_WIDGET_WIDTH, DEFAULT_WIDGET_HEIGHT - FOOTER_HEIGHT);
    /**
     * One rectangle per visible tray row, rebuilt together with the tray bounds. chapterRowBounds
     * computes a row on the fly when the index is outside this list.
     */
    private final List<Rect2i> cachedChapterRowBounds = new ArrayList<>();

    /**
     * Pointer gestures in progress. A press starts at most one of dragging, resizing and
     * adjustingPinnedOpacity, and the left-button release ends it and saves.
     */
    private boolean dragging;
    private int dragOffsetX;
    private int dragOffsetY;
    private boolean resizing;
    private int resizeStartMouseX;
    private int resizeStartMouseY;
    private int resizeStartWidth;
    private int resizeStartHeight;
    private boolean adjustingPinnedOpacity;
    /**
     * Set when the quest screen accepted a press inside the quest area. Drags and the release with
     * the same button are then passed on to it, even after the pointer leaves the area.
     */
    private boolean forwardingQuestInput;
    private int forwardingQuestInputButton = -1;
    /**
     * Left-pressed control whose action waits for the release. pressedChapterId holds the row's
     * chapter when the target is CHAPTER_ROW and Long.MIN_VALUE otherwise.
     */
    private PressTarget pressTarget = PressTarget.NONE;
    private long pressedChapterId = Long.MIN_VALUE;
    /**
     * Index of the first sidebar entry shown in the tray, kept between 0 and maxChapterScroll both
     * when scrolling and when drawing.
     */
    private int chapterScrollOffset;
    /**
     * Chapter shown in the header and marked in the tray when the quest screen has no selected
     * chapter; 0 means none has been chosen.
     */
    private long preferredChapterId;
    /**
     * chapterTrayOpen is the wanted state, while chapterTrayOpenProgress runs from 0 (closed) to 1
     * (open) and sets the tray height. The start, target and elapsed fields describe the running
     * animation. Elapsed starts at the full duration, so no animation runs at first.
     */
    private boolean chapterTrayOpen;
    private float chapterTrayOpenProgress;
    private float chapterTrayAnimationStartProgress;
    private float chapterTrayAnimationTargetProgress;
    private float chapterTrayAnimationElapsedTicks = CHAPTER_TRAY_ANIMATION_DURATION_TICKS;
    private long lastChapterTrayAnimationUpdateNanos = System.nanoTime();
    /**
     * Fraction of scaled wheel input not yet turned into a whole zoom step. Cleared when the zoom
     * reaches a limit and when the quest view changes.
     */
    private double mapZoomScrollRemainder;
    /**
     * The quest screen instance initGui has already run on; a different instance is initialised
     * once more.
     */
    private QuestScreen initializedQuestScreen;
    /**
     * Mapping between widget pixels and quest screen coordinates, recomputed on each render.
     * hidden() has no area, so every forwarding method returns without acting while it is set.
     */
    private PreviewViewport previewViewport = PreviewViewport.hidden();
    /**
     * Last mapped quest-screen mouse position, so updateGui gets a steady point while the real
     * pointer is outside the quest area; Integer.MIN_VALUE means nothing is stored.
     */
    private int guiUpdateSourceMouseX = Integer.MIN_VALUE;
    private int guiUpdateSourceMouseY = Integer.MIN_VALUE;
    /**
     * Quest view state at the last syncQuestViewState, used to notice a quest being opened, closed
     * or swapped.
     */
    private boolean previouslyViewingQuest;
    private long previousViewedQuestId = Long.MIN_VALUE;
    /**
     * Last detail panel size that passed hasValidViewSourceDimensions. It is reused while the
     * panel reports a smaller size; -1 means none.
     */
    private int lastKnownViewSourceWidth = -1;
    private int lastKnownViewSourceHeight = -1;
    /**
     * Earliest System.currentTimeMillis at which resolveViewSourceDimensions may refresh the
     * detail panel again; 0 allows a refresh at once.
     */
    private long nextViewDimensionRefreshAttemptAtMs;
    private ViewSourceDimensions cachedViewSourceDimensions = ViewSourceDimensions.hidden();

    /**
     * Tooltip frozen by a modified middle click and drawn on the HUD while pinned; empty when
     * nothing is frozen.
     */
    private PinnedTooltipSnapshot pinnedTooltipSnapshot = PinnedTooltipSnapshot.empty();
    /**
     * Texture made from a framebuffer capture of the widget, shown by renderPinnedHud. Dirty asks
     * for a new capture the next time the inventory is open. Stale adds the "!" marker because
     * quest data changed while no capture could be taken.
     */
    private DynamicTexture pinnedSnapshotTexture;
    private ResourceLocation pinnedSnapshotTextureLocation;
    private int pinnedSnapshotWidth;
    private int pinnedSnapshotHeight;
    private boolean pinnedSnapshotDirty;
    private boolean pinnedSnapshotStale;

    /**
     * Controls whose action runs on release rather than press; see handleDeferredControlRelease.
     */
    private enum PressTarget {
        NONE,
        COLLAPSE,
        PIN,
        CHAPTER_BUTTON,
        CHAPTER_ROW
    }

    /**
     * Pairs the widget area the quest view is drawn into (render fields) with the quest screen
     * region it shows (source fields). One render pixel is 1 / scale source pixels.
     */
    private record PreviewViewport(
        int sourceX,
        int sourceY,
        int sourceWidth,
        int sourceHeight,
        int renderX,
        int renderY,
        int renderWidth,
        int renderHeight,
        double scale
    ) {
        private static final PreviewViewport HIDDEN = new PreviewViewport(0, 0, 0, 0, 0, 0, 0, 0, 1.0D);

        static PreviewViewport hidden() {
            return HIDDEN;
        }

        /**
         * A viewport with any zero size or a scale of 0 or less counts as not drawn, and input is
         * then not forwarded.
         */
        boolean hasArea() {
            return this.sourceWidth > 0
                && this.sourceHeight > 0
                && this.renderWidth > 0
                && this.renderHeight > 0
                && this.scale > 0.0D;
        }

        /**
         * Half-open test: the right and bottom edges belong to the next pixel, the same as
         * contains.
         */
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= this.renderX
                && mouseX < this.renderX + this.renderWidth
                && mouseY >= this.renderY
                && mouseY < this.renderY + this.renderHeight;
        }

        /**
         * Math.floor, not an int cast, so points left of renderX give negative offsets. Example:
         * renderX 100, scale 0.5, sourceX 0 and mouseX 150 give floor(50 / 0.5) = 100. The result
         * is kept between sourceX and the last source column, and Math.max stops that upper bound
         * falling below sourceX when sourceWidth is 0.
         */
        int toSourceX(double mouseX) {
            int local = (int) Math.floor((mouseX - this.renderX) / this.scale);
            int source = this.sourceX + local;
            return Mth.m_14045_(source, this.sourceX, Math.max(this.sourceX, this.sourceX + this.sourceWidth - 1));
        }

        int toSourceY(double mouseY) {
            int local = (int) Math.floor((mouseY - this.renderY) / this.scale);
            int source = this.sourceY + local;
            return Mth.m_14045_(source, this.sourceY, Math.max(this.sourceY, this.sourceY + this.sourceHeight - 1));
        }

        /**
         * A drag is a distance, so it is divided by the scale with no offset: 10 pixels at scale
         * 0.5 is 20 source pixels.
         */
        double toSourceDrag(double dragDistance) {
            return dragDistance / this.scale;
        }

        /**
         * Compared field by field so computePreviewViewport can keep the same instance when
         * nothing changed. Double.compare makes NaN equal to itself and 0.0 differ from -0.0.
         */
        boolean matches(
            int sourceX,
            int sourceY,
            int sourceWidth,
            int sourceHeight,
            int renderX,
            int renderY,
            int renderWidth,
            int renderHeight,
            double scale
        ) {
            return this.sourceX == sourceX
                && this.sourceY == sourceY
                && this.sourceWidth == sourceWidth
                && this.sourceHeight == sourceHeight
                && this.renderX == renderX
                && this.renderY == renderY
                && this.renderWidth == renderWidth
                && this.renderHeight == renderHeight
                && Double.compare(this.scale, scale) == 0;
        }
    }

    /**
     * One tray line. A group header has only a title and cannot be selected; a chapter line
     * carries the chapter and its icon, or Icon.empty() when the chapter has no icon.
     */
    private record SidebarEntry(Component title, Chapter chapter, Icon icon, boolean groupHeader) {
        static SidebarEntry group(Component title) {
            return new SidebarEntry(title, null, Icon.empty(), true);
        }

        static SidebarEntry chapter(Chapter chapter) {
            Icon chapterIcon = chapter.getIcon() == null ? Icon.empty() : chapter.getIcon();
            return new SidebarEntry(chapter.getTitle(), chapter, chapterIcon, false);
        }

        boolean isSelectableChapter() {
            return this.chapter != null;
        }
    }

    /**
     * Position and size of the quest detail panel in quest-screen coordinates; one instance is
     * kept while they stay the same.
     */
    private record ViewSourceDimensions(int x, int y, int width, int height) {
        private static final ViewSourceDimensions HIDDEN = new ViewSourceDimensions(0, 0, 0, 0);

        static ViewSourceDimensions hidden() {
            return HIDDEN;
        }

        boolean matches(int x, int y, int width, int height) {
            return this.x == x && this.y == y && this.width == width && this.height == height;
        }
    }

    /**
     * Copies the saved config and sanitizes slot size, icon scale and opacity. It then applies the
     * embedded UI settings, lays out for the current screen and saves once if the config had no
     * relative layout, so those fields get written.
     */
    public InventoryQuestWidgetController(AbstractContainerScreen<?> screen) {
        this.screen = screen;
        this.minecraft = Minecraft.m_91087_();

        SuperiorQuestsWidgetConfig saved = SuperiorQuestsWidgetConfigManager.get();
        // Read before anything else: in that case initializeLayoutState derives the relative
        // fields from the saved absolute position and size.
        boolean migratedRelativeLayout = !saved.hasRelativeLayout();
        this.positionMode = saved.positionMode;
        this.collapsed = saved.collapsed;
        this.detailSlotSize = EmbeddedQuestUiSettings.sanitizeSlotSize(saved.detailSlotSize);
        this.resourceIconScale = EmbeddedQuestUiSettings.sanitizeResourceIconScale(saved.resourceIconScale);
        this.pinnedOutsideInventory = saved.pinnedOutsideInventory;
        this.embeddedShaderBackground = saved.isEmbeddedShaderBackgroundEnabled();
        this.pinnedOpacity = sanitizePinnedOpacity(saved.pinnedOpacity);
        initializeLayoutState(saved);
        applyEmbeddedUiSettings();
        updateLayout();
        if (migratedRelativeLayout) {
            saveState();
        }
    }

    /**
     * Identity comparison, so another screen instance of the same type does not match.
     */
    public boolean isFor(Screen other) {
        return this.screen == other;
    }

    /**
     * Ends every gesture, shuts the tray without animation, forgets the quest view tracking and
     * the remembered mouse, frees the snapshot texture and saves.
     */
    public void close() {
        this.dragging = false;
        this.resizing = false;
        this.adjustingPinnedOpacity = false;
        setChapterTrayOpen(false, true);
        this.forwardingQuestInput = false;
        this.forwardingQuestInputButton = -1;
        clearPressTarget();
        this.guiUpdateSourceMouseX = Integer.MIN_VALUE;
        this.guiUpdateSourceMouseY = Integer.MIN_VALUE;
        this.mapZoomScrollRemainder = 0.0D;
        this.previouslyViewingQuest = false;
        this.previousViewedQuestId = Long.MIN_VALUE;
        this.lastKnownViewSourceWidth = -1;
        this.lastKnownViewSourceHeight = -1;
        this.nextViewDimensionRefreshAttemptAtMs = 0L;
        this.pinnedSnapshotDirty = false;
        this.pinnedSnapshotStale = false;
        releasePinnedSnapshot();
        saveState();
    }

    /**
     * Drops any gesture or forwarded press, because the rectangles it refers to change with the
     * collapsed state.
     */
    public void toggleCollapsed() {
        this.collapsed = !this.collapsed;
        this.dragging = false;
        this.resizing = false;
        this.adjustingPinnedOpacity = false;
        setChapterTrayOpen(false, true);
        this.forwardingQuestInput = false;
        this.forwardingQuestInputButton = -1;
        clearPressTarget();
        updateLayout();
        saveState();
    }

    public boolean isPinnedOutsideInventory() {
        return this.pinnedOutsideInventory;
    }

    /**
     * Draws the captured image at the widget's position with the pinned opacity, or a placeholder
     * panel when there is no capture yet. The HUD is FOOTER_HEIGHT shorter than the widget, so
     * pinnedSnapshotVisibleSourceHeight picks the matching top share of the image rows; the footer
     * is cut off rather than squeezed.
     */
    public void renderPinnedHud(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!this.pinnedOutsideInventory || this.collapsed) {
            return;
        }
        // The closed inventory is no longer resized with the window, so it takes the window's
        // size here and the layout is re-applied to it.
        this.screen.f_96543_ = this.minecraft.m_91268_().m_85445_();
        this.screen.f_96544_ = this.minecraft.m_91268_().m_85446_();
        updateLayout();
        Rect2i pinnedHudBounds = pinnedDisplayBounds();

        // The blit needs a real texture and sizes above 0, so a missing or empty capture shows the
        // placeholder instead.
        if (this.pinnedSnapshotTextureLocation == null || this.pinnedSnapshotWidth <= 0 || this.pinnedSnapshotHeight <= 0) {
            renderPinnedSnapshotPlaceholder(graphics);
            return;
        }

        // The alpha of the shader colour fades the whole image. It is set back to opaque straight
        // after, so later GUI drawing is not faded.
        float alpha = (float) sanitizePinnedOpacity(this.pinnedOpacity);
        int visibleSourceHeight = pinnedSnapshotVisibleSourceHeight(pinnedHudBounds.m_110091_());
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
        graphics.m_280411_(
            this.pinnedSnapshotTextureLocation,
            pinnedHudBounds.m_110085_(),
            pinnedHudBounds.m_110086_(),
            pinnedHudBounds.m_110090_(),
            pinnedHudBounds.m_110091_(),
            0.0F,
            0.0F,
            this.pinnedSnapshotWidth,
            visibleSourceHeight,
            this.pinnedSnapshotWidth,
            this.pinnedSnapshotHeight
        );
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();

        // The border alpha follows the same opacity; 0.6 gives round(255 × 0.6) = 153.
        drawBorder(graphics, pinnedHudBounds, withAlpha(WIDGET_BORDER_COLOR, Math.round(255.0F * alpha)));

        if (this.pinnedSnapshotStale) {
            drawPinnedSnapshotStaleIndicator(graphics);
        }
    }

    /**
     * Rebuilds a TooltipList from the frozen lines each frame and fades its background and borders
     * by the pinned opacity (0.6 gives alpha 153). The stored position is kept inside the current
     * screen, so a tooltip captured near an edge stays visible after the window shrinks.
     */
    public void renderPinnedTooltip(GuiGraphics graphics, int screenWidth, int screenHeight) {
        if (!this.pinnedOutsideInventory || !this.pinnedTooltipSnapshot.isActive()) {
            return;
        }
        TooltipList tooltip = new TooltipList();
        for (Component line : this.pinnedTooltipSnapshot.lines()) {
            tooltip.add(line);
        }
        if (!tooltip.shouldRender()) {
            return;
        }
        int alpha = (int) Math.round(Mth.m_14008_(this.pinnedOpacity, 0.0D, 1.0D) * 255.0D);
        tooltip.backgroundColor = withAlpha(tooltip.backgroundColor, alpha);
        tooltip.borderColorStart = withAlpha(tooltip.borderColorStart, alpha);
        tooltip.borderColorEnd = withAlpha(tooltip.borderColorEnd, alpha);
        int x = Mth.m_14045_(this.pinnedTooltipSnapshot.x(), 0, Math.max(0, screenWidth - 1));
        int y = Mth.m_14045_(this.pinnedTooltipSnapshot.y(), 0, Math.max(0, screenHeight - 1));
        SuperiorQuestsClientCompat.renderTooltip(tooltip, graphics, this.minecraft, x, y, screenWidth, screenHeight);
    }

    /**
     * Ticks the embedded quest screen once per client tick, but only while the widget is expanded.
     */
    public void clientTick() {
        if (this.collapsed) {
            return;
        }
        advanceChapterTrayAnimation();
        QuestScreen questScreen = resolveQuestScreen();
        if (questScreen != null) {
            withEmbeddedContext(questScreen::tick);
        }
    }

    /**
     * Time-based rather than frame-based: 100 ms since the last call is 2 ticks, so the animation
     * ends after 300 ms at any frame rate. The time stamp is updated before the early return, so a
     * long idle spell is not counted as one big step when the next animation starts.
     */
    private void advanceChapterTrayAnimation() {
        long nowNanos = System.nanoTime();
        float deltaTicks = Math.max(0.0F, (nowNanos - this.lastChapterTrayAnimationUpdateNanos) / (float) CHAPTER_TRAY_TICK_NANOS);
        this.lastChapterTrayAnimationUpdateNanos = nowNanos;
        if (this.chapterTrayAnimationElapsedTicks >= CHAPTER_TRAY_ANIMATION_DURATION_TICKS
            && this.chapterTrayOpenProgress == this.chapterTrayAnimationTargetProgress) {
            return;
        }

        // Elapsed time is capped at the duration, and the last step writes the target exactly, so
        // isChapterTrayVisible turns false once a close animation ends.
        this.chapterTrayAnimationElapsedTicks =
            Math.min(CHAPTER_TRAY_ANIMATION_DURATION_TICKS, this.chapterTrayAnimationElapsedTicks + deltaTicks);
        float normalizedProgress = this.chapterTrayAnimationElapsedTicks / CHAPTER_TRAY_ANIMATION_DURATION_TICKS;
        this.chapterTrayOpenProgress = tweenChapterTrayProgress(
            this.chapterTrayAnimationStartProgress,
            this.chapterTrayAnimationTargetProgress,
            normalizedProgress
        );
        if (this.chapterTrayAnimationElapsedTicks >= CHAPTER_TRAY_ANIMATION_DURATION_TICKS) {
            this.chapterTrayOpenProgress = this.chapterTrayAnimationTargetProgress;
        }
    }

    /**
     * Refreshes the layout, then returns a copy of the handle rectangle when collapsed or of the
     * whole widget otherwise, matching what is drawn this frame.
     */
    public List<Rect2i> getJeiExtraAreas() {
        updateLayout();
        if (this.collapsed) {
            return List.of(copyOf(this.handleBounds));
        }
        return List.of(copyOf(this.expandedBounds));
    }

    /**
     * The animation is advanced before the layout because the tray height in the layout depends on
     * the open progress.
     */
    public void render(GuiGraphics graphics, int mouseX, int mouseY) {
        advanceChapterTrayAnimation();
        updateLayout();
        if (this.collapsed) {
            renderCollapsedHandle(graphics, mouseX, mouseY);
            return;
        }
        renderExpandedWidget(graphics, mouseX, mouseY);
    }

    /**
     * Has an effect only while pinned. With the inventory open, the next
     * maybeCapturePinnedSnapshot recaptures; with it closed nothing can be captured, so the HUD
     * also shows the stale marker until a capture succeeds.
     */
    public void markPinnedSnapshotDirty() {
        if (!this.pinnedOutsideInventory) {
            return;
        }
        this.pinnedSnapshotDirty = true;
        if (!isInventoryScreenActive()) {
            this.pinnedSnapshotStale = true;
        }
    }

    /**
     * Maps a changed quest object to its chapter and marks the snapshot dirty only when that
     * chapter is the one shown, so progress in other chapters causes no recapture. An id of 0
     * counts as no object and as no chapter.
     */
    public void markPinnedSnapshotDirtyForQuestObject(long objectId, boolean allowPartialProgress) {
        if (!this.pinnedOutsideInventory || objectId == 0L) {
            return;
        }

        long chapterId = resolveChapterIdForQuestObject(objectId, allowPartialProgress);
        if (chapterId == 0L) {
            return;
        }

        if (isShowingChapter(chapterId)) {
            markPinnedSnapshotDirty();
        }
    }

    /**
     * Uses the same chapter choice as the header, which may fall back to the remembered or first
     * visible chapter.
     */
    public boolean isShowingChapter(long chapterId) {
        return chapterId != 0L && resolveDisplayedChapterId() == chapterId;
    }

    /**
     * Handles a press in priority order: collapsed handle, outside the widget, chapter button,
     * tray, closing an open quest by clicking beside it, header buttons, opacity slider, resize
     * handle, header drag, then the quest area. Any press inside the widget is consumed even when
     * nothing reacts, so the container screen never sees it.
     */
    public boolean mousePressed(double mouseX, double mouseY, int button) {
        advanceChapterTrayAnimation();
        updateLayout();

        if (this.collapsed) {
            if (!contains(this.handleBounds, mouseX, mouseY)) {
                return false;
            }

            // Unlike the other buttons, the handle expands on press. A press with any button on
            // the handle is consumed.
            if (button == 0) {
                this.collapsed = false;
                updateLayout();
                saveState();
                playWidgetButtonClickSound();
            }
            return true;
        }

        if (!contains(this.expandedBounds, mouseX, mouseY)) {
            clearPressTarget();
            return false;
        }

        // Checked before the tray so this button can also close an open or opening tray.
        if (button == 0 && contains(this.chapterButtonBounds, mouseX, mouseY)) {
            beginPressTarget(PressTarget.CHAPTER_BUTTON);
            return true;
        }

        // While the tray is shown, a left press inside an open tray only records the row; headers
        // and row gaps clear it. Any other press in the widget starts closing the tray and is
        // consumed, so nothing under it reacts during the animation.
        if (isChapterTrayVisible()) {
            if (this.chapterTrayOpen && button == 0 && contains(this.chapterTrayBounds, mouseX, mouseY)) {
                SidebarEntry pressedEntry = resolveChapterEntryAt(mouseX, mouseY);
                if (pressedEntry != null && pressedEntry.isSelectableChapter()) {
                    beginChapterPress(pressedEntry.chapter().getId());
                } else {
                    clearPressTarget();
                }
                return true;
            }
            clearPressTarget();
            closeChapterTray();
            return true;
        }

        // Runs before the header and footer controls. It returns true only for a left press inside
        // the quest area that missed the detail panel, and by then the quest has already been
        // closed.
        boolean closedDetailByOffClick = maybeCloseDetailFromOffClick(mouseX, mouseY, button);
        if (closedDetailByOffClick && contains(this.questPreviewBounds, mouseX, mouseY)) {
            clearPressTarget();
            return true;
        }

        // The collapse happens on release. Starting this press ends any other gesture so the
        // widget is not moved or resized as it collapses.
        if (button == 0 && contains(this.collapseToggleBounds, mouseX, mouseY)) {
            beginPressTarget(PressTarget.COLLAPSE);
            this.dragging = false;
            this.resizing = false;
            this.adjustingPinnedOpacity = false;
            this.forwardingQuestInput = false;
            this.forwardingQuestInputButton = -1;
            return true;
        }

        if (button == 0 && contains(this.pinToggleBounds, mouseX, mouseY)) {
            beginPressTarget(PressTarget.PIN);
            return true;
        }

        // The slider reacts at once and follows the drag; the value is saved on release.
        if (button == 0 && (contains(this.opacitySliderBounds, mouseX, mouseY) || contains(this.opacitySliderKnobBounds, mouseX, mouseY))) {
            clearPressTarget();
            this.adjustingPinnedOpacity = true;
            updatePinnedOpacityFromMouse(mouseX);
            return true;
        }

        // The start pointer and size are stored so each drag step computes the size from the total
        // offset rather than by adding up deltas.
        if (button == 0 && contains(this.resizeHandleBounds, mouseX, mouseY)) {
            clearPressTarget();
            this.resizing = true;
            this.dragging = false;
            this.adjustingPinnedOpacity = false;
            this.resizeStartMouseX = (int) Math.round(mouseX);
            this.resizeStartMouseY = (int) Math.round(mouseY);
            this.resizeStartWidth = this.widgetWidth;
            this.resizeStartHeight = this.widgetHeight;
            playWidgetButtonClickSound();
            return true;
        }

        // A header press outside its buttons starts moving the widget. In AUTO mode the drawn
        // position first becomes the manual position, so the widget does not jump on the first
        // drag step.
        if (button == 0
            && contains(this.headerBounds, mouseX, mouseY)
            && !contains(this.collapseToggleBounds, mouseX, mouseY)) {
            clearPressTarget();
            if (contains(this.pinToggleBounds, mouseX, mouseY)
                || contains(this.opacitySliderBounds, mouseX, mouseY)
                || contains(this.opacitySliderKnobBounds, mouseX, mouseY)) {
                return true;
            }
            if (this.positionMode == SuperiorQuestsWidgetConfig.PositionMode.AUTO) {
                this.positionMode = SuperiorQuestsWidgetConfig.PositionMode.MANUAL;
                this.manualX = this.expandedBounds.m_110085_();
                this.manualY = this.expandedBounds.m_110086_();
            }
            this.dragging = true;
            this.resizing = false;
            // The offset keeps the grabbed point under the pointer: a press 30 pixels right of the
            // left edge stays 30 pixels right of it for the whole drag.
            this.dragOffsetX = (int) Math.round(mouseX) - this.expandedBounds.m_110085_();
            this.dragOffsetY = (int) Math.round(mouseY) - this.expandedBounds.m_110086_();
            return true;
        }

        // A middle press with the Screen.m_96638_ modifier freezes or clears the tooltip under the
        // pointer. Other presses are forwarded, and only a press the quest screen accepts starts
        // forwarding of drags and the release.
        if (contains(this.questPreviewBounds, mouseX, mouseY)) {
            clearPressTarget();
            if (button == 2 && Screen.m_96638_()) {
                return captureOrTogglePinnedTooltip(mouseX, mouseY);
            }
            if (forwardQuestMousePressed(mouseX, mouseY, button)) {
                this.forwardingQuestInput = true;
                this.forwardingQuestInputButton = button;
            } else {
                this.forwardingQuestInput = false;
                this.forwardingQuestInputButton = -1;
            }
            return true;
        }

        clearPressTarget();
        return true;
    }

    /**
     * Serves the active gesture in a fixed order: opacity, resize, move, a pending button press
     * (swallowed so it drags nothing), then input forwarded to the quest screen. Each gesture
     * continues only with the button that started it.
     */
    public boolean mouseDragged(double mouseX, double mouseY, int mouseButton, double dragX, double dragY) {
        if (this.adjustingPinnedOpacity && mouseButton == 0 && !this.collapsed) {
            updatePinnedOpacityFromMouse(mouseX);
            return true;
        }

        if (this.resizing && mouseButton == 0 && !this.collapsed) {
            // Example: starting 212 wide and dragging 30 pixels right asks for 242, which
            // clampWidgetWidth limits to the screen. The manual position is then re-limited so the
            // larger widget still fits.
            int deltaWidth = (int) Math.round(mouseX) - this.resizeStartMouseX;
            int deltaHeight = (int) Math.round(mouseY) - this.resizeStartMouseY;
            this.widgetWidth = clampWidgetWidth(this.resizeStartWidth + deltaWidth);
            this.widgetHeight = clampWidgetHeight(this.resizeStartHeight + deltaHeight);

            if (this.positionMode == SuperiorQuestsWidgetConfig.PositionMode.MANUAL) {
                this.manualX = clampX(this.manualX, this.widgetWidth);
                this.manualY = clampY(this.manualY, this.widgetHeight);
            }

            updateLayout();
            // The relative fields follow every step, so a window resize in the middle of the
            // gesture keeps the new size and place.
            updateRelativeLayoutFromCurrentBounds();
            return true;
        }

        if (this.dragging && mouseButton == 0 && !this.collapsed) {
            int desiredX = (int) Math.round(mouseX) - this.dragOffsetX;
            int desiredY = (int) Math.round(mouseY) - this.dragOffsetY;
            // A drag always ends up in MANUAL mode, whatever mode the press began in.
            this.manualX = clampX(desiredX, this.widgetWidth);
            this.manualY = clampY(desiredY, this.widgetHeight);
            this.positionMode = SuperiorQuestsWidgetConfig.PositionMode.MANUAL;
            updateLayout();
            updateRelativeLayoutFromCurrentBounds();
            return true;
        }

        if (this.pressTarget != PressTarget.NONE && mouseButton == 0) {
            return true;
        }

        // If the quest screen does not use the drag, the event is still consumed while the pointer
        // is over the widget.
        if (!this.collapsed && this.forwardingQuestInput && mouseButton == this.forwardingQuestInputButton) {
            if (forwardQuestMouseDragged(mouseX, mouseY, mouseButton, dragX, dragY)) {
                return true;
            }
            return contains(this.expandedBounds, mouseX, mouseY);
        }

        return false;
    }

    /**
     * On a left release, a pending control runs its action if the pointer is still over it. The
     * press is cleared either way and the release consumed. Then any gesture ends and saves, and a
     * forwarded press gets its release even outside the widget.
     */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && this.pressTarget != PressTarget.NONE) {
            boolean handled = handleDeferredControlRelease(mouseX, mouseY);
            clearPressTarget();
            if (handled) {
                return true;
            }
        }

        if (this.adjustingPinnedOpacity && button == 0) {
            this.adjustingPinnedOpacity = false;
            saveState();
            return true;
        }

        if (this.resizing && button == 0) {
            this.resizing = false;
            saveState();
            return true;
        }

        if (this.dragging && button == 0) {
            this.dragging = false;
            saveState();
            return true;
        }

        if (this.forwardingQuestInput && button == this.forwardingQuestInputButton) {
            this.forwardingQuestInput = false;
            this.forwardingQuestInputButton = -1;
            forwardQuestMouseReleased(mouseX, mouseY, button);
            return true;
        }

        // Any other release is consumed only when it lands on the expanded widget.
        return !this.collapsed && contains(this.expandedBounds, mouseX, mouseY);
    }

    /**
     * Wheel input over the expanded widget is always consumed. Over an open tray it moves the list
     * one row per event, and while the tray shows it blocks the quest area. Over the quest area
     * with a quest open, the modifier checks select slot size or icon scale; everything else goes
     * to the quest screen.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollDelta) {
        advanceChapterTrayAnimation();
        updateLayout();
        if (this.collapsed || scrollDelta == 0.0D || !contains(this.expandedBounds, mouseX, mouseY)) {
            return false;
        }

        if (isChapterTrayVisible() && contains(this.chapterTrayBounds, mouseX, mouseY)) {
            if (!this.chapterTrayOpen) {
                return true;
            }

            // A positive delta moves the list toward its first entry. With 12 entries and 5 rows
            // visible, the offset can range from 0 to 7.
            int direction = scrollDelta > 0.0D ? -1 : 1;
            List<SidebarEntry> entries = buildSidebarEntries();
            this.chapterScrollOffset = Mth.m_14045_(
                this.chapterScrollOffset + direction,
                0,
                maxChapterScroll(entries, visibleChapterRows())
            );
            return true;
        }

        if (isChapterTrayVisible()) {
            return true;
        }

        if (contains(this.questPreviewBounds, mouseX, mouseY)) {
            QuestScreen questScreen = resolveQuestScreen();
            if (questScreen != null && questScreen.isViewingQuest()) {
                // With a quest open, the Screen.m_96638_ modifier changes the detail slot size and
                // the Screen.m_96637_ modifier changes the resource icon scale.
                if (Screen.m_96638_()) {
                    adjustDetailSlotSize(scrollDelta, questScreen);
                    return true;
                }
                if (Screen.m_96637_()) {
                    adjustResourceIconScale(scrollDelta);
                    return true;
                }
            }
            forwardQuestMouseScrolled(mouseX, mouseY, scrollDelta);
            return true;
        }

        return true;
    }

    /**
     * Collapsed, the widget is one compact button labelled "Q", never drawn pressed.
     */
    private void renderCollapsedHandle(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean hovered = contains(this.handleBounds, mouseX, mouseY);
        AuuiButtonRenderResult renderResult = renderCompactAuuiButton(graphics, this.handleBounds, hovered, false, false);
        drawCenteredButtonLabel(graphics, this.handleBounds, renderResult, "Q", HEADER_TEXT_COLOR);
    }

    /**
     * Draw order matters: body fill, then the quest view, then header and footer chrome over its
     * edges. After that come the frame, title and controls, and last the z-lifted tray and the
     * control tooltip so they cover everything else.
     */
    private void renderExpandedWidget(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = this.expandedBounds.m_110085_();
        int y = this.expandedBounds.m_110086_();

        drawWidgetPanelFill(graphics, this.expandedBounds, WIDGET_PANEL_FILL_ALPHA, WIDGET_BODY_RGB, WIDGET_BODY_INNER_RGB);

        renderQuestPreview(graphics, mouseX, mouseY);

        drawPanelChrome(graphics, this.headerBounds);
        drawPanelChrome(graphics, this.footerBounds);
        drawWidgetPanelFrame(graphics, this.expandedBounds, 1.0F);

        // The header names the quest screen's selected chapter, or else the remembered or first
        // visible chapter. With no chapters it shows the translated widget title.
        Chapter headerChapter = resolveHeaderChapter(resolveQuestScreen());
        Component headerTitle = headerChapter == null
            ? Component.m_237115_("superior_quests.widget.title")
            : headerChapter.getTitle();

        int textX = x + 5;
        if (headerChapter != null) {
            int iconSize = 12;
            int iconY = y + Math.max(0, (HEADER_HEIGHT - iconSize) / 2);
            Icon headerIcon = headerChapter.getIcon() == null ? Icon.empty() : headerChapter.getIcon();
            headerIcon.draw(graphics, textX, iconY, iconSize, iconSize);
            textX += iconSize + 4;
        }

        // The title ends 4 pixels left of the leftmost header button and is cut with "..." to fit.
        // At least 1 pixel is passed, so trimToWidth still returns "..." rather than an empty
        // string.
        int headerControlLeft = Math.min(this.collapseToggleBounds.m_110085_(), this.pinToggleBounds.m_110085_());
        int textMaxWidth = Math.max(1, headerControlLeft - 4 - textX);
        String text = trimToWidth(headerTitle.getString(), textMaxWidth);

        graphics.m_280056_(
            this.minecraft.f_91062_,
            text,
            textX,
            y + 6,
            HEADER_TEXT_COLOR,
            false
        );

        drawCollapseButton(graphics, mouseX, mouseY);
        drawPinButton(graphics, mouseX, mouseY);
        drawChapterButton(graphics, mouseX, mouseY);
        drawOpacitySlider(graphics, mouseX, mouseY);
        drawResizeHandle(graphics, mouseX, mouseY);
        renderChapterTray(graphics, mouseX, mouseY);
        drawControlTooltip(graphics, mouseX, mouseY);
    }

    private void drawCollapseButton(GuiGraphics graphics, int mouseX, int mouseY) {
        AuuiButtonRenderResult renderResult = renderCompactAuuiButton(
            graphics,
            this.collapseToggleBounds,
            contains(this.collapseToggleBounds, mouseX, mouseY),
            isPressedTarget(PressTarget.COLLAPSE, this.collapseToggleBounds, mouseX, mouseY),
            false
        );
        drawCenteredButtonIcon(
            graphics,
            this.collapseToggleBounds,
            renderResult,
            ICON_CANCEL_TEXTURE,
            COLLAPSE_BUTTON_ICON_SIZE,
            ICON_TEXTURE_SIZE
        );
    }

    /**
     * The pin button is drawn selected, in the brighter colour, while the widget is pinned.
     */
    private void drawPinButton(GuiGraphics graphics, int mouseX, int mouseY) {
        String label = "⊙";
        int textColor = this.pinnedOutsideInventory ? PIN_TEXT_COLOR_ON : PIN_TEXT_COLOR_OFF;
        AuuiButtonRenderResult renderResult = renderCompactAuuiButton(
            graphics,
            this.pinToggleBounds,
            contains(this.pinToggleBounds, mouseX, mouseY),
            isPressedTarget(PressTarget.PIN, this.pinToggleBounds, mouseX, mouseY),
            this.pinnedOutsideInventory
        );
        drawCenteredButtonLabel(graphics, this.pinToggleBounds, renderResult, label, textColor);
    }

    /**
     * The arrow points down while the tray is open and up while it is closed; the button is drawn
     * selected while open.
     */
    private void drawChapterButton(GuiGraphics graphics, int mouseX, int mouseY) {
        AuuiButtonRenderResult renderResult = renderCompactAuuiButton(
            graphics,
            this.chapterButtonBounds,
            contains(this.chapterButtonBounds, mouseX, mouseY),
            isPressedTarget(PressTarget.CHAPTER_BUTTON, this.chapterButtonBounds, mouseX, mouseY),
            this.chapterTrayOpen
        );
        drawCenteredButtonIcon(
            graphics,
            this.chapterButtonBounds,
            renderResult,
            this.chapterTrayOpen ? ARROW_DOWN_TEXTURE : ARROW_UP_TEXTURE,
            BUTTON_ICON_SIZE,
            ARROW_TEXTURE_SIZE
        );
    }

    /**
     * Recomputes the knob position from the current opacity and replaces the stored rectangle only
     * when it moved, so the next hit test uses the knob as drawn.
     */
    private void drawOpacitySlider(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean hoverTrack = contains(this.opacitySliderBounds, mouseX, mouseY);
        boolean hoverKnob = contains(this.opacitySliderKnobBounds, mouseX, mouseY);
        int trackY = this.opacitySliderBounds.m_110086_() + this.opacitySliderBounds.m_110091_() / 2;
        int trackColor = (hoverTrack || hoverKnob || this.adjustingPinnedOpacity)
            ? OPACITY_SLIDER_TRACK_HOVER_RGB
            : OPACITY_SLIDER_TRACK_RGB;
        graphics.m_280656_(
            this.opacitySliderBounds.m_110085_(),
            this.opacitySliderBounds.m_110085_() + this.opacitySliderBounds.m_110090_() - 1,
            trackY,
            trackColor
        );

        int knobX = computeOpacityKnobX();
        int knobY = this.opacitySliderBounds.m_110086_() + (this.opacitySliderBounds.m_110091_() - OPACITY_SLIDER_KNOB_HEIGHT) / 2;
        if (!sameRect(this.opacitySliderKnobBounds, knobX, knobY, OPACITY_SLIDER_KNOB_WIDTH, OPACITY_SLIDER_KNOB_HEIGHT)) {
            this.opacitySliderKnobBounds = new Rect2i(knobX, knobY, OPACITY_SLIDER_KNOB_WIDTH, OPACITY_SLIDER_KNOB_HEIGHT);
        }
        drawVanillaSliderHandle(graphics, this.opacitySliderKnobBounds, hoverKnob || this.adjustingPinnedOpacity);
    }

    /**
     * At most one tooltip is chosen, in this order. The slider shows transparency, the inverse of
     * the stored opacity, so 0.6 reads "Transparency: 40%".
     */
    private void drawControlTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        Component tooltip = null;
        if (contains(this.opacitySliderBounds, mouseX, mouseY) || contains(this.opacitySliderKnobBounds, mouseX, mouseY)) {
            int percent = (int) Math.round((1.0D - sanitizePinnedOpacity(this.pinnedOpacity)) * 100.0D);
            tooltip = Component.m_237113_("Transparency: " + percent + "%");
        } else if (contains(this.resizeHandleBounds, mouseX, mouseY)) {
            tooltip = Component.m_237115_("superior_quests.widget.tooltip.resize");
        } else if (contains(this.pinToggleBounds, mouseX, mouseY)) {
            tooltip = Component.m_237115_(this.pinnedOutsideInventory
                ? "superior_quests.widget.tooltip.unpin"
                : "superior_quests.widget.tooltip.pin");
        } else if (contains(this.chapterButtonBounds, mouseX, mouseY)) {
            tooltip = Component.m_237115_(this.chapterTrayOpen
                ? "superior_quests.widget.tooltip.hide_chapters"
                : "superior_quests.widget.tooltip.show_chapters");
        } else if (contains(this.collapseToggleBounds, mouseX, mouseY)) {
            tooltip = Component.m_237115_("superior_quests.widget.tooltip.minimize");
        }
        if (tooltip != null) {
            graphics.m_280557_(this.minecraft.f_91062_, tooltip, mouseX, mouseY);
        }
    }

    /**
     * Three lines sharing a right end, shortest at the top, form the grip. They start from the
     * renderer's visual y so they move with the button's face.
     */
    private void drawResizeHandle(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean hover = contains(this.resizeHandleBounds, mouseX, mouseY);
        AuuiButtonRenderResult renderResult = renderCompactAuuiButton(graphics, this.resizeHandleBounds, hover, this.resizing, false);

        int x = this.resizeHandleBounds.m_110085_();
        int y = renderResult.visualY();
        int width = this.resizeHandleBounds.m_110090_();
        int height = this.resizeHandleBounds.m_110091_();

        int accent = 0xFFE0E8F0;
        graphics.m_280656_(x + 2, x + width - 3, y + height - 3, accent);
        graphics.m_280656_(x + 4, x + width - 3, y + height - 5, accent);
        graphics.m_280656_(x + 6, x + width - 3, y + height - 7, accent);
    }

    /**
     * Draws a widgets.png-style background with the text centred by its measured width, assuming
     * glyphs are 8 pixels high.
     */
    private void drawButton(GuiGraphics graphics, Rect2i bounds, String text, boolean hover) {
        drawButton(graphics, bounds, text, hover, 0xFFEDEDED);
    }

    private void drawButton(GuiGraphics graphics, Rect2i bounds, String text, boolean hover, int textColor) {
        int x = bounds.m_110085_();
        int y = bounds.m_110086_();
        drawVanillaChromeButton(graphics, bounds, hover, text, textColor);

        var font = this.minecraft.f_91062_;
        int textX = x + (bounds.m_110090_() - font.m_92895_(text)) / 2;
        int textY = y + (bounds.m_110091_() - 8) / 2;
        graphics.m_280056_(font, text, textX, textY, textColor, false);
    }

    /**
     * Compact buttons use the COMPACT texture preset and tray rows the nine-slice options preset;
     * both go through renderAuuiButton.
     */
    private AuuiButtonRenderResult renderCompactAuuiButton(
        GuiGraphics graphics,
        Rect2i bounds,
        boolean hovered,
        boolean pressed,
        boolean selected
    ) {
        return renderAuuiButton(graphics, bounds, hovered, pressed, selected, AuuiButtonTexturePreset.COMPACT);
    }

    private AuuiButtonRenderResult renderWideAuuiButton(
        GuiGraphics graphics,
        Rect2i bounds,
        boolean hovered,
        boolean pressed,
        boolean selected
    ) {
        return renderAuuiButton(
            graphics,
            bounds,
            hovered,
            pressed,
            selected,
            AuuiButtonTexturePreset.OPTIONS_NINE_SLICE
        );
    }

    /**
     * Hover is passed as a level of 0 or 1, and every button is enabled and neutral. When not
     * hovered, the outline is painted over with the widget edge colour so idle buttons blend into
     * the panel. Callers use the returned visual and content y to place labels and icons.
     */
    private AuuiButtonRenderResult renderAuuiButton(
        GuiGraphics graphics,
        Rect2i bounds,
        boolean hovered,
        boolean pressed,
        boolean selected,
        AuuiButtonTexturePreset texturePreset
    ) {
        AuuiButtonRenderResult renderResult = AuuiButtonChromeRenderer.render(
            graphics,
            bounds,
            hovered ? 1.0F : 0.0F,
            true,
            pressed,
            selected,
            false,
            AuuiButtonStyle.NEUTRAL,
            texturePreset,
            AUUI_CHROME_THEME,
            null
        );
        if (!hovered) {
            maskPersistentWidgetAuuiOutline(graphics, bounds, renderResult, pressed || selected, selected);
        }
        return renderResult;
    }

    /**
     * While pressed or selected, the masked outline starts one pixel lower and is one pixel
     * shorter; selected buttons get the lighter edge colour.
     */
    private void maskPersistentWidgetAuuiOutline(
        GuiGraphics graphics,
        Rect2i bounds,
        AuuiButtonRenderResult renderResult,
        boolean engaged,
        boolean selected
    ) {
        int bodyY = renderResult.visualY() + (engaged ? 1 : 0);
        int bodyHeight = Math.max(1, bounds.m_110091_() - (engaged ? 1 : 0));
        drawBorder(
            graphics,
            bounds.m_110085_(),
            bodyY,
            bounds.m_110090_(),
            bodyHeight,
            selected ? WIDGET_AUUI_SELECTED_EDGE_MASK_COLOR : WIDGET_AUUI_IDLE_EDGE_MASK_COLOR
        );
    }

    /**
     * Centres the label from the renderer's content y, so it moves with the button face. Null or
     * empty input draws nothing.
     */
    private void drawCenteredButtonLabel(
        GuiGraphics graphics,
        Rect2i bounds,
        AuuiButtonRenderResult renderResult,
        String text,
        int color
    ) {
        if (bounds == null || renderResult == null || text == null || text.isEmpty()) {
            return;
        }
        SuperiorUiDraw.drawCenteredText(
            graphics,
            this.minecraft.f_91062_,
            Component.m_237113_(text),
            bounds.m_110085_(),
            renderResult.contentY(),
            bounds.m_110090_(),
            bounds.m_110091_(),
            color
        );
    }

    /**
     * Icon size is the smaller of maxIconSize and the button's shorter side less 2, and at least
     * 1. A 12×12 collapse button with limit 9 gets 9; a 9×9 chapter button with limit 10 gets 7.
     * The whole textureSize square is scaled into that size.
     */
    private void drawCenteredButtonIcon(
        GuiGraphics graphics,
        Rect2i bounds,
        AuuiButtonRenderResult renderResult,
        ResourceLocation iconTexture,
        int maxIconSize,
        int textureSize
    ) {
        if (bounds == null || iconTexture == null) {
            return;
        }
        int iconSize = Math.max(
            1,
            Math.min(maxIconSize, Math.max(1, Math.min(bounds.m_110090_(), bounds.m_110091_()) - COMPACT_BUTTON_ICON_INSET))
        );
        int iconX = bounds.m_110085_() + (bounds.m_110090_() - iconSize) / 2;
        int iconY = resolveButtonContentY(bounds, renderResult) + Math.max(0, (bounds.m_110091_() - iconSize) / 2);
        graphics.m_280411_(
            iconTexture,
            iconX,
            iconY,
            iconSize,
            iconSize,
            0.0F,
            0.0F,
            textureSize,
            textureSize,
            textureSize,
            textureSize
        );
    }

    /**
     * Without a render result, as for group header rows, text and icons are placed from the top of
     * the bounds.
     */
    private int resolveButtonContentY(Rect2i bounds, AuuiButtonRenderResult renderResult) {
        if (bounds == null) {
            return 0;
        }
        return renderResult == null ? bounds.m_110086_() : renderResult.contentY();
    }

    /**
     * Header and footer strips use the darker chrome colours at alpha 212 with a frame at 0.96
     * alpha.
     */
    private void drawPanelChrome(GuiGraphics graphics, Rect2i bounds) {
        drawWidgetPanelFill(graphics, bounds, 212, WIDGET_CHROME_RGB, WIDGET_CHROME_INNER_RGB);
        drawWidgetPanelFrame(graphics, bounds, 0.96F);
    }

    private void drawWidgetPanelSurface(GuiGraphics graphics, Rect2i bounds, int alpha) {
        drawWidgetPanelFill(graphics, bounds, alpha, WIDGET_BODY_RGB, WIDGET_BODY_INNER_RGB);
        drawWidgetPanelFrame(graphics, bounds, alpha / 255.0F);
    }

    /**
     * Three nested fills at insets 0, 2 and 4. A rectangle 4 or less on a side gets only the base
     * layer, and 8 or less only two. The inner alpha never exceeds 88, so alpha 212 gives layers
     * of 212, 212 and 88.
     */
    private void drawWidgetPanelFill(GuiGraphics graphics, Rect2i bounds, int alpha, int panelRgb, int innerRgb) {
        if (graphics == null || bounds == null || bounds.m_110090_() <= 0 || bounds.m_110091_() <= 0) {
            return;
        }

        int x = bounds.m_110085_();
        int y = bounds.m_110086_();
        int right = x + bounds.m_110090_();
        int bottom = y + bounds.m_110091_();
        int safeAlpha = Mth.m_14045_(alpha, 0, 255);
        graphics.m_280509_(x, y, right, bottom, withAlpha(WIDGET_BACKGROUND_COLOR, safeAlpha));
        if (bounds.m_110090_() > 4 && bounds.m_110091_() > 4) {
            graphics.m_280509_(x + 2, y + 2, right - 2, bottom - 2, withAlpha(panelRgb, safeAlpha));
            if (bounds.m_110090_() > 8 && bounds.m_110091_() > 8) {
                graphics.m_280509_(x + 4, y + 4, right - 4, bottom - 4, withAlpha(innerRgb, Math.min(safeAlpha, WIDGET_PANEL_INNER_FILL_ALPHA)));
            }
        }
    }

    /**
     * The frame alpha is kept between 0 and 1 before it reaches drawNineSliceBorder.
     */
    private void drawWidgetPanelFrame(GuiGraphics graphics, Rect2i bounds, float alpha) {
        SuperiorUiDraw.drawNineSliceBorder(
            graphics,
            bounds,
            SHOP_PANEL_FRAME_TEXTURE,
            WIDGET_PANEL_FRAME_RGB,
            Mth.m_14036_(alpha, 0.0F, 1.0F)
        );
    }

    /**
     * A popup shell is a body-coloured surface at alpha 224 with a matching frame; rectangles
     * without area are skipped.
     */
    private void drawPopupShell(GuiGraphics graphics, Rect2i bounds) {
        if (bounds.m_110090_() <= 0 || bounds.m_110091_() <= 0) {
            return;
        }
        drawWidgetPanelSurface(graphics, bounds, 224);
    }

    private void drawVanillaChromeButton(GuiGraphics graphics, Rect2i bounds, boolean hovered, String text, int textColor) {
        drawVanillaWidgetBackground(graphics, bounds, true, hovered);
    }

    private void drawVanillaChapterRow(GuiGraphics graphics, Rect2i bounds, boolean selected, boolean hovered) {
        drawVanillaWidgetBackground(graphics, bounds, true, selected || hovered);
    }

    private void drawVanillaSliderHandle(GuiGraphics graphics, Rect2i bounds, boolean hovered) {
        drawTintedVanillaWidgetBackground(
            graphics,
            bounds,
            true,
            hovered,
            OPACITY_SLIDER_KNOB_RGB,
            OPACITY_SLIDER_KNOB_HOVER_RGB,
            OPACITY_SLIDER_KNOB_RGB
        );
    }

    /**
     * Tints the drawing colour, then tries the button sprite, then the nine-sliced widgets.png
     * region, then a plain opaque fill in the tint. White is restored afterwards so the tint does
     * not reach later drawing. Example: OPACITY_SLIDER_KNOB_RGB has red byte 0xAE, so red is 174 /
     * 255 ≈ 0.68.
     */
    private void drawTintedVanillaWidgetBackground(
        GuiGraphics graphics,
        Rect2i bounds,
        boolean active,
        boolean hovered,
        int idleRgb,
        int hoveredRgb,
        int disabledRgb
    ) {
        int tintRgb = !active ? disabledRgb : hovered ? hoveredRgb : idleRgb;
        graphics.m_280246_(
            red(tintRgb),
            green(tintRgb),
            blue(tintRgb),
            1.0F
        );
        if (!SuperiorQuestsClientCompat.tryBlitVanillaButtonSprite(graphics, bounds, active, hovered)
            && !SuperiorQuestsClientCompat.tryBlitNineSlicedTexture(
            graphics,
            VANILLA_WIDGET_TEXTURE,
            bounds,
            VANILLA_TEXTURE_HEIGHT,
            VANILLA_TEXTURE_BORDER,
            VANILLA_TEXTURE_WIDTH,
            VANILLA_TEXTURE_HEIGHT,
            VANILLA_TEXTURE_U,
            resolveVanillaTextureY(active, hovered)
        )) {
            graphics.m_280509_(
                bounds.m_110085_(),
                bounds.m_110086_(),
                bounds.m_110085_() + bounds.m_110090_(),
                bounds.m_110086_() + bounds.m_110091_(),
                withOpaqueAlpha(tintRgb)
            );
        }
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Same fallback chain untinted, ending in a flat grey that is lighter when hovered.
     */
    private void drawVanillaWidgetBackground(GuiGraphics graphics, Rect2i bounds, boolean active, boolean hovered) {
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        if (!SuperiorQuestsClientCompat.tryBlitVanillaButtonSprite(graphics, bounds, active, hovered)
            && !SuperiorQuestsClientCompat.tryBlitNineSlicedTexture(
            graphics,
            VANILLA_WIDGET_TEXTURE,
            bounds,
            VANILLA_TEXTURE_HEIGHT,
            VANILLA_TEXTURE_BORDER,
            VANILLA_TEXTURE_WIDTH,
            VANILLA_TEXTURE_HEIGHT,
            VANILLA_TEXTURE_U,
            resolveVanillaTextureY(active, hovered)
        )) {
            graphics.m_280509_(
                bounds.m_110085_(),
                bounds.m_110086_(),
                bounds.m_110085_() + bounds.m_110090_(),
                bounds.m_110086_() + bounds.m_110091_(),
                hovered ? 0xFF7A7A7A : 0xFF585858
            );
        }
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private int resolveVanillaTextureY(boolean active, boolean hovered) {
        if (!active) {
            return VANILLA_TEXTURE_V_DISABLED;
        }
        return hovered ? VANILLA_TEXTURE_V_HOVERED : VANILLA_TEXTURE_V_DEFAULT;
    }

    /**
     * Forces the top byte to 0xFF and keeps the low 24 bits.
     */
    private int withOpaqueAlpha(int rgb) {
        return 0xFF000000 | (rgb & 0x00FFFFFF);
    }

    /**
     * Channels as floats from 0 to 1 for the shader colour; any alpha byte is ignored.
     */
    private float red(int rgb) {
        return ((rgb >> 16) & 0xFF) / 255.0F;
    }

    private float green(int rgb) {
        return ((rgb >> 8) & 0xFF) / 255.0F;
    }

    private float blue(int rgb) {
        return (rgb & 0xFF) / 255.0F;
    }

    /**
     * Skipped while the tray has no area or is fully closed. All drawing happens inside one pose
     * push with a z lift, popped in finally, so the early returns for an empty list or no rows
     * still restore the pose.
     */
    private void renderChapterTray(GuiGraphics graphics, int mouseX, int mouseY) {
        if (this.chapterTrayBounds.m_110090_() <= 0 || this.chapterTrayBounds.m_110091_() <= 0 || this.chapterTrayOpenProgress <= 0.0F) {
            return;
        }

        int x = this.chapterTrayBounds.m_110085_();
        int y = this.chapterTrayBounds.m_110086_();
        int x2 = x + this.chapterTrayBounds.m_110090_();
        int y2 = y + this.chapterTrayBounds.m_110091_();

        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        try {
            pose.m_85837_(0.0D, 0.0D, CHAPTER_TRAY_Z_OFFSET);

            // The mostly opaque backdrop goes first so the quest view does not show through the
            // shell.
            graphics.m_280509_(x, y, x2, y2, CHAPTER_TRAY_BACKDROP_COLOR);
            drawPopupShell(graphics, this.chapterTrayBounds);

            List<SidebarEntry> entries = buildSidebarEntries();
            if (entries.isEmpty()) {
                graphics.m_280614_(
                    this.minecraft.f_91062_,
                    Component.m_237115_("superior_quests.widget.no_chapters"),
                    x + 4,
                    y + 5,
                    0xFFE2E7ED,
                    false
                );
                return;
            }

            // The selection is resolved among chapters only, so group headers are never marked
            // selected; this call may also update preferredChapterId.
            List<Chapter> chapters = extractChapters(entries);
            long selectedChapterId = resolveSelectedChapterId(chapters, resolveQuestScreen());
            int rowsVisible = visibleChapterRows();
            if (rowsVisible <= 0 || this.chapterTrayListBounds.m_110090_() <= 0 || this.chapterTrayListBounds.m_110091_() <= 0) {
                return;
            }
            // The scroll offset is re-limited every frame because the entry or row count may have
            // shrunk since the last scroll.
            int maxScroll = maxChapterScroll(entries, rowsVisible);
            this.chapterScrollOffset = Mth.m_14045_(this.chapterScrollOffset, 0, maxScroll);

            // The scissor keeps rows inside the list area while the tray animates, and is popped
            // in finally.
            GuiHelper.pushScissor(
                this.minecraft.m_91268_(),
                this.chapterTrayListBounds.m_110085_(),
                this.chapterTrayListBounds.m_110086_(),
                this.chapterTrayListBounds.m_110090_(),
                this.chapterTrayListBounds.m_110091_()
            );
            try {
                for (int row = 0; row < rowsVisible; row++) {
                    // Rows are placed by screen slot and entries are taken at offset + row; the
                    // loop stops when the entries run out.
                    int index = this.chapterScrollOffset + row;
                    if (index >= entries.size()) {
                        break;
                    }

                    SidebarEntry entry = entries.get(index);
                    Rect2i rowBounds = chapterRowBounds(row);
                    boolean hover = contains(rowBounds, mouseX, mouseY);
                    boolean selected = entry.isSelectableChapter() && entry.chapter().getId() == selectedChapterId;
                    // Group headers get no button, only text in their own colour.
                    AuuiButtonRenderResult rowRenderResult = entry.groupHeader()
                        ? null
                        : renderWideAuuiButton(
                            graphics,
                            rowBounds,
                            hover,
                            isPressedChapterEntry(entry, rowBounds, mouseX, mouseY),
                            selected
                        );

                    int textX = rowBounds.m_110085_() + 2;
                    if (entry.isSelectableChapter()) {
                        int iconX = rowBounds.m_110085_() + 2;
                        int iconY = resolveButtonContentY(rowBounds, rowRenderResult)
                            + Math.max(0, (rowBounds.m_110091_() - SIDEBAR_ICON_SIZE) / 2);
                        entry.icon().draw(graphics, iconX, iconY, SIDEBAR_ICON_SIZE, SIDEBAR_ICON_SIZE);
                        textX = iconX + SIDEBAR_ICON_SIZE + SIDEBAR_ICON_GAP;
                    }

                    int textMaxWidth = Math.max(1, rowBounds.m_110085_() + rowBounds.m_110090_() - 2 - textX);
                    String label = trimToWidth(entry.title().getString(), textMaxWidth);
                    int textColor = entry.groupHeader() ? 0xFFD6DDE6 : selected ? 0xFFFFFFFF : 0xFFE5E5E5;
                    graphics.m_280056_(
                        this.minecraft.f_91062_,
                        label,
                        textX,
                        resolveButtonContentY(rowBounds, rowRenderResult) + Math.max(0, (rowBounds.m_110091_() - this.minecraft.f_91062_.f_92710_) / 2),
                        textColor,
                        false
                    );
                }
            } finally {
                GuiHelper.popScissor(this.minecraft.m_91268_());
            }

            // A scroll hint appears only on the side where more entries exist.
            if (maxScroll > 0) {
                int indicatorColor = 0xFFE2E7ED;
                if (this.chapterScrollOffset > 0) {
                    graphics.m_280056_(this.minecraft.f_91062_, "^", x2 - 8, y + 2, indicatorColor, false);
                }
                if (this.chapterScrollOffset < maxScroll) {
                    graphics.m_280056_(this.minecraft.f_91062_, "v", x2 - 8, y2 - 10, indicatorColor, false);
                }
            }
        } finally {
            pose.m_85849_();
        }
    }

    /**
     * Per frame: apply UI settings, resolve the quest screen, run the CqaQuestingAdditionsCompat
     * zoom animation, notice quest view changes and compute the viewport. Then draw the background
     * and let the quest screen update layout and hover state at a mapped mouse point. Finally the
     * active panel is drawn scaled into the widget under a scissor, followed by its tooltip.
     */
    private void renderQuestPreview(GuiGraphics graphics, int mouseX, int mouseY) {
        applyEmbeddedUiSettings();
        QuestScreen questScreen = resolveQuestScreen();
        if (questScreen == null) {
            this.previewViewport = PreviewViewport.hidden();
            drawPreviewPlaceholder(graphics);
            return;
        }
        withEmbeddedContext(() -> CqaQuestingAdditionsCompat.tickEmbeddedZoomAnimation(questScreen));
        syncQuestViewState(questScreen);

        this.previewViewport = computePreviewViewport(questScreen);
        if (!this.previewViewport.hasArea()) {
            drawPreviewPlaceholder(graphics);
            return;
        }

        drawQuestPreviewBackground(graphics, questScreen);

        int sourceMouseX = this.previewViewport.toSourceX(mouseX);
        int sourceMouseY = this.previewViewport.toSourceY(mouseY);
        // The tray covers part of the quest area, so a pointer over it counts as outside.
        boolean mouseInsidePreview = contains(this.questPreviewBounds, mouseX, mouseY)
            && !contains(this.chapterTrayBounds, mouseX, mouseY);
        if (mouseInsidePreview || this.forwardingQuestInput) {
            rememberGuiUpdateSourceMouse(sourceMouseX, sourceMouseY);
        }
        // With the pointer outside and no forwarded press, the remembered source point or the
        // viewport centre is used. Hover effects in the quest screen then stay put instead of
        // following the pointer across the inventory.
        int guiUpdateMouseX = (mouseInsidePreview || this.forwardingQuestInput)
            ? sourceMouseX
            : resolveGuiUpdateSourceX();
        int guiUpdateMouseY = (mouseInsidePreview || this.forwardingQuestInput)
            ? sourceMouseY
            : resolveGuiUpdateSourceY();

        withEmbeddedContext(() -> callWithDetailPanelAnimationSuppressed(questScreen, () -> {
            questScreen.updateGui(guiUpdateMouseX, guiUpdateMouseY, SuperiorQuestsClientCompat.resolveFrameTime(this.minecraft));
            return null;
        }));

        GuiHelper.pushScissor(
            this.minecraft.m_91268_(),
            this.questPreviewRenderBounds.m_110085_(),
            this.questPreviewRenderBounds.m_110086_(),
            this.questPreviewRenderBounds.m_110090_(),
            this.questPreviewRenderBounds.m_110091_()
        );
        try {
            graphics.m_280168_().m_85836_();
            // Translate then scale so source point (sourceX, sourceY) lands on (renderX, renderY).
            // With sourceX 40, scale 0.5 and renderX 100 the translation is 80, and 80 + 40 × 0.5
            // = 100.
            graphics.m_280168_().m_85837_(
                this.previewViewport.renderX() - this.previewViewport.sourceX() * this.previewViewport.scale(),
                this.previewViewport.renderY() - this.previewViewport.sourceY() * this.previewViewport.scale(),
                0.0D
            );
            graphics.m_280168_().m_85841_(
                (float) this.previewViewport.scale(),
                (float) this.previewViewport.scale(),
                1.0F
            );
            int drawX = this.previewViewport.sourceX();
            int drawY = this.previewViewport.sourceY();
            int drawWidth = this.previewViewport.sourceWidth();
            int drawHeight = this.previewViewport.sourceHeight();

            // Only the detail panel or the map panel is drawn, each over its source region; the
            // pose transform places it on screen.
            withEmbeddedContext(() -> callWithDetailPanelAnimationSuppressed(questScreen, () -> {
                if (isViewingQuestInWidget(questScreen)) {
                    questScreen.viewQuestPanel.draw(graphics, questScreen.getTheme(), drawX, drawY, drawWidth, drawHeight);
                } else {
                    questScreen.questPanel.draw(graphics, questScreen.getTheme(), drawX, drawY, drawWidth, drawHeight);
                }
                return null;
            }));
            graphics.m_280168_().m_85849_();
        } finally {
            GuiHelper.popScissor(this.minecraft.m_91268_());
        }
        // Drawn after the scissor is popped so the tooltip can extend past the quest area.
        renderQuestTooltip(graphics, questScreen, mouseX, mouseY, sourceMouseX, sourceMouseY);
    }

    private void renderQuestTooltip(
        GuiGraphics graphics,
        QuestScreen questScreen,
        int mouseX,
        int mouseY,
        int sourceMouseX,
        int sourceMouseY
    ) {
        if (!contains(this.questPreviewBounds, mouseX, mouseY) || contains(this.chapterTrayBounds, mouseX, mouseY)) {
            return;
        }
        TooltipList tooltip = collectQuestTooltip(sourceMouseX, sourceMouseY, questScreen);
        if (tooltip.shouldRender()) {
            SuperiorQuestsClientCompat.renderTooltip(tooltip, graphics, this.minecraft, mouseX, mouseY, this.screen.f_96543_, this.screen.f_96544_);
        }
    }

    /**
     * The quest screen's hover state is set for the given source point before it adds its lines,
     * so the tooltip matches that point rather than the last frame's.
     */
    private TooltipList collectQuestTooltip(int sourceMouseX, int sourceMouseY, QuestScreen questScreen) {
        TooltipList tooltip = new TooltipList();
        withEmbeddedContext(() -> {
            questScreen.updateMouseOver(sourceMouseX, sourceMouseY);
            questScreen.addMouseOverText(tooltip);
        });
        return tooltip;
    }

    /**
     * A second use clears a frozen tooltip. Otherwise it builds the viewport if this frame has
     * none, then freezes the tooltip lines at the pointer's screen position. It returns false when
     * there is nothing to freeze, and mousePressed passes that on, so the press is not consumed.
     */
    private boolean captureOrTogglePinnedTooltip(double mouseX, double mouseY) {
        if (this.pinnedTooltipSnapshot.isActive()) {
            this.pinnedTooltipSnapshot = PinnedTooltipSnapshot.empty();
            return true;
        }

        QuestScreen questScreen = resolveQuestScreen();
        if (questScreen == null) {
            return false;
        }

        if (!this.previewViewport.hasArea()) {
            this.previewViewport = computePreviewViewport(questScreen);
        }
        if (!this.previewViewport.hasArea()) {
            return false;
        }

        int sourceMouseX = this.previewViewport.toSourceX(mouseX);
        int sourceMouseY = this.previewViewport.toSourceY(mouseY);
        TooltipList tooltip = collectQuestTooltip(sourceMouseX, sourceMouseY, questScreen);
        if (!tooltip.shouldRender()) {
            return false;
        }

        this.pinnedTooltipSnapshot = PinnedTooltipSnapshot.of(tooltip.getLines(), (int) Math.round(mouseX), (int) Math.round(mouseY));
        return true;
    }

    /**
     * Shown when there is no quest screen or the viewport has no area; the text wraps inside the
     * quest area with 6 pixels of side padding.
     */
    private void drawPreviewPlaceholder(GuiGraphics graphics) {
        drawWrappedPreviewMessage(
            graphics,
            this.questPreviewBounds.m_110085_() + 6,
            this.questPreviewBounds.m_110086_() + 8,
            Math.max(12, this.questPreviewBounds.m_110090_() - 12),
            Component.m_237115_("superior_quests.widget.preview_unavailable"),
            0xFFCACACA
        );
    }

    /**
     * Shown on the HUD before any capture exists: a panel at the pinned opacity, with wrapped text
     * starting below the header's height.
     */
    private void renderPinnedSnapshotPlaceholder(GuiGraphics graphics) {
        Rect2i pinnedHudBounds = pinnedDisplayBounds();
        int x = pinnedHudBounds.m_110085_();
        int y = pinnedHudBounds.m_110086_();
        int y2 = y + pinnedHudBounds.m_110091_();
        int alpha = (int) Math.round(sanitizePinnedOpacity(this.pinnedOpacity) * 255.0D);
        drawWidgetPanelSurface(graphics, pinnedHudBounds, alpha);

        drawWrappedText(
            graphics,
            x + 6,
            y + HEADER_HEIGHT + 8,
            Math.max(12, pinnedHudBounds.m_110090_() - 12),
            Math.max(y + HEADER_HEIGHT + 8, y2 - 4),
            Component.m_237115_("superior_quests.widget.preview_unavailable"),
            withAlpha(0xCACACA, alpha)
        );
    }

    private void drawWrappedPreviewMessage(GuiGraphics graphics, int x, int y, int maxWidth, Component text, int color) {
        drawWrappedText(
            graphics,
            x,
            y,
            maxWidth,
            this.questPreviewBounds.m_110086_() + this.questPreviewBounds.m_110091_() - 4,
            text,
            color
        );
    }

    /**
     * Lines are 10 pixels apart, and a line is drawn only if its 8-pixel height ends at or above
     * bottomY; later lines are dropped.
     */
    private void drawWrappedText(GuiGraphics graphics, int x, int y, int maxWidth, int bottomY, Component text, int color) {
        int lineY = y;
        for (FormattedCharSequence line : this.minecraft.f_91062_.m_92923_(text, maxWidth)) {
            if (lineY + 8 > bottomY) {
                break;
            }
            graphics.m_280649_(this.minecraft.f_91062_, line, x, lineY, color, false);
            lineY += 10;
        }
    }

    private void drawPinnedSnapshotStaleIndicator(GuiGraphics graphics) {
        Rect2i pinnedHudBounds = pinnedDisplayBounds();
        graphics.m_280056_(
            this.minecraft.f_91062_,
            "!",
            pinnedHudBounds.m_110085_() + pinnedHudBounds.m_110090_() - 9,
            pinnedHudBounds.m_110086_() + 5,
            PINNED_STALE_MARKER_COLOR,
            false
        );
    }

    /**
     * Closes the quest only for a left press while a quest detail is open, inside the quest area
     * but outside the detail panel's drawn region. The viewport is built here when needed because
     * the press can arrive before the first render with a quest open.
     */
    private boolean maybeCloseDetailFromOffClick(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return false;
        }

        QuestScreen questScreen = resolveQuestScreen();
        if (questScreen == null || !isViewingQuestInWidget(questScreen)) {
            return false;
        }

        if (!this.previewViewport.hasArea()) {
            this.previewViewport = computePreviewViewport(questScreen);
        }

        if (!contains(this.questPreviewBounds, mouseX, mouseY)) {
            return false;
        }

        if (isClickInsideDetailPanel(mouseX, mouseY, questScreen)) {
            return false;
        }

        closeEmbeddedDetailPanel(questScreen);
        return true;
    }

    /**
     * Converts the point to source coordinates and tests it against the panel's own position and
     * size. Points outside the drawn viewport never count as inside, even when they fall in the
     * quest area.
     */
    private boolean isClickInsideDetailPanel(double mouseX, double mouseY, QuestScreen questScreen) {
        if (!this.previewViewport.hasArea() || questScreen == null || questScreen.viewQuestPanel == null) {
            return false;
        }

        if (!this.previewViewport.contains(mouseX, mouseY)) {
            return false;
        }

        int sourceX = this.previewViewport.toSourceX(mouseX);
        int sourceY = this.previewViewport.toSourceY(mouseY);
        return sourceX >= questScreen.viewQuestPanel.getX()
            && sourceX < questScreen.viewQuestPanel.getX() + questScreen.viewQuestPanel.getWidth()
            && sourceY >= questScreen.viewQuestPanel.getY()
            && sourceY < questScreen.viewQuestPanel.getY() + questScreen.viewQuestPanel.getHeight();
    }

    /**
     * Clearing the tracked quest here means the next syncQuestViewState sees no change, so it does
     * not reset the remembered mouse or the zoom remainder.
     */
    private void closeEmbeddedDetailPanel(QuestScreen questScreen) {
        withEmbeddedContext(() -> callWithDetailPanelAnimationSuppressed(questScreen, () -> {
            questScreen.closeQuest();
            questScreen.updateGui(resolveGuiUpdateSourceX(), resolveGuiUpdateSourceY(), SuperiorQuestsClientCompat.resolveFrameTime(this.minecraft));
            return null;
        }));
        this.previouslyViewingQuest = false;
        this.previousViewedQuestId = Long.MIN_VALUE;
    }

    /**
     * The mapped point is remembered and passed through updateGui before the press, so the quest
     * screen hit-tests at that point. A button MouseButton.get cannot map is refused, which leaves
     * forwarding off.
     */
    private boolean forwardQuestMousePressed(double mouseX, double mouseY, int button) {
        QuestScreen questScreen = resolveQuestScreen();
        if (questScreen == null || !this.previewViewport.hasArea()) {
            return false;
        }

        MouseButton mouseButton = MouseButton.get(button);
        if (mouseButton == null) {
            return false;
        }

        int sourceX = this.previewViewport.toSourceX(mouseX);
        int sourceY = this.previewViewport.toSourceY(mouseY);
        rememberGuiUpdateSourceMouse(sourceX, sourceY);
        return withEmbeddedContext(() -> callWithDetailPanelAnimationSuppressed(questScreen, () -> {
            questScreen.updateGui(sourceX, sourceY, SuperiorQuestsClientCompat.resolveFrameTime(this.minecraft));
            return questScreen.mousePressed(mouseButton);
        }));
    }

    /**
     * In map view a left drag pans the map directly. Other drags, and all drags in detail view, go
     * to the quest screen; both use source units.
     */
    private boolean forwardQuestMouseDragged(double mouseX, double mouseY, int mouseButton, double dragX, double dragY) {
        QuestScreen questScreen = resolveQuestScreen();
        if (questScreen == null || !this.previewViewport.hasArea()) {
            return false;
        }

        int sourceX = this.previewViewport.toSourceX(mouseX);
        int sourceY = this.previewViewport.toSourceY(mouseY);
        rememberGuiUpdateSourceMouse(sourceX, sourceY);
        return withEmbeddedContext(() -> callWithDetailPanelAnimationSuppressed(questScreen, () -> {
            questScreen.updateGui(sourceX, sourceY, SuperiorQuestsClientCompat.resolveFrameTime(this.minecraft));
            if (!questScreen.isViewingQuest() && mouseButton == 0) {
                panQuestMap(questScreen, this.previewViewport.toSourceDrag(dragX), this.previewViewport.toSourceDrag(dragY));
                return true;
            }

            return questScreen.mouseDragged(mouseButton, this.previewViewport.toSourceDrag(dragX), this.previewViewport.toSourceDrag(dragY));
        }));
    }

    /**
     * Pans by subtracting the source drag from the scroll. A scroll width of 800 and a panel width
     * of 200 allow 0 to 600, so scroll 100 with a drag of 20 gives 80. When the content is
     * narrower than the panel, the scroll becomes half the difference, e.g. (150 − 200) / 2 = −25,
     * which centres it. The vertical axis works the same way.
     */
    private void panQuestMap(QuestScreen questScreen, double sourceDragX, double sourceDragY) {
        QuestScreenAccessor accessor = (QuestScreenAccessor) questScreen;
        double scrollWidth = accessor.superiorQuests$getScrollWidth();
        double scrollHeight = accessor.superiorQuests$getScrollHeight();
        int panelWidth = Math.max(1, questScreen.questPanel.getWidth());
        int panelHeight = Math.max(1, questScreen.questPanel.getHeight());

        if (scrollWidth > panelWidth) {
            double maxScrollX = Math.max(0.0D, scrollWidth - panelWidth);
            double nextScrollX = Mth.m_14008_(questScreen.questPanel.getScrollX() - sourceDragX, 0.0D, maxScrollX);
            questScreen.questPanel.setScrollX(nextScrollX);
        } else {
            questScreen.questPanel.setScrollX((scrollWidth - panelWidth) / 2.0D);
        }

        if (scrollHeight > panelHeight) {
            double maxScrollY = Math.max(0.0D, scrollHeight - panelHeight);
            double nextScrollY = Mth.m_14008_(questScreen.questPanel.getScrollY() - sourceDragY, 0.0D, maxScrollY);
            questScreen.questPanel.setScrollY(nextScrollY);
        } else {
            questScreen.questPanel.setScrollY((scrollHeight - panelHeight) / 2.0D);
        }
    }

    /**
     * Mirrors the press path so the quest screen sees the release at the mapped point.
     */
    private void forwardQuestMouseReleased(double mouseX, double mouseY, int button) {
        QuestScreen questScreen = resolveQuestScreen();
        if (questScreen == null || !this.previewViewport.hasArea()) {
            return;
        }

        MouseButton mouseButton = MouseButton.get(button);
        if (mouseButton == null) {
            return;
        }

        int sourceX = this.previewViewport.toSourceX(mouseX);
        int sourceY = this.previewViewport.toSourceY(mouseY);
        rememberGuiUpdateSourceMouse(sourceX, sourceY);
        withEmbeddedContext(() -> {
            callWithDetailPanelAnimationSuppressed(questScreen, () -> {
                questScreen.updateGui(sourceX, sourceY, SuperiorQuestsClientCompat.resolveFrameTime(this.minecraft));
                questScreen.mouseReleased(mouseButton);
                return null;
            });
        });
    }

    /**
     * With a quest open the wheel goes to the quest screen; on the map it zooms through
     * applyEmbeddedMapZoom instead.
     */
    private void forwardQuestMouseScrolled(double mouseX, double mouseY, double scrollDelta) {
        QuestScreen questScreen = resolveQuestScreen();
        if (questScreen == null || !this.previewViewport.hasArea()) {
            return;
        }

        int sourceX = this.previewViewport.toSourceX(mouseX);
        int sourceY = this.previewViewport.toSourceY(mouseY);
        rememberGuiUpdateSourceMouse(sourceX, sourceY);
        withEmbeddedContext(() -> {
            callWithDetailPanelAnimationSuppressed(questScreen, () -> {
                questScreen.updateGui(sourceX, sourceY, SuperiorQuestsClientCompat.resolveFrameTime(this.minecraft));
                if (questScreen.isViewingQuest()) {
                    questScreen.mouseScrolled(scrollDelta);
                } else {
                    applyEmbeddedMapZoom(questScreen, scrollDelta);
                }
                return null;
            });
        });
    }

    /**
     * Scaled wheel input is split into whole zoom steps plus a carried remainder. Deltas of 0.3
     * give 1.2, so one step with 0.2 carried; the next gives 1.4, another step with 0.4 carried.
     * The int cast truncates toward zero, so −1.2 gives −1 and carries −0.2.
     */
    private void applyEmbeddedMapZoom(QuestScreen questScreen, double scrollDelta) {
        if (scrollDelta == 0.0D) {
            return;
        }

        double scaledAmount = (scrollDelta * EMBEDDED_ZOOM_SCALE) + this.mapZoomScrollRemainder;
        int zoomDelta = (int) scaledAmount;
        this.mapZoomScrollRemainder = scaledAmount - zoomDelta;
        if (zoomDelta == 0) {
            return;
        }

        QuestScreenAccessor accessor = (QuestScreenAccessor) questScreen;
        // Steps from the zoom already set, not from CQA's animated value, so that wheel steps made
        // while the animation runs are not lost.
        int previousZoom = accessor.superiorQuests$getZoom();
        // The zoom is kept between EMBEDDED_MIN_ZOOM and EMBEDDED_MAX_ZOOM. At a limit the
        // remainder is dropped so turning the wheel back reacts at once.
        int nextZoom = Mth.m_14045_(previousZoom + zoomDelta, EMBEDDED_MIN_ZOOM, EMBEDDED_MAX_ZOOM);
        if (nextZoom == previousZoom) {
            this.mapZoomScrollRemainder = 0.0D;
            return;
        }

        // After a change the grab is cleared and the widgets are rebuilt at the kept position,
        // then CqaQuestingAdditionsCompat gets the new value.
        accessor.superiorQuests$setZoom(nextZoom);
        accessor.superiorQuests$setGrabbed(null);
        questScreen.questPanel.withPreservedPos(questScreenPanel -> questScreenPanel.refreshWidgets());
        CqaQuestingAdditionsCompat.syncEmbeddedZoom(questScreen, nextZoom);
    }

    /**
     * The sanitized result decides whether anything happens; at a limit nothing is refreshed or
     * saved. A change reapplies the settings, rebuilds the detail panel, updates the GUI at the
     * remembered point and saves.
     */
    private void adjustDetailSlotSize(double scrollDelta, QuestScreen questScreen) {
        if (scrollDelta == 0.0D) {
            return;
        }

        int next = EmbeddedQuestUiSettings.sanitizeSlotSize(
            this.detailSlotSize + (scrollDelta > 0.0D ? SLOT_SIZE_SCROLL_STEP : -SLOT_SIZE_SCROLL_STEP)
        );
        if (next == this.detailSlotSize) {
            return;
        }

        this.detailSlotSize = next;
        applyEmbeddedUiSettings();
        withEmbeddedContext(() -> {
            questScreen.refreshViewQuestPanel();
            questScreen.updateGui(resolveGuiUpdateSourceX(), resolveGuiUpdateSourceY(), SuperiorQuestsClientCompat.resolveFrameTime(this.minecraft));
        });
        saveState();
    }

    private void adjustResourceIconScale(double scrollDelta) {
        if (scrollDelta == 0.0D) {
            return;
        }

        double delta = scrollDelta > 0.0D ? ICON_SCALE_SCROLL_STEP : -ICON_SCALE_SCROLL_STEP;
        // Rounding to tenths stops float drift from building up: 1.0 + 0.1 is 1.1000000000000001
        // in doubles and is stored as 1.1.
        double next = EmbeddedQuestUiSettings.sanitizeResourceIconScale(roundToTenth(this.resourceIconScale + delta));
        if (next == this.resourceIconScale) {
            return;
        }

        this.resourceIconScale = next;
        applyEmbeddedUiSettings();
        saveState();
    }

    /**
     * Pushes the current values into EmbeddedQuestUiSettings; called before every preview render
     * and after each change.
     */
    private void applyEmbeddedUiSettings() {
        EmbeddedQuestUiSettings.apply(this.detailSlotSize, this.resourceIconScale);
    }

    private static double roundToTenth(double value) {
        return Math.round(value * 10.0D) / 10.0D;
    }

    /**
     * Stored inside the current source region. Nothing is stored while the viewport has no area.
     */
    private void rememberGuiUpdateSourceMouse(int sourceX, int sourceY) {
        if (!this.previewViewport.hasArea()) {
            return;
        }
        this.guiUpdateSourceMouseX = Mth.m_14045_(
            sourceX,
            this.previewViewport.sourceX(),
            this.previewViewport.sourceX() + this.previewViewport.sourceWidth() - 1
        );
        this.guiUpdateSourceMouseY = Mth.m_14045_(
            sourceY,
            this.previewViewport.sourceY(),
            this.previewViewport.sourceY() + this.previewViewport.sourceHeight() - 1
        );
    }

    /**
     * Falls back to the viewport centre when nothing is stored or the stored point is outside the
     * current region, and to 0 while the viewport has no area. A region at x 0 and 200 wide with
     * nothing stored gives 100.
     */
    private int resolveGuiUpdateSourceX() {
        if (!this.previewViewport.hasArea()) {
            return 0;
        }
        if (this.guiUpdateSourceMouseX >= this.previewViewport.sourceX()
            && this.guiUpdateSourceMouseX < this.previewViewport.sourceX() + this.previewViewport.sourceWidth()) {
            return this.guiUpdateSourceMouseX;
        }
        return this.previewViewport.sourceX() + this.previewViewport.sourceWidth() / 2;
    }

    private int resolveGuiUpdateSourceY() {
        if (!this.previewViewport.hasArea()) {
            return 0;
        }
        if (this.guiUpdateSourceMouseY >= this.previewViewport.sourceY()
            && this.guiUpdateSourceMouseY < this.previewViewport.sourceY() + this.previewViewport.sourceHeight()) {
            return this.guiUpdateSourceMouseY;
        }
        return this.previewViewport.sourceY() + this.previewViewport.sourceHeight() / 2;
    }

    /**
     * Builds the tray list. Without chapter groups it lists the visible chapters flat. Otherwise
     * groups with no visible chapters are dropped, and headers appear unless the only group left
     * is the default one. Without team data, every chapter of a group counts as visible.
     */
    private List<SidebarEntry> buildSidebarEntries() {
        if (!ClientQuestFile.exists() || ClientQuestFile.INSTANCE == null) {
            return List.of();
        }

        ClientQuestFile file = ClientQuestFile.INSTANCE;
        List<ChapterGroup> groups = file.getChapterGroups();
        if (groups.isEmpty()) {
            List<Chapter> chapters = getVisibleChapters();
            if (chapters.isEmpty()) {
                return List.of();
            }

            List<SidebarEntry> entries = new ArrayList<>(chapters.size());
            for (Chapter chapter : chapters) {
                entries.add(SidebarEntry.chapter(chapter));
            }
            return entries;
        }

        List<List<Chapter>> visibleByGroup = new ArrayList<>();
        List<ChapterGroup> visibleGroups = new ArrayList<>();
        for (ChapterGroup group : groups) {
            List<Chapter> visibleChapters = file.selfTeamData == null
                ? group.getChapters()
                : group.getVisibleChapters(file.selfTeamData);
            if (visibleChapters.isEmpty()) {
                continue;
            }
            visibleGroups.add(group);
            visibleByGroup.add(visibleChapters);
        }

        if (visibleGroups.isEmpty()) {
            return List.of();
        }

        boolean showGroupHeaders = visibleGroups.size() > 1 || !visibleGroups.get(0).isDefaultGroup();
        List<SidebarEntry> entries = new ArrayList<>();
        for (int i = 0; i < visibleGroups.size(); i++) {
            ChapterGroup group = visibleGroups.get(i);
            List<Chapter> chapters = visibleByGroup.get(i);
            if (showGroupHeaders) {
                entries.add(SidebarEntry.group(group.getTitle()));
            }
            for (Chapter chapter : chapters) {
                entries.add(SidebarEntry.chapter(chapter));
            }
        }
        return entries;
    }

    /**
     * Keeps only the chapter entries, in list order.
     */
    private static List<Chapter> extractChapters(List<SidebarEntry> entries) {
        if (entries.isEmpty()) {
            return List.of();
        }

        List<Chapter> chapters = new ArrayList<>();
        for (SidebarEntry entry : entries) {
            if (entry.isSelectableChapter()) {
                chapters.add(entry.chapter());
            }
        }
        return chapters;
    }

    private List<Chapter> getVisibleChapters() {
        if (!ClientQuestFile.exists() || ClientQuestFile.INSTANCE == null) {
            return List.of();
        }

        ClientQuestFile file = ClientQuestFile.INSTANCE;
        if (file.selfTeamData == null) {
            return file.getAllChapters();
        }
        return file.getVisibleChapters(file.selfTeamData);
    }

    /**
     * The quest screen's selected chapter wins and is remembered. Otherwise the remembered chapter
     * is used while still visible, else the first visible chapter, which then becomes the
     * remembered one.
     */
    private Chapter resolveHeaderChapter(QuestScreen questScreen) {
        if (questScreen != null) {
            Chapter selectedChapter = ((QuestScreenAccessor) questScreen).superiorQuests$getSelectedChapter();
            if (selectedChapter != null) {
                this.preferredChapterId = selectedChapter.getId();
                return selectedChapter;
            }
        }

        List<Chapter> chapters = getVisibleChapters();
        if (chapters.isEmpty()) {
            return null;
        }

        if (this.preferredChapterId != 0L) {
            for (Chapter chapter : chapters) {
                if (chapter.getId() == this.preferredChapterId) {
                    return chapter;
                }
            }
        }

        Chapter fallback = chapters.get(0);
        this.preferredChapterId = fallback.getId();
        return fallback;
    }

    /**
     * Reached from FTB Quests' network updates, while the quest book may be open as a full screen,
     * so the quest screen is looked up without the embedding set-up of resolveQuestScreen.
     */
    private long resolveDisplayedChapterId() {
        Chapter chapter = resolveHeaderChapter(ClientQuestFile.exists() && ClientQuestFile.INSTANCE != null
            ? ClientQuestFile.INSTANCE.getQuestScreen().orElse(null)
            : null);
        return chapter == null ? 0L : chapter.getId();
    }

    /**
     * Same preference order as resolveHeaderChapter, but it searches the given list and clears the
     * remembered id when the list is empty.
     */
    private long resolveSelectedChapterId(List<Chapter> chapters, QuestScreen questScreen) {
        if (chapters.isEmpty()) {
            this.preferredChapterId = 0L;
            return 0L;
        }

        if (questScreen != null) {
            Chapter selectedChapter = ((QuestScreenAccessor) questScreen).superiorQuests$getSelectedChapter();
            if (selectedChapter != null) {
                this.preferredChapterId = selectedChapter.getId();
                return this.preferredChapterId;
            }
        }

        if (this.preferredChapterId != 0L) {
            for (Chapter chapter : chapters) {
                if (chapter.getId() == this.preferredChapterId) {
                    return this.preferredChapterId;
                }
            }
        }

        this.preferredChapterId = chapters.get(0).getId();
        return this.preferredChapterId;
    }

    /**
     * 6 pixels of padding plus 16 per entry, at least CHAPTER_TRAY_EMPTY_HEIGHT and at most the
     * body height: 5 entries give 86.
     */
    private int chapterTrayTargetHeight(List<SidebarEntry> entries) {
        int contentHeight = entries.isEmpty()
            ? CHAPTER_TRAY_EMPTY_HEIGHT
            : 6 + entries.size() * SIDEBAR_ROW_HEIGHT;
        return Math.min(this.bodyBounds.m_110091_(), Math.max(CHAPTER_TRAY_EMPTY_HEIGHT, contentHeight));
    }

    private Rect2i chapterRowBounds(int row) {
        if (row >= 0 && row < this.cachedChapterRowBounds.size()) {
            return this.cachedChapterRowBounds.get(row);
        }
        return new Rect2i(
            this.chapterTrayListBounds.m_110085_(),
            this.chapterTrayListBounds.m_110086_() + row * SIDEBAR_ROW_HEIGHT,
            this.chapterTrayListBounds.m_110090_(),
            SIDEBAR_ROW_HEIGHT - 1
        );
    }

    /**
     * Whole rows that fit the list height, and at least 1 once the list has any height: 80 pixels
     * give 5 rows and 10 pixels give 1.
     */
    private int visibleChapterRows() {
        if (this.chapterTrayListBounds.m_110091_() <= 0) {
            return 0;
        }
        return Math.max(1, this.chapterTrayListBounds.m_110091_() / SIDEBAR_ROW_HEIGHT);
    }

    private int maxChapterScroll(List<SidebarEntry> entries, int rowsVisible) {
        return Math.max(0, entries.size() - rowsVisible);
    }

    /**
     * Returns null and forgets the initialised instance when there is no quest file or screen, so
     * a later screen is initialised again.
     */
    private QuestScreen resolveQuestScreen() {
        if (!ClientQuestFile.exists() || ClientQuestFile.INSTANCE == null) {
            this.initializedQuestScreen = null;
            return null;
        }

        Optional<QuestScreen> optional = ClientQuestFile.INSTANCE.getQuestScreen();
        if (optional.isEmpty()) {
            this.initializedQuestScreen = null;
            return null;
        }

        QuestScreen questScreen = optional.get();
        ensureQuestScreenInitialized(questScreen);
        return questScreen;
    }

    /**
     * initGui and refreshWidgets run once per quest screen instance. The chapter side panel is
     * collapsed on every call while it has width, followed by a refresh.
     */
    private void ensureQuestScreenInitialized(QuestScreen questScreen) {
        if (questScreen != this.initializedQuestScreen) {
            withEmbeddedContext(() -> {
                questScreen.initGui();
                questScreen.refreshWidgets();
            });
            this.initializedQuestScreen = questScreen;
        }

        if (getChapterPanelWidth(questScreen) > 0 && setChapterPanelExpanded(questScreen, false)) {
            withEmbeddedContext(questScreen::refreshChapterPanel);
        }
    }

    /**
     * Acts only when a quest is opened, closed or replaced. It forgets the remembered mouse and
     * zoom remainder, and rebuilds the detail panel for a newly shown quest. Returning to the map
     * forgets the last good detail size, and either way an immediate size refresh is allowed.
     */
    private void syncQuestViewState(QuestScreen questScreen) {
        boolean viewingQuest = isViewingQuestInWidget(questScreen);
        long viewedQuestId = viewingQuest ? resolveViewedQuestId(questScreen) : Long.MIN_VALUE;
        boolean viewedQuestChanged = viewingQuest && viewedQuestId != this.previousViewedQuestId;

        if (viewingQuest == this.previouslyViewingQuest && !viewedQuestChanged) {
            return;
        }

        this.guiUpdateSourceMouseX = Integer.MIN_VALUE;
        this.guiUpdateSourceMouseY = Integer.MIN_VALUE;
        this.mapZoomScrollRemainder = 0.0D;

        if (viewingQuest) {
            withEmbeddedContext(() -> callWithDetailPanelAnimationSuppressed(questScreen, () -> {
                questScreen.refreshViewQuestPanel();
                questScreen.updateGui(resolveGuiUpdateSourceX(), resolveGuiUpdateSourceY(), SuperiorQuestsClientCompat.resolveFrameTime(this.minecraft));
                return null;
            }));
        } else {
            this.lastKnownViewSourceWidth = -1;
            this.lastKnownViewSourceHeight = -1;
        }
        this.nextViewDimensionRefreshAttemptAtMs = 0L;

        this.previouslyViewingQuest = viewingQuest;
        this.previousViewedQuestId = viewedQuestId;
    }

    /**
     * The source is the detail panel's region while a quest is open, otherwise the map panel from
     * 0, 0 at scale 1. Detail uses the smallest of the fit-width scale, the fit-height scale and
     * the width cap. Example: a 300-wide widget asks for 234, which is raised to the 320 minimum;
     * for a 400-wide panel that caps the scale at 0.8. The result is centred in the render bounds.
     */
    private PreviewViewport computePreviewViewport(QuestScreen questScreen) {
        int sourceX;
        int sourceY;
        int sourceWidth;
        int sourceHeight;
        boolean viewingQuest = isViewingQuestInWidget(questScreen);
        if (viewingQuest) {
            ViewSourceDimensions viewDimensions = resolveViewSourceDimensions(questScreen);
            sourceX = viewDimensions.x();
            sourceY = viewDimensions.y();
            sourceWidth = viewDimensions.width();
            sourceHeight = viewDimensions.height();
        } else {
            sourceX = 0;
            sourceY = 0;
            sourceWidth = Math.max(1, questScreen.questPanel.getWidth());
            sourceHeight = Math.max(1, questScreen.questPanel.getHeight());
        }

        if (sourceWidth <= 0 || sourceHeight <= 0) {
            sourceWidth = Math.max(1, questScreen.getWidth());
            sourceHeight = Math.max(1, questScreen.getHeight());
        }
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            return PreviewViewport.hidden();
        }

        double scale;
        if (viewingQuest) {
            double scaleX = (double) this.questPreviewRenderBounds.m_110090_() / sourceWidth;
            double scaleY = (double) this.questPreviewRenderBounds.m_110091_() / sourceHeight;
            double targetDetailWidth = this.widgetWidth * DETAIL_RENDER_WIDTH_RATIO;
            double maxRenderedDetailWidth = Mth.m_14008_(targetDetailWidth, DETAIL_RENDER_WIDTH_MIN, DETAIL_RENDER_WIDTH_MAX);
            double maxWidthScale = maxRenderedDetailWidth / sourceWidth;
            scale = Math.max(0.001D, Math.min(Math.min(scaleX, scaleY), maxWidthScale));
        } else {
            scale = 1.0D;
        }
        int renderWidth = Math.max(1, (int) Math.floor(sourceWidth * scale));
        int renderHeight = Math.max(1, (int) Math.floor(sourceHeight * scale));
        int renderX = this.questPreviewRenderBounds.m_110085_() + (this.questPreviewRenderBounds.m_110090_() - renderWidth) / 2;
        int renderY = this.questPreviewRenderBounds.m_110086_() + (this.questPreviewRenderBounds.m_110091_() - renderHeight) / 2;
        // Keeps the existing instance when every value is unchanged.
        if (this.previewViewport.matches(
            sourceX,
            sourceY,
            sourceWidth,
            sourceHeight,
            renderX,
            renderY,
            renderWidth,
            renderHeight,
            scale
        )) {
            return this.previewViewport;
        }

        return new PreviewViewport(
            sourceX,
            sourceY,
            sourceWidth,
            sourceHeight,
            renderX,
            renderY,
            renderWidth,
            renderHeight,
            scale
        );
    }

    /**
     * Uses the panel's live size when both sides are at least 48. Otherwise it refreshes the panel
     * at most once per 200 ms and checks again, then falls back to the last good size, then to the
     * quest screen's size raised to 48. The position always comes from the panel.
     */
    private ViewSourceDimensions resolveViewSourceDimensions(QuestScreen questScreen) {
        int width = questScreen.viewQuestPanel.getWidth();
        int height = questScreen.viewQuestPanel.getHeight();
        if (hasValidViewSourceDimensions(width, height)) {
            this.lastKnownViewSourceWidth = width;
            this.lastKnownViewSourceHeight = height;
            return cachedViewSourceDimensions(
                questScreen.viewQuestPanel.getX(),
                questScreen.viewQuestPanel.getY(),
                width,
                height
            );
        }

        long now = System.currentTimeMillis();
        if (now >= this.nextViewDimensionRefreshAttemptAtMs) {
            withEmbeddedContext(questScreen::refreshViewQuestPanel);
            width = questScreen.viewQuestPanel.getWidth();
            height = questScreen.viewQuestPanel.getHeight();
            this.nextViewDimensionRefreshAttemptAtMs = now + VIEW_DIMENSION_REFRESH_COOLDOWN_MS;

            if (hasValidViewSourceDimensions(width, height)) {
                this.lastKnownViewSourceWidth = width;
                this.lastKnownViewSourceHeight = height;
                return cachedViewSourceDimensions(
                    questScreen.viewQuestPanel.getX(),
                    questScreen.viewQuestPanel.getY(),
                    width,
                    height
                );
            }
        }

        if (hasValidViewSourceDimensions(this.lastKnownViewSourceWidth, this.lastKnownViewSourceHeight)) {
            return cachedViewSourceDimensions(
                questScreen.viewQuestPanel.getX(),
                questScreen.viewQuestPanel.getY(),
                this.lastKnownViewSourceWidth,
                this.lastKnownViewSourceHeight
            );
        }
        return cachedViewSourceDimensions(
            questScreen.viewQuestPanel.getX(),
            questScreen.viewQuestPanel.getY(),
            Math.max(MIN_VALID_VIEW_SOURCE_DIMENSION, questScreen.getWidth()),
            Math.max(MIN_VALID_VIEW_SOURCE_DIMENSION, questScreen.getHeight())
        );
    }

    private ViewSourceDimensions cachedViewSourceDimensions(int x, int y, int width, int height) {
        if (this.cachedViewSourceDimensions.matches(x, y, width, height)) {
            return this.cachedViewSourceDimensions;
        }

        this.cachedViewSourceDimensions = new ViewSourceDimensions(x, y, width, height);
        return this.cachedViewSourceDimensions;
    }

    /**
     * Needs both the quest screen's viewing state and a detail panel instance.
     */
    private static boolean isViewingQuestInWidget(QuestScreen questScreen) {
        return questScreen.isViewingQuest() && questScreen.viewQuestPanel != null;
    }

    /**
     * Long.MIN_VALUE is returned when the panel has no quest.
     */
    private static long resolveViewedQuestId(QuestScreen questScreen) {
        Quest quest = ((ViewQuestPanelAccessor) questScreen.viewQuestPanel).superiorQuests$getQuest();
        return quest == null ? Long.MIN_VALUE : quest.getId();
    }

    private static boolean hasValidViewSourceDimensions(int width, int height) {
        return width >= MIN_VALID_VIEW_SOURCE_DIMENSION && height >= MIN_VALID_VIEW_SOURCE_DIMENSION;
    }

    private int getChapterPanelWidth(QuestScreen questScreen) {
        return ((QuestScreenAccessor) questScreen).superiorQuests$getChapterPanel().getWidth();
    }

    /**
     * Returns whether the panel exists, which decides whether refreshChapterPanel runs.
     */
    private boolean setChapterPanelExpanded(QuestScreen questScreen, boolean expanded) {
        ChapterPanel chapterPanel = ((QuestScreenAccessor) questScreen).superiorQuests$getChapterPanel();
        if (chapterPanel == null) {
            return false;
        }
        chapterPanel.setExpanded(expanded);
        return true;
    }

    /**
     * Draws the chapter's shader background only when it is enabled and a chapter is selected.
     * Scroll values are kept within the content size (at least 1), and the zoom comes from
     * CqaQuestingAdditionsCompat, starting from the zoom set on the screen.
     */
    private void drawQuestPreviewBackground(GuiGraphics graphics, QuestScreen questScreen) {
        if (!this.embeddedShaderBackground || questScreen == null) {
            return;
        }

        QuestScreenAccessor questScreenAccessor = (QuestScreenAccessor) questScreen;
        Chapter selectedChapter = questScreenAccessor.superiorQuests$getSelectedChapter();
        if (selectedChapter == null) {
            return;
        }

        double scrollWidth = Math.max(1.0D, questScreenAccessor.superiorQuests$getScrollWidth());
        double scrollHeight = Math.max(1.0D, questScreenAccessor.superiorQuests$getScrollHeight());
        double scrollX = Mth.m_14008_(questScreen.questPanel.getScrollX(), 0.0D, scrollWidth);
        double scrollY = Mth.m_14008_(questScreen.questPanel.getScrollY(), 0.0D, scrollHeight);
        float zoom = CqaQuestingAdditionsCompat.resolveEmbeddedZoomValue(questScreen, questScreenAccessor.superiorQuests$getZoom());

        CqaQuestingAdditionsCompat.drawEmbeddedShaderBackground(
            questScreen,
            graphics,
            selectedChapter,
            this.questPreviewRenderBounds.m_110085_(),
            this.questPreviewRenderBounds.m_110086_(),
            this.questPreviewRenderBounds.m_110090_(),
            this.questPreviewRenderBounds.m_110091_(),
            scrollX,
            scrollY,
            scrollWidth,
            scrollHeight,
            zoom
        );
    }

    /**
     * Calls into the quest screen go through here so EmbeddedQuestRenderContext is active for
     * them; try-with-resources closes the context even when the task throws.
     */
    private void withEmbeddedContext(Runnable task) {
        try (var ignored = EmbeddedQuestRenderContext.enter()) {
            task.run();
        }
    }

    private <T> T withEmbeddedContext(Supplier<T> task) {
        try (var ignored = EmbeddedQuestRenderContext.enter()) {
            return task.get();
        }
    }

    /**
     * Detail panel animation is suppressed only while a quest detail is shown; map calls run
     * directly.
     */
    private <T> T callWithDetailPanelAnimationSuppressed(QuestScreen questScreen, Supplier<T> task) {
        if (!isViewingQuestInWidget(questScreen)) {
            return task.get();
        }
        return CqaQuestingAdditionsCompat.callWithEmbeddedPanelAnimationSuppressed(questScreen, task);
    }

    /**
     * A null target counts as NONE, and any target other than CHAPTER_ROW forgets the pressed
     * chapter.
     */
    private void beginPressTarget(PressTarget target) {
        this.pressTarget = target == null ? PressTarget.NONE : target;
        if (this.pressTarget != PressTarget.CHAPTER_ROW) {
            this.pressedChapterId = Long.MIN_VALUE;
        }
    }

    private void beginChapterPress(long chapterId) {
        this.pressTarget = PressTarget.CHAPTER_ROW;
        this.pressedChapterId = chapterId;
    }

    private void clearPressTarget() {
        this.pressTarget = PressTarget.NONE;
        this.pressedChapterId = Long.MIN_VALUE;
    }

    private void closeChapterTray() {
        setChapterTrayOpen(false);
    }

    private void playWidgetButtonClickSound() {
        this.minecraft.m_91106_().m_120367_(
            new ResourceAudioSoundInstance(BUTTON_CLICK_SOUND_ID, SoundSource.MASTER, 1.0F)
        );
    }

    private void setChapterTrayOpen(boolean open) {
        setChapterTrayOpen(open, false);
    }

    /**
     * Brings the running animation up to date first, so a reversal starts from the current
     * progress. Immediate mode jumps straight to the target. Otherwise a new animation of full
     * length runs from the current progress to the target unless the tray is already there, so
     * reversing halfway takes 300 ms for half the distance.
     */
    private void setChapterTrayOpen(boolean open, boolean immediate) {
        advanceChapterTrayAnimation();
        float targetProgress = open ? 1.0F : 0.0F;
        this.chapterTrayOpen = open;
        if (immediate) {
            this.chapterTrayAnimationStartProgress = targetProgress;
            this.chapterTrayAnimationTargetProgress = targetProgress;
            this.chapterTrayAnimationElapsedTicks = CHAPTER_TRAY_ANIMATION_DURATION_TICKS;
            this.chapterTrayOpenProgress = targetProgress;
            this.lastChapterTrayAnimationUpdateNanos = System.nanoTime();
            return;
        }

        if (this.chapterTrayAnimationTargetProgress == targetProgress && this.chapterTrayOpenProgress == targetProgress) {
            return;
        }

        this.chapterTrayAnimationStartProgress = this.chapterTrayOpenProgress;
        this.chapterTrayAnimationTargetProgress = targetProgress;
        this.chapterTrayAnimationElapsedTicks = 0.0F;
        this.lastChapterTrayAnimationUpdateNanos = System.nanoTime();
    }

    /**
     * The tray counts as shown while it is wanted open or is still closing.
     */
    private boolean isChapterTrayVisible() {
        return this.chapterTrayOpen || this.chapterTrayOpenProgress > 0.0F;
    }

    /**
     * Cosine ease in and out, slow at both ends: progress 0.25 gives (1 − cos(π/4)) / 2 ≈ 0.146,
     * and 0.5 gives 0.5.
     */
    private static float tweenChapterTrayProgress(float start, float end, float progress) {
        float clampedProgress = Mth.m_14036_(progress, 0.0F, 1.0F);
        float easedProgress = (float) (-(Math.cos(Math.PI * clampedProgress) - 1.0D) / 2.0D);
        return start + (end - start) * easedProgress;
    }

    /**
     * A control is drawn pressed only while it holds the press and the pointer is still over it.
     */
    private boolean isPressedTarget(PressTarget target, Rect2i bounds, int mouseX, int mouseY) {
        return this.pressTarget == target && contains(bounds, mouseX, mouseY);
    }

    private boolean isPressedChapterEntry(SidebarEntry entry, Rect2i bounds, int mouseX, int mouseY) {
        return this.pressTarget == PressTarget.CHAPTER_ROW
            && entry != null
            && entry.isSelectableChapter()
            && entry.chapter().getId() == this.pressedChapterId
            && contains(bounds, mouseX, mouseY);
    }

    /**
     * The action runs only when the release lands on the pressed control; moving off cancels it. A
     * chapter row must be released on the same chapter it was pressed on. Every target other than
     * NONE reports handled, so the release is consumed.
     */
    private boolean handleDeferredControlRelease(double mouseX, double mouseY) {
        switch (this.pressTarget) {
            case COLLAPSE -> {
                if (contains(this.collapseToggleBounds, mouseX, mouseY)) {
                    this.collapsed = true;
                    this.dragging = false;
                    this.resizing = false;
                    this.adjustingPinnedOpacity = false;
                    setChapterTrayOpen(false, true);
                    this.forwardingQuestInput = false;
                    this.forwardingQuestInputButton = -1;
                    saveState();
                    playWidgetButtonClickSound();
                }
                return true;
            }
            case PIN -> {
                if (contains(this.pinToggleBounds, mouseX, mouseY)) {
                    togglePinnedOutsideInventory();
                    playWidgetButtonClickSound();
                }
                return true;
            }
            case CHAPTER_BUTTON -> {
                if (contains(this.chapterButtonBounds, mouseX, mouseY)) {
                    setChapterTrayOpen(!this.chapterTrayOpen);
                    updateLayout();
                    playWidgetButtonClickSound();
                }
                return true;
            }
            case CHAPTER_ROW -> {
                SidebarEntry releasedEntry = resolveChapterEntryAt(mouseX, mouseY);
                if (releasedEntry != null
                    && releasedEntry.isSelectableChapter()
                    && releasedEntry.chapter().getId() == this.pressedChapterId) {
                    applyChapterSelection(releasedEntry.chapter());
                    closeChapterTray();
                    playWidgetButtonClickSound();
                }
                return true;
            }
            case NONE -> {
                return false;
            }
        }
        return false;
    }

    /**
     * The row comes from the pointer's offset below the list top: 37 pixels below gives row 2, and
     * scroll offset 3 makes it entry 5. The int cast truncates toward zero, so a point just above
     * the list gives row 0. The final test against the row rectangle rejects that point and the
     * one-pixel gaps between rows.
     */
    private SidebarEntry resolveChapterEntryAt(double mouseX, double mouseY) {
        if (!contains(this.chapterTrayBounds, mouseX, mouseY)) {
            return null;
        }

        List<SidebarEntry> entries = buildSidebarEntries();
        if (entries.isEmpty()) {
            return null;
        }

        int row = (int) ((mouseY - this.chapterTrayListBounds.m_110086_()) / SIDEBAR_ROW_HEIGHT);
        if (row < 0) {
            return null;
        }

        int index = this.chapterScrollOffset + row;
        if (index < 0 || index >= entries.size()) {
            return null;
        }

        SidebarEntry entry = entries.get(index);
        Rect2i rowBounds = chapterRowBounds(row);
        return contains(rowBounds, mouseX, mouseY) ? entry : null;
    }

    /**
     * Remembers the chapter even without a quest screen; with one, it selects the chapter and
     * closes any open quest.
     */
    private void applyChapterSelection(Chapter chapter) {
        if (chapter == null) {
            return;
        }

        this.preferredChapterId = chapter.getId();
        QuestScreen questScreen = resolveQuestScreen();
        if (questScreen != null) {
            withEmbeddedContext(() -> {
                questScreen.selectChapter(chapter);
                questScreen.closeQuest();
            });
        }
    }

    private Rect2i pinnedDisplayBounds() {
        return this.pinnedHudBounds;
    }

    /**
     * The HUD image leaves out the footer: a 164-tall widget gives 150, and the result is never
     * below 36.
     */
    private int pinnedDisplayHeight() {
        return Math.max(HEADER_HEIGHT + FOOTER_HEIGHT + 2, this.expandedBounds.m_110091_() - FOOTER_HEIGHT);
    }

    /**
     * Share of image rows matching the shown height. A 328-row capture of a 164-tall widget shown
     * 150 tall uses round(328 × 150 / 164) = 300 rows. Sizes of 0 or less fall back to the whole
     * image.
     */
    private int pinnedSnapshotVisibleSourceHeight(int destinationHeight) {
        if (destinationHeight <= 0 || this.expandedBounds.m_110091_() <= 0 || this.pinnedSnapshotHeight <= 0) {
            return Math.max(1, this.pinnedSnapshotHeight);
        }
        double visibleRatio = (double) destinationHeight / this.expandedBounds.m_110091_();
        return Mth.m_14045_((int) Math.round(this.pinnedSnapshotHeight * visibleRatio), 1, this.pinnedSnapshotHeight);
    }

    /**
     * Lays out every rectangle from the screen size, the container's GUI rectangle, the widget
     * size and position, and the tray progress, skipping the work when these match the last pass.
     * Example: 212×164 at (10, 10) gives the header at y 10 to 30, the footer at y 160 and a
     * render area of (10, 30, 212, 130). The collapse button sits at x 206, the pin button at x
     * 192, the chapter button at x 14, the resize handle at x 209, and the slider starts at x 29,
     * 174 wide.
     */
    private void updateLayout() {
        // Runs first so a changed viewport rescales the size and manual position before the cache
        // check.
        syncLayoutToViewport();
        int viewportWidth = getViewportWidth();
        int viewportHeight = getViewportHeight();
        int screenGuiLeft = this.screen.getGuiLeft();
        int screenGuiTop = this.screen.getGuiTop();
        int screenGuiWidth = this.screen.getXSize();
        int screenGuiHeight = this.screen.getYSize();
        boolean chapterTrayVisible = isChapterTrayVisible();
        int normalizedWidgetWidth = this.collapsed ? HANDLE_WIDTH : clampWidgetWidth(this.widgetWidth);
        int normalizedWidgetHeight = this.collapsed ? HANDLE_HEIGHT : clampWidgetHeight(this.widgetHeight);
        if (layoutCacheMatches(
            viewportWidth,
            viewportHeight,
            screenGuiLeft,
            screenGuiTop,
            screenGuiWidth,
            screenGuiHeight,
            normalizedWidgetWidth,
            normalizedWidgetHeight,
            chapterTrayVisible
        )) {
            return;
        }

        // While collapsed, input and drawing use only the handle, so the other rectangles are set
        // at its origin with fixed or zero sizes.
        if (this.collapsed) {
            int width = HANDLE_WIDTH;
            int height = HANDLE_HEIGHT;
            int x;
            int y;

            if (this.positionMode == SuperiorQuestsWidgetConfig.PositionMode.AUTO) {
                QuestWidgetAnchorResolver.Anchor anchor = QuestWidgetAnchorResolver.resolve(this.screen, width, height);
                x = anchor.x();
                y = anchor.y();
            } else {
                this.manualX = clampX(this.manualX, width);
                this.manualY = clampY(this.manualY, height);
                x = this.manualX;
                y = this.manualY;
            }

            this.handleBounds = new Rect2i(x, y, width, height);
            this.pinToggleBounds = new Rect2i(x, y, PIN_BUTTON_WIDTH, PIN_BUTTON_HEIGHT);
            this.chapterButtonBounds = new Rect2i(x, y, CHAPTER_BUTTON_WIDTH, CHAPTER_BUTTON_HEIGHT);
            this.opacitySliderBounds = new Rect2i(x, y, OPACITY_SLIDER_WIDTH, OPACITY_SLIDER_HEIGHT);
            this.opacitySliderKnobBounds = new Rect2i(x, y, OPACITY_SLIDER_KNOB_WIDTH, OPACITY_SLIDER_KNOB_HEIGHT);
            this.resizeHandleBounds = new Rect2i(x, y, RESIZE_HANDLE_SIZE, RESIZE_HANDLE_SIZE);
            this.chapterTrayBounds = new Rect2i(x, y, 0, 0);
            this.chapterTrayListBounds = new Rect2i(x, y, 0, 0);
            this.pinnedHudBounds = new Rect2i(x, y, HANDLE_WIDTH, HANDLE_HEIGHT);
            this.cachedChapterRowBounds.clear();
            rememberLayoutCache(
                viewportWidth,
                viewportHeight,
                screenGuiLeft,
                screenGuiTop,
                screenGuiWidth,
                screenGuiHeight,
                HANDLE_WIDTH,
                HANDLE_HEIGHT,
                chapterTrayVisible
            );
            return;
        }

        // The limited size is stored back so later drags and saves start from it.
        this.widgetWidth = normalizedWidgetWidth;
        this.widgetHeight = normalizedWidgetHeight;

        int x;
        int y;
        if (this.positionMode == SuperiorQuestsWidgetConfig.PositionMode.AUTO) {
            QuestWidgetAnchorResolver.Anchor anchor = QuestWidgetAnchorResolver.resolve(this.screen, this.widgetWidth, this.widgetHeight);
            x = anchor.x();
            y = anchor.y();
        } else {
            this.manualX = clampX(this.manualX, this.widgetWidth);
            this.manualY = clampY(this.manualY, this.widgetHeight);
            x = this.manualX;
            y = this.manualY;
        }

        this.expandedBounds = new Rect2i(x, y, this.widgetWidth, this.widgetHeight);
        this.headerBounds = new Rect2i(x, y, this.widgetWidth, HEADER_HEIGHT);
        int footerY = y + this.widgetHeight - FOOTER_HEIGHT;
        // The body is inset from the sides and the header and also leaves COLLAPSE_BUTTON_SIZE
        // above the footer, at least 10 each way; 212×164 gives 204×118. Presses inside it count
        // as quest input, while drawing uses questPreviewRenderBounds.
        this.bodyBounds = new Rect2i(
            x + INNER_MARGIN,
            y + HEADER_HEIGHT + INNER_MARGIN,
            Math.max(10, this.widgetWidth - INNER_MARGIN * 2),
            Math.max(10, this.widgetHeight - HEADER_HEIGHT - FOOTER_HEIGHT - COLLAPSE_BUTTON_SIZE)
        );
        this.questPreviewBounds = this.bodyBounds;
        this.questPreviewRenderBounds = new Rect2i(
            x,
            y + HEADER_HEIGHT,
            this.widgetWidth,
            Math.max(10, this.widgetHeight - HEADER_HEIGHT - FOOTER_HEIGHT)
        );

        // Header buttons are centred vertically but at least 3 pixels from the top: (20 − 12) / 2
        // = 4.
        int headerButtonY = y + Math.max(3, (HEADER_HEIGHT - COLLAPSE_BUTTON_SIZE) / 2);
        this.collapseToggleBounds = new Rect2i(
            x + this.widgetWidth - COLLAPSE_BUTTON_SIZE - EDGE_MARGIN,
            headerButtonY,
            COLLAPSE_BUTTON_SIZE,
            COLLAPSE_BUTTON_SIZE
        );
        this.pinToggleBounds = new Rect2i(
            this.collapseToggleBounds.m_110085_() - PIN_BUTTON_WIDTH - EDGE_MARGIN / 2,
            this.collapseToggleBounds.m_110086_(),
            PIN_BUTTON_WIDTH,
            PIN_BUTTON_HEIGHT
        );

        this.footerBounds = new Rect2i(x, footerY, this.widgetWidth, FOOTER_HEIGHT);
        int footerButtonY = this.footerBounds.m_110086_() + Math.max(0, (this.footerBounds.m_110091_() - CHAPTER_BUTTON_HEIGHT) / 2);
        this.chapterButtonBounds = new Rect2i(
            this.footerBounds.m_110085_() + FOOTER_HORIZONTAL_PADDING,
            footerButtonY,
            CHAPTER_BUTTON_WIDTH,
            CHAPTER_BUTTON_HEIGHT
        );
        this.resizeHandleBounds = new Rect2i(
            this.footerBounds.m_110085_() + this.footerBounds.m_110090_() - FOOTER_HORIZONTAL_PADDING - RESIZE_HANDLE_SIZE,
            footerButtonY,
            RESIZE_HANDLE_SIZE,
            RESIZE_HANDLE_SIZE
        );

        // The slider fills the footer between the chapter button and the resize handle with
        // 6-pixel gaps, and is never narrower than two knob widths.
        int sliderX = this.chapterButtonBounds.m_110085_() + this.chapterButtonBounds.m_110090_() + FOOTER_CONTROL_GAP;
        int sliderMaxX = this.resizeHandleBounds.m_110085_() - FOOTER_CONTROL_GAP;
        int sliderWidth = Math.max(OPACITY_SLIDER_KNOB_WIDTH * 2, sliderMaxX - sliderX);
        this.opacitySliderBounds = new Rect2i(
            sliderX,
            this.footerBounds.m_110086_() + Math.max(0, (this.footerBounds.m_110091_() - OPACITY_SLIDER_HEIGHT) / 2),
            sliderWidth,
            OPACITY_SLIDER_HEIGHT
        );
        int knobX = computeOpacityKnobX();
        int knobY = this.opacitySliderBounds.m_110086_() + (this.opacitySliderBounds.m_110091_() - OPACITY_SLIDER_KNOB_HEIGHT) / 2;
        this.opacitySliderKnobBounds = new Rect2i(knobX, knobY, OPACITY_SLIDER_KNOB_WIDTH, OPACITY_SLIDER_KNOB_HEIGHT);

        // Entries are built only while the tray shows, and a closed tray gets zero height.
        List<SidebarEntry> chapterEntries = chapterTrayVisible ? buildSidebarEntries() : List.of();
        int trayTargetHeight = chapterTrayVisible ? chapterTrayTargetHeight(chapterEntries) : 0;
        // The visible height is the target height times the open progress, kept within the body
        // height: 86 at progress 0.5 gives 43. The tray grows upward from the footer's top.
        int visibleTrayHeight = Mth.m_14045_(Math.round(trayTargetHeight * this.chapterTrayOpenProgress), 0, this.bodyBounds.m_110091_());
        this.chapterTrayBounds = new Rect2i(
            this.bodyBounds.m_110085_(),
            this.footerBounds.m_110086_() - visibleTrayHeight,
            this.bodyBounds.m_110090_(),
            visibleTrayHeight
        );
        this.chapterTrayListBounds = new Rect2i(
            this.chapterTrayBounds.m_110085_() + SIDEBAR_INSET,
            this.chapterTrayBounds.m_110086_() + SIDEBAR_INSET,
            Math.max(0, this.chapterTrayBounds.m_110090_() - SIDEBAR_INSET * 2),
            Math.max(0, this.chapterTrayBounds.m_110091_() - SIDEBAR_INSET * 2)
        );
        rebuildChapterRowBounds();
        this.pinnedHudBounds = new Rect2i(
            this.expandedBounds.m_110085_(),
            this.expandedBounds.m_110086_(),
            this.expandedBounds.m_110090_(),
            pinnedDisplayHeight()
        );
        rememberLayoutCache(
            viewportWidth,
            viewportHeight,
            screenGuiLeft,
            screenGuiTop,
            screenGuiWidth,
            screenGuiHeight,
            this.widgetWidth,
            this.widgetHeight,
            chapterTrayVisible
        );
    }

    /**
     * Float and double fields are compared with compare so NaN matches itself; pinnedOpacity is
     * included so the knob moves when only the opacity changes.
     */
    private boolean layoutCacheMatches(
        int viewportWidth,
        int viewportHeight,
        int screenGuiLeft,
        int screenGuiTop,
        int screenGuiWidth,
        int screenGuiHeight,
        int normalizedWidgetWidth,
        int normalizedWidgetHeight,
        boolean chapterTrayVisible
    ) {
        return this.layoutCacheValid
            && this.cachedLayoutCollapsed == this.collapsed
            && this.cachedLayoutPositionMode == this.positionMode
            && this.cachedLayoutViewportWidth == viewportWidth
            && this.cachedLayoutViewportHeight == viewportHeight
            && this.cachedLayoutGuiLeft == screenGuiLeft
            && this.cachedLayoutGuiTop == screenGuiTop
            && this.cachedLayoutGuiWidth == screenGuiWidth
            && this.cachedLayoutGuiHeight == screenGuiHeight
            && this.cachedLayoutManualX == this.manualX
            && this.cachedLayoutManualY == this.manualY
            && this.cachedLayoutWidgetWidth == normalizedWidgetWidth
            && this.cachedLayoutWidgetHeight == normalizedWidgetHeight
            && this.cachedLayoutChapterTrayVisible == chapterTrayVisible
            && Float.compare(this.cachedLayoutChapterTrayOpenProgress, this.chapterTrayOpenProgress) == 0
            && Double.compare(this.cachedLayoutPinnedOpacity, this.pinnedOpacity) == 0;
    }

    private void rememberLayoutCache(
        int viewportWidth,
        int viewportHeight,
        int screenGuiLeft,
        int screenGuiTop,
        int screenGuiWidth,
        int screenGuiHeight,
        int normalizedWidgetWidth,
        int normalizedWidgetHeight,
        boolean chapterTrayVisible
    ) {
        this.layoutCacheValid = true;
        this.cachedLayoutCollapsed = this.collapsed;
        this.cachedLayoutPositionMode = this.positionMode;
        this.cachedLayoutViewportWidth = viewportWidth;
        this.cachedLayoutViewportHeight = viewportHeight;
        this.cachedLayoutGuiLeft = screenGuiLeft;
        this.cachedLayoutGuiTop = screenGuiTop;
        this.cachedLayoutGuiWidth = screenGuiWidth;
        this.cachedLayoutGuiHeight = screenGuiHeight;
        this.cachedLayoutManualX = this.manualX;
        this.cachedLayoutManualY = this.manualY;
        this.cachedLayoutWidgetWidth = normalizedWidgetWidth;
        this.cachedLayoutWidgetHeight = normalizedWidgetHeight;
        this.cachedLayoutChapterTrayVisible = chapterTrayVisible;
        this.cachedLayoutChapterTrayOpenProgress = this.chapterTrayOpenProgress;
        this.cachedLayoutPinnedOpacity = this.pinnedOpacity;
    }

    /**
     * Row rectangles are 15 tall at 16-pixel steps from the list top.
     */
    private void rebuildChapterRowBounds() {
        this.cachedChapterRowBounds.clear();
        int rowsVisible = visibleChapterRows();
        for (int row = 0; row < rowsVisible; row++) {
            this.cachedChapterRowBounds.add(new Rect2i(
                this.chapterTrayListBounds.m_110085_(),
                this.chapterTrayListBounds.m_110086_() + row * SIDEBAR_ROW_HEIGHT,
                this.chapterTrayListBounds.m_110090_(),
                SIDEBAR_ROW_HEIGHT - 1
            ));
        }
    }

    /**
     * With saved relative values, the size and manual position are derived from them for the
     * current screen. Otherwise the relative values are computed from the saved absolute position
     * and size.
     */
    private void initializeLayoutState(SuperiorQuestsWidgetConfig saved) {
        this.manualX = saved.manualX;
        this.manualY = saved.manualY;
        this.widgetWidth = clampWidgetWidth(saved.width);
        this.widgetHeight = clampWidgetHeight(saved.height);
        if (saved.hasRelativeLayout()) {
            this.relativeX = saved.relativeX;
            this.relativeY = saved.relativeY;
            this.relativeWidth = saved.relativeWidth;
            this.relativeHeight = saved.relativeHeight;
            applyRelativeLayoutToViewport(getViewportWidth(), getViewportHeight());
            return;
        }

        updateRelativeLayout(saved.manualX, saved.manualY, this.widgetWidth, this.widgetHeight);
    }

    /**
     * Rescales only when the viewport size differs from the one last applied.
     */
    private void syncLayoutToViewport() {
        int viewportWidth = getViewportWidth();
        int viewportHeight = getViewportHeight();
        if (viewportWidth == this.lastLayoutViewportWidth && viewportHeight == this.lastLayoutViewportHeight) {
            return;
        }

        applyRelativeLayoutToViewport(viewportWidth, viewportHeight);
    }

    /**
     * The manual position is rescaled only in MANUAL mode, because AUTO mode takes its position
     * from QuestWidgetAnchorResolver. A relative width of 0.25 on an 848-wide screen gives 212.
     */
    private void applyRelativeLayoutToViewport(int viewportWidth, int viewportHeight) {
        this.widgetWidth = clampWidgetWidth(scaleRelativeSize(this.relativeWidth, viewportWidth, DEFAULT_WIDGET_WIDTH));
        this.widgetHeight = clampWidgetHeight(scaleRelativeSize(this.relativeHeight, viewportHeight, DEFAULT_WIDGET_HEIGHT));
        if (this.positionMode == SuperiorQuestsWidgetConfig.PositionMode.MANUAL) {
            this.manualX = scaleRelativePosition(this.relativeX, viewportWidth);
            this.manualY = scaleRelativePosition(this.relativeY, viewportHeight);
        }
        this.lastLayoutViewportWidth = viewportWidth;
        this.lastLayoutViewportHeight = viewportHeight;
    }

    /**
     * Uses the drawn rectangle's position but the stored size even when collapsed, so the handle's
     * size is never recorded as the widget size.
     */
    private void updateRelativeLayoutFromCurrentBounds() {
        Rect2i bounds = this.collapsed ? this.handleBounds : this.expandedBounds;
        updateRelativeLayout(bounds.m_110085_(), bounds.m_110086_(), this.widgetWidth, this.widgetHeight);
    }

    private void updateRelativeLayout(int x, int y, int width, int height) {
        int viewportWidth = getViewportWidth();
        int viewportHeight = getViewportHeight();
        this.relativeX = normalizeRelativePosition(x, viewportWidth);
        this.relativeY = normalizeRelativePosition(y, viewportHeight);
        this.relativeWidth = normalizeRelativeSize(width, viewportWidth);
        this.relativeHeight = normalizeRelativeSize(height, viewportHeight);
        this.lastLayoutViewportWidth = viewportWidth;
        this.lastLayoutViewportHeight = viewportHeight;
    }

    /**
     * A 300-wide screen allows 120 to 292. On a 100-wide screen the minimum wins and the width
     * stays 120.
     */
    private int clampWidgetWidth(int width) {
        int maxByScreen = Math.max(MIN_WIDGET_WIDTH, this.screen.f_96543_ - EDGE_MARGIN * 2);
        int upperBound = Math.min(MAX_WIDGET_WIDTH, maxByScreen);
        return Mth.m_14045_(width, MIN_WIDGET_WIDTH, upperBound);
    }

    private int clampWidgetHeight(int height) {
        int maxByScreen = Math.max(MIN_WIDGET_HEIGHT, this.screen.f_96544_ - EDGE_MARGIN * 2);
        return Mth.m_14045_(height, MIN_WIDGET_HEIGHT, maxByScreen);
    }

    /**
     * Keeps the widget 4 pixels from each edge: on a 400-wide screen a 212-wide widget can sit
     * from x 4 to 184. When it does not fit, x stays at 4.
     */
    private int clampX(int x, int width) {
        return Mth.m_14045_(x, EDGE_MARGIN, Math.max(EDGE_MARGIN, this.screen.f_96543_ - width - EDGE_MARGIN));
    }

    private int clampY(int y, int height) {
        return Mth.m_14045_(y, EDGE_MARGIN, Math.max(EDGE_MARGIN, this.screen.f_96544_ - height - EDGE_MARGIN));
    }

    /**
     * Lays out and refreshes the relative fields first so the saved values match the drawn widget.
     * The saved manual position is the drawn position, even in AUTO mode.
     */
    private void saveState() {
        updateLayout();
        updateRelativeLayoutFromCurrentBounds();
        SuperiorQuestsWidgetConfigManager.mutateAndSave(config -> {
            config.collapsed = this.collapsed;
            config.positionMode = this.positionMode;
            config.width = this.widgetWidth;
            config.height = this.widgetHeight;
            config.relativeX = this.relativeX;
            config.relativeY = this.relativeY;
            config.relativeWidth = this.relativeWidth;
            config.relativeHeight = this.relativeHeight;
            config.detailSlotSize = this.detailSlotSize;
            config.resourceIconScale = this.resourceIconScale;
            config.pinnedOutsideInventory = this.pinnedOutsideInventory;
            config.embeddedShaderBackground = this.embeddedShaderBackground;
            config.pinnedOpacity = this.pinnedOpacity;
            config.manualX = this.collapsed ? this.handleBounds.m_110085_() : this.expandedBounds.m_110085_();
            config.manualY = this.collapsed ? this.handleBounds.m_110086_() : this.expandedBounds.m_110086_();
        });
    }

    private int getViewportWidth() {
        return Math.max(1, this.screen.f_96543_);
    }

    private int getViewportHeight() {
        return Math.max(1, this.screen.f_96544_);
    }

    /**
     * The fraction is kept within 0 and 1 before scaling: 0.025 on a 400-wide screen gives 10.
     */
    private static int scaleRelativePosition(double relative, int viewport) {
        return Math.max(0, (int) Math.round(Mth.m_14008_(relative, 0.0D, 1.0D) * viewport));
    }

    /**
     * NaN, infinite and non-positive values fall back, and any other result is at least 1.
     */
    private static int scaleRelativeSize(double relative, int viewport, int fallback) {
        if (!Double.isFinite(relative) || relative <= 0.0D) {
            return fallback;
        }
        return Math.max(1, (int) Math.round(Mth.m_14008_(relative, 0.0D, 1.0D) * viewport));
    }

    private static double normalizeRelativePosition(int position, int viewport) {
        if (viewport <= 0) {
            return 0.0D;
        }
        return Mth.m_14008_(position / (double) viewport, 0.0D, 1.0D);
    }

    /**
     * 212 on an 848-wide screen is 0.25; a widget larger than the screen is stored as 1.
     */
    private static double normalizeRelativeSize(int size, int viewport) {
        if (viewport <= 0) {
            return 1.0D;
        }
        return Mth.m_14008_(size / (double) viewport, 0.0D, 1.0D);
    }

    /**
     * Captures only while pinned, expanded and on the inventory screen, and only when marked dirty
     * or when no capture exists yet.
     */
    public void maybeCapturePinnedSnapshot() {
        if (!this.pinnedOutsideInventory || this.collapsed || !isInventoryScreenActive()) {
            return;
        }
        if (!this.pinnedSnapshotDirty && this.pinnedSnapshotTextureLocation != null) {
            return;
        }
        capturePinnedSnapshotNow();
    }

    /**
     * Captures whatever the dirty state is. The flags are cleared only when a capture was taken,
     * and the captured image is closed in finally after replacePinnedSnapshot has used it.
     */
    public void capturePinnedSnapshotNow() {
        if (!this.pinnedOutsideInventory || this.collapsed) {
            return;
        }

        updateLayout();
        NativeImage screenshot = takeWidgetScreenshot();
        if (screenshot == null) {
            return;
        }

        try {
            replacePinnedSnapshot(screenshot);
            this.pinnedSnapshotDirty = false;
            this.pinnedSnapshotStale = false;
        } finally {
            screenshot.close();
        }
    }

    /**
     * The knob offset is the opacity above MIN_PINNED_OPACITY divided by 0.85, times the free
     * track length. A 174-wide slider has range 166, so MIN + 0.425 puts the knob 83 pixels in.
     */
    private int computeOpacityKnobX() {
        int range = Math.max(1, this.opacitySliderBounds.m_110090_() - OPACITY_SLIDER_KNOB_WIDTH);
        double normalized = (sanitizePinnedOpacity(this.pinnedOpacity) - SuperiorQuestsWidgetConfig.MIN_PINNED_OPACITY) / 0.85D;
        int offset = Mth.m_14045_((int) Math.round(normalized * range), 0, range);
        return this.opacitySliderBounds.m_110085_() + offset;
    }

    /**
     * Pinning expands the widget and asks for a fresh capture; unpinning frees the texture.
     */
    private void togglePinnedOutsideInventory() {
        this.pinnedOutsideInventory = !this.pinnedOutsideInventory;
        if (this.pinnedOutsideInventory) {
            this.collapsed = false;
            this.pinnedSnapshotDirty = true;
            this.pinnedSnapshotStale = false;
        } else {
            releasePinnedSnapshot();
        }
        updateLayout();
        saveState();
    }

    /**
     * The knob is centred under the cursor by subtracting half its width. The value is rounded to
     * hundredths; 0.15 + 0.5 * 0.85 comes out just under 0.575 in doubles and becomes 0.57.
     */
    private void updatePinnedOpacityFromMouse(double mouseX) {
        // With the slider at x 29 and 174 wide the range is 166, so a pointer at x 116 gives (116
        // − 29 − 4) / 166 = 0.5.
        int sliderStart = this.opacitySliderBounds.m_110085_();
        int sliderRange = Math.max(1, this.opacitySliderBounds.m_110090_() - OPACITY_SLIDER_KNOB_WIDTH);
        double raw = (mouseX - sliderStart - OPACITY_SLIDER_KNOB_WIDTH / 2.0D) / sliderRange;
        double normalized = Mth.m_14008_(raw, 0.0D, 1.0D);
        double mapped = SuperiorQuestsWidgetConfig.MIN_PINNED_OPACITY + normalized * 0.85D;
        this.pinnedOpacity = sanitizePinnedOpacity(Math.round(mapped * 100.0D) / 100.0D);
        updateLayout();
    }

    private static double sanitizePinnedOpacity(double opacity) {
        return Mth.m_14008_(opacity, SuperiorQuestsWidgetConfig.MIN_PINNED_OPACITY, SuperiorQuestsWidgetConfig.MAX_PINNED_OPACITY);
    }

    /**
     * Returns the text if it fits, "..." alone if even that does not fit, and otherwise the
     * longest prefix that fits beside "...".
     */
    private String trimToWidth(String text, int width) {
        if (text == null || text.isEmpty() || width <= 0) {
            return "";
        }

        var font = this.minecraft.f_91062_;
        if (font.m_92895_(text) <= width) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = font.m_92895_(ellipsis);
        if (ellipsisWidth >= width) {
            return ellipsis;
        }

        return font.m_92834_(text, width - ellipsisWidth) + ellipsis;
    }

    private static Rect2i copyOf(Rect2i rect) {
        return new Rect2i(rect.m_110085_(), rect.m_110086_(), rect.m_110090_(), rect.m_110091_());
    }

    private static boolean sameRect(Rect2i rect, int x, int y, int width, int height) {
        return rect.m_110085_() == x
            && rect.m_110086_() == y
            && rect.m_110090_() == width
            && rect.m_110091_() == height;
    }

    /**
     * Half-open test: the right and bottom edges are outside.
     */
    private static boolean contains(Rect2i rect, double mouseX, double mouseY) {
        return mouseX >= rect.m_110085_()
            && mouseX < rect.m_110085_() + rect.m_110090_()
            && mouseY >= rect.m_110086_()
            && mouseY < rect.m_110086_() + rect.m_110091_();
    }

    private static void drawBorder(GuiGraphics graphics, Rect2i rect, int color) {
        drawBorder(graphics, rect.m_110085_(), rect.m_110086_(), rect.m_110090_(), rect.m_110091_(), color);
    }

    /**
     * A one-pixel outline on the rectangle's outermost pixels, from x to x + width − 1 and y to y
     * + height − 1.
     */
    private static void drawBorder(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        int maxX = x + width - 1;
        int maxY = y + height - 1;

        graphics.m_280656_(x, maxX, y, color);
        graphics.m_280656_(x, maxX, maxY, color);
        graphics.m_280315_(x, y, maxY, color);
        graphics.m_280315_(maxX, y, maxY, color);
    }

    /**
     * Replaces the top byte with the alpha, kept within 0 to 255: 0xBF111418 with 142 becomes
     * 0x8E111418.
     */
    private static int withAlpha(int color, int alpha) {
        return (Mth.m_14045_(alpha, 0, 255) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * A chapter maps to itself and tasks and quests map to their chapter; with
     * allowPartialProgress, other quest objects go through resolveOwningQuest. 0 means no chapter,
     * which callers treat as no match.
     */
    private long resolveChapterIdForQuestObject(long objectId, boolean allowPartialProgress) {
        if (!ClientQuestFile.exists() || ClientQuestFile.INSTANCE == null) {
            return 0L;
        }

        var base = ClientQuestFile.INSTANCE.getBase(objectId);
        if (base instanceof Chapter chapter) {
            return chapter.getId();
        }
        if (base instanceof Task task) {
            Chapter chapter = task.getQuestChapter();
            return chapter == null ? 0L : chapter.getId();
        }
        if (base instanceof Quest quest) {
            Chapter chapter = quest.getChapter();
            return chapter == null ? 0L : chapter.getId();
        }
        if (allowPartialProgress && base instanceof QuestObject questObject) {
            Quest quest = resolveOwningQuest(questObject);
            if (quest != null && quest.getChapter() != null) {
                return quest.getChapter().getId();
            }
        }
        return 0L;
    }

    private Quest resolveOwningQuest(QuestObject questObject) {
        if (questObject instanceof Task task) {
            return task.getQuest();
        }
        if (questObject instanceof Quest quest) {
            return quest;
        }
        return null;
    }

    /**
     * True only while the screen held in minecraft.f_91080_ is this controller's screen.
     */
    private boolean isInventoryScreenActive() {
        return this.minecraft.f_91080_ != null && isFor(this.minecraft.f_91080_);
    }

    /**
     * Reads the whole framebuffer, turns the widget rectangle from GUI units into framebuffer
     * pixels, and copies that region pixel by pixel into a new image; the full image is closed in
     * finally. A 1920-pixel framebuffer over a 960-unit GUI gives scale 2, so x 10 and width 212
     * become 20 and 424. The start is floored and the size ceiled so no edge pixel is lost, and
     * the region is kept inside the image.
     */
    private NativeImage takeWidgetScreenshot() {
        RenderTarget renderTarget = this.minecraft.m_91385_();
        NativeImage fullImage = Screenshot.m_92279_(renderTarget);
        if (fullImage == null) {
            return null;
        }

        try {
            int guiWidth = Math.max(1, this.minecraft.m_91268_().m_85445_());
            int guiHeight = Math.max(1, this.minecraft.m_91268_().m_85446_());
            double scaleX = fullImage.m_84982_() / (double) guiWidth;
            double scaleY = fullImage.m_85084_() / (double) guiHeight;

            int sourceX = Mth.m_14045_((int) Math.floor(this.expandedBounds.m_110085_() * scaleX), 0, Math.max(0, fullImage.m_84982_() - 1));
            int sourceY = Mth.m_14045_((int) Math.floor(this.expandedBounds.m_110086_() * scaleY), 0, Math.max(0, fullImage.m_85084_() - 1));
            int sourceWidth = Mth.m_14045_((int) Math.ceil(this.expandedBounds.m_110090_() * scaleX), 1, Math.max(1, fullImage.m_84982_() - sourceX));
            int sourceHeight = Mth.m_14045_((int) Math.ceil(this.expandedBounds.m_110091_() * scaleY), 1, Math.max(1, fullImage.m_85084_() - sourceY));

            NativeImage cropped = new NativeImage(sourceWidth, sourceHeight, false);
            for (int y = 0; y < sourceHeight; y++) {
                for (int x = 0; x < sourceWidth; x++) {
                    cropped.m_84988_(x, y, fullImage.m_84985_(sourceX + x, sourceY + y));
                }
            }
            return cropped;
        } finally {
            fullImage.close();
        }
    }

    /**
     * The new texture and its location are set up first, then the previous location and texture
     * are released, so the fields never point at a released texture.
     */
    private void replacePinnedSnapshot(NativeImage image) {
        DynamicTexture texture = new DynamicTexture(image);
        ResourceLocation location = this.minecraft.m_91097_().m_118490_("superior_quests/pinned_widget", texture);

        DynamicTexture previousTexture = this.pinnedSnapshotTexture;
        ResourceLocation previousLocation = this.pinnedSnapshotTextureLocation;

        this.pinnedSnapshotTexture = texture;
        this.pinnedSnapshotTextureLocation = location;
        this.pinnedSnapshotWidth = image.m_84982_();
        this.pinnedSnapshotHeight = image.m_85084_();

        if (previousLocation != null) {
            this.minecraft.m_91097_().m_118513_(previousLocation);
        }
        if (previousTexture != null) {
            previousTexture.close();
        }
    }

    /**
     * Releases the texture and resets size and flags. Since the fields end up null, a second call
     * releases nothing more.
     */
    private void releasePinnedSnapshot() {
        if (this.pinnedSnapshotTextureLocation != null) {
            this.minecraft.m_91097_().m_118513_(this.pinnedSnapshotTextureLocation);
        }
        if (this.pinnedSnapshotTexture != null) {
            this.pinnedSnapshotTexture.close();
        }

        this.pinnedSnapshotTexture = null;
        this.pinnedSnapshotTextureLocation = null;
        this.pinnedSnapshotWidth = 0;
        this.pinnedSnapshotHeight = 0;
        this.pinnedSnapshotDirty = false;
        this.pinnedSnapshotStale = false;
    }
}
