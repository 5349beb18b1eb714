/*
 * Reports the outcome of a marketplace buy from server to client as a success flag, a chat
 * component to display and the balance afterwards. The composite codec encodes and decodes these
 * three fields in that order.
 */
package com.alvodex.network;

import com.alvodex.AlvoDex;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server → client: the result of a marketplace buy, and the fresh balance either way. */
public record WholesaleResultPayload(boolean success, Component message, int balance)
        implements CustomPacketPayload {

    /**
     * The id built by AlvoDex.locate from "wholesale_result" is what tells this payload apart from
     * the other custom payloads.
     */
    public static final CustomPacketPayload.Type<WholesaleResultPayload> TYPE = new CustomPacketPayload.Type<>(
            AlvoDex.locate("wholesale_result"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WholesaleResultPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL,
                    WholesaleResultPayload::success,
                    ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC,
                    WholesaleResultPayload::message,
                    ByteBufCodecs.VAR_INT,
                    WholesaleResultPayload::balance,
                    WholesaleResultPayload::new);

    @Override
    public CustomPacketPayload.Type<WholesaleResultPayload> type() {
        return TYPE;
    }
}
