// Stand-in for JEI's runtime: creates the @JeiPlugin classes of the loaded mods, collects their
// GUI container handlers, and reports the extra areas that JEI's overlay keeps clear of.
package mezz.jei;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;

public final class JeiRuntime implements IGuiHandlerRegistration {
    private record Handler(Class<?> screenClass, IGuiContainerHandler<?> handler) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    /** Creates each plugin class and lets it register its GUI handlers. */
    public void loadPlugins(List<Class<?>> pluginClasses) throws ReflectiveOperationException {
        for (Class<?> pluginClass : pluginClasses) {
            IModPlugin plugin = (IModPlugin) pluginClass.getDeclaredConstructor().newInstance();
            plugin.registerGuiHandlers(this);
        }
    }

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> guiHandler) {
        this.handlers.add(new Handler(guiClass, guiHandler));
    }

    /** The extra areas that the handlers registered for the screen's class report. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<Rect2i> extraAreas(Screen screen) {
        List<Rect2i> areas = new ArrayList<>();
        for (Handler handler : this.handlers) {
            if (handler.screenClass().isInstance(screen)) {
                areas.addAll(((IGuiContainerHandler) handler.handler()).getGuiExtraAreas((AbstractContainerScreen) screen));
            }
        }
        return areas;
    }
}
