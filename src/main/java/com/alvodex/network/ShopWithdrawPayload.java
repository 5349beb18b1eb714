/*
 * Carries a withdrawal request from client to server as a block position and an amount, where ALL
 * asks for the whole balance. The amount is written as a fixed four-byte int rather than a
 * var-int, so the sentinel -1 takes four bytes instead of five.
 */
package com.alvodex.network;

import com.alvodex.AlvoDex;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: withdraw {@code amount} from the shop (or {@value #ALL} for the whole balance). */
public record ShopWithdrawPayload(BlockPos pos, int amount) implements CustomPacketPayload {

    /**
     * Sentinel amount for the whole balance. encode writes it like any other int, and decode reads
     * it back as -1.
     */
    public static final int ALL = -1;

    public static final CustomPacketPayload.Type<ShopWithdrawPayload> TYPE =
            new CustomPacketPayload.Type<>(AlvoDex.locate("shop_withdraw"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShopWithdrawPayload> CODEC =
            StreamCodec.ofMember(ShopWithdrawPayload::encode, ShopWithdrawPayload::decode);

    private static void encode(ShopWithdrawPayload p, RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(p.pos);
        buf.writeInt(p.amount);
    }

    private static ShopWithdrawPayload decode(RegistryFriendlyByteBuf buf) {
        return new ShopWithdrawPayload(buf.readBlockPos(), buf.readInt());
    }

    @Override
    public CustomPacketPayload.Type<ShopWithdrawPayload> type() {
        return TYPE;
    }
}
