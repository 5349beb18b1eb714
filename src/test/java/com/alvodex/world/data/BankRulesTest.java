/*
 * Tests the bank account registry rules against a bare server. Deposits and withdrawals are
 * clamped to the int range. A transfer either moves all of its amount or nothing. Daily settlement
 * adds interest to balances and loans, each up to its cap, and resets the daily withdrawal
 * counter. The tests also cover PIN handling and finding accounts by name or card number. Config
 * values changed by a test are restored afterwards, so later tests start from the same rates and
 * caps.
 */
package com.alvodex.world.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvodex.Config;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BankRulesTest {
    private final MinecraftServer server = new MinecraftServer();
    /**
     * Each test gets a new server and so an empty registry. The two UUIDs are random, so they
     * never collide with each other.
     */
    private final AccountRegistry bank = AccountRegistry.get(server.overworld());
    private final UUID alice = UUID.randomUUID();
    private final UUID bob = UUID.randomUUID();

    /**
     * Puts back the interest rates and caps that the settlement test changes. Other tests'
     * arithmetic depends on these values.
     */
    @AfterEach
    void restoreConfig() {
        Config.BANK_INTEREST_RATE.set(0.005);
        Config.BANK_INTEREST_CAP.set(64);
        Config.BANK_LOAN_INTEREST_RATE.set(0.02);
        Config.BANK_LOAN_INTEREST_CAP.set(256);
    }

    @Test
    void depositAndWithdrawAreBounded() {
        // A negative deposit moves nothing. A Long.MAX_VALUE deposit is cut to Integer.MAX_VALUE,
        // after which even 1 more cannot fit.
        assertEquals(0, bank.deposit(alice, -5, 0, "x"));
        assertEquals(Integer.MAX_VALUE, bank.deposit(alice, Long.MAX_VALUE, 0, "x"));
        assertEquals(0, bank.deposit(alice, 1, 0, "x"));
        // Withdrawing Long.MAX_VALUE takes only the Integer.MAX_VALUE that is there. Withdrawing
        // from an empty account then returns 0.
        assertEquals(Integer.MAX_VALUE, bank.withdraw(alice, Long.MAX_VALUE, 0, "x"));
        assertEquals(0, bank.balance(alice));
        assertEquals(0, bank.withdraw(alice, 10, 0, "x"));
        // Only real movements are written to the history.
        assertEquals(2, bank.account(alice).history().size());
    }

    @Test
    void transferNeedsCover() {
        bank.deposit(alice, 30, 0, "");
        // A transfer over the balance (31 against 30) is refused, and so is a zero amount. The
        // sender keeps all 30.
        assertFalse(bank.transfer(alice, "Alice", bob, "Bob", 31, 5));
        assertFalse(bank.transfer(alice, "Alice", bob, "Bob", 0, 5));
        assertEquals(30, bank.balance(alice));
        assertTrue(bank.transfer(alice, "Alice", bob, "Bob", 30, 5));
        assertEquals(0, bank.balance(alice));
        assertEquals(30, bank.balance(bob));
        // The recipient's newest history entry records the incoming transfer and the sender's
        // display name.
        assertEquals("TRANSFER_IN", bank.account(bob).history().get(0).type());
        assertEquals("Alice", bank.account(bob).history().get(0).counterparty());

        // A recipient near the cap cannot take it all, so nothing moves.
        bank.deposit(alice, 30, 0, "");
        // Bob ends at Integer.MAX_VALUE - 10. A transfer of 20 would overflow, so it is refused
        // whole rather than partly credited.
        bank.deposit(bob, Integer.MAX_VALUE - 40, 0, "");
        assertFalse(bank.transfer(alice, "Alice", bob, "Bob", 20, 5));
        assertEquals(30, bank.balance(alice));
        assertEquals(Integer.MAX_VALUE - 10, bank.balance(bob));
    }

    @Test
    void dailySettlementPaysAndChargesInterestUpToCaps() {
        bank.deposit(alice, 1000, 0, "");
        bank.deposit(bob, 1_000_000, 0, "");
        BankAccount a = bank.account(alice);
        // Example for Alice at a rate of 0.02: 1000 earns 20, giving 1020. Her 500 loan at the
        // default loan rate of 0.02 grows by 10, giving 510. Her 40 withdrawn today resets to 0.
        a.addLoan(500);
        a.addDailyWithdrawn(40);
        bank.account(bob).addLoan(1_000_000);
        Config.BANK_INTEREST_RATE.set(0.02);
        // Settlement writes loan interest first, then deposit interest, so history index 0 is
        // LOAN_INTEREST.
        bank.settleDaily(24000);
        assertEquals(1020, a.balance());
        assertEquals(510, a.loan());
        assertEquals(0, a.dailyWithdrawn());
        assertEquals("LOAN_INTEREST", a.history().get(0).type());
        assertEquals("INTEREST", a.history().get(1).type());
        // Bob's 1,000,000 would earn 20,000 on both sides. The caps hold them at +64 on the
        // balance and +256 on the loan.
        assertEquals(1_000_064, bank.balance(bob));
        assertEquals(1_000_256, bank.account(bob).loan());

        // With the deposit cap at 0 and the loan rate at 0, the next day changes neither figure.
        Config.BANK_INTEREST_CAP.set(0);
        Config.BANK_LOAN_INTEREST_RATE.set(0.0);
        bank.settleDaily(48000);
        assertEquals(1020, a.balance());
        assertEquals(510, a.loan());
    }

    @Test
    void pinSetCheckAndClear() {
        BankAccount a = bank.ensure(alice);
        assertFalse(a.hasPin());
        // An account without a PIN accepts any input. After setting "1234", only that exact string
        // passes, and an empty string fails.
        assertTrue(a.checkPin("anything"));
        a.setPin("1234");
        assertTrue(a.checkPin("1234"));
        assertFalse(a.checkPin("4321"));
        assertFalse(a.checkPin(""));
        // Setting an empty PIN clears it, so even null is accepted again.
        a.setPin("");
        assertTrue(a.checkPin(null));
    }

    @Test
    void lookupByNameAndCard() {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(alice, "Alice"));
        BankAccount a = bank.ensure(player);
        // Name lookup ignores surrounding spaces and letter case.
        assertEquals(alice, bank.findByName("  aLiCe ").orElseThrow().getKey());
        assertTrue(bank.findByName("Bob").isEmpty());
        // Card lookup accepts spaces instead of dashes and lower case. A string of only dashes
        // finds nothing.
        String compact = a.cardNumber().replace("-", " ").toLowerCase();
        assertEquals(alice, bank.findByCard(compact).orElseThrow().getKey());
        assertTrue(bank.findByCard("--").isEmpty());
        String old = a.cardNumber();
        a.reissueCard();
        // Reissuing may, by chance, produce the same number. Otherwise the old number must no
        // longer find the account.
        assertTrue(old.equals(a.cardNumber()) || bank.findByCard(old).isEmpty());
    }
}
