package com.alvodex.world.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * One depositor at the bank. The registry maps UUID → BankAccount and
 * persists the whole set through {@link #CODEC}.
 *
 * <p>The PIN is stored hashed; an account with no PIN accepts any PIN. A card
 * can be reissued, which replaces the old number.
 */
public final class BankAccount {

    /** Maximum number of history entries kept, newest first. */
    public static final int HISTORY_CAP = 50;

    /**
     * A null pinHash means no PIN and a null cardNumber means no card. The accessors map these to
     * hasPin()/hasCard() and "".
     */
    private long balance;
    private String pinHash;
    private String cardNumber;
    private String holder = "";
    private long dailyWithdrawn;
    private long loan;
    private final List<Transaction> history = new ArrayList<>();

    /**
     * "pin" and "card" are optional and decode to null when absent. History is copied into an
     * ArrayList so addHistory() can mutate it.
     */
    public static final Codec<BankAccount> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.optionalFieldOf("bal", 0L).forGetter(a -> a.balance),
            Codec.STRING.optionalFieldOf("pin").forGetter(a -> Optional.ofNullable(a.pinHash)),
            Codec.STRING.optionalFieldOf("card").forGetter(a -> Optional.ofNullable(a.cardNumber)),
            Codec.STRING.optionalFieldOf("who", "").forGetter(a -> a.holder),
            Codec.LONG.optionalFieldOf("dwd", 0L).forGetter(a -> a.dailyWithdrawn),
            Codec.LONG.optionalFieldOf("ln", 0L).forGetter(a -> a.loan),
            Codec.list(Transaction.CODEC).optionalFieldOf("hist", List.of()).forGetter(a -> a.history))
            .apply(i, (bal, pin, card, who, dwd, ln, hist) ->
                    new BankAccount(bal, pin.orElse(null), card.orElse(null), who, dwd, ln, new ArrayList<>(hist))));

    public BankAccount() {}

    private BankAccount(long balance, String pinHash, String cardNumber, String holder,
                        long dailyWithdrawn, long loan, List<Transaction> history) {
        this.balance = balance;
        this.pinHash = pinHash;
        this.cardNumber = cardNumber;
        // holder is kept non-null so callers can compare it without checks.
        this.holder = holder == null ? "" : holder;
        this.dailyWithdrawn = dailyWithdrawn;
        this.loan = loan;
        this.history.addAll(history);
    }

    public long balance() { return balance; }

    public String holder() { return holder; }

    /** Mirrors the player's live gamertag; returns true when it changed. */
    public boolean rename(String name) {
        // Blank names are ignored so a known holder is never wiped.
        if (name == null || name.isBlank() || name.equals(holder)) return false;
        holder = name;
        return true;
    }
    public String cardNumber() { return cardNumber == null ? "" : cardNumber; }
    public boolean hasPin() { return pinHash != null; }

    public boolean hasCard() { return cardNumber != null; }

    public long dailyWithdrawn() { return dailyWithdrawn; }

    /**
     * Non-positive amounts are ignored.
     */
    public void addDailyWithdrawn(long amount) { if (amount > 0) dailyWithdrawn += amount; }

    public void resetDaily() { dailyWithdrawn = 0L; }

    /** Outstanding loan principal. */
    public long loan() { return loan; }

    public void addLoan(long amount) { if (amount > 0) loan += amount; }

    /** Applies up to {@code amount} to the loan; returns the portion repaid. */
    public long repayLoan(long amount) {
        // The repayment never exceeds the outstanding loan, e.g. loan 40 with amount 100 repays
        // 40.
        long paid = Math.min(loan, amount);
        loan -= paid;
        return paid;
    }


    /** Replaces the card number; returns the new number. */
    public String reissueCard() {
        cardNumber = AccountRegistry.randomCardNumber();
        return cardNumber;
    }

    /** Sets (or clears, with null/empty) the PIN. Stored hashed. */
    public void setPin(String pin) {
        // Null or empty clears the PIN, which makes the account accept any PIN again.
        pinHash = pin == null || pin.isEmpty() ? null : hashPin(pin);
    }

    /** True when no PIN is set, or the pin matches the stored hash. */
    public boolean checkPin(String pin) {
        if (pinHash == null) return true;
        // With a PIN set, null or empty input never matches.
        return pin != null && !pin.isEmpty() && pinHash.equals(hashPin(pin));
    }

    /** Credits up to a balance of Integer.MAX_VALUE; returns the amount actually added. */
    public long deposit(long amount) {
        if (amount <= 0) return 0;
        // E.g. balance 2,147,483,000 plus 1000 adds only 647. A balance already at or above the
        // cap adds 0.
        long add = Math.min(amount, Integer.MAX_VALUE - balance);
        if (add <= 0) return 0;
        balance += add;
        return add;
    }

    /** Withdraws up to {@code amount}; returns what was actually paid out. */
    public long withdraw(long amount) {
        if (amount <= 0) return 0;
        // Partial payout, e.g. balance 30 with amount 50 pays 30 and leaves 0.
        long take = Math.min(balance, amount);
        balance -= take;
        return take;
    }

    /** Records an interest credit in the history. */
    public void addInterest(long amount, long time) {
        addHistory(new Transaction("INTEREST", "", amount, time));
    }

    public void addHistory(Transaction t) {
        // Newest entry goes to index 0; the oldest entries are trimmed from the tail beyond
        // HISTORY_CAP.
        history.add(0, t);
        while (history.size() > HISTORY_CAP) history.remove(history.size() - 1);
    }

    /** Newest first. */
    public List<Transaction> history() { return history; }

    /** SHA-256 hex of the pin. */
    private static String hashPin(String pin) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] raw = md.digest(pin.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Two lowercase hex digits per byte, so the result is a 64-character string.
            for (byte b : raw) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "plain:" + pin; // every JVM ships SHA-256
        }
    }
}
