/*
 * Purchase request naming a checkout position, an item key and a quantity, written and read in
 * that order.
 */
package com.alvodex.network;

import com.alvodex.AlvoDex;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** 客户端 → 服务端：购买 {@code count} 份。 */
public record PlayerShopBuyPayload(BlockPos checkout, String key, int count) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PlayerShopBuyPayload> TYPE =
            new CustomPacketPayload.Type<>(AlvoDex.locate("player_shop_buy"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerShopBuyPayload> CODEC =
            StreamCodec.ofMember(PlayerShopBuyPayload::encode, PlayerShopBuyPayload::decode);

    private static void encode(PlayerShopBuyPayload p, RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(p.checkout);
        buf.writeUtf(p.key);
        buf.writeVarInt(p.count);
    }

    private static PlayerShopBuyPayload decode(RegistryFriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the nested reads consume
        // position, key and count in the order encode wrote them.
        return new PlayerShopBuyPayload(buf.readBlockPos(), buf.readUtf(), buf.readVarInt());
    }

    @Override
    public CustomPacketPayload.Type<PlayerShopBuyPayload> type() {
        return TYPE;
    }
}
