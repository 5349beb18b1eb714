/*
 * Tests banking at an ATM by driving its screen and by sending AtmActionPayloads through the
 * client connection, then checking the last overlay message, the bank's balances and the emeralds
 * carried. Each test gets a fresh world in which Alice joins as the client player and places an
 * ATM. Teardown closes any open ATM screen, restores the daily withdraw limit to 5000 and stops
 * the server. The tests cover deposit, PIN, withdrawal, transfer, till collection and history,
 * card and PIN refusals, the daily limit, transfer refusals, first use, counter-only actions and
 * distance.
 */
package com.alvodex.bank;

import static com.alvodex.TestWorld.click;
import static com.alvodex.TestWorld.lastOverlay;
import static com.alvodex.TestWorld.texts;
import static com.alvodex.TestWorld.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvodex.Config;
import com.alvodex.TestWorld;
import com.alvodex.client.AtmScreen;
import com.alvodex.economy.Wallet;
import com.alvodex.network.AtmActionPayload;
import com.alvodex.registry.ItemsSL;
import com.alvodex.world.data.AccountRegistry;
import com.alvodex.world.data.SupermarketManager;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job: banking at an ATM, through its screen as a player uses it. */
class AtmTest {
    /**
     * Field initializers run in order for each test: the world exists before the bank lookup,
     * Alice joins before she places the ATM, and place returns the spot above the ground block,
     * which is 2, 64, 0.
     */
    private final TestWorld w = new TestWorld();
    private final AccountRegistry bank = AccountRegistry.of(w.level);
    private final ServerPlayer alice = w.join("Alice", true, new BlockPos(0, 64, 0));
    private final BlockPos atm = w.place(alice, ItemsSL.ATM, new BlockPos(2, 63, 0), 0);

    @AfterEach
    void tearDown() {
        if (AtmScreen.active != null) AtmScreen.active.onClose();
        // The limit is a shared config value, and the daily-limit test lowers it to 15, so it is
        // put back before the next test starts.
        Config.BANK_ATM_WITHDRAW_LIMIT.set(5000);
        w.stop();
    }

    /** An action the client sends as the screen would, sent straight through the client connection. */
    static void send(int action, int amount, String a, String b) {
        // The payload goes straight to the server, so the overlay reports the server's own checks,
        // whatever the screen would offer.
        Minecraft.getInstance().getConnection().send(new AtmActionPayload(action, amount, a, b).toVanillaServerbound());
    }

    @Test
    void depositSetPinWithdrawSendCollectAndReadHistory() {
        ServerPlayer bob = w.join("Bob", false, new BlockPos(0, 64, 3));
        bank.ensure(bob);
        // 48000 ticks are two 24000-tick days; the history check below expects the heading "Day
        // 2".
        w.tick(48000);
        BlockPos checkout = w.place(alice, ItemsSL.CHECKOUT_COUNTER, new BlockPos(0, 63, 5), 0);
        // Puts 25 emeralds in the till of the shop at 0, 64, 5, which the screen offers as
        // "Collect shop till (25)" and the history records as "Shop at 0, 5  +25".
        SupermarketManager.get(w.level).at(w.level, checkout).orElseThrow().addBalance(25);
        alice.getInventory().setItem(3, new ItemStack(Items.EMERALD, 30));
        // A card minted for Alice's own account, which the home screen reports as "Card present".
        alice.getInventory().setItem(4, BankCards.mint(alice, bank.ensure(alice)));

        w.use(alice, atm);
        assertInstanceOf(AtmScreen.class, Minecraft.getInstance().screen);
        List<String> home = texts();
        assertTrue(home.containsAll(List.of("ATM", "Balance", "0", "30", "Card present", "No PIN",
                bank.account(alice.getUUID()).cardNumber())), home.toString());

        click("Deposit");
        click("10");
        assertTrue(texts().contains("Deposit emeralds (carrying 20)"));
        // Deposits the remaining 20, making a balance of 30; taking the till's 25 then brings it
        // to 55, the balance the overlay reports.
        click("All");
        click("Collect shop till (25)");
        // Index 1 picks the second "All" drawn on the screen, after the till collection has been
        // chosen.
        click("All", 1, 0);
        assertEquals("Moved 25 emeralds from your till. Balance: 55", lastOverlay(alice));

        click("Card");
        // Types into the first field drawn as 0000.
        type("0000", 0, "1234");
        click("Set PIN");
        assertEquals("PIN set.", lastOverlay(alice));

        click("Withdraw");
        assertTrue(texts().contains("Left today: 5000"));
        // With the PIN now set, it is entered before withdrawing: 55 minus 10 leaves 45, and the
        // 5000 daily limit drops to 4990.
        type("0000", 0, "1234");
        click("10");
        assertEquals("Withdrew 10 emeralds. Balance: 45", lastOverlay(alice));
        assertTrue(texts().contains("Left today: 4990"));

        click("Send");
        type("Name or card number", 0, "bob");
        type("0", 0, "15");
        type("0000", 0, "1234");
        // Key code 257 is GLFW's Enter, which submits the transfer: 45 minus 15 leaves 30.
        Minecraft.getInstance().screen.keyPressed(new KeyEvent(257));
        assertEquals("Sent 15 emeralds to Bob. Balance: 30", lastOverlay(alice));
        assertEquals("You got 15 emeralds from Alice.", bob.systemMessages.getLast().getString());

        click("History");
        List<String> history = texts();
        int sent = history.indexOf("Bob  +15"), taken = history.indexOf("ATM  +10");
        // The transfer came after the withdrawal yet must appear first, so history lists newer
        // entries above older ones.
        assertTrue(sent >= 0 && sent < taken, history.toString());
        assertTrue(history.containsAll(List.of("Shop at 0, 5  +25", "Day 2")), history.toString());

        assertEquals(30, bank.balance(alice.getUUID()));
        assertEquals(15, bank.balance(bob.getUUID()));
        // Alice carried 30, deposited all of them and withdrew 10, so 10 remain.
        assertEquals(10, Wallet.count(alice));
    }

    private void carryOwnCard() {
        alice.getInventory().setItem(4, BankCards.mint(alice, bank.ensure(alice)));
    }

    @Test
    void withdrawNeedsOwnValidCardThenPin() {
        ServerPlayer bob = w.join("Bob", false, new BlockPos(0, 64, 3));
        bank.deposit(alice.getUUID(), 50, 0, "");
        bank.ensure(alice).setPin("1234");
        w.use(alice, atm);
        click("Withdraw");
        assertTrue(texts().contains("Carry your bank card to use this."));
        send(AtmActionPayload.WITHDRAW_EMERALD, 10, "", "1234");
        assertEquals("Carry your bank card.", lastOverlay(alice));
        // A card minted for Bob gets the same refusal as having no card at all.
        alice.getInventory().setItem(5, BankCards.mint(bob, bank.ensure(bob)));
        send(AtmActionPayload.WITHDRAW_EMERALD, 10, "", "1234");
        assertEquals("Carry your bank card.", lastOverlay(alice));
        carryOwnCard();
        // With her own card, a wrong PIN is the last refusal, and none of the three attempts moved
        // any money.
        send(AtmActionPayload.WITHDRAW_EMERALD, 10, "", "4321");
        assertEquals("Wrong PIN.", lastOverlay(alice));
        assertEquals(50, bank.balance(alice.getUUID()));
        assertEquals(0, Wallet.count(alice));
    }

    @Test
    void dailyLimitPaysWhatRemainsThenRefuses() {
        Config.BANK_ATM_WITHDRAW_LIMIT.set(15);
        bank.deposit(alice.getUUID(), 50, 0, "");
        carryOwnCard();
        w.use(alice, atm);
        send(AtmActionPayload.WITHDRAW_EMERALD, 10, "", "");
        // The limit is 15: the first withdrawal pays 10, so this one pays only the 5 left.
        send(AtmActionPayload.WITHDRAW_EMERALD, 10, "", "");
        assertEquals("Daily limit: only 5 emeralds paid out.", lastOverlay(alice));
        // ALL with nothing left for the day is refused outright.
        send(AtmActionPayload.WITHDRAW_EMERALD, AtmActionPayload.ALL, "", "");
        assertEquals("Daily ATM limit reached.", lastOverlay(alice));
        // 50 minus the 15 paid out leaves 35, and all 15 are carried.
        assertEquals(35, bank.balance(alice.getUUID()));
        assertEquals(15, Wallet.count(alice));
    }

    @Test
    void transferRefusesSelfUnknownAndUncoveredAndFindsCardNumbers() {
        ServerPlayer bob = w.join("Bob", false, new BlockPos(0, 64, 3));
        String bobCard = bank.ensure(bob).cardNumber();
        bank.deposit(alice.getUUID(), 20, 0, "");
        carryOwnCard();
        w.use(alice, atm);
        // "alice" resolves to the sender herself, so names match regardless of case.
        send(AtmActionPayload.TRANSFER, 5, "alice", "");
        assertEquals("You can't pay yourself.", lastOverlay(alice));
        send(AtmActionPayload.TRANSFER, 5, "Nobody", "");
        assertEquals("No account found for Nobody.", lastOverlay(alice));
        // 21 exceeds Alice's balance of 20; the next send of exactly 20 to the lower-cased card
        // number succeeds, leaving 0.
        send(AtmActionPayload.TRANSFER, 21, bobCard, "");
        assertEquals("Not enough money.", lastOverlay(alice));
        send(AtmActionPayload.TRANSFER, 20, bobCard.toLowerCase(), "");
        assertEquals("Sent 20 emeralds to Bob. Balance: 0", lastOverlay(alice));
        assertEquals(20, bank.balance(bob.getUUID()));
    }

    @Test
    void firstUseOpensAnAccountWhosePinNeedsFourDigitsAndTheOldPin() {
        // There is no account before the first use; opening the ATM creates one, whose card number
        // the screen shows.
        assertNull(bank.account(alice.getUUID()));
        w.use(alice, atm);
        assertTrue(texts().containsAll(List.of("No PIN", bank.account(alice.getUUID()).cardNumber())));
        send(AtmActionPayload.SET_PIN, 0, "12a4", "");
        assertEquals("The PIN must be 4 digits.", lastOverlay(alice));
        send(AtmActionPayload.SET_PIN, 0, "1234", "");
        // Changing the PIN needs the current one; "0000" is wrong, so 1234 stays set, as checkPin
        // confirms.
        send(AtmActionPayload.SET_PIN, 0, "5678", "0000");
        assertEquals("Wrong PIN.", lastOverlay(alice));
        send(AtmActionPayload.CLEAR_PIN, 0, "", "0000");
        assertEquals("Wrong PIN.", lastOverlay(alice));
        assertTrue(bank.account(alice.getUUID()).checkPin("1234"));
        send(AtmActionPayload.CLEAR_PIN, 0, "", "1234");
        assertEquals("PIN removed.", lastOverlay(alice));
        assertTrue(texts().contains("No PIN"));
    }

    @Test
    void counterServicesAndActionsFromAfarAreRefused() {
        w.use(alice, atm);
        // Loans, card issue and lost-card reports each get the same refusal at an ATM, and none
        // leaves a loan or a card behind.
        for (int action : new int[] { AtmActionPayload.TAKE_LOAN, AtmActionPayload.REPAY_LOAN,
                AtmActionPayload.ISSUE_CARD, AtmActionPayload.REPORT_LOST }) {
            send(action, 10, "", "");
            assertEquals("Only at a bank counter.", lastOverlay(alice));
        }
        assertEquals(0, bank.account(alice.getUUID()).loan());
        assertFalse(BankCards.carriesOwnCard(alice));

        alice.getInventory().setItem(3, new ItemStack(Items.EMERALD, 5));
        // Moves Alice 9 blocks east of the ATM's centre; the deposit is refused and her 5 emeralds
        // stay carried.
        alice.setPos(atm.getX() + 9.5, atm.getY(), atm.getZ() + 0.5);
        send(AtmActionPayload.DEPOSIT_EMERALD, AtmActionPayload.ALL, "", "");
        assertEquals("You are too far from the terminal.", lastOverlay(alice));
        assertEquals(5, Wallet.count(alice));
        assertEquals(0, bank.balance(alice.getUUID()));
    }
}
