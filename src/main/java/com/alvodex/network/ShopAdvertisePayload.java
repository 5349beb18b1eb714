/*
 * Network payload that carries a single block position, written and read with the buffer's packed
 * block-position format under the shop_advertise id.
 */
package com.alvodex.network;

import com.alvodex.AlvoDex;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ShopAdvertisePayload(BlockPos pos) implements CustomPacketPayload {
    public static final Type<ShopAdvertisePayload> TYPE =
        new Type<>(AlvoDex.locate("shop_advertise"));

    /**
     * The encoder and decoder must stay symmetric, because the position is the only field on the
     * wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShopAdvertisePayload> CODEC =
        StreamCodec.ofMember(ShopAdvertisePayload::encode, ShopAdvertisePayload::decode);

    private static void encode(ShopAdvertisePayload p, RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(p.pos);
    }

    private static ShopAdvertisePayload decode(RegistryFriendlyByteBuf buf) {
        return new ShopAdvertisePayload(buf.readBlockPos());
    }

    /**
     * Returns the shared TYPE so the networking layer matches this payload to the id its codec is
     * paired with.
     */
    @Override
    public Type<ShopAdvertisePayload> type() {
        return TYPE;
    }
}
