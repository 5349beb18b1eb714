/*
 * Network payload carrying a block position plus a list of integer indices. On the wire it is the
 * position, then a VarInt count, then one VarInt per index, and the decoder reads them back in the
 * same order.
 */
package com.alvodex.network;

import com.alvodex.AlvoDex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Индексы сотрудников для массового увольнения. */
public record ShopBulkFirePayload(BlockPos pos, List<Integer> indices) implements CustomPacketPayload {

    public static final Type<ShopBulkFirePayload> TYPE =
        new Type<>(AlvoDex.locate("shop_bulk_fire"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShopBulkFirePayload> CODEC =
        StreamCodec.ofMember(ShopBulkFirePayload::encode, ShopBulkFirePayload::decode);

    private static void encode(ShopBulkFirePayload p, RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(p.pos);
        // The count goes first so the decoder knows how many VarInts follow, and an empty list
        // writes just a zero.
        buf.writeVarInt(p.indices.size());
        for (int i : p.indices) buf.writeVarInt(i);
    }

    private static ShopBulkFirePayload decode(RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        int n = buf.readVarInt();
        // Each index takes at least one byte, so the preallocated capacity is capped at the bytes
        // left. A larger claimed count still drives the loop, and reading past the end throws.
        List<Integer> list = new ArrayList<>(Math.min(n, buf.readableBytes()));
        for (int i = 0; i < n; i++) list.add(buf.readVarInt());
        return new ShopBulkFirePayload(pos, list);
    }

    @Override public Type<ShopBulkFirePayload> type() { return TYPE; }
}
