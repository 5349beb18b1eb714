/*
 * Runs the server side of a bank terminal, both the self-service ATM and the staffed counter.
 * Opening a terminal stores a Session for the player in a shared static map and then sends a full
 * account snapshot to the client. Each incoming action is checked against that stored session
 * first: the player must be in the same dimension and within 8 blocks of the terminal block's
 * centre, so open must come before any action. Actions are then dispatched to helpers that change
 * the player's account through the registry, or change it directly and then call registry.touch().
 * A fresh snapshot is sent afterwards.
 */
package com.alvodex.bank;

import com.alvodex.Config;
import com.alvodex.economy.Wallet;
import com.alvodex.network.AtmActionPayload;
import com.alvodex.network.AtmOpenPayload;
import com.alvodex.world.data.AccountRegistry;
import com.alvodex.world.data.BankAccount;
import com.alvodex.world.data.Supermarket;
import com.alvodex.world.data.SupermarketManager;
import com.alvodex.world.data.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Server side of the ATM: authorises every terminal action against the sender's
 * server-side session (dimension and distance to the terminal block), their PIN,
 * and their carried card — never trusting a client claim that it happened.
 *
 * Two terminal modes share this authority. A placed bank terminal uses card+PIN;
 * a human <em>teller</em> (a clerk at the counter) authenticates the holder
 * instead, so PIN and card checks are waived and no service fee is charged.
 */
public final class AtmServer {
    /**
     * Holds only static state and methods, so it is never instantiated.
     */
    private AtmServer() {}

    /** Reference rate is per 10000 for fixed-point precision on the wire. */
    public static final int RATE_SCALE = 10000;
    /** Fee to (re)issue a card outside the counter. */
    public static final int REISSUE_FEE = 8;

    /** Max servicing distance: you must be at the ATM/counter, not across the street. */
    private static final double USE_RANGE_SQR = 64.0; // 8 blocks
    /** How close a clerk must stand to a counter to be recognised as its teller. */
    private static final double CLERK_RANGE = 5.0;

    /**
     * Caps how many entries from account.history() go into one payload; the first 50 in the order
     * that history() returns are sent.
     */
    private static final int HISTORY_LIMIT = 50;

    /** Active terminal session per player, stamped when the terminal opens. */
    public record Session(ResourceKey<Level> dimension, BlockPos terminal, boolean counter) {}
    /**
     * Keyed by player UUID and overwritten by each open. Entries are not removed here; a leftover
     * session still works only while session() finds the player in the same dimension and within
     * range.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    // ---- Open / session -----------------------------------------------------

    /** The counter teller entered by activating a clerk (no PIN/card). */
    public static void openCounter(ServerPlayer player, BlockPos counter) {
        // A counter needs staff: with no eligible clerk nearby, the player gets a red notice and
        // no session is stored.
        ServerLevel level = player.level();
        VillagerEntityMCA clerk = findClerk(level, counter);
        if (clerk == null) {
            player.sendOverlayMessage(Component.translatable("message.alvodex.counter.unstaffed")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Passing a null player to playSound lets every nearby client hear the clerk, including
        // the one who clicked.
        level.playSound(null, counter, SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 0.7f, 1.1f);
        // Counter flag true: later actions skip card and PIN checks and charge no fee.
        open(player, counter, true);
    }

    public static void open(ServerPlayer player, BlockPos terminal, boolean counter) {
        // The session is stored before send() runs, because send() reads the counter flag from
        // SESSIONS.
        SESSIONS.put(player.getUUID(), new Session(player.level().dimension(), terminal, counter));
        // Creates the player's account if it does not exist yet, so the snapshot and later actions
        // always find one.
        AccountRegistry.of(player.level()).ensure(player);
        send(player);
    }

    /** Nearest adult, living MCA villager around this counter, or null. */
    public static @Nullable VillagerEntityMCA findClerk(ServerLevel level, BlockPos counter) {
        // The block's unit box grows by 5 on each side, giving an 11-block cube to search in.
        AABB area = new AABB(counter).inflate(CLERK_RANGE);
        VillagerEntityMCA best = null;
        double bestDist = Double.MAX_VALUE;
        for (VillagerEntityMCA villager : level.getEntitiesOfClass(VillagerEntityMCA.class, area)) {
            // Babies and dead villagers never count as clerks.
            if (villager.isBaby() || !villager.isAlive()) continue;
            // Distance is measured to the block centre. With the strict less-than below, the first
            // villager found wins a tie.
            double d = villager.distanceToSqr(counter.getX() + 0.5, counter.getY() + 0.5, counter.getZ() + 0.5);
            if (d < bestDist) {
                bestDist = d;
                best = villager;
            }
        }
        return best;
    }

    /** Resolves a session for an action, or null if there is none within range. */
    private static @Nullable Session session(ServerPlayer player) {
        Session session = SESSIONS.get(player.getUUID());
        // A session from another dimension is refused even if the coordinates happen to be close.
        if (session == null || !session.dimension().equals(player.level().dimension())) return null;
        BlockPos t = session.terminal();
        // Uses squared distance to the terminal centre. For example, a player offset 6 blocks on
        // both X and Z is at 36+36=72, which is over 64, so they are refused.
        if (player.distanceToSqr(t.getX() + 0.5, t.getY() + 0.5, t.getZ() + 0.5) > USE_RANGE_SQR) return null;
        return session;
    }

    // ---- Sync ---------------------------------------------------------------

    /** Sends the player a fresh {@link AtmOpenPayload} reflecting current state. */
    public static void send(ServerPlayer player) {
        ServerLevel level = player.level();
        AccountRegistry registry = AccountRegistry.of(level);
        BankAccount account = registry.ensure(player);
        Session session = SESSIONS.get(player.getUUID());
        // Reads SESSIONS directly, without the range check that session() applies. The snapshot
        // still shows counter mode after the player walks away.
        boolean counter = session != null && session.counter();

        // Bit0 PIN set, bit1 card issued, bit2 valid card carried, bit3 counter/teller.
        int flags = 0;
        // FLAG_HAS_CARD only says the account has a card number, while FLAG_CARRIES_CARD requires
        // a valid, self-owned card somewhere in the inventory.
        if (account.hasPin()) flags |= AtmOpenPayload.FLAG_HAS_PIN;
        if (account.hasCard()) flags |= AtmOpenPayload.FLAG_HAS_CARD;
        if (carriesValidCard(registry, player)) flags |= AtmOpenPayload.FLAG_CARRIES_CARD;
        if (counter) flags |= AtmOpenPayload.FLAG_COUNTER;

        List<AtmOpenPayload.Entry> history = new ArrayList<>();
        for (Transaction t : account.history()) {
            // Stops copying at HISTORY_LIMIT entries so the payload stays bounded.
            if (history.size() >= HISTORY_LIMIT) break;
            // Amounts are clamped to the int range. Time is divided by 24000, the length of a
            // Minecraft day in ticks, so the client gets a day number: tick 50000 becomes day 2.
            history.add(new AtmOpenPayload.Entry(Transaction.typeId(t.type()),
                    t.counterparty(), (int) Math.min(t.amount(), Integer.MAX_VALUE),
                    (int) Math.min(t.time() / 24000L, Integer.MAX_VALUE)));
        }

        // Live balance of the shop this player owns (or 0 if they run none).
        int shopBalance = (int) Math.min(findOwnedShop(level, player)
                .map(Supermarket::balance).orElse(0L), Integer.MAX_VALUE);

        // A human teller applies no daily withdrawal limit.
        int atmLimit = Config.BANK_ATM_WITHDRAW_LIMIT.get();
        // A limit of 0 is sent both at the counter and when the config value is 0 or below. This
        // matches withdrawEmeralds, which enforces only a positive limit at the ATM.
        int dailyLimit = counter ? 0 : (atmLimit > 0 ? atmLimit : 0);
        // This counter only grows on capped ATM withdrawals; see withdrawEmeralds.
        int dailyWithdrawn = (int) Math.min(account.dailyWithdrawn(), Integer.MAX_VALUE);
        int loan = (int) Math.min(account.loan(), Integer.MAX_VALUE);
        // The interest shown is the loan times the configured rate, rounded, then capped. For
        // example, a loan of 500 at rate 0.02 gives 10, and with a cap of 8 the client sees 8.
        long dailyInterest = Math.min(Math.round(account.loan() * Config.BANK_LOAN_INTEREST_RATE.get()), Config.BANK_LOAN_INTEREST_CAP.get());
        int loanInterest = (int) Math.min(dailyInterest, Integer.MAX_VALUE);
        // The loan can exceed the cap, making the room negative, so it is floored at 0 below.
        long loanRoom = Config.BANK_LOAN_CAP.get() - account.loan();
        // Same limit as takeLoan: the smaller of the per-loan limit and the remaining room. With
        // cap 1000, loan 900 and limit 200, the room is 100, so 100 is offered.
        int loanLimit = (int) Math.min(Math.min(Config.BANK_LOAN_LIMIT.get(), Math.max(0, loanRoom)), Integer.MAX_VALUE);

        // Carried emeralds are capped at 1,000,000, the same cap as depositEmeralds. The interest
        // rate travels as fixed point, so 0.015 becomes 150. The reissue fee is 0 at the counter.
        AtmOpenPayload payload = new AtmOpenPayload(
                (int) Math.min(account.balance(), Integer.MAX_VALUE),
                Math.min(Wallet.count(player), 1_000_000),
                shopBalance,
                (int) Math.round(Config.BANK_INTEREST_RATE.get() * RATE_SCALE),
                Config.BANK_INTEREST_CAP.get(),
                flags,
                counter ? 0 : REISSUE_FEE,
                account.cardNumber(),
                history, dailyLimit, dailyWithdrawn,
                loan, loanInterest, loanLimit);
        player.connection.send(payload.toVanillaClientbound());
    }

    /** The player's own shop: the nearest supermarket the player owns. */
    public static Optional<Supermarket> findOwnedShop(ServerLevel level, ServerPlayer player) {
        // Scans every indexed checkout position, so the cost grows with the number of supermarkets
        // in the level.
        SupermarketManager manager = SupermarketManager.get(level);
        Supermarket best = null;
        double bestDist = Double.MAX_VALUE;
        BlockPos around = player.blockPosition();
        for (long packed : manager.indexedCheckouts()) {
            BlockPos pos = BlockPos.of(packed);
            Optional<Supermarket> shop = manager.at(level, pos);
            // Positions with no supermarket, and shops the player does not own, are skipped.
            if (shop.isEmpty() || !shop.get().isOwnedBy(player.getUUID())) continue;
            // Measures from the checkout block's centre to the centre of the player's block; the
            // closest owned shop wins.
            double d = pos.distToCenterSqr(around.getX() + 0.5, around.getY() + 0.5, around.getZ() + 0.5);
            if (d < bestDist) {
                bestDist = d;
                best = shop.get();
            }
        }
        // Empty when the player owns no shop in this level.
        return Optional.ofNullable(best);
    }

    /** Collects a player's own shop till into their bank; amount -1 = all of it. */
    private static void shopDeposit(ServerPlayer player, AccountRegistry registry, int amount, long now) {
        ServerLevel level = player.level();
        Optional<Supermarket> shop = findOwnedShop(level, player);
        if (shop.isEmpty()) {
            player.sendOverlayMessage(Component.translatable("message.alvodex.atm.shop_none")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        Supermarket s = shop.get();
        // ALL takes the whole till; any other amount is cut to the till balance. A negative amount
        // other than ALL gives want ≤ 0 and gets the shop_empty notice.
        long want = (amount == AtmActionPayload.ALL) ? s.balance() : Math.min(amount, s.balance());
        if (want <= 0) {
            player.sendOverlayMessage(Component.translatable("message.alvodex.atm.shop_empty")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Only what the shop actually released is credited, so the bank and the till stay
        // balanced. If nothing moves, the method returns without a message.
        long moved = s.withdrawBalance(want);
        if (moved <= 0) return;
        // The shop's display name is the counterparty recorded in the player's history.
        registry.deposit(player.getUUID(), moved, now, s.displayName().getString());
        level.playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.6f, 1.4f);
        player.sendOverlayMessage(Component.translatable("message.alvodex.atm.shop_deposited",
                moved, registry.balance(player.getUUID())).withStyle(ChatFormatting.GREEN));
    }

    // ---- Actions ------------------------------------------------------------

    public static void handle(ServerPlayer player, AtmActionPayload payload) {
        // Each action must pass the session check first; without a stored, in-range session
        // nothing is dispatched or refreshed.
        Session session = session(player);
        if (session == null) {
            player.sendOverlayMessage(Component.translatable("message.alvodex.atm.too_far")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        ServerLevel level = player.level();
        AccountRegistry registry = AccountRegistry.of(level);
        BankAccount account = registry.ensure(player);
        // Game time in ticks is the timestamp for every transaction made by this action; send()
        // shows it as a day number.
        long now = level.getGameTime();

        switch (payload.action()) {
            // Deposits add money and need neither card nor PIN.
            case AtmActionPayload.DEPOSIT_EMERALD -> depositEmeralds(player, registry, payload.amount(), now);
            case AtmActionPayload.WITHDRAW_EMERALD -> {
                // The "atm" argument is true only outside the counter, so the daily withdrawal cap
                // applies only at a self-service ATM.
                if (authorised(player, registry, account, payload.textB(), session))
                    withdrawEmeralds(player, registry, account, payload.amount(), now, !session.counter());
            }
            // Like deposits, collecting one's own shop till is not gated by card or PIN.
            case AtmActionPayload.SHOP_DEPOSIT -> shopDeposit(player, registry, payload.amount(), now);
            case AtmActionPayload.TRANSFER -> {
                if (authorised(player, registry, account, payload.textB(), session))
                    transfer(player, registry, payload.textA(), payload.amount(), now);
            }
            case AtmActionPayload.TAKE_LOAN -> {
                // Counter-only services are refused at an ATM before any PIN check. The early
                // return also skips the send() refresh at the end.
                if (!session.counter()) { deny(player, "message.alvodex.atm.counter_only_service"); return; }
                if (authorised(player, registry, account, payload.textB(), session))
                    takeLoan(player, registry, account, payload.amount(), now);
            }
            case AtmActionPayload.REPAY_LOAN -> {
                if (!session.counter()) { deny(player, "message.alvodex.atm.counter_only_service"); return; }
                if (authorised(player, registry, account, payload.textB(), session))
                    repayLoan(player, registry, account, payload.amount(), now);
            }
            // textA carries the new PIN and textB the current one.
            case AtmActionPayload.SET_PIN -> setPin(player, registry, account, payload.textA(), payload.textB(), session);
            case AtmActionPayload.CLEAR_PIN -> clearPin(player, registry, account, payload.textB(), session);
            case AtmActionPayload.ISSUE_CARD -> {
                if (!session.counter()) { deny(player, "message.alvodex.atm.counter_only_service"); return; }
                issueCard(player, registry, account, session);
            }
            case AtmActionPayload.REPORT_LOST -> {
                if (!session.counter()) { deny(player, "message.alvodex.atm.counter_only_service"); return; }
                reportLost(player, registry, account, payload.textB(), session);
            }
            // Unknown actions are ignored but still fall through to the refresh below.
            default -> { /* unknown opcode — ignore */ }
        }
        // Resends the snapshot so the client shows the balance, flags and history as they are
        // after this action.
        send(player);
    }

    /**
     * Card + PIN authorisation, needed for withdraw, transfer and loans.
     * A human teller authenticates the holder instead, so she does no card or PIN check.
     */
    private static boolean authorised(ServerPlayer player, AccountRegistry registry,
                                      BankAccount account, String pin, Session session) {
        // The card is checked before the PIN, so a player with no valid card sees no_card even if
        // their PIN is also wrong.
        if (!session.counter() && !carriesValidCard(registry, player)) {
            player.sendOverlayMessage(Component.translatable("message.alvodex.atm.no_card")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        if (!session.counter() && !account.checkPin(pin)) {
            player.sendOverlayMessage(Component.translatable("message.alvodex.atm.bad_pin")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        return true;
    }

    private static void depositEmeralds(ServerPlayer player, AccountRegistry registry, int amount, long now) {
        // ALL deposits everything carried, up to 1,000,000. Any other request is cut to what is
        // carried: asking for 64 while carrying 40 deposits 40.
        int have = Math.min(Wallet.count(player), 1_000_000);
        int want = (amount == AtmActionPayload.ALL) ? have : Math.min(amount, have);
        if (want <= 0) {
            deny(player, "message.alvodex.atm.no_carry");
            return;
        }
        // Emeralds are removed before the account is credited; if removal fails, nothing is
        // credited and no message is shown.
        if (!Wallet.take(player, want)) return;
        registry.deposit(player.getUUID(), want, now, "ATM");
        chime(player);
        ok(player, "message.alvodex.atm.deposited", want, registry.balance(player.getUUID()));
    }

    private static void withdrawEmeralds(ServerPlayer player, AccountRegistry registry,
                                         BankAccount account, int amount, long now, boolean atm) {
        long bal = registry.balance(player.getUUID());
        // ALL withdraws the whole balance, capped at 1,000,000. A fixed amount is cut to the
        // balance.
        long want = (amount == AtmActionPayload.ALL) ? Math.min(bal, 1_000_000L) : Math.min(amount, bal);
        if (want <= 0) {
            deny(player, "message.alvodex.atm.empty");
            return;
        }
        boolean clamped = false;
        // Self-service ATM only: enforce the daily cap, honouring as much as remains.
        if (atm) {
            long limit = Config.BANK_ATM_WITHDRAW_LIMIT.get();
            if (limit > 0) {
                // The cap is partly honoured. With limit 100, 70 already withdrawn and a request
                // for 50, remaining is 30, so 30 is paid out and flagged as clamped.
                long remaining = limit - account.dailyWithdrawn();
                if (remaining <= 0) {
                    deny(player, "message.alvodex.atm.limit_exceeded");
                    return;
                }
                if (want > remaining) { want = remaining; clamped = true; }
            }
        }
        // The amount actually taken may be less than requested; the daily counter, the payout and
        // the messages all use it.
        long taken = registry.withdraw(player.getUUID(), want, now, "ATM");
        if (taken <= 0) return;
        // Daily usage is only counted when a positive cap is in force at an ATM. The config is
        // read again here, not carried over from the check above.
        if (atm && Config.BANK_ATM_WITHDRAW_LIMIT.get() > 0) {
            account.addDailyWithdrawn(taken);
            // addDailyWithdrawn changes the account object directly, so it is followed by
            // registry.touch() as elsewhere in this class.
            registry.touch();
        }
        // Emeralds are given only after the registry has debited the account.
        Wallet.give(player, (int) Math.min(taken, Integer.MAX_VALUE));
        chime(player);
        // A clamped withdrawal shows only the amount paid out, in yellow, instead of the usual
        // green balance line.
        if (clamped) {
            player.sendOverlayMessage(Component
                    .translatable("message.alvodex.atm.limit_partial", taken)
                    .withStyle(ChatFormatting.YELLOW));
        } else {
            ok(player, "message.alvodex.atm.withdrawn", taken, registry.balance(player.getUUID()));
        }
    }

    private static void transfer(ServerPlayer player, AccountRegistry registry,
                                 String targetSpec, int amount, long now) {
        // Transfers have no ALL option; zero and negative amounts are refused outright.
        if (amount <= 0) {
            deny(player, "message.alvodex.atm.bad_amount");
            return;
        }
        Optional<Map.Entry<UUID, BankAccount>> target = resolveTarget(registry, targetSpec);
        if (target.isEmpty()) {
            player.sendOverlayMessage(Component.translatable("message.alvodex.atm.no_payee", targetSpec)
                    .withStyle(ChatFormatting.RED));
            return;
        }
        UUID to = target.get().getKey();
        // Self-payment is refused however the payee was resolved, including by one's own card
        // number.
        if (to.equals(player.getUUID())) {
            deny(player, "message.alvodex.atm.self_payee");
            return;
        }
        String self = player.getGameProfile().name();
        String payee = target.get().getValue().holder();
        // Any refusal from registry.transfer is reported to the player as insufficient funds.
        if (!registry.transfer(player.getUUID(), self, to, payee, amount, now)) {
            deny(player, "message.alvodex.atm.insufficient");
            return;
        }
        chime(player);
        player.sendOverlayMessage(Component.translatable("message.alvodex.atm.transferred",
                amount, payee, registry.balance(player.getUUID())).withStyle(ChatFormatting.GREEN));
        // The payee is told only if they are online right now; an offline payee gets no notice
        // from here.
        ServerPlayer online = player.level().getServer().getPlayerList().getPlayer(to);
        if (online != null) {
            online.sendSystemMessage(Component.translatable("message.alvodex.atm.received",
                    amount, self).withStyle(ChatFormatting.GREEN));
        }
    }

    /** Resolve a payee spec (name or card number) to an account entry. */
    private static Optional<Map.Entry<UUID, BankAccount>> resolveTarget(AccountRegistry registry, String spec) {
        // A null or blank payee resolves to nothing, which transfer reports as no_payee.
        if (spec == null || spec.isBlank()) return Optional.empty();
        String s = spec.trim();
        // The prefix test ignores case but the lookup uses the trimmed text as typed. If no card
        // matches, the text is tried as a player name.
        if (s.toUpperCase().startsWith("SL-")) {
            Optional<Map.Entry<UUID, BankAccount>> byCard = registry.findByCard(s);
            if (byCard.isPresent()) return byCard;
        }
        return registry.findByName(s);
    }

    /** Counter loan: advance funds into the account, booking them as distinct debt. */
    private static void takeLoan(ServerPlayer player, AccountRegistry registry,
                                 BankAccount account, int amount, long now) {
        // -1 passes this guard. It takes the ALL branch below when it equals AtmActionPayload.ALL;
        // otherwise the want ≤ 0 check rejects it.
        if (amount != -1 && amount <= 0) {
            deny(player, "message.alvodex.atm.bad_amount");
            return;
        }
        long cap = Config.BANK_LOAN_CAP.get();
        long room = cap - account.loan();
        // A loan at or over the cap blocks any new borrowing, and the cap is shown in the notice.
        if (room <= 0) {
            deny(player, "message.alvodex.atm.loan_cap_exceeded", cap);
            return;
        }
        long maxThis = Math.min(Config.BANK_LOAN_LIMIT.get(), room);
        long want = (amount == AtmActionPayload.ALL) ? maxThis : Math.min(amount, maxThis);
        if (want <= 0) {
            deny(player, "message.alvodex.atm.bad_amount");
            return;
        }
        // The debt is booked as the amount the account actually accepted, not the amount
        // requested.
        long added = account.deposit(want);
        account.addLoan(added);
        // The account is changed directly rather than through the registry, so the history entry
        // is written here with an empty counterparty, followed by touch().
        account.addHistory(new Transaction("LOAN_TAKE", "", added, now));
        registry.touch();
        chime(player);
        ok(player, "message.alvodex.atm.loan_taken", added, account.loan());
    }

    /** Counter: repay the loan out of the account balance (never invents funds). */
    private static void repayLoan(ServerPlayer player, AccountRegistry registry,
                                  BankAccount account, int amount, long now) {
        // Same -1 handling as takeLoan.
        if (amount != -1 && amount <= 0) {
            deny(player, "message.alvodex.atm.bad_amount");
            return;
        }
        long debt = account.loan();
        if (debt <= 0) {
            deny(player, "message.alvodex.atm.loan_none");
            return;
        }
        // Repayment never exceeds the balance or the debt. With a balance of 30, a debt of 50 and
        // ALL requested, 30 is repaid.
        long can = Math.min(account.balance(), debt);
        long pay = (amount == AtmActionPayload.ALL) ? can : Math.min(amount, can);
        if (pay <= 0) {
            deny(player, "message.alvodex.atm.loan_no_funds");
            return;
        }
        // The balance is debited and the debt reduced by the same amount, so no money is created.
        account.withdraw(pay);
        account.repayLoan(pay);
        account.addHistory(new Transaction("LOAN_REPAY", "", pay, now));
        registry.touch();
        chime(player);
        ok(player, "message.alvodex.atm.loan_repaid", pay, account.loan());
    }

    private static void setPin(ServerPlayer player, AccountRegistry registry, BankAccount account,
                               String newPin, String oldPin, Session session) {
        // A human teller authenticated the holder, so she may set/reset the PIN directly.
        if (!session.counter() && !account.checkPin(oldPin)) {
            deny(player, "message.alvodex.atm.bad_pin");
            return;
        }
        // The new PIN must be exactly four digits. Because the old PIN is checked first, a wrong
        // old PIN reports bad_pin whatever the new one is.
        if (newPin == null || !newPin.matches("\\d{4}")) {
            deny(player, "message.alvodex.atm.pin_format");
            return;
        }
        account.setPin(newPin);
        registry.touch();
        chime(player);
        ok(player, "message.alvodex.atm.pin_set");
    }

    private static void clearPin(ServerPlayer player, AccountRegistry registry, BankAccount account,
                                 String oldPin, Session session) {
        // Without a PIN set there is nothing to clear; the method returns silently and handle
        // still refreshes the client.
        if (!account.hasPin()) return;
        if (!session.counter() && !account.checkPin(oldPin)) {
            deny(player, "message.alvodex.atm.bad_pin");
            return;
        }
        // Passing null removes the PIN. After that, account.hasPin() decides the FLAG_HAS_PIN bit
        // in the next snapshot.
        account.setPin(null);
        registry.touch();
        ok(player, "message.alvodex.atm.pin_cleared");
    }

    private static void issueCard(ServerPlayer player, AccountRegistry registry,
                                  BankAccount account, Session session) {
        // Only a valid card that the player owns and is carrying blocks a new one. Foreign or
        // invalid cards do not stop issuance.
        if (BankCards.carriesOwnCard(player) && carriesValidCard(registry, player)) {
            deny(player, "message.alvodex.atm.already_carded");
            return;
        }
        // An existing card number is kept, so re-issuing a lost card here does not change the
        // number the way reportLost does.
        if (!account.hasCard()) account.reissueCard();
        // handle only calls this from a counter session, where the fee is 0.
        int fee = session.counter() ? 0 : REISSUE_FEE;
        if (fee > 0 && !chargeFee(player, registry, account, fee)) return;
        registry.touch();
        // The card is minted after the account has its number, so it carries account.cardNumber().
        BankCards.give(player, BankCards.mint(player, account));
        chime(player);
        ok(player, "message.alvodex.atm.card_issued", account.cardNumber());
    }

    private static void reportLost(ServerPlayer player, AccountRegistry registry,
                                   BankAccount account, String oldPin, Session session) {
        // At the counter the PIN is not asked; handle only reaches this method from a counter
        // session.
        if (!session.counter() && !account.checkPin(oldPin)) {
            deny(player, "message.alvodex.atm.bad_pin");
            return;
        }
        int fee = session.counter() ? 0 : REISSUE_FEE;
        if (fee > 0 && !chargeFee(player, registry, account, fee)) return;
        // The number always changes here. Cards the player carries are passed to restampCarried
        // with the fresh number.
        String fresh = account.reissueCard();
        BankCards.restampCarried(player, player.getUUID(), fresh);
        registry.touch();
        chime(player);
        ok(player, "message.alvodex.atm.card_reissued", fresh);
    }

    /** Takes a service fee, preferring the bank balance then the carried emeralds. */
    private static boolean chargeFee(ServerPlayer player, AccountRegistry registry,
                                     BankAccount account, int fee) {
        long now = player.level().getGameTime();
        // The fee comes from one source only: the bank if it covers the whole fee, otherwise the
        // wallet. With a balance of 5 and a fee of 8, the wallet pays all 8.
        if (account.balance() >= fee) {
            registry.withdraw(player.getUUID(), fee, now, "ATM");
            return true;
        }
        if (Wallet.take(player, fee)) return true;
        player.sendOverlayMessage(Component.translatable("message.alvodex.atm.fee_unpaid", fee)
                .withStyle(ChatFormatting.RED));
        return false;
    }

    private static boolean carriesValidCard(AccountRegistry registry, ServerPlayer player) {
        // Checks every slot of the player's inventory container.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            // A card must be the holder's own; another player's card fails here outright.
            UUID owner = BankCards.ownerOf(stack);
            // A card with no owner yields null, which never equals the player's UUID, so it fails
            // here.
            if (player.getUUID().equals(owner) && BankCards.isValid(registry, stack)) return true;
        }
        return false;
    }

    private static void chime(ServerPlayer player) {
        // The same pickup sound that shopDeposit plays, marking a successful service.
        player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.6f, 1.4f);
    }

    private static void ok(ServerPlayer player, String key, Object... args) {
        // Green notice for a successful action.
        player.sendOverlayMessage(Component.translatable(key, args).withStyle(ChatFormatting.GREEN));
    }

    private static void deny(ServerPlayer player, String key, Object... args) {
        // Red notice for a refused action.
        player.sendOverlayMessage(Component.translatable(key, args).withStyle(ChatFormatting.RED));
    }
}
