// Stand-in for Minecraft: the GUI draw recorder; every text, fill, item, sprite and tooltip is kept with its place.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    public record Text(int x, int y, String text, int color) {}
    public record Fill(int x1, int y1, int x2, int y2, int color) {}
    public record Item(int x, int y, ItemStack stack) {}
    public record Sprite(Identifier sprite, int x, int y, int width, int height) {}
    public record Tooltip(int x, int y, List<String> lines) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Item> items = new ArrayList<>();
    public final List<Sprite> sprites = new ArrayList<>();
    public final List<Tooltip> tooltips = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(x1, y1, x2, y2, color));
    }

    /**
     * The font is ignored and the call is only recorded, whereas the game draws the glyphs with
     * that font.
     */
    public void text(Font font, String text, int x, int y, int color) {
        texts.add(new Text(x, y, text, color));
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void item(ItemStack stack, int x, int y) {
        items.add(new Item(x, y, stack.copy()));
    }

    /** The seed only varies animated models; it is not kept. */
    public void item(ItemStack stack, int x, int y, int seed) {
        item(stack, x, y);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        sprites.add(new Sprite(sprite, x, y, width, height));
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltips.add(new Tooltip(x, y, lines.stream().map(Component::getString).toList()));
    }
}
