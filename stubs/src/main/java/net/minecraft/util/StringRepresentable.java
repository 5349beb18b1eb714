// Stand-in for Minecraft: something with a name used in saves.
package net.minecraft.util;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    /** Encodes an enum constant as its serialized name. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        return Codec.STRING.xmap(name -> {
            for (E e : values.get()) if (e.getSerializedName().equals(name)) return e;
            throw new IllegalArgumentException("Unknown value " + name);
        }, StringRepresentable::getSerializedName);
    }
}
