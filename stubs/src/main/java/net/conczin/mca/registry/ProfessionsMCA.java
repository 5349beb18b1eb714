// Stand-in for MCA: the sets of professions MCA treats specially.
package net.conczin.mca.registry;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

public final class ProfessionsMCA {
    public static final Set<ResourceKey<VillagerProfession>> IS_IMPORTANT = new HashSet<>();
    public static final Set<ResourceKey<VillagerProfession>> CAN_NOT_TRADE = new HashSet<>();

    private ProfessionsMCA() {
    }
}
