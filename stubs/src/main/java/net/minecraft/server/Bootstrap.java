// Stand-in for Minecraft: registers the vanilla content before anything else runs.
package net.minecraft.server;

import com.google.common.collect.ImmutableSet;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    /**
     * Unlike Minecraft's bootstrap, which registers every vanilla registry, this forces loading of
     * only a few classes and adds a single villager profession.
     */
    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // Loading these classes registers their constants.
        DataComponents.FOOD.getClass();
        Blocks.AIR.getClass();
        Items.AIR.getClass();
        SoundEvents.VILLAGER_NO.getClass();
        ItemEntity.TYPE.getClass();
        // The other mod loaded beside this one registers its villager.
        VillagerEntityMCA.TYPE.getClass();
        BuiltInRegistries.VILLAGER_PROFESSION.register(VillagerProfession.NONE, new VillagerProfession(
                Component.translatable("entity.minecraft.villager.none"), h -> false, h -> false,
                ImmutableSet.of(), ImmutableSet.of(), null, Int2ObjectMap.ofEntries()));
    }
}
