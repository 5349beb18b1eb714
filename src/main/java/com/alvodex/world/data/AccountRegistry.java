package com.alvodex.world.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.alvodex.Config;
import com.alvodex.AlvoDex;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persistent store of all bank accounts, kept in the overworld's data storage
 * and keyed by player UUID. Accounts can also be looked up by holder name
 * ({@link #findByName}) or card number ({@link #findByCard}). On first load the
 * balances of the legacy {@link BankLedger} are drained into this registry.
 */
public class AccountRegistry extends SavedData {

    /**
     * Missing fields decode as an empty map and false, so data saved without "migrated" runs the
     * legacy drain once on the next get().
     */
    public static final Codec<AccountRegistry> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, BankAccount.CODEC)
                    .optionalFieldOf("accounts", Map.of()).forGetter(r -> r.accounts),
            Codec.BOOL.optionalFieldOf("migrated", false).forGetter(r -> r.migrated)).apply(i, AccountRegistry::new));

    private static final SavedDataType<AccountRegistry> TYPE = new SavedDataType<>(
            AlvoDex.locate("bank_accounts"), () -> new AccountRegistry(Map.of(), false), CODEC);

    private static final Random RANDOM = new SecureRandom();

    private final Map<UUID, BankAccount> accounts;
    private boolean migrated;

    private AccountRegistry(Map<UUID, BankAccount> accounts, boolean migrated) {
        // Copied into a HashMap because the decoded map or Map.of() may be immutable, and ensure()
        // puts into it.
        this.accounts = new HashMap<>(accounts);
        this.migrated = migrated;
    }

    public static AccountRegistry get(ServerLevel overworld) {
        AccountRegistry registry = overworld.getDataStorage().computeIfAbsent(TYPE);
        if (!registry.migrated) {
            // One-time: drain the retired shared ledger into real accounts.
            registry.migrated = true;
            BankLedger legacy = BankLedger.get(overworld);
            legacy.drainInto(registry, overworld.getGameTime());
            registry.setDirty();
        }
        return registry;
    }

    /** Works from ANY level — always resolves via the overworld. */
    public static AccountRegistry get(MinecraftServer server) {
        // Every overload ends here, so all dimensions share the one overworld registry.
        return get(server.getLevel(Level.OVERWORLD));
    }

    public static AccountRegistry of(ServerLevel anyLevel) {
        return get(anyLevel.getServer());
    }

    // ----- read operations -----

    public BankAccount account(UUID player) {
        // Returns null for an unknown player and, unlike ensure(), creates nothing.
        return accounts.get(player);
    }

    /**
     * Account for a player, creating it on first touch: random card, no PIN.
     */
    public BankAccount ensure(UUID player) {
        BankAccount existing = accounts.get(player);
        if (existing != null) return existing;
        BankAccount fresh = new BankAccount();
        // A new account always gets a card but no PIN, so checkPin() accepts any input until a PIN
        // is set.
        fresh.reissueCard();
        accounts.put(player, fresh);
        setDirty();
        return fresh;
    }

    /** ensure() + keep the account name in sync with the live gamertag. */
    public BankAccount ensure(ServerPlayer player) {
        BankAccount account = ensure(player.getUUID());
        // rename() ignores blank or unchanged names, so the registry is marked dirty only when the
        // stored holder really changes.
        if (account.rename(player.getGameProfile().name())) setDirty();
        return account;
    }

    /** Case-insensitive lookup by holder name. */
    public Optional<Map.Entry<UUID, BankAccount>> findByName(String name) {
        if (name == null || name.isBlank()) return Optional.empty();
        String needle = name.trim();
        // Linear scan. If two holders differ only in case, whichever HashMap iteration reaches
        // first wins. Accounts whose holder is still "" never match, because blank input returns
        // early.
        for (Map.Entry<UUID, BankAccount> entry : accounts.entrySet()) {
            if (entry.getValue().holder().equalsIgnoreCase(needle)) return Optional.of(entry);
        }
        return Optional.empty();
    }

    /** Exact card lookup, ignoring spacing/dashes/case. */
    public Optional<Map.Entry<UUID, BankAccount>> findByCard(String card) {
        if (card == null || card.isBlank()) return Optional.empty();
        // Keeps only letters and digits and uppercases them, e.g. "sl 0042-1234 0007" becomes
        // "SL004212340007", the same key as the stored "SL-0042-1234-0007".
        String needle = card.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
        if (needle.isEmpty()) return Optional.empty();
        for (Map.Entry<UUID, BankAccount> entry : accounts.entrySet()) {
            String cn = entry.getValue().cardNumber();
            // Accounts without a card report "" and are skipped.
            if (!cn.isEmpty() && cn.replaceAll("[^A-Za-z0-9]", "").toUpperCase().equals(needle))
                return Optional.of(entry);
        }
        return Optional.empty();
    }

    /** Marks the registry dirty after an account was changed directly. */
    public void touch() {
        setDirty();
    }

    // ----- balance operations -----

    public long balance(UUID player) {
        // Read-only: an unknown player reads as 0 and no account is created.
        BankAccount a = accounts.get(player);
        return a == null ? 0L : a.balance();
    }

    public long deposit(UUID player, long amount, long time, String note) {
        // Creates the account even when nothing ends up credited. History and the dirty mark
        // follow only a positive credit.
        BankAccount a = ensure(player);
        long added = a.deposit(amount);
        if (added > 0L) {
            a.addHistory(new Transaction("DEPOSIT", note, added, time));
            setDirty();
        }
        return added;
    }

    public long withdraw(UUID player, long amount, long time, String note) {
        BankAccount a = ensure(player);
        // May pay out less than asked; callers must use the returned amount.
        long taken = a.withdraw(amount);
        if (taken > 0L) {
            a.addHistory(new Transaction("WITHDRAW", note, taken, time));
            setDirty();
        }
        return taken;
    }

    /**
     * Moves {@code amount} between accounts; false when it is not positive, not covered, or more
     * than the recipient's balance can take below its Integer.MAX_VALUE cap.
     */
    public boolean transfer(UUID from, String fromName, UUID to, String toName, long amount, long time) {
        if (amount <= 0L) return false;
        // The source account is created even if the balance check below then fails.
        BankAccount src = ensure(from);
        // Checked first so that the withdraw below takes the full amount rather than a partial
        // one.
        if (src.balance() < amount || Integer.MAX_VALUE - balance(to) < amount) return false;
        src.withdraw(amount);
        src.addHistory(new Transaction("TRANSFER_OUT", toName, amount, time));
        BankAccount dst = ensure(to);
        dst.deposit(amount);
        dst.addHistory(new Transaction("TRANSFER_IN", fromName, amount, time));
        setDirty();
        return true;
    }

    /** End-of-day pass: deposit interest, loan interest and the daily withdrawal reset. */
    public void settleDaily(long time) {
        // Config is read once per pass, and interest is skipped entirely when either the rate or
        // the cap is not positive.
        double rate = Config.BANK_INTEREST_RATE.get();
        long cap = Config.BANK_INTEREST_CAP.get();
        boolean payInterest = rate > 0.0 && cap > 0L;
        boolean changed = false;
        for (BankAccount a : accounts.values()) {
            long bal = a.balance();
            if (payInterest && bal > 0L) {
                // E.g. balance 1000 at rate 0.02 gives round(20.0) = 20, then limited by the cap
                // and by what the balance can still take; only what was credited is recorded.
                long interest = a.deposit(Math.min(Math.round(bal * rate), cap));
                if (interest > 0L) {
                    a.addInterest(interest, time);
                    changed = true;
                }
            }
            long debt = a.loan();
            if (debt > 0L) {
                double loanRate = Config.BANK_LOAN_INTEREST_RATE.get();
                long loanCap = Config.BANK_LOAN_INTEREST_CAP.get();
                if (loanRate > 0.0) {
                    // A loan cap of zero or less makes loanInterest non-positive, so no loan
                    // interest is added.
                    long loanInterest = Math.min(Math.round(debt * loanRate), loanCap);
                    if (loanInterest > 0L) {
                        a.addLoan(loanInterest);
                        a.addHistory(new Transaction("LOAN_INTEREST", "", loanInterest, time));
                        changed = true;
                    }
                }
            }
            // Runs for every account, so any non-empty registry is marked dirty each day.
            a.resetDaily();
            changed = true;
        }
        if (changed) setDirty();
    }

    public static String randomCardNumber() {
        // Three zero-padded four-digit groups, e.g. "SL-0042-1234-0007".
        return String.format("SL-%04d-%04d-%04d",
                RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(10000));
    }
}
