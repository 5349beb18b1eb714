// Stand-in for Minecraft: the vanilla blocks the mod and the stand-in need.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", new Block(props("air")) {
        @Override
        public boolean isAirBlock() {
            return true;
        }
    });
    public static final Block STONE = register("stone", new Block(props("stone").strength(1.5f, 6f)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(props("oak_planks").mapColor(MapColor.WOOD)
            .strength(2f, 3f).sound(SoundType.WOOD)));
    /**
     * Plain block here; the game's oak log has an axis property.
     */
    public static final Block OAK_LOG = register("oak_log", new Block(props("oak_log").mapColor(MapColor.WOOD)
            .strength(2f).sound(SoundType.WOOD)));
    /**
     * Plain block here; the game's barrel has facing and open properties and a block entity.
     */
    public static final Block BARREL = register("barrel", new Block(props("barrel").mapColor(MapColor.WOOD)
            .strength(2.5f).sound(SoundType.WOOD)));
    public static final Block IRON_BLOCK = register("iron_block", new Block(props("iron_block").mapColor(MapColor.METAL)
            .strength(5f, 6f).sound(SoundType.METAL)));

    private Blocks() {
    }

    private static BlockBehaviour.Properties props(String name) {
        return BlockBehaviour.Properties.of()
                .setId(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name)));
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }
}
