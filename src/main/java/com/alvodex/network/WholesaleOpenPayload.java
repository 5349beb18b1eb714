/*
 * Sends the marketplace snapshot from server to client in one message. The composite codec writes
 * the four fields in declaration order and reads them back through the record constructor. Adding
 * a field means adding a codec and getter pair at the matching position.
 */
package com.alvodex.network;

import com.alvodex.AlvoDex;
import com.alvodex.wholesale.WholesaleEntry;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → client: the marketplace snapshot — the player's balance, the catalogue entries, the
 * restock flag and the shop name.
 */
public record WholesaleOpenPayload(
        int balance,
        List<WholesaleEntry> entries,
        boolean restock,
        String shopName)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<WholesaleOpenPayload> TYPE = new CustomPacketPayload.Type<>(
            AlvoDex.locate("wholesale_open"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WholesaleOpenPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT,
                    WholesaleOpenPayload::balance,
                    WholesaleEntry.CODEC.apply(ByteBufCodecs.list()),
                    WholesaleOpenPayload::entries,
                    ByteBufCodecs.BOOL,
                    WholesaleOpenPayload::restock,
                    ByteBufCodecs.STRING_UTF8,
                    WholesaleOpenPayload::shopName,
                    WholesaleOpenPayload::new);

    @Override
    public CustomPacketPayload.Type<WholesaleOpenPayload> type() {
        return TYPE;
    }
}
