/*
 * Carries a new wage for the shop at a position from client to server, written as a block position
 * then a var-int. The clamp happens only while encoding, so nothing negative goes on the wire, but
 * the record itself can hold a negative wage until it is sent.
 */
package com.alvodex.network;

import com.alvodex.AlvoDex;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: set the wage of the shop at {@code pos} to {@code wage} (never below zero). */
public record ShopSetWagePayload(BlockPos pos, int wage) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ShopSetWagePayload> TYPE =
            new CustomPacketPayload.Type<>(AlvoDex.locate("shop_set_wage"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShopSetWagePayload> CODEC =
            StreamCodec.ofMember(ShopSetWagePayload::encode, ShopSetWagePayload::decode);

    private static void encode(ShopSetWagePayload p, RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(p.pos);
        // Math.max(0, wage) turns -5 into 0 and leaves 12 as 12, so the var-int written here is
        // never negative.
        buf.writeVarInt(Math.max(0, p.wage));
    }

    private static ShopSetWagePayload decode(RegistryFriendlyByteBuf buf) {
        return new ShopSetWagePayload(buf.readBlockPos(), buf.readVarInt());
    }

    @Override
    public CustomPacketPayload.Type<ShopSetWagePayload> type() {
        return TYPE;
    }
}
