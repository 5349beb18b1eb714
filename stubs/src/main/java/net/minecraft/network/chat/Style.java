// Stand-in for Minecraft: the colour and formatting of a text component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Only colour, bold and italic; the game's Style also holds underline, events and font.
 */
public record Style(Integer color, boolean bold, boolean italic) {
    public static final Style EMPTY = new Style(null, false, false);

    public Style withColor(int rgb) {
        return new Style(rgb, bold, italic);
    }

    public Style withColor(ChatFormatting format) {
        return format.isColor() ? withColor(format.getColor()) : this;
    }

    public Style withBold(boolean b) {
        return new Style(color, b, italic);
    }

    public Style withItalic(boolean i) {
        return new Style(color, bold, i);
    }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> withColor(format);
        };
    }
}
