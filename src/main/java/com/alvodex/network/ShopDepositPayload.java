/*
 * Network payload carrying a block position and an amount, with ALL (-1) as the marker for the
 * whole sum.
 */
package com.alvodex.network;

import com.alvodex.AlvoDex;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ShopDepositPayload(BlockPos pos, int amount) implements CustomPacketPayload {

    /** Маркер: внести всю сумму. */
    public static final int ALL = -1;

    public static final Type<ShopDepositPayload> TYPE =
        new Type<>(AlvoDex.locate("shop_deposit"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShopDepositPayload> CODEC =
        StreamCodec.ofMember(ShopDepositPayload::encode, ShopDepositPayload::decode);

    private static void encode(ShopDepositPayload p, RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(p.pos);
        // The amount is a fixed four-byte int rather than a VarInt, so the -1 marker costs four
        // bytes instead of five and any int value round-trips unchanged.
        buf.writeInt(p.amount);
    }

    /**
     * Reads in the same order encode writes: the position, then the four-byte amount.
     */
    private static ShopDepositPayload decode(RegistryFriendlyByteBuf buf) {
        return new ShopDepositPayload(buf.readBlockPos(), buf.readInt());
    }

    @Override
    public Type<ShopDepositPayload> type() {
        return TYPE;
    }
}
