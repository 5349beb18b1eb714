// Stand-in for Minecraft: UUID codecs.
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * CODEC skips the game's four-int length check: short lists throw, extra ints are dropped.
 */
public final class UUIDUtil {
    public static final Codec<UUID> STRING_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);
    /** Four ints, most significant first. */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().xmap(
            a -> new UUID((long) a.get(0) << 32 | a.get(1) & 0xFFFFFFFFL, (long) a.get(2) << 32 | a.get(3) & 0xFFFFFFFFL),
            u -> List.of((int) (u.getMostSignificantBits() >> 32), (int) u.getMostSignificantBits(),
                    (int) (u.getLeastSignificantBits() >> 32), (int) u.getLeastSignificantBits()));
    public static final Codec<Set<UUID>> CODEC_SET = CODEC.listOf().xmap(LinkedHashSet::new, List::copyOf);

    private UUIDUtil() {
    }
}
