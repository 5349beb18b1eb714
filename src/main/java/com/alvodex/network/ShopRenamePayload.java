/*
 * Carries a shop rename request from client to server, written as a block position followed by a
 * UTF string and rebuilt into the same record on the other side. CODEC joins encode and decode,
 * and decode must read fields in exactly the order encode writes them.
 */
package com.alvodex.network;

import com.alvodex.AlvoDex;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: rename the shop at {@code pos} to {@code newName}. */
public record ShopRenamePayload(BlockPos pos, String newName) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ShopRenamePayload> TYPE =
            new CustomPacketPayload.Type<>(AlvoDex.locate("shop_rename"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShopRenamePayload> CODEC =
            StreamCodec.ofMember(ShopRenamePayload::encode, ShopRenamePayload::decode);

    private static void encode(ShopRenamePayload p, RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(p.pos);
        buf.writeUtf(p.newName);
    }

    /**
     * Java evaluates constructor arguments left to right, so the position is read before the name,
     * matching the order encode writes them.
     */
    private static ShopRenamePayload decode(RegistryFriendlyByteBuf buf) {
        return new ShopRenamePayload(buf.readBlockPos(), buf.readUtf());
    }

    @Override
    public CustomPacketPayload.Type<ShopRenamePayload> type() {
        return TYPE;
    }
}
