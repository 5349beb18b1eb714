package com.alvodex.world.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.alvodex.AlvoDex;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Legacy store of plain balances keyed by player UUID.
 *
 * @deprecated replaced by {@link AccountRegistry}; kept only as the source of
 *             the one-time migration, see {@link #drainInto}.
 */
@Deprecated
public class BankLedger extends SavedData {

    public static final Codec<BankLedger> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.LONG)
                    .optionalFieldOf("accounts", Map.of()).forGetter(l -> l.accounts)
    ).apply(i, BankLedger::new));

    private static final SavedDataType<BankLedger> TYPE = new SavedDataType<>(
            AlvoDex.locate("bank_ledger"),
            () -> new BankLedger(Map.of()),
            CODEC
    );

    private final Map<UUID, Long> accounts;

    private BankLedger(Map<UUID, Long> accounts) {
        // Mutable copy, since the decoded map or Map.of() may be immutable.
        this.accounts = new HashMap<>(accounts);
    }

    public static BankLedger get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public long balance(UUID player) {
        // Players with no entry read as 0.
        return accounts.getOrDefault(player, 0L);
    }

    /** Credits up to a balance of Integer.MAX_VALUE; returns the amount actually added. */
    public long deposit(UUID player, long amount) {
        if (amount <= 0) return 0;
        long current = balance(player);
        // Same Integer.MAX_VALUE ceiling as BankAccount.deposit.
        long add = Math.min(amount, Integer.MAX_VALUE - current);
        if (add <= 0) return 0;
        accounts.put(player, current + add);
        setDirty();
        return add;
    }

    /** Withdraws up to {@code amount}; returns what was actually paid out. */
    public long withdraw(UUID player, long amount) {
        if (amount <= 0) return 0;
        long current = balance(player);
        long take = Math.min(current, amount);
        // A zero payout leaves the map and the dirty flag untouched.
        if (take <= 0) return 0;
        accounts.put(player, current - take);
        setDirty();
        return take;
    }

    /** Moves every positive balance into the registry as a "legacy" deposit, then empties this ledger. */
    void drainInto(AccountRegistry registry, long time) {
        // An empty ledger is not marked dirty.
        if (accounts.isEmpty()) return;
        for (Map.Entry<UUID, Long> entry : accounts.entrySet()) {
            long bal = entry.getValue();
            // Zero and negative balances are dropped rather than migrated.
            if (bal > 0L) registry.deposit(entry.getKey(), bal, time, "legacy");
        }
        // Cleared after the loop, since removing entries while iterating entrySet would throw
        // ConcurrentModificationException.
        accounts.clear();
        // Marked dirty so the emptied ledger is saved and nothing is drained twice.
        setDirty();
    }
}
