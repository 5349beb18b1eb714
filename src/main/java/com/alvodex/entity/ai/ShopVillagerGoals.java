package com.alvodex.entity.ai;

import com.alvodex.AlvoDex;
import com.alvodex.world.data.ShopRole;
import com.alvodex.world.data.SupermarketManager;

import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Wires the shop goals onto MCA villagers when they join a level.
 */
@EventBusSubscriber(modid = AlvoDex.MOD_ID)
public final class ShopVillagerGoals {

    private ShopVillagerGoals() {
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Goals are a server-side concern; do nothing on the client.
        if (event.getLevel().isClientSide()) return;

        if (event.getEntity() instanceof VillagerEntityMCA villager) {
            attachGoals(villager);
        }
    }

    /**
     * Attach the shop goal set to an MCA villager, based on its current role:
     * <ul>
     *   <li><b>employed</b> — the duty goal for their {@link ShopRole};</li>
     *   <li><b>not employed, near a checkout</b> — only {@link ShoppingGoal};</li>
     *   <li><b>otherwise</b> — no shop goals at all.</li>
     * </ul>
     * Existing shop goals are stripped first so a changed role takes effect.
     */
    public static void attachGoals(VillagerEntityMCA villager) {
        Level level = villager.level();
        // attachGoals is public, so it repeats the client guard for callers outside the join
        // event.
        if (level.isClientSide()) return;

        ServerLevel serverLevel = (ServerLevel) level;
        // Employment takes precedence: an employed villager never reaches the shopping branch.
        Optional<ShopRole> role = SupermarketManager.get(serverLevel).roleOf(serverLevel, villager.getUUID());
        if (role.isPresent()) {
            applyEmployed(villager, role.get());
            return;
        }
        // Not an employee — clear any staff duty first; only a villager within
        // range of a checkout goes shopping.
        detachGoals(villager);
        // Outside 64 blocks of every checkout the villager is left with no shop goals at all.
        if (SupermarketManager.get(serverLevel).checkoutsWithin(villager.blockPosition(), SupermarketManager.TILL_SEARCH_RADIUS).isEmpty()) return;
        GoalSelector goals = villager.getGoalSelector();
        addOnce(goals, ShoppingGoal.class, () -> new ShoppingGoal(villager));
    }

    /**
     * Employed branch: sync the role's profession and attach the role's duty
     * goal. Employed villagers never run {@link ShoppingGoal}.
     */
    private static void applyEmployed(VillagerEntityMCA villager, ShopRole role) {
        VillagerProfession want = role.profession();
        if (villager.getProfession() != want) {
            villager.setProfession(want);
        }
        // Every shop goal is removed before adding, so each attach builds a fresh goal and its
        // cooldown and wage counters restart from their initial values.
        detachGoals(villager);
        GoalSelector goals = villager.getGoalSelector();
        // No default branch: a role not listed here gets no duty goal.
        switch (role) {
            case CASHIER -> addOnce(goals, ManCheckoutGoal.class, () -> new ManCheckoutGoal(villager));
            case STOCKER -> addOnce(goals, StockShelfGoal.class, () -> new StockShelfGoal(villager));
            case PURCHASER -> addOnce(goals, ProcureGoal.class, () -> new ProcureGoal(villager));
            case MANAGER -> addOnce(goals, ManagerGoal.class, () -> new ManagerGoal(villager));
            case SECURITY -> addOnce(goals, SecurityGoal.class, () -> new SecurityGoal(villager));
            case BANKER -> addOnce(goals, BankClerkGoal.class, () -> new BankClerkGoal(villager));
        }
    }

    private static void addOnce(GoalSelector goals, Class<? extends Goal> type,
                                Supplier<? extends Goal> factory) {
        // Matching is by class; after detachGoals this only stops a duplicate within the same
        // attach.
        for (WrappedGoal wrapped : goals.getAvailableGoals()) {
            if (type.isInstance(wrapped.getGoal())) return; // already attached
        }
        // All shop goals share priority 3.
        goals.addGoal(3, factory.get());
    }

    /** Goal classes this mod injects — ONLY these are ever removed. */
    private static final Set<Class<? extends Goal>> SHOP_GOALS = Set.of(
            ManCheckoutGoal.class, StockShelfGoal.class, ProcureGoal.class,
            ManagerGoal.class, SecurityGoal.class, BankClerkGoal.class, ShoppingGoal.class);

    private static boolean isShopGoal(Goal goal) {
        for (Class<? extends Goal> type : SHOP_GOALS) {
            if (type.isInstance(goal)) return true;
        }
        return false;
    }

    /**
     * Remove the shop goals from a villager. Goals are matched by class so
     * that goals registered by other mods on the same selector stay in place.
     */
    public static void detachGoals(VillagerEntityMCA villager) {
        if (villager.level().isClientSide()) return;
        villager.getGoalSelector().getAvailableGoals()
                .removeIf(wrapped -> isShopGoal(wrapped.getGoal()));
    }
}
