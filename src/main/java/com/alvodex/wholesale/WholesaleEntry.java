/*
 * One wholesale menu entry plus its network codec. The key is "item:" followed by the item id, and
 * itemId() strips that prefix back off.
 */
package com.alvodex.wholesale;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * 批发目录条目（纯物品）：{@code key} = {@code "item:"+物品id}。
 */
public record WholesaleEntry(String key, String label, String category, int price) {

    public static final String ITEM_PREFIX = "item:";

    /**
     * Fields are written and read in this order: key, label and category as UTF-8 strings, then
     * price as a VarInt.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WholesaleEntry> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, WholesaleEntry::key,
            ByteBufCodecs.STRING_UTF8, WholesaleEntry::label,
            ByteBufCodecs.STRING_UTF8, WholesaleEntry::category,
            ByteBufCodecs.VAR_INT, WholesaleEntry::price,
            WholesaleEntry::new);

    /** {@link #ITEM_PREFIX} 之后的原版物品 id；key 不合法时返回空串。 */
    public String itemId() {
        // e.g. "item:minecraft:stone" gives "minecraft:stone".
        return key.startsWith(ITEM_PREFIX) ? key.substring(ITEM_PREFIX.length()) : "";
    }
}
