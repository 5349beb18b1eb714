/*
 * While the banker is at its station, each onStation call counts down two timers. When the action
 * cooldown runs out and the wage countdown has reached zero, the daily wage (at least 1) is added
 * to the shop's owed wages. That same amount is then paid through SupermarketManager.payWages, and
 * whatever it reports as paid goes into the banker's own purse.
 */
package com.alvodex.entity.ai;

import com.alvodex.economy.VillagerPurse;
import com.alvodex.world.data.ShopRole;
import com.alvodex.world.data.Supermarket;
import com.alvodex.world.data.SupermarketManager;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.server.level.ServerLevel;

/**
 * Stand at the bank station and receive daily wages.
 * A thin shell over {@link StationGoal}.
 */
public class BankClerkGoal extends StationGoal {

    private static final int INTERVAL = 200;
    private static final int WAGE_PERIOD = 24_000;

    private int cooldown = reducedTickDelay(INTERVAL);
    private int wageCd = 0;

    public BankClerkGoal(VillagerEntityMCA villager) {
        super(villager, ShopRole.BANKER, 3, 0.5D);
    }

    @Override
    protected void onStation(ServerLevel level, Supermarket shop) {
        // This counts down on every call, including those skipped by the cooldown, so at least
        // 24,000 calls pass between payouts. Starting at 0 makes the first completed cooldown pay.
        if (wageCd > 0) wageCd--;
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        cooldown = reducedTickDelay(INTERVAL);

        if (wageCd <= 0) {
            shop.oweWages(Math.max(1, shop.dailyWage()));
            int paid = SupermarketManager.payWages(
                    level, shop, Math.max(1, shop.dailyWage()));
            if (paid > 0) VillagerPurse.deposit(villager, paid);
            wageCd = WAGE_PERIOD;
        }
    }
}
