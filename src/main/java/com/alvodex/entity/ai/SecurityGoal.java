/*
 * Patrols a security villager around its employer's shop during work hours. canUse is throttled by
 * a cooldown and requires a living, server-side villager with the security profession and an
 * employer. start then picks a target, either a random shelf or a random spot near the checkout.
 * The goal keeps running until the guard is within 2 blocks of that target. Each tick it steers
 * toward the target, or back to the checkout if the guard has strayed too far, and stop clears the
 * target.
 */
package com.alvodex.entity.ai;

import com.alvodex.registry.ProfessionsSL;
import com.alvodex.world.data.Supermarket;
import com.alvodex.world.data.SupermarketManager;

import java.util.EnumSet;
import java.util.List;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Guard patrol: wander between the shop's shelves and the area around the
 * checkout during work hours.
 */
public class SecurityGoal extends Goal {

    private static final int INTERVAL = 80;

    private final VillagerEntityMCA villager;
    private int cooldown = reducedTickDelay(INTERVAL);
    private BlockPos target;

    public SecurityGoal(VillagerEntityMCA villager) {
        this.villager = villager;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // The cooldown only decreases on canUse polls, so the value set in start limits how soon
        // another patrol leg can begin.
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        if (!villager.isAlive() || villager.level().isClientSide()) return false;
        if (villager.getProfession() != ProfessionsSL.SECURITY) return false;

        ServerLevel level = (ServerLevel) villager.level();
        // Guard only patrols during work hours.
        if (!Workstations.isWorkHours(level)) return false;
        return SupermarketManager.get(level).employerOf(level, villager.getUUID()).isPresent();
    }

    @Override
    public void start() {
        // Randomized cooldown (80..160 ticks) so a failed path isn't retried constantly.
        cooldown = reducedTickDelay(INTERVAL + villager.level().getRandom().nextInt(INTERVAL));
        ServerLevel level = (ServerLevel) villager.level();
        Supermarket shop = SupermarketManager.get(level)
                .employerOf(level, villager.getUUID()).orElse(null);
        if (shop == null) {
            target = null;
            return;
        }
        // Either a random shelf or a random spot near the checkout.
        List<BlockPos> shelves = shop.shelves().stream().toList();
        // With no shelves the checkout area is always chosen; otherwise each option has an even
        // chance.
        if (!shelves.isEmpty() && level.getRandom().nextBoolean()) {
            target = shelves.get(level.getRandom().nextInt(shelves.size()));
        } else {
            BlockPos c = shop.checkout();
            // nextInt(16) - 8 gives offsets from -8 to 7 on X and Z at the checkout's own height,
            // e.g. 0 gives -8 and 15 gives +7.
            target = c.offset(level.getRandom().nextInt(16) - 8, 0, level.getRandom().nextInt(16) - 8);
        }
    }

    @Override
    public boolean canContinueToUse() {
        // A squared distance above 4 means the guard keeps walking until within 2 blocks. A null
        // target, left when start found no employer, ends the goal at once.
        return target != null && villager.blockPosition().distSqr(target) > 4.0D;
    }

    @Override
    public void tick() {
        ServerLevel level = (ServerLevel) villager.level();
        // Tether to the checkout if drifted too far, otherwise head for the target.
        SupermarketManager.get(level).employerOf(level, villager.getUUID()).ifPresent(shop -> {
            BlockPos c = shop.checkout();
            // Because 32 * 32 = 1024 is compared with a squared distance, a guard more than 32
            // blocks away heads back to the checkout and ignores its target on that tick.
            if (villager.blockPosition().distSqr(c) > 32 * 32) {
                villager.getNavigation().moveTo(c.getX() + 0.5, c.getY(), c.getZ() + 0.5, 0.6D);
                return;
            }
            if (target != null) {
                villager.getNavigation().moveTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5, 0.6D);
            }
        });
    }

    @Override
    public void stop() {
        target = null;
    }
}
