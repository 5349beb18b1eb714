/*
 * Network payload carrying a block position and a role ordinal, written as the position followed
 * by one VarInt.
 */
package com.alvodex.network;

import com.alvodex.AlvoDex;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Нанять работника заданной роли (ordinal роли). */
public record ShopHirePayload(BlockPos pos, int roleOrdinal) implements CustomPacketPayload {

    /**
     * Payload id built from the shop_hire path, which type() returns.
     */
    public static final Type<ShopHirePayload> TYPE =
        new Type<>(AlvoDex.locate("shop_hire"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShopHirePayload> CODEC =
        StreamCodec.ofMember(ShopHirePayload::encode, ShopHirePayload::decode);

    private static void encode(ShopHirePayload p, RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(p.pos);
        // The ordinal goes as a VarInt, so values from 0 to 127 take a single byte.
        buf.writeVarInt(p.roleOrdinal);
    }

    /**
     * Reads the position and then the VarInt, mirroring encode.
     */
    private static ShopHirePayload decode(RegistryFriendlyByteBuf buf) {
        return new ShopHirePayload(buf.readBlockPos(), buf.readVarInt());
    }

    @Override
    public Type<ShopHirePayload> type() {
        return TYPE;
    }
}
