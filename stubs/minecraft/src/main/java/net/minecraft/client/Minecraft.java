// Stand-in for Minecraft 1.20.1's Minecraft client: the current screen, world, player, font,
// window, textures, sounds and framebuffer; setScreen and a frame as the game does them.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.awt.Graphics2D;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static Minecraft instance;
    public Screen f_91080_;
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public final Font f_91062_ = new Font();
    /**
     * Fixed at 480x270 and scale 2, a 960x540 framebuffer; the game takes these from the real
     * window.
     */
    private final Window window = new Window(480, 270, 2);
    private final RenderTarget mainRenderTarget = new RenderTarget(this.window.pixelWidth(), this.window.pixelHeight());
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public Window m_91268_() {
        return this.window;
    }

    public TextureManager m_91097_() {
        return this.textureManager;
    }

    public SoundManager m_91106_() {
        return this.soundManager;
    }

    public RenderTarget m_91385_() {
        return this.mainRenderTarget;
    }

    /** setScreen: closes the old screen (ScreenEvent.Closing), then sizes and inits the new one. */
    public void m_91152_(Screen screen) {
        Screen old = this.f_91080_;
        if (old != null && screen != old) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.m_7861_();
        }
        // A null screen stays null here; the game opens the title screen when no world is loaded,
        // or the death screen for a dead player.
        this.f_91080_ = screen;
        System.out.println(screen == null ? "screen: none" : "screen: " + screen.getClass().getSimpleName());
        if (screen != null) {
            screen.m_6575_(this, this.window.m_85445_(), this.window.m_85446_());
        }
    }

    /** Host side: the window changes size; the current screen is inited again, as on a resize. */
    public void resizeDisplay(int guiWidth, int guiHeight, int guiScale) {
        this.window.setSize(guiWidth, guiHeight, guiScale);
        this.mainRenderTarget.resize(this.window.pixelWidth(), this.window.pixelHeight());
        if (this.f_91080_ != null) {
            this.f_91080_.m_6575_(this, guiWidth, guiHeight);
        }
    }

    /** Host side: one game tick: the level and the screen. */
    public void tick() {
        if (this.f_91080_ != null) {
            this.f_91080_.m_86600_();
        }
        if (this.f_91073_ != null) {
            this.f_91073_.tick();
        }
    }

    /** Host side: one frame: the world, the HUD overlays while a world is loaded, then the screen. */
    public void renderFrame(int mouseX, int mouseY) {
        Graphics2D g = this.mainRenderTarget.image().createGraphics();
        g.setColor(new java.awt.Color(this.f_91073_ != null ? 0xFF6F95C8 : 0xFF000000, true));
        g.fillRect(0, 0, this.window.pixelWidth(), this.window.pixelHeight());
        g.dispose();
        GuiGraphics graphics = new GuiGraphics(this, this.mainRenderTarget.image());
        if (this.f_91073_ != null) {
            for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
                overlay.render(this, graphics);
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(this.window, graphics, overlay.type()));
            }
        }
        if (this.f_91080_ != null) {
            this.f_91080_.m_88315_(graphics, mouseX, mouseY, 1.0F);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(this.f_91080_, graphics, mouseX, mouseY));
        }
    }
}
