package com.alvodex.economy;

import com.alvodex.registry.AttachmentsSL;

import net.conczin.mca.entity.VillagerEntityMCA;

/**
 * A villager's personal purse — a minimal wallet stored as an entity-data
 * attachment on the {@link VillagerEntityMCA}.
 */
public final class VillagerPurse {

    private VillagerPurse() {}

    public static int balance(VillagerEntityMCA villager) {
        return villager.getData(AttachmentsSL.VILLAGER_PURSE);
    }

    /** Credit the purse by {@code amount} (no-op if non-positive). */
    public static void deposit(VillagerEntityMCA villager, int amount) {
        // Non-positive amounts are ignored, so a deposit never lowers the balance.
        if (amount <= 0) return;
        villager.setData(AttachmentsSL.VILLAGER_PURSE, balance(villager) + amount);
    }

    /**
     * Debit the purse by {@code amount}. Returns {@code false} (and leaves the
     * balance untouched) if the purse can't cover it.
     */
    public static boolean withdraw(VillagerEntityMCA villager, int amount) {
        // Non-positive amounts succeed without touching the balance.
        if (amount <= 0) return true;
        int current = balance(villager);
        // withdraw never takes the balance below zero.
        if (current < amount) return false;
        villager.setData(AttachmentsSL.VILLAGER_PURSE, current - amount);
        return true;
    }
}
