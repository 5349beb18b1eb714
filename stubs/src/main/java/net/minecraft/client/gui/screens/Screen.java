// Stand-in for Minecraft: a GUI screen with its life cycle (init with a size, draw, input, close) and widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public abstract class Screen {
    protected final Component title;
    protected final Font font = Minecraft.getInstance().font;
    public int width, height;
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private @Nullable AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Opens the screen at a window size (Minecraft.setScreen passes 854x480) and runs init. */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    /** A window resize: the game clears the widgets and focus, then runs init again at the new size. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        renderables.clear();
        setFocused(null);
        init();
    }

    /** Adds a widget once (a second add of the same widget is ignored). */
    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        if (!renderables.contains(widget)) renderables.add(widget);
        return widget;
    }

    public @Nullable AbstractWidget getFocused() {
        return focused;
    }

    public void setFocused(@Nullable AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    /** Draws the visible widgets. */
    public void extractRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : renderables) {
            if (w.visible) w.extractRenderState(gui, mouseX, mouseY, partialTick);
        }
    }

    /** A click on a visible widget focuses it. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget w : renderables) {
            if (w.isMouseOver(event.x(), event.y())) {
                setFocused(w);
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    /** Escape closes the screen; other keys go to the focused widget. */
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 256) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }
}
