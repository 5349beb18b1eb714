/*
 * Carries a request to move one roster slot at a shop to another role, written as the block
 * position, then the slot index, then the role ordinal. decode reads the same three fields in the
 * same order, so any new field has to go at the same spot in both methods.
 */
package com.alvodex.network;

import com.alvodex.AlvoDex;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: move the worker in roster slot {@code index} to the role {@code roleOrdinal}. */
public record ShopRetaskPayload(BlockPos pos, int index, int roleOrdinal) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ShopRetaskPayload> TYPE =
            new CustomPacketPayload.Type<>(AlvoDex.locate("shop_retask"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShopRetaskPayload> CODEC =
            StreamCodec.ofMember(ShopRetaskPayload::encode, ShopRetaskPayload::decode);

    private static void encode(ShopRetaskPayload p, RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(p.pos);
        // Var-ints take one byte for values 0 to 127, so small slot indices and role ordinals stay
        // compact. A negative value still round-trips but takes five bytes.
        buf.writeVarInt(p.index);
        buf.writeVarInt(p.roleOrdinal);
    }

    private static ShopRetaskPayload decode(RegistryFriendlyByteBuf buf) {
        return new ShopRetaskPayload(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt());
    }

    @Override
    public CustomPacketPayload.Type<ShopRetaskPayload> type() {
        return TYPE;
    }
}
