package com.alvodex.entity.ai;

import com.alvodex.world.data.ShopRole;
import com.alvodex.world.data.Supermarket;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.server.level.ServerLevel;

/**
 * Stand at the manager's station so the manager is present in the shop.
 * The manager has no recurring duty besides accruing wages.
 * A thin shell over {@link StationGoal}.
 */
public class ManagerGoal extends StationGoal {

    private static final int INTERVAL = 200;
    private static final int WAGE_PERIOD = 24_000;

    private int cooldown = reducedTickDelay(INTERVAL);
    private int wageCd = 0;

    public ManagerGoal(VillagerEntityMCA villager) {
        super(villager, ShopRole.MANAGER, 5, 0.5D);
    }

    @Override
    protected void onStation(ServerLevel level, Supermarket shop) {
        // Counts down on each station call; the accrual check below only runs when the cooldown
        // expires.
        if (wageCd > 0) wageCd--;
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        cooldown = reducedTickDelay(INTERVAL);

        // Accrue the daily wage into the shop's owed wages.
        if (wageCd <= 0) {
            // This only adds to the shop's owed wages; the manager is not paid here, only the
            // cashier and bank clerk goals call payWages.
            shop.oweWages(Math.max(1, shop.dailyWage()));
            wageCd = WAGE_PERIOD;
        }
    }
}
