package com.alvodex.entity.ai;

import com.alvodex.world.data.ShopRole;
import com.alvodex.world.data.Supermarket;
import com.alvodex.world.data.SupermarketManager;

import java.util.EnumSet;
import java.util.Optional;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;

/** Base for staff goals that work a registered shop {@link Workstations station}: walk to
 *  the station for this villager's role and stay there through work hours.
 *  Subclasses do their duty from {@link #onStation}. */
public abstract class StationGoal extends Goal {
    protected final VillagerEntityMCA villager;
    protected final ShopRole role;
    protected BlockPos station;
    private final int arriveSq;
    private final double speed;

    protected StationGoal(VillagerEntityMCA villager, ShopRole role, int arriveBlocks, double speed) {
        this.villager = villager;
        this.role = role;
        // The distance is squared once here so tick() can compare it against distSqr directly; for
        // example, 2 blocks becomes 4.
        this.arriveSq = arriveBlocks * arriveBlocks;
        this.speed = speed;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /** Extra start conditions beyond the common gate. */
    protected boolean extraCanUse() {
        return true;
    }

    @Override
    public boolean canUse() {
        if (!villager.isAlive() || villager.level().isClientSide()) return false;
        // The cheap profession and hours checks come before the shop lookup.
        if (villager.getProfession() != role.profession()) return false;
        if (!Workstations.isWorkHours(villager.level())) return false;
        if (!extraCanUse()) return false;
        ServerLevel level = (ServerLevel) villager.level();
        var assigned = SupermarketManager.get(level).roleOf(level, villager.getUUID());
        return assigned.filter(r -> r == this.role).isPresent();
    }

    @Override
    public boolean canContinueToUse() {
        if (!villager.isAlive() || villager.level().isClientSide()) return false;
        // Extra conditions are evaluated at start only — mid-task state must not flip
        // mid-path, or the goal would re-select and re-path against itself.
        if (!Workstations.isWorkHours(villager.level())) return false;
        ServerLevel level = (ServerLevel) villager.level();
        var assigned = SupermarketManager.get(level).roleOf(level, villager.getUUID());
        return assigned.filter(r -> r == this.role).isPresent();
    }

    @Override
    public void tick() {
        ServerLevel level = (ServerLevel) villager.level();
        // The station is resolved again on every tick, so a moved station is followed. When none
        // exists, the field is cleared.
        Optional<BlockPos> target = Workstations.station(level, villager, role);
        if (target.isEmpty()) {
            station = null; // no station yet — nothing to staff
            return;
        }
        station = target.get();
        if (villager.blockPosition().distSqr(station) > arriveSq) {
            villager.getNavigation().moveTo(station.getX() + 0.5, station.getY(), station.getZ() + 0.5, speed);
            return;
        }
        // onStation runs on every tick that the villager stays within range and has an employer.
        // Without an employer, nothing happens even at the station.
        SupermarketManager.get(level).employerOf(level, villager.getUUID()).ifPresent(shop ->
                onStation(level, shop));
    }

    /** Called once the villager stands at the station, with the employing shop resolved. */
    protected abstract void onStation(ServerLevel level, Supermarket shop);
}
