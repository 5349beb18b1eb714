/*
 * Reply to one purchase, carrying a success flag, a chat component message and a balance, written
 * and read in that order.
 */
package com.alvodex.network;

import com.alvodex.AlvoDex;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** 服务端 → 客户端：一次购买的结果。 */
public record PlayerShopResultPayload(boolean success, Component message, int balance)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PlayerShopResultPayload> TYPE =
            new CustomPacketPayload.Type<>(AlvoDex.locate("player_shop_result"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerShopResultPayload> CODEC =
            StreamCodec.ofMember(PlayerShopResultPayload::encode, PlayerShopResultPayload::decode);

    private static void encode(PlayerShopResultPayload p, RegistryFriendlyByteBuf buf) {
        buf.writeBoolean(p.success);
        // Both encode and decode use the same context-free component codec, so the message reads
        // back in the format the server wrote.
        ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC.encode(buf, p.message);
        buf.writeVarInt(p.balance);
    }

    private static PlayerShopResultPayload decode(RegistryFriendlyByteBuf buf) {
        boolean success = buf.readBoolean();
        Component message = ComponentSerialization.TRUSTED_CONTEXT_FREE_STREAM_CODEC.decode(buf);
        int balance = buf.readVarInt();
        return new PlayerShopResultPayload(success, message, balance);
    }

    @Override
    public CustomPacketPayload.Type<PlayerShopResultPayload> type() {
        return TYPE;
    }
}
