/*
 * Carries a marketplace purchase from client to server as an entry key and a count.
 * StreamCodec.composite writes and reads the fields in the order they are listed and rebuilds the
 * record through its canonical constructor.
 */
package com.alvodex.network;

import com.alvodex.AlvoDex;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: buy {@code count} of the entry {@code key}. */
public record WholesaleBuyPayload(String key, int count) implements CustomPacketPayload {

    /**
     * Both sides must agree on this id.
     */
    public static final CustomPacketPayload.Type<WholesaleBuyPayload> TYPE = new CustomPacketPayload.Type<>(
            AlvoDex.locate("wholesale_buy"));

    /**
     * The key goes first as a UTF-8 string, then the count as a var-int. Swapping the pairs would
     * change the wire layout on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WholesaleBuyPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8,
                    WholesaleBuyPayload::key,
                    ByteBufCodecs.VAR_INT,
                    WholesaleBuyPayload::count,
                    WholesaleBuyPayload::new);

    @Override
    public CustomPacketPayload.Type<WholesaleBuyPayload> type() {
        return TYPE;
    }
}
