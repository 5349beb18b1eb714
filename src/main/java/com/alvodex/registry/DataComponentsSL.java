package com.alvodex.registry;

import com.mojang.serialization.Codec;
import com.alvodex.AlvoDex;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.codec.ByteBufCodecs;

/**
 * Data components (persistent item metadata) for Supermarket Life.
 */
public interface DataComponentsSL {

    /**
     * Must stay above the component fields, since register() reads it while they initialize.
     */
    Map<String, DataComponentType<?>> COMPONENTS = new LinkedHashMap<>();

    /** Account id stored on a bank card item */
    DataComponentType<String> ACCOUNT_ID = register("account_id", stringComponent());

    /** Account holder stored on a bank card item */
    DataComponentType<String> ACCOUNT_HOLDER = register("account_holder", stringComponent());

    /** Card number stored on a bank card item */
    DataComponentType<String> CARD_NUMBER = register("card_number", stringComponent());

    /**
     * Builds a new type on each call, so the three ids never share one instance. The persistent
     * codec saves the string with the item stack. STRING_UTF8 sends the same value to clients.
     */
    private static DataComponentType<String> stringComponent() {
        return DataComponentType.<String>builder()
                .persistent(Codec.STRING)
                .networkSynchronized(ByteBufCodecs.STRING_UTF8)
                .build();
    }

    static <T> DataComponentType<T> register(String path, DataComponentType<T> type) {
        COMPONENTS.put(path, type);
        return type;
    }

    static void registerComponents(AlvoDex.RegisterHelper<DataComponentType<?>> helper) {
        COMPONENTS.forEach((path, t) -> helper.register(AlvoDex.locate(path), t));
    }
}
