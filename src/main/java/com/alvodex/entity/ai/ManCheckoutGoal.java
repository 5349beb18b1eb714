package com.alvodex.entity.ai;

import com.alvodex.economy.VillagerPurse;
import com.alvodex.world.data.ShopRole;
import com.alvodex.world.data.Supermarket;
import com.alvodex.world.data.SupermarketManager;

import java.util.List;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/**
 * Work the checkout station and pay out the shop's owed wages.
 * A thin shell over {@link StationGoal}.
 */
public class ManCheckoutGoal extends StationGoal {

    private static final int INTERVAL = 200;
    private static final int WAGE_PERIOD = 24_000;

    private int cooldown = reducedTickDelay(INTERVAL);
    private int wageCd = 0;

    public ManCheckoutGoal(VillagerEntityMCA villager) {
        super(villager, ShopRole.CASHIER, 3, 0.5D);
    }

    @Override
    protected void onStation(ServerLevel level, Supermarket shop) {
        // Counts down on every station call, even while the cooldown below short-circuits the
        // rest.
        if (wageCd > 0) wageCd--;
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        cooldown = reducedTickDelay(INTERVAL);

        if (wageCd <= 0) {
            // Accrual and payout run in the same cycle, so the cashier pays out what it just
            // added.
            shop.oweWages(Math.max(1, shop.dailyWage()));
            wageCd = WAGE_PERIOD;
        }

        long owed = shop.wagesOwed();
        if (owed <= 0) return;

        // Split wages among the other staff within 8 blocks of the checkout.
        AABB around = new AABB(shop.checkout()).inflate(8.0D);
        // The cashier itself is the excluded entity, so it takes no share of the split.
        List<Entity> employees = level.getEntities(villager, around, o ->
                o instanceof VillagerEntityMCA v && shop.staff().containsKey(v.getUUID()));
        if (employees.isEmpty()) return; // nobody in range this cycle; wages stay owed.

        // Only whole shares of what is owed and in the till are withdrawn, e.g. 10 owed among 3
        // pays 3 each and 1 stays owed; with fewer units than staff, share is 0 and nothing is paid.
        int share = (int) (Math.min(Math.min(owed, shop.balance()), Integer.MAX_VALUE) / employees.size());
        if (share <= 0) return;
        SupermarketManager.payWages(level, shop, share * employees.size());
        for (Entity e : employees) {
            if (e instanceof VillagerEntityMCA v) {
                VillagerPurse.deposit(v, share);
            }
        }
    }
}
