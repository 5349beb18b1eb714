// Stand-in for Minecraft: component codecs for the network.
package net.minecraft.network.chat;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Writes its own layout, unlike the game's, keeping only text or key, arguments, colour, bold,
 * italic and siblings; plain arguments return as strings.
 */
public final class ComponentSerialization {
    /** Text or key, arguments (components or their text), style and siblings. */
    public static final StreamCodec<FriendlyByteBuf, Component> TRUSTED_CONTEXT_FREE_STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private ComponentSerialization() {
    }

    private static void write(FriendlyByteBuf buf, Component component) {
        MutableComponent c = component.copy();
        buf.writeBoolean(c.key() == null);
        buf.writeUtf(c.key() == null ? c.text() : c.key());
        buf.writeVarInt(c.args().length);
        for (Object arg : c.args()) {
            buf.writeBoolean(arg instanceof Component);
            if (arg instanceof Component ac) write(buf, ac);
            else buf.writeUtf(String.valueOf(arg));
        }
        Style s = c.getStyle();
        buf.writeBoolean(s.color() != null);
        if (s.color() != null) buf.writeInt(s.color());
        buf.writeBoolean(s.bold());
        buf.writeBoolean(s.italic());
        buf.writeVarInt(c.getSiblings().size());
        for (Component sibling : c.getSiblings()) write(buf, sibling);
    }

    private static Component read(FriendlyByteBuf buf) {
        boolean literal = buf.readBoolean();
        String textOrKey = buf.readUtf();
        Object[] args = new Object[buf.readVarInt()];
        for (int i = 0; i < args.length; i++) args[i] = buf.readBoolean() ? read(buf) : buf.readUtf();
        MutableComponent c = literal ? Component.literal(textOrKey) : Component.translatable(textOrKey, args);
        Integer color = buf.readBoolean() ? buf.readInt() : null;
        c.setStyle(new Style(color, buf.readBoolean(), buf.readBoolean()));
        for (int n = buf.readVarInt(); n > 0; n--) c.append(read(buf));
        return c;
    }
}
