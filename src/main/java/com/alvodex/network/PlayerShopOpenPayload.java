/*
 * Payload that opens the personal-shop screen, carrying the checkout position, a balance and the
 * list of wholesale entries. The list travels as a count followed by each entry through
 * WholesaleEntry's own codec, and decode rebuilds it in the same order.
 */
package com.alvodex.network;

import com.alvodex.AlvoDex;
import com.alvodex.wholesale.WholesaleEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * 服务端 → 客户端：打开个人商铺界面，携带余额与商品条目。
 */
public record PlayerShopOpenPayload(BlockPos checkout, int balance, List<WholesaleEntry> entries)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PlayerShopOpenPayload> TYPE =
            new CustomPacketPayload.Type<>(AlvoDex.locate("player_shop_open"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerShopOpenPayload> CODEC =
            StreamCodec.ofMember(PlayerShopOpenPayload::encode, PlayerShopOpenPayload::decode);

    private static void encode(PlayerShopOpenPayload p, RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(p.checkout);
        buf.writeVarInt(p.balance);
        buf.writeVarInt(p.entries.size());
        // entries must be non-null, since its size is written and then each element is encoded.
        for (WholesaleEntry e : p.entries) WholesaleEntry.CODEC.encode(buf, e);
    }

    private static PlayerShopOpenPayload decode(RegistryFriendlyByteBuf buf) {
        BlockPos checkout = buf.readBlockPos();
        int balance = buf.readVarInt();
        int n = buf.readVarInt();
        List<WholesaleEntry> entries = new ArrayList<>(n);
        for (int i = 0; i < n; i++) entries.add(WholesaleEntry.CODEC.decode(buf));
        // List.copyOf makes the decoded list unmodifiable and rejects null elements.
        return new PlayerShopOpenPayload(checkout, balance, List.copyOf(entries));
    }

    @Override
    public CustomPacketPayload.Type<PlayerShopOpenPayload> type() {
        return TYPE;
    }
}
