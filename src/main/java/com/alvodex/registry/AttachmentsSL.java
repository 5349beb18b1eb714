/*
 * Defines an integer attachment that starts at 0 and is saved under the field "balance". It is
 * kept in an ordered map that registerAttachments hands to the helper under an identifier built
 * from its path.
 */
package com.alvodex.registry;

import com.mojang.serialization.Codec;
import com.alvodex.AlvoDex;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.neoforge.attachment.AttachmentType;

/**
 * Entity data attachments.
 */
public interface AttachmentsSL {

    /**
     * Declared before VILLAGER_PURSE because interface fields initialize top to bottom, and
     * register writes into this map.
     */
    Map<String, AttachmentType<?>> TYPES = new LinkedHashMap<>();

    /** Villager purse: integer balance */
    AttachmentType<Integer> VILLAGER_PURSE = register("villager_purse", AttachmentType.builder(() -> 0).serialize(Codec.INT.fieldOf("balance")).build());

    static <T> AttachmentType<T> register(String path, AttachmentType<T> type) {
        TYPES.put(path, type);
        return type;
    }

    static void registerAttachments(AlvoDex.RegisterHelper<AttachmentType<?>> helper) {
        TYPES.forEach((path, t) -> helper.register(AlvoDex.locate(path), t));
    }

}
