/*
 * Tests the staffed bank counter and the bank card in a live TestWorld where Alice joins and a
 * counter is placed before each test. Each test either clicks through the client screen with
 * click, type and texts, or sends AtmActionPayload actions through AtmTest.send. It then checks
 * the overlay message last shown to Alice and the AccountRegistry state. The fields depend on one
 * another, so their declaration order matters. tearDown puts back the three Config limits that
 * tests lower, so a later test starts from the same limits.
 */
package com.alvodex.bank;

import static com.alvodex.TestWorld.click;
import static com.alvodex.TestWorld.lastOverlay;
import static com.alvodex.TestWorld.texts;
import static com.alvodex.TestWorld.type;
import static com.alvodex.bank.AtmTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvodex.Config;
import com.alvodex.TestWorld;
import com.alvodex.block.entity.CheckoutBlockEntity;
import com.alvodex.client.AtmScreen;
import com.alvodex.economy.VillagerPurse;
import com.alvodex.economy.Wallet;
import com.alvodex.network.AtmActionPayload;
import com.alvodex.network.ShopHirePayload;
import com.alvodex.network.ShopSetWagePayload;
import com.alvodex.registry.ItemsSL;
import com.alvodex.world.data.AccountRegistry;
import com.alvodex.world.data.BankAccount;
import com.alvodex.world.data.ShopRole;
import com.alvodex.world.data.Supermarket;

import java.util.ArrayList;
import java.util.List;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job: the staffed bank counter and the bank card item. */
class BankCounterTest {
    /**
     * Field initializers run top to bottom, so the registry, the player and the counter all need
     * this world to exist first.
     */
    private final TestWorld w = new TestWorld();
    private final AccountRegistry bank = AccountRegistry.of(w.level);
    private final ServerPlayer alice = w.join("Alice", true, new BlockPos(0, 64, 0));
    private final BlockPos counter = w.place(alice, ItemsSL.BANK_COUNTER, new BlockPos(2, 63, 0), 0);

    /**
     * Closes any screen a test left open, restores the withdraw limit and both loan limits that
     * tests change, then stops the world.
     */
    @AfterEach
    void tearDown() {
        if (AtmScreen.active != null) AtmScreen.active.onClose();
        Config.BANK_ATM_WITHDRAW_LIMIT.set(5000);
        Config.BANK_LOAN_LIMIT.set(2000);
        Config.BANK_LOAN_CAP.set(10000);
        w.stop();
    }

    /**
     * Checks every inventory slot and returns the first bank card stack itself, not a copy, or
     * EMPTY if there is none; useCard depends on getting the same object back.
     */
    private ItemStack carriedCard() {
        Inventory inv = alice.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) if (inv.getItem(i).is(ItemsSL.BANK_CARD)) return inv.getItem(i);
        return ItemStack.EMPTY;
    }

    /** Takes the card in hand (swapping slots) and right-clicks with it; returns the overlay shown. */
    private String useCard(ItemStack card) {
        Inventory inv = alice.getInventory();
        int hand = inv.getSelectedSlot();
        // Compares by identity, so only the slot holding this exact stack gets the held item. For
        // a copy or a new blank card no slot matches, and the next line just replaces what was in
        // hand.
        for (int i = 0; i < inv.getContainerSize(); i++) if (inv.getItem(i) == card) inv.setItem(i, inv.getItem(hand));
        inv.setItem(hand, card);
        // Runs the server's use path for the held card; the result is read from the overlay it
        // sends, not from the return value.
        alice.gameMode.useItem(alice, w.level, card, InteractionHand.MAIN_HAND);
        return lastOverlay(alice);
    }

    /**
     * Builds the hover text with an empty context, the default display and the normal flag, and
     * turns each line into a plain string.
     */
    private static List<String> tooltip(ItemStack card) {
        List<Component> lines = new ArrayList<>();
        card.getItem().appendHoverText(card, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    /** A clerk stands by the counter and Alice right-clicks it. */
    private void served() {
        // This clerk is close enough to the counter at (2, 63, 0) for it to open;
        // noClerkNearbyNothingOpens puts a villager at x = 9 instead.
        w.villager("Clerk", new BlockPos(4, 64, 1));
        w.use(alice, counter);
    }

    @Test
    void clerkLendsIssuesACardAndReplacesALostOne() {
        // The limit is lowered to 10 so the 60-emerald withdrawal below shows that the counter
        // does not apply the ATM limit.
        Config.BANK_ATM_WITHDRAW_LIMIT.set(10);
        // A PIN is set so the home screen reports "PIN on".
        bank.ensure(alice).setPin("1234");
        served();
        List<String> home = texts();
        assertTrue(home.containsAll(List.of("Bank Counter", "Loan", "Served by a clerk", "PIN on")), home.toString());

        click("Loan");
        type("0", 0, "100");
        click("Borrow");
        assertEquals("Borrowed 100 emeralds. Debt: 100", lastOverlay(alice));
        assertTrue(texts().containsAll(List.of("Debt", "100")));
        // After borrowing 100, repaying 40 leaves a debt of 60 and a balance of 60, which is what
        // the "All" withdrawal later takes out.
        type("0", 0, "40");
        click("Repay");
        assertEquals("Repaid 40 emeralds. Debt left: 60", lastOverlay(alice));

        click("Withdraw");
        assertTrue(texts().contains("No daily limit here"));
        click("All");
        assertEquals("Withdrew 60 emeralds. Balance: 0", lastOverlay(alice));
        assertEquals(60, Wallet.count(alice));
        BankAccount account = bank.account(alice.getUUID());
        // Withdrawing the borrowed money does not reduce the debt, so it stays at 60.
        assertEquals(60, account.loan());

        click("Card");
        click("Issue card");
        assertEquals("Card " + account.cardNumber() + " issued.", lastOverlay(alice));
        ItemStack card = carriedCard();
        assertEquals("Card " + account.cardNumber() + ": 0 emeralds", useCard(card));
        assertTrue(texts().contains("You have a card"));

        // The old number is read before this click and the new one after it. The next assertion
        // shows that the stack still in `card` now reads the new number.
        click("Block and replace card");
        String fresh = account.cardNumber();
        assertEquals("Old card blocked. New card: " + fresh, lastOverlay(alice));
        assertEquals("Card " + fresh + ": 0 emeralds", useCard(card));
        assertEquals(List.of("Card " + fresh, "Holder: Alice", "Use to see your balance"), tooltip(card));
    }

    @Test
    void clerkTakesItsOwnDailyWageAndLeavesWhatOthersAreOwed() {
        // A checkout is placed so there is a supermarket to employ the clerk and pay the wage.
        BlockPos till = w.place(alice, ItemsSL.CHECKOUT_COUNTER, new BlockPos(-3, 63, 0), 0);
        Supermarket shop = ((CheckoutBlockEntity) w.level.getBlockEntity(till)).getSupermarket();
        // Payloads go through the client connection, so the server's handlers set the wage and
        // hire the clerk just as a player's screen would.
        Minecraft.getInstance().getConnection().send(new ShopSetWagePayload(till, 5));
        shop.addBalance(100);
        shop.oweWages(30); // accrued by the other staff
        VillagerEntityMCA clerk = w.villager("Clerk", new BlockPos(4, 64, 1));
        Minecraft.getInstance().getConnection().send(new ShopHirePayload(till, ShopRole.BANKER.ordinal()));
        // Runs long enough for one wage payment: the clerk's 5 comes out of the balance (100 - 5 =
        // 95), and the 30 already owed to others is left alone.
        w.tick(2600);
        assertEquals(5, VillagerPurse.balance(clerk));
        assertEquals(List.of(95L, 30L), List.of(shop.balance(), shop.wagesOwed()));
    }

    @Test
    void noClerkNearbyNothingOpens() {
        // Only villager present, and too far away for the counter to count it as a clerk.
        w.villager("Far", new BlockPos(9, 64, 0));
        w.use(alice, counter);
        assertEquals("No clerk at this counter.", lastOverlay(alice));
        // With no clerk nearby, no screen opens on the client.
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void loansStayWithinTheSingleLimitAndTheTotalCap() {
        // A single loan may be at most 100, and total debt at most 150.
        Config.BANK_LOAN_LIMIT.set(100);
        Config.BANK_LOAN_CAP.set(150);
        served();
        send(AtmActionPayload.TAKE_LOAN, AtmActionPayload.ALL, "", "");
        assertEquals("Borrowed 100 emeralds. Debt: 100", lastOverlay(alice));
        // Asking for 80 on top of 100 gives only 50, because 100 + 50 reaches the total cap of
        // 150.
        send(AtmActionPayload.TAKE_LOAN, 80, "", "");
        assertEquals("Borrowed 50 emeralds. Debt: 150", lastOverlay(alice));
        send(AtmActionPayload.TAKE_LOAN, AtmActionPayload.ALL, "", "");
        assertEquals("Loan limit of 150 emeralds reached.", lastOverlay(alice));
        // Every borrowed emerald goes into the balance: 100 + 50 = 150.
        assertEquals(150, bank.balance(alice.getUUID()));
    }

    @Test
    void repaymentComesFromTheBalanceAndNeverExceedsTheDebt() {
        served();
        send(AtmActionPayload.REPAY_LOAN, AtmActionPayload.ALL, "", "");
        assertEquals("You have no loan.", lastOverlay(alice));
        BankAccount account = bank.account(alice.getUUID());
        // addLoan raises the debt only; the balance comes from the 30 deposited next.
        account.addLoan(100);
        bank.deposit(alice.getUUID(), 30, 0, "");
        // Asking for 1000 is cut down to the 30 available, so the debt falls from 100 to 70 and
        // the balance reaches 0.
        send(AtmActionPayload.REPAY_LOAN, 1000, "", "");
        assertEquals("Repaid 30 emeralds. Debt left: 70", lastOverlay(alice));
        send(AtmActionPayload.REPAY_LOAN, AtmActionPayload.ALL, "", "");
        assertEquals("Not enough money to repay.", lastOverlay(alice));
        bank.deposit(alice.getUUID(), 500, 0, "");
        // With 500 available, ALL pays only the 70 still owed, leaving 500 - 70 = 430.
        send(AtmActionPayload.REPAY_LOAN, AtmActionPayload.ALL, "", "");
        assertEquals("Repaid 70 emeralds. Debt left: 0", lastOverlay(alice));
        assertEquals(430, account.balance());
    }

    @Test
    void reissueVoidsOtherCopiesAndTheCardReadsOnlyOnTheServer() {
        served();
        send(AtmActionPayload.ISSUE_CARD, 0, "", "");
        ItemStack card = carriedCard();
        // A copy made before reporting the card lost, used below to show that other copies stop
        // working.
        ItemStack copy = card.copy();
        send(AtmActionPayload.ISSUE_CARD, 0, "", "");
        // A second issue is refused while the card already carried is still valid.
        assertEquals("You already carry a valid card.", lastOverlay(alice));
        send(AtmActionPayload.REPORT_LOST, 0, "", "");
        // The carried card stays valid after the loss report, while the earlier copy is refused.
        assertTrue(BankCards.isValid(bank, card));
        assertEquals("This card is no longer valid.", useCard(copy));
        assertEquals("This card is blank.", useCard(new ItemStack(ItemsSL.BANK_CARD)));
        assertEquals(List.of("Blank card"), tooltip(new ItemStack(ItemsSL.BANK_CARD)));

        var mc = Minecraft.getInstance();
        // Counts the client player's overlay messages, then uses the card on the client side; the
        // count must stay the same because only the server answers a card use.
        int shown = mc.player.overlayMessages.size();
        card.getItem().use(mc.level, mc.player, InteractionHand.MAIN_HAND);
        assertEquals(shown, mc.player.overlayMessages.size());
    }
}
