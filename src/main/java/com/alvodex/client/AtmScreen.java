/*
 * Runs the client side of a bank terminal that doubles as a staffed counter, showing a server
 * snapshot and sending the player's choices back as action packets. Each frame, applyLayout
 * recomputes the panel position and clears the button and field hit lists, then the active tab's
 * draw method re-registers its buttons and input fields while painting them. Mouse, key and
 * character handlers act on the rectangles recorded during the previous frame, routing typed text
 * into one of eight string buffers selected by field id. Action senders validate locally, send
 * through the game connection and show a short status line. Snapshots arriving while the screen is
 * open overwrite the mirrored numbers through the static active reference.
 */
package com.alvodex.client;

import com.alvodex.network.AtmActionPayload;
import com.alvodex.network.AtmOpenPayload;
import com.alvodex.world.data.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * Banking screen: tabs Home (balance + quick actions), Deposit (wallet),
 * Withdraw, Transfer, History, Card (PIN + loss report) and, at a counter,
 * Loan. Outside a counter, withdrawing, transferring and loans need a carried
 * bank card; a PIN is asked when one is set. The Card tab works without a card.
 * Actions are sent to the server as {@link AtmActionPayload}.
 */
public class AtmScreen extends Screen {
    /**
     * The screen the player currently has open (null otherwise). Set
     * in init and cleared in onClose so fresh {@link AtmOpenPayload}
     * snapshots can reach the open screen.
     */
    public static @Nullable AtmScreen active = null;

    /**
     * Vanilla button sprites; the highlighted one is used only for an enabled button under the
     * mouse.
     */
    private static final Identifier BUTTON = Identifier.withDefaultNamespace("widget/button");
    private static final Identifier BUTTON_HIGHLIGHTED = Identifier.withDefaultNamespace("widget/button_highlighted");

    /**
     * Layout sizes in GUI pixels: the panel is WIDTH by HEIGHT and is centred on screen each frame
     * by applyLayout.
     */
    private static final int TITLE_H = 28;
    private static final int TAB_H = 22;
    private static final int PADDING = 12;
    private static final int WIDTH = 360;
    private static final int HEIGHT = 322;
    private static final int GAP = 4;
    /**
     * Colours are ARGB ints; the high byte is alpha, so PANEL_BG is slightly see-through while the
     * rest are opaque.
     */
    private static final int PANEL_BG = 0xE61B1F27;
    private static final int PANEL_BORDER = 0xFF3C4452;
    private static final int PANEL_HEADER = 0xFF21262F;
    private static final int ACCENT = 0xFF5FCB7A;
    private static final int TITLE_COLOR = 0xFFEDEDF0;
    private static final int BALANCE_COLOR = 0xFF7BD88A;
    private static final int LABEL_COLOR = 0xFF9AA0AC;
    private static final int NAME_COLOR = 0xFFF2F2F4;
    private static final int PRICE_COLOR = 0xFFF2C14E;
    private static final int CHIP_BG = 0xFF2A2F3A;
    private static final int CHIP_BORDER = 0xFF3C4452;
    private static final int DIVIDER = 0xFF2A2F3A;
    private static final int RED = 0xFFFF7A7A;
    /**
     * Shared height of every action button drawn through drawActionButton.
     */
    private static final int BTN_H = 20;

    /**
     * Tab ids double as indexes into the tabKeys array in extractRenderState, so their order must
     * match that array's order.
     */
    private static final int T_HOME = 0, T_DEPOSIT = 1, T_WITHDRAW = 2, T_TRANSFER = 3, T_HISTORY = 4, T_CARD = 5, T_LOAN = 6;
    /**
     * Starts on Home; changed only through setTab.
     */
    private int tab = T_HOME;

    // Field ids (per tab).
    private static final int F_RECIPIENT = 0, F_AMOUNT = 1, F_TPIN = 2;
    /**
     * Field ids index fieldVal, FIELD_MAX and FIELD_DIGIT, so those three arrays need one entry
     * per id from 0 to F_LOANAMT.
     */
    private static final int F_SETNEW = 3, F_SETOLD = 4, F_CLROLD = 5, F_LOSTPIN = 6;
    /**
     * F_TPIN is shared by the Transfer, Withdraw and Loan tabs, so a PIN typed on one tab is still
     * in the buffer on another until an action clears it.
     */
    private static final int F_LOANAMT = 7;
    /** Field buffers + which one has focus (-1 none). Char/key events go to them. */
    private final String[] fieldVal = new String[] { "", "", "", "", "", "", "", "" };
    /**
     * Holds a field id from above; charTyped and backspace edit fieldVal at this index only while
     * it is not -1.
     */
    private int activeField = -1;
    /**
     * Maximum length per field id: 22 characters for the recipient, 9 digits for amounts, which
     * keeps any digit-only value below the int limit, and 4 for each PIN.
     */
    private static final int[] FIELD_MAX = { 22, 9, 4, 4, 4, 4, 4, 9 };
    /**
     * Only the recipient field accepts non-digits; charTyped drops any other character for the
     * remaining fields.
     */
    private static final boolean[] FIELD_DIGIT = { false, true, true, true, true, true, true, true };

    // Mirror of the last AtmOpenPayload snapshot (refreshed in place).
    private int balance, carry, shopBalance, ratePerTenThousand, interestCap, flags, reissueFee,
            dailyLimit, dailyWithdrawn, loan, loanInterest, loanLimit;
    /**
     * The numbers above are copied from the payload by applySnapshot; cardNumber and history are
     * replaced by reference rather than merged.
     */
    private String cardNumber = "";
    private List<AtmOpenPayload.Entry> history = new ArrayList<>();

    // Layout + interaction state (rebuilt each frame).
    private int left, top;
    /**
     * Hit list for clicks: applyLayout empties it and each drawActionButton call appends one
     * entry, so it describes the last frame drawn.
     */
    private final List<Btn> buttons = new ArrayList<>();
    /**
     * Maps a field id to its last drawn rectangle as {x, y, w, h}; only fields drawn on the
     * current tab get an entry.
     */
    private final Map<Integer, int[]> fieldRects = new HashMap<>();
    /**
     * Left edge of each visible tab by position, not by tab id; applyLayout replaces the array
     * with one sized to the visible tab count.
     */
    private int[] tabRectX = new int[7];
    /**
     * Tabs sit directly under the title header, so this is top + TITLE_H.
     */
    private int tabRectY;
    /**
     * Last-click timestamp. Clicks within 60ms of the previous one are
     * swallowed so a single press can't fire an action twice.
     */
    private long lastClickMs = 0;

    /**
     * Pixel offset of the history list; drawHistory recomputes the maximum each frame from the
     * entry count and the list height.
     */
    private int historyScroll = 0, historyMaxScroll = 0;
    /**
     * Status line shown near the bottom until statusUntil; statusSuccess picks green rather than
     * red.
     */
    private @Nullable Component statusMessage;
    private long statusUntil;
    private boolean statusSuccess;

    /**
     * One clickable button recorded during drawing: its rectangle, whether it reacts, and the
     * action run on click.
     */
    private static final class Btn {
        final int x, y, w, h;
        final String label;
        final boolean enabled;
        final Runnable action;
        Btn(int x, int y, int w, int h, String label, boolean enabled, Runnable action) {
            this.x = x; this.y = y; this.w = w; this.h = h;
            this.label = label; this.enabled = enabled; this.action = action;
        }
    }

    /**
     * Applies the snapshot before the first frame so the numbers are ready, and registers this
     * screen so later snapshots can find it.
     */
    public AtmScreen(AtmOpenPayload payload) {
        // A counter reuses the banking UI under its own title.
        super(Component.translatable((payload.flags() & AtmOpenPayload.FLAG_COUNTER) != 0
                ? "alvodex.gui.counter.title" : "alvodex.gui.atm.title"));
        // The title is fixed here from the opening flags, while extractRenderState picks the
        // header text again from the current flags each frame.
        applySnapshot(payload);
        active = this;
    }
    /**
     * Registers again whenever init runs, so the reference points at this screen while it is
     * shown.
     */
    @Override public void init() { super.init(); active = this; }
    /**
     * Clears the static only if it still points here, so closing an older screen never unregisters
     * a newer one.
     */
    @Override public void onClose() { if (active == this) active = null; super.onClose(); }

    /** The ATM screen doesn't pause the game while it's open. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Updates the shown numbers from a fresh snapshot. */
    public void refresh(AtmOpenPayload payload) { applySnapshot(payload); }
    /**
     * Overwrites every mirrored value; the next frame redraws with them, while typed field
     * contents and the chosen tab stay as they were.
     */
    private void applySnapshot(AtmOpenPayload p) {
        balance = p.balance(); carry = p.carry(); shopBalance = p.shopBalance();
        ratePerTenThousand = p.ratePerTenThousand(); interestCap = p.interestCap();
        flags = p.flags(); reissueFee = p.reissueFee(); dailyLimit = p.dailyLimit();
        dailyWithdrawn = p.dailyWithdrawn(); loan = p.loan(); loanInterest = p.loanInterest();
        loanLimit = p.loanLimit();
        cardNumber = p.cardNumber(); history = p.history();
    }

    // Flag bits of the snapshot.
    private boolean hasPin() { return (flags & AtmOpenPayload.FLAG_HAS_PIN) != 0; }
    /**
     * Each flag check tests one bit of the flags word from the latest snapshot.
     */
    private boolean hasCard() { return (flags & AtmOpenPayload.FLAG_HAS_CARD) != 0; }
    private boolean carriesCard() { return (flags & AtmOpenPayload.FLAG_CARRIES_CARD) != 0; }
    private boolean isCounter() { return (flags & AtmOpenPayload.FLAG_COUNTER) != 0; }
    /**
     * True only away from a counter when no card is carried; a counter never gates on the card.
     */
    private boolean needsCard() { return !isCounter() && !carriesCard(); }

    /** The Loan tab is only shown at a counter. */
    private List<Integer> visibleTabs() {
        // List order gives the left-to-right tab positions, and the position is what tabRectX is
        // indexed by.
        List<Integer> tabs = new ArrayList<>(List.of(
                T_HOME, T_DEPOSIT, T_WITHDRAW, T_TRANSFER, T_HISTORY, T_CARD));
        if (isCounter()) {
            tabs.add(T_LOAN);
        }
        return tabs;
    }

    // ---------- input ----------

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
        // Only the primary (left) button is handled; other buttons return false so the event goes
        // elsewhere.
        if (e.button() != 0) return false;
        long now = Util.getMillis();
        // Example: clicks at 1000 ms and 1040 ms, and the second is swallowed; one at 1070 ms
        // passes, because lastClickMs is updated only for clicks that are not swallowed.
        if (now - lastClickMs < 60) return true; // duplicate of the previous click
        lastClickMs = now;
        int mx = (int) e.x(), my = (int) e.y();
        // Hit tests use rectangles from the previous frame's layout, checked in order tabs,
        // fields, then buttons, and the first hit consumes the click.
        List<Integer> vis = visibleTabs();
        int tw = tabW(vis.size());
        for (int i = 0; i < vis.size(); i++) {
            if (hovered(mx, my, tabRectX[i], tabRectY, tw, TAB_H)) {
                setTab(vis.get(i));
                return true;
            }
        }
        // A click on a field only moves focus to it; the field's text is unchanged.
        for (var f : fieldRects.entrySet()) {
            int[] r = f.getValue();
            if (hovered(mx, my, r[0], r[1], r[2], r[3])) {
                activeField = f.getKey();
                return true;
            }
        }
        // Disabled buttons are skipped, so a click on one falls through to the base screen.
        for (Btn b : buttons) {
            if (b.enabled && hovered(mx, my, b.x, b.y, b.w, b.h)) {
                b.action.run();
                return true;
            }
        }
        return super.mouseClicked(e, dbl);
    }

    /**
     * Each wheel notch moves 18 pixels; a positive vertical delta scrolls toward the top.
     */
    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Only for the history tab, and only when the list exceeds its clip
        // region; otherwise fall through to the base class.
        if (tab == T_HISTORY && historyMaxScroll > 0) {
            // Clamped to [0, historyMaxScroll]; with a maximum of 64 and a scroll of 60, a
            // downward notch gives min(64, 78) = 64.
            historyScroll = Math.max(0, Math.min(historyMaxScroll,
                    historyScroll - (int) Math.signum(sy) * 18));
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    /**
     * Escape and backspace act on the focused field first; enter runs the
     * active tab's primary action.
     */
    @Override
    public boolean keyPressed(KeyEvent e) {
        // Key codes are GLFW values, the ones the game's input layer uses.
        int k = e.key();
        if (k == 256) { // escape
            // The first escape only drops focus; with no field focused, escape reaches the base
            // screen, which can close it.
            if (activeField != -1) { activeField = -1; return true; }
            return super.keyPressed(e);
        }
        if (k == 259) { // backspace
            if (activeField != -1) {
                String v = fieldVal[activeField];
                // Removes the last character; an empty buffer stays empty, but the key is still
                // consumed.
                if (!v.isEmpty()) fieldVal[activeField] = v.substring(0, v.length() - 1);
                return true;
            }
            return super.keyPressed(e);
        }
        // Enter is consumed on every tab even when submitActive does nothing for that tab.
        if (k == 257) { // enter — run the tab's primary action
            submitActive();
            return true;
        }
        return super.keyPressed(e);
    }

    @Override
    public boolean charTyped(CharacterEvent e) {
        // With no field focused, typed characters go to the base screen.
        if (activeField == -1) return super.charTyped(e);
        // While a field is focused, rejected characters are consumed so they never reach the base
        // screen.
        if (!e.isAllowedChatCharacter()) return true;
        String ch = e.codepointAsString();
        if (ch.isEmpty()) return true;
        char c = ch.charAt(0);
        // Non-digits typed into a digit-only field are dropped silently.
        if (FIELD_DIGIT[activeField] && !Character.isDigit(c)) return true;
        String v = fieldVal[activeField];
        // At the length cap further characters are ignored rather than replacing the last one.
        if (v.length() < FIELD_MAX[activeField]) {
            fieldVal[activeField] = v + c;
        }
        return true;
    }

    /** Enter runs the active tab's primary action (field-aware for the Card tab). */
    private void submitActive() {
        // Home, Deposit, Withdraw and History have no Enter action; on the Card tab, Enter with no
        // field focused also does nothing.
        switch (tab) {
            case T_TRANSFER -> doTransfer();
            case T_CARD -> {
                // The action follows which card field has focus, so Enter in either set-PIN box
                // sets the PIN.
                if (activeField == F_SETNEW || activeField == F_SETOLD) doSetPin();
                else if (activeField == F_CLROLD) doClearPin();
                else if (activeField == F_LOSTPIN) doReportLost();
            }
            // On the Loan tab Enter always takes a loan; repaying needs its button.
            case T_LOAN -> doTakeLoan();
            default -> { /* amount buttons stay click-only */ }
        }
    }

    private void setTab(int t) {
        // Reselecting the current tab is a no-op, so focus and scroll position survive.
        if (t == tab) return;
        tab = t;
        activeField = -1;
        // Dropping the old rectangles stops a click before the next frame from focusing a field
        // that belonged to the previous tab.
        fieldRects.clear();
        historyScroll = 0;
    }

    // ---------- client-intent senders (server stays authoritative) ----------

    private void doTransfer() {
        // Checks run cheapest first: card gate, recipient, amount, then PIN, and each failure sets
        // a red status and sends nothing.
        if (needsCard()) { setStatus(Component.translatable("alvodex.gui.atm.need_card"), false); return; }
        String recipient = fieldVal[F_RECIPIENT].trim();
        if (recipient.isEmpty()) { setStatus(Component.translatable("alvodex.gui.atm.invalid_recipient"), false); return; }
        int amount;
        // F_AMOUNT accepts only digits, so an empty field is the usual reason parsing fails here.
        try { amount = Integer.parseInt(fieldVal[F_AMOUNT].trim()); } catch (NumberFormatException ex) {
            setStatus(Component.translatable("alvodex.gui.atm.invalid_amount"), false); return;
        }
        // Rejects 0, so a field of zeros never produces a transfer request.
        if (amount <= 0) { setStatus(Component.translatable("alvodex.gui.atm.invalid_amount"), false); return; }
        // At the counter the PIN isn't asked.
        String pin = (!isCounter() && hasPin()) ? fieldVal[F_TPIN] : "";
        // A PIN of any length is accepted here as long as it is not empty; the server decides if
        // it matches.
        if (!isCounter() && hasPin() && pin.isEmpty()) { setStatus(Component.translatable("alvodex.gui.atm.need_pin"), false); return; }
        send(AtmActionPayload.TRANSFER, amount, recipient, pin);
        // Fields are cleared only after sending, and the success status means the request went
        // out, not that the server accepted it.
        fieldVal[F_RECIPIENT] = ""; fieldVal[F_AMOUNT] = ""; fieldVal[F_TPIN] = "";
        activeField = -1;
        setStatus(Component.translatable("alvodex.gui.atm.transfer_sent"), true);
    }

    private void doSetPin() {
        String newPin = fieldVal[F_SETNEW];
        // The new PIN must be exactly four digits; with a four-character cap and digit-only input
        // this fails mainly when fewer digits were typed.
        if (!newPin.matches("\\d{4}")) { setStatus(Component.translatable("alvodex.gui.atm.invalid_pin"), false); return; }
        // The old PIN is sent only when the snapshot says one is set; otherwise an empty string
        // goes out.
        String oldPin = hasPin() ? fieldVal[F_SETOLD] : "";
        // No status message is set here; the outcome is left to the server's reply.
        send(AtmActionPayload.SET_PIN, 0, newPin, oldPin);
        fieldVal[F_SETNEW] = ""; fieldVal[F_SETOLD] = "";
        activeField = -1;
    }

    private void doClearPin() {
        // Sends whatever the old-PIN buffer holds, even empty, and leaves checking to the server.
        send(AtmActionPayload.CLEAR_PIN, 0, "", fieldVal[F_CLROLD]);
        fieldVal[F_CLROLD] = "";
        activeField = -1;
    }

    private void doReportLost() {
        // Without a card on record the request is not sent at all.
        if (!hasCard()) return;
        send(AtmActionPayload.REPORT_LOST, 0, "", fieldVal[F_LOSTPIN]);
        fieldVal[F_LOSTPIN] = "";
        activeField = -1;
    }

    private void doIssueCard() {
        // Carries no amount or text; the server decides whether a card is issued.
        send(AtmActionPayload.ISSUE_CARD, 0, "", "");
        activeField = -1;
    }

    /**
     * Does nothing when there is no connection, so the caller's status message still shows
     * although nothing was sent.
     */
    private static void send(int action, int amount, String textA, String textB) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() != null) {
            // Null text arguments become empty strings before the payload is built.
            mc.getConnection().send(new AtmActionPayload(action, amount, textA == null ? "" : textA, textB == null ? "" : textB).toVanillaServerbound());
        }
    }

    /**
     * Shown for 2500 ms from now; a newer call replaces both the message and its colour.
     */
    private void setStatus(Component message, boolean success) {
        this.statusMessage = message;
        this.statusSuccess = success;
        this.statusUntil = Util.getMillis() + 2500;
    }

    // ---------- rendering ----------

    @Override
    public void extractRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY, float partialTick) {
        // Layout runs first because it clears the button and field lists that the draw calls below
        // refill.
        applyLayout();
        // Dims the whole screen behind the panel with a translucent black fill.
        gui.fill(0, 0, width, height, 0xA0000000);
        int right = left + WIDTH;
        int bottom = top + HEIGHT;
        drawPanel(gui, left, top, WIDTH, HEIGHT);

        // Title header
        gui.fill(left + 1, top + 1, right - 1, top + TITLE_H, PANEL_HEADER);
        // Chosen from current flags so a snapshot switching counter mode updates the header
        // without reopening.
        Component title = Component.translatable(isCounter()
                ? "alvodex.gui.counter.title" : "alvodex.gui.atm.title");
        gui.centeredText(font, title, left + WIDTH / 2, top + TITLE_H / 2 - 4, TITLE_COLOR);
        gui.fill(left + PADDING, top + TITLE_H, right - PADDING, top + TITLE_H + 1, ACCENT);

        // Tabs (left-to-right as written)
        String[] tabKeys = {
            "alvodex.gui.atm.tab_home", "alvodex.gui.atm.tab_deposit",
            "alvodex.gui.atm.tab_withdraw", "alvodex.gui.atm.tab_transfer",
            "alvodex.gui.atm.tab_history", "alvodex.gui.atm.tab_card",
            "alvodex.gui.atm.tab_loan" };
        List<Integer> vis = visibleTabs();
        int n = vis.size();
        int tw = tabW(n);
        // i is the on-screen position, used for tabRectX, while ti is the tab id, used for tabKeys
        // and the active check.
        for (int i = 0; i < n; i++) {
            int ti = vis.get(i);
            boolean on = ti == tab;
            int tx = tabRectX[i];
            gui.fill(tx, tabRectY, tx + tw, tabRectY + TAB_H, on ? PANEL_HEADER : CHIP_BG);
            gui.fill(tx, tabRectY + TAB_H - 1, tx + tw, tabRectY + TAB_H, on ? ACCENT : CHIP_BORDER);
            gui.centeredText(font, Component.translatable(tabKeys[ti]), tx + tw / 2, tabRectY + 6, on ? NAME_COLOR : LABEL_COLOR);
        }

        // Active tab content
        switch (tab) {
            case T_HOME -> drawHome(gui, mouseX, mouseY);
            case T_DEPOSIT -> drawDeposit(gui, mouseX, mouseY);
            case T_WITHDRAW -> drawWithdraw(gui, mouseX, mouseY);
            case T_TRANSFER -> drawTransfer(gui, mouseX, mouseY);
            case T_HISTORY -> drawHistory(gui, mouseX, mouseY);
            case T_CARD -> drawCard(gui, mouseX, mouseY);
            case T_LOAN -> drawLoan(gui, mouseX, mouseY);
            default -> { }
        }

        // The message disappears once the clock passes statusUntil; it is not cleared, just
        // skipped.
        if (statusMessage != null && Util.getMillis() < statusUntil) {
            gui.centeredText(font, statusMessage, left + WIDTH / 2, bottom - 12, statusSuccess ? BALANCE_COLOR : RED);
        }
    }

    private int contentX() { return left + PADDING; }
    private int contentW() { return WIDTH - PADDING * 2; }
    /**
     * Content starts 6 pixels below the tab row.
     */
    private int contentTop() { return top + TITLE_H + TAB_H + 6; }
    /**
     * Leaves 14 pixels at the bottom, where the status line is drawn.
     */
    private int contentBottom() { return top + HEIGHT - 14; }
    /**
     * With a content width of 336, six tabs give (336 - 20) / 6 = 52 pixels each, and seven give
     * (336 - 24) / 7 = 44.
     */
    private int tabW(int n) { return (contentW() - GAP * (n - 1)) / n; }

    // ---------- Home ----------

    private void drawHome(GuiGraphicsExtractor gui, int mx, int my) {
        // Draws from top to bottom, and each section's y depends on the one above.
        int x = contentX();
        int y = contentTop();
        // Balance card
        gui.fill(x, y, x + contentW(), y + 46, CHIP_BG);
        gui.fill(x, y, x + contentW(), y + 1, CHIP_BORDER);
        gui.fill(x, y + 45, x + contentW(), y + 46, CHIP_BORDER);
        gui.item(new ItemStack(Items.EMERALD), x + 6, y + 15);
        gui.text(font, Component.translatable("alvodex.gui.atm.balance"), x + 28, y + 8, LABEL_COLOR);
        String bal = Integer.toString(balance);
        // Right-aligned by subtracting the text width from the card's right edge minus 6.
        gui.text(font, bal, x + contentW() - 6 - font.width(bal), y + 15, BALANCE_COLOR);
        // Carry / interest preview
        int sy = y + 54;
        int cw = (contentW() - GAP) / 2;
        drawMiniChip(gui, x, sy, cw, "alvodex.gui.atm.carry", Integer.toString(carry), LABEL_COLOR);
        // ratePerTenThousand is in units of 1/10000, so 50 gives a rate of 0.005.
        double rate = ratePerTenThousand / 10_000.0;
        // Example: balance 2000 at 0.005 gives round(10.0) = 10, then capped at interestCap; this
        // preview is computed only on the client.
        long preview = Math.min(Math.round(balance * rate), interestCap);
        drawMiniChip(gui, x + cw + GAP, sy, cw, "alvodex.gui.atm.interest", "+" + preview, PRICE_COLOR);

        // Card status
        int cy = sy + 34;
        String statusKey; int statusCol;
        if (isCounter()) { statusKey = "alvodex.gui.atm.counter"; statusCol = ACCENT; }
        else if (carriesCard()) { statusKey = "alvodex.gui.atm.card_ok"; statusCol = BALANCE_COLOR; }
        else { statusKey = "alvodex.gui.atm.card_missing"; statusCol = RED; }
        gui.text(font, Component.translatable(statusKey), x, cy, statusCol);
        String pinKey = hasPin() ? "alvodex.gui.atm.pin_on" : "alvodex.gui.atm.pin_off";
        // The PIN state sits at a fixed offset of 220 pixels on the same row as the card status.
        gui.text(font, Component.translatable(pinKey), x + 220, cy, hasPin() ? PRICE_COLOR : LABEL_COLOR);
        int ny = cy + 18;
        if (hasCard()) {
            gui.text(font, Component.translatable("alvodex.gui.atm.card_no"), x, ny, LABEL_COLOR);
            gui.text(font, cardNumber, x + 56, ny, NAME_COLOR);
        } else {
            gui.text(font, Component.translatable("alvodex.gui.atm.no_card"), x, ny, LABEL_COLOR);
        }

        // Active debt (if any): how much and the daily interest.
        int dy = ny + 20;
        if (loan > 0) {
            gui.text(font, Component.translatable("alvodex.gui.atm.debt", loan),
                    x, dy, RED);
            gui.text(font, Component.translatable("alvodex.gui.atm.debt_daily", loanInterest),
                    x + 130, dy, PRICE_COLOR);
        }
        // Quick actions
        int by = (loan > 0) ? dy + 24 : ny + 24;
        // Four buttons share the width: (336 - 12) / 4 = 81 pixels each.
        int bw = (contentW() - GAP * 3) / 4;
        drawActionButton(gui, mx, my, x, by, bw, BTN_H, Component.translatable("alvodex.gui.atm.tab_deposit"), true, () -> setTab(T_DEPOSIT));
        // Withdraw and Transfer shortcuts are disabled when needsCard is true, matching the gate
        // on those tabs.
        drawActionButton(gui, mx, my, x + bw + GAP, by, bw, BTN_H, Component.translatable("alvodex.gui.atm.tab_withdraw"), !needsCard(), () -> setTab(T_WITHDRAW));
        drawActionButton(gui, mx, my, x + 2 * (bw + GAP), by, bw, BTN_H, Component.translatable("alvodex.gui.atm.tab_transfer"), !needsCard(), () -> setTab(T_TRANSFER));
        drawActionButton(gui, mx, my, x + 3 * (bw + GAP), by, bw, BTN_H, Component.translatable("alvodex.gui.atm.tab_card"), true, () -> setTab(T_CARD));
    }

    // ---------- Deposit ----------

    private void drawDeposit(GuiGraphicsExtractor gui, int mx, int my) {
        // Two amount sections, 50 pixels apart: emeralds carried, then the shop balance.
        int y = contentTop();
        // Enabled only when something is carried; each pick sends the amount at once with no
        // client-side status.
        drawAmountSection(gui, mx, my, y, Component.translatable("alvodex.gui.atm.deposit_emerald", carry).getString(),
                carry > 0, carry, amount -> send(AtmActionPayload.DEPOSIT_EMERALD, amount, "", ""));
        int sy = y + 50;
        drawAmountSection(gui, mx, my, sy, Component.translatable("alvodex.gui.atm.shop_deposit", shopBalance).getString(),
                shopBalance > 0, shopBalance, amount -> send(AtmActionPayload.SHOP_DEPOSIT, amount, "", ""));
    }

    // ---------- Withdraw ----------

    private void drawWithdraw(GuiGraphicsExtractor gui, int mx, int my) {
        int x = contentX();
        int y = contentTop();
        // Without a card, only the gate note is drawn, so no buttons or fields exist on this tab
        // for that frame.
        if (needsCard()) { drawGateNote(gui, y); return; }
        drawAmountSection(gui, mx, my, y, Component.translatable("alvodex.gui.atm.withdraw_emerald", balance).getString(),
                balance > 0, balance, amount -> {
                    String pin = (!isCounter() && hasPin()) ? fieldVal[F_TPIN] : "";
                    if (!isCounter() && hasPin() && pin.isEmpty()) { setStatus(Component.translatable("alvodex.gui.atm.need_pin"), false); return; }
                    send(AtmActionPayload.WITHDRAW_EMERALD, amount, "", pin);
                    fieldVal[F_TPIN] = "";
                });
        int py = y + 50;
        // The PIN box only appears outside a counter when a PIN is set, and it pushes the limit
        // line down 44 pixels.
        if (hasPin() && !isCounter()) {
            gui.text(font, Component.translatable("alvodex.gui.atm.pin"), x, py + 4, LABEL_COLOR);
            field(gui, F_TPIN, x, py + 18, 90, 18, true, "0000");
            py += 44;
        }
        if (!isCounter() && dailyLimit > 0) {
            // Clamped at zero: a limit of 256 with 300 withdrawn shows 0 in red.
            int rem = Math.max(0, dailyLimit - dailyWithdrawn);
            gui.text(font, Component.translatable("alvodex.gui.atm.remaining", rem), x, py + 4,
                    rem > 0 ? LABEL_COLOR : RED);
        } else if (isCounter()) {
            // At a counter no daily limit is shown.
            gui.text(font, Component.translatable("alvodex.gui.atm.counter_unlimited"),
                    x, py + 4, ACCENT);
        }
    }

    // ---------- Transfer ----------

    private void drawTransfer(GuiGraphicsExtractor gui, int mx, int my) {
        int x = contentX();
        int y = contentTop();
        // Without a card, only the gate note is drawn.
        if (needsCard()) { drawGateNote(gui, y); return; }
        gui.text(font, Component.translatable("alvodex.gui.atm.recipient"), x, y + 4, LABEL_COLOR);
        int fw = 200, fh = 18;
        // Hint text is resolved from its key to a plain string, because field takes a String hint.
        field(gui, F_RECIPIENT, x, y + 18, fw, fh, false, Component.translatable("alvodex.gui.atm.recipient_hint").getString());
        gui.text(font, Component.translatable("alvodex.gui.atm.recipient_note"), x, y + 38, 0xFF6A7178);
        int ay = y + 58;
        gui.text(font, Component.translatable("alvodex.gui.atm.amount"), x, ay + 4, LABEL_COLOR);
        field(gui, F_AMOUNT, x, ay + 18, 110, fh, false, "0");
        int py = ay + 46;
        if (hasPin() && !isCounter()) {
            gui.text(font, Component.translatable("alvodex.gui.atm.pin"), x, py + 4, LABEL_COLOR);
            field(gui, F_TPIN, x, py + 18, 90, fh, true, "0000");
        }
        int by = py + (hasPin() ? 46 : 0);
        // Always enabled; all checks happen in doTransfer when clicked.
        drawActionButton(gui, mx, my, x, by, contentW(), BTN_H, Component.translatable("alvodex.gui.atm.transfer"), true, this::doTransfer);
    }

    // ---------- History ----------

    private void drawHistory(GuiGraphicsExtractor gui, int mx, int my) {
        // Draws the title, then either an empty note or the scrolled list between listTop and
        // contentBottom.
        int x = contentX();
        int y = contentTop();
        gui.text(font, Component.translatable("alvodex.gui.atm.history_title"), x, y, ACCENT);
        int listTop = y + 16;
        int listBottom = contentBottom();
        int rowH = 20;
        // With no entries historyMaxScroll is not recomputed, and the early return leaves it at
        // its last value.
        if (history.isEmpty()) {
            gui.text(font, Component.translatable("alvodex.gui.atm.empty_history"), x, listTop + 6, LABEL_COLOR);
            return;
        }
        int totalH = history.size() * rowH;
        // Example: 15 entries take 300 pixels; the window is contentBottom minus listTop, 308 - 72
        // = 236, so the maximum scroll is 64.
        historyMaxScroll = Math.max(0, totalH - (listBottom - listTop));
        // The first row starts above the window by the scroll offset.
        int yy = listTop - historyScroll;
        for (int i = 0; i < history.size(); i++) {
            // Rows not wholly inside the list window are skipped but still advance yy. This keeps
            // later rows at their correct offsets.
            if (yy < listTop || yy > listBottom - rowH) { yy += rowH; continue; }
            AtmOpenPayload.Entry e = history.get(i);
            drawHistoryRow(gui, x, yy, e);
            yy += rowH;
        }
    }

    /**
     * The icon and colour follow the entry type, and the counterpart text is right-aligned on the
     * first line.
     */
    private void drawHistoryRow(GuiGraphicsExtractor gui, int x, int y, AtmOpenPayload.Entry e) {
        // Unknown entry types fall back to deposit styling.
        String symbol; int col;
        switch (e.type()) {
            case Transaction.WITHDRAW -> { symbol = "-"; col = RED; }
            case Transaction.TRANSFER_OUT -> { symbol = "→"; col = PRICE_COLOR; }
            case Transaction.TRANSFER_IN -> { symbol = "←"; col = BALANCE_COLOR; }
            case Transaction.INTEREST -> { symbol = "★"; col = 0xFF6FB3FF; }
            case Transaction.LOAN_TAKE -> { symbol = "↑"; col = 0xFFB18CFF; }
            case Transaction.LOAN_REPAY -> { symbol = "↓"; col = 0xFFFF9D5C; }
            case Transaction.LOAN_INTEREST -> { symbol = "✦"; col = RED; }
            default -> { symbol = "+"; col = BALANCE_COLOR; }
        }
        gui.text(font, symbol, x, y, col);
        // An empty counterpart falls back to a label for interest and loan types, and to nothing
        // for others.
        String who = e.other().isEmpty()
                ? switch (e.type()) {
                    case Transaction.INTEREST -> Component.translatable("alvodex.gui.atm.interest_label").getString();
                    case Transaction.LOAN_TAKE -> Component.translatable("alvodex.gui.atm.loan_label").getString();
                    case Transaction.LOAN_REPAY -> Component.translatable("alvodex.gui.atm.repay_label").getString();
                    case Transaction.LOAN_INTEREST -> Component.translatable("alvodex.gui.atm.loan_interest_label").getString();
                    default -> "";
                }
                : e.other();
        // Positive and zero amounts get an explicit plus, while negative ones keep their own
        // minus: 64 shows "+64", -10 shows "-10".
        String line = who + "  " + (e.amount() >= 0 ? "+" : "") + e.amount();
        int lw = font.width(line);
        // Right-aligned so the amount ends at the content edge.
        int vx = x + contentW() - lw;
        gui.text(font, line, vx, y, NAME_COLOR);
        String day = Component.translatable("alvodex.gui.atm.day", e.day()).getString();
        // The day label sits on a second line, 9 pixels down and indented past the icon.
        gui.text(font, day, x + 18, y + 9, LABEL_COLOR);
    }

    // ---------- Card ----------

    private void drawCard(GuiGraphicsExtractor gui, int mx, int my) {
        // Sections stack down the tab: hint banner, set PIN, clear PIN, then at a counter only
        // issue card and report lost.
        int x = contentX();
        int base = contentTop();
        int fw = 150, fh = 18;
        // At a counter no old PIN is asked.
        boolean counter = isCounter();
        if (counter) {
            gui.fill(x, base, x + contentW(), base + 20, 0x33181818);
            gui.text(font, Component.translatable("alvodex.gui.counter.identity_hint"), x + 8, base + 6, ACCENT);
        } else {
            gui.fill(x, base, x + contentW(), base + 20, 0x33181818);
            // Cards aren't issued here (PIN work only): say where to get one.
            gui.text(font, Component.translatable("alvodex.gui.atm.card_desk_note"), x + 8, base + 6, LABEL_COLOR);
        }

        int y = base + 26;
        gui.text(font, Component.translatable("alvodex.gui.atm.set_pin"), x, y + 4, NAME_COLOR);
        field(gui, F_SETNEW, x, y + 18, fw, fh, true, "0000");
        // The old-PIN box appears only when a PIN exists and the screen is not a counter.
        if (hasPin() && !counter) {
            gui.text(font, Component.translatable("alvodex.gui.atm.old_pin"), x + fw + 16, y + 4, LABEL_COLOR);
            field(gui, F_SETOLD, x + fw + 16, y + 18, 90, fh, true, "0000");
        }
        // Always enabled; doSetPin checks the new PIN's format when clicked.
        drawActionButton(gui, mx, my, x, y + 42, contentW(), BTN_H, Component.translatable("alvodex.gui.atm.set_pin_go"), true, this::doSetPin);

        int y2 = y + 78;
        if (hasPin()) {
            gui.text(font, Component.translatable("alvodex.gui.atm.clear_pin"), x, y2 + 4, NAME_COLOR);
            // Counter clears without an old-PIN prompt.
            if (!counter) {
                field(gui, F_CLROLD, x, y2 + 18, 90, fh, true, "0000");
            }
            // At a counter the clear button spans the full width because no old-PIN box sits
            // beside it.
            drawActionButton(gui, mx, my, counter ? x : x + 110, y2 + 18, counter ? contentW() : contentW() - 110,
                    BTN_H, Component.translatable("alvodex.gui.atm.clear_pin_go"), true, this::doClearPin);
        }

        if (!counter) return; // card issuance is counter-only
        // Issue a bank card (free).
        int y3 = y2 + (hasPin() ? 44 : 0) + 6;
        gui.text(font, Component.translatable("alvodex.gui.atm.issue_card"), x, y3 + 4, NAME_COLOR);
        gui.text(font, Component.translatable("alvodex.gui.atm.fee_free"), x + 70, y3 + 4, LABEL_COLOR);
        // Disabled while the player already carries a card.
        drawActionButton(gui, mx, my, x, y3 + 22, contentW(), BTN_H, Component.translatable("alvodex.gui.atm.issue_card_go"),
                !carriesCard(), this::doIssueCard);
        if (carriesCard()) {
            gui.text(font, Component.translatable("alvodex.gui.atm.already_carded"), x + 150, y3 + 4, BALANCE_COLOR);
        }

        int y4 = y3 + 58;
        // Drawn only when a card is on record, and only on the counter branch, since the
        // non-counter path returned earlier.
        if (hasCard()) {
            gui.text(font, Component.translatable("alvodex.gui.atm.report_lost"), x, y4 + 4, NAME_COLOR);
            drawActionButton(gui, mx, my, x, y4 + 22, contentW(), BTN_H, Component.translatable("alvodex.gui.atm.report_lost_go"), true, this::doReportLost);
        }
    }

    // ---------- Loan ----------

    private void drawLoan(GuiGraphicsExtractor gui, int mx, int my) {
        int x = contentX();
        int y = contentTop();
        // False whenever the screen is a counter, because needsCard never gates at a counter.
        boolean noCard = needsCard();

        // Debt card
        gui.fill(x, y, x + contentW(), y + 46, CHIP_BG);
        gui.fill(x, y, x + contentW(), y + 1, CHIP_BORDER);
        gui.fill(x, y + 45, x + contentW(), y + 46, CHIP_BORDER);
        // With no debt the card shows only a label, and no emerald icon or amounts.
        if (loan > 0) {
            gui.item(new ItemStack(Items.EMERALD), x + 6, y + 15);
            gui.text(font, Component.translatable("alvodex.gui.atm.loan_debt"), x + 28, y + 8, LABEL_COLOR);
            String debt = Integer.toString(loan);
            gui.text(font, debt, x + contentW() - 6 - font.width(debt), y + 15, RED);
            gui.text(font, Component.translatable("alvodex.gui.atm.loan_daily", loanInterest),
                    x + 28, y + 28, PRICE_COLOR);
        } else {
            gui.text(font, Component.translatable("alvodex.gui.atm.loan_none_label"), x + 6, y + 18, LABEL_COLOR);
        }
        int ay = y + 54;
        // loanLimit is shown as sent by the server; the client does not compare the typed amount
        // against it.
        gui.text(font, Component.translatable("alvodex.gui.atm.loan_max", loanLimit), x, ay + 4, LABEL_COLOR);

        // Amount field
        int fy = ay + 22;
        gui.text(font, Component.translatable("alvodex.gui.atm.loan_amount"), x, fy + 4, NAME_COLOR);
        // An empty amount is not an error here: both loan actions send ALL, meaning the maximum
        // loan or the whole debt.
        field(gui, F_LOANAMT, x, fy + 18, 130, 18, false, "0");

        // PIN (if set)
        int py = fy + 42;
        if (hasPin() && !isCounter()) {
            gui.text(font, Component.translatable("alvodex.gui.atm.pin"), x, py + 4, LABEL_COLOR);
            field(gui, F_TPIN, x, py + 18, 90, 18, true, "0000");
        }

        // Buttons
        int by = py + (hasPin() && !isCounter() ? 44 : 0);
        int bw = (contentW() - GAP) / 2;
        // Take is enabled only when the card gate passes and the limit is above zero; Repay needs
        // a debt above zero.
        drawActionButton(gui, mx, my, x, by, bw, BTN_H,
                Component.translatable("alvodex.gui.atm.loan_take"),
                !noCard && loanLimit > 0, this::doTakeLoan);
        drawActionButton(gui, mx, my, x + bw + GAP, by, bw, BTN_H,
                Component.translatable("alvodex.gui.atm.loan_repay"),
                !noCard && loan > 0, this::doRepayLoan);
    }

    /**
     * Checks the card gate, turns the amount text into a number or ALL, then requires a PIN when
     * one is set outside a counter.
     */
    private void doTakeLoan() {
        if (needsCard()) { setStatus(Component.translatable("alvodex.gui.atm.need_card"), false); return; }
        String raw = fieldVal[F_LOANAMT].trim();
        int amount;
        if (raw.isEmpty()) amount = AtmActionPayload.ALL; // max
        else {
            try { amount = Integer.parseInt(raw); } catch (NumberFormatException ex) {
                setStatus(Component.translatable("alvodex.gui.atm.invalid_amount"), false); return;
            }
        }
        // ALL is exempt from the positive check because it is a marker and not a real amount.
        if (amount != AtmActionPayload.ALL && amount <= 0) {
            setStatus(Component.translatable("alvodex.gui.atm.invalid_amount"), false); return;
        }
        String pin = (!isCounter() && hasPin()) ? fieldVal[F_TPIN] : "";
        if (!isCounter() && hasPin() && pin.isEmpty()) {
            setStatus(Component.translatable("alvodex.gui.atm.need_pin"), false); return;
        }
        send(AtmActionPayload.TAKE_LOAN, amount, "", pin);
        // The amount and PIN buffers are cleared after sending, so a second Enter with empty
        // fields would ask for the maximum again.
        fieldVal[F_LOANAMT] = ""; fieldVal[F_TPIN] = "";
        activeField = -1;
        setStatus(Component.translatable("alvodex.gui.atm.loan_sent"), true);
    }

    /**
     * Same checks and flow as doTakeLoan, but sends REPAY_LOAN, where an empty amount means paying
     * everything.
     */
    private void doRepayLoan() {
        if (needsCard()) { setStatus(Component.translatable("alvodex.gui.atm.need_card"), false); return; }
        String raw = fieldVal[F_LOANAMT].trim();
        int amount;
        if (raw.isEmpty()) amount = AtmActionPayload.ALL; // pay all
        else {
            try { amount = Integer.parseInt(raw); } catch (NumberFormatException ex) {
                setStatus(Component.translatable("alvodex.gui.atm.invalid_amount"), false); return;
            }
        }
        if (amount != AtmActionPayload.ALL && amount <= 0) {
            setStatus(Component.translatable("alvodex.gui.atm.invalid_amount"), false); return;
        }
        String pin = (!isCounter() && hasPin()) ? fieldVal[F_TPIN] : "";
        if (!isCounter() && hasPin() && pin.isEmpty()) {
            setStatus(Component.translatable("alvodex.gui.atm.need_pin"), false); return;
        }
        send(AtmActionPayload.REPAY_LOAN, amount, "", pin);
        fieldVal[F_LOANAMT] = ""; fieldVal[F_TPIN] = "";
        activeField = -1;
        setStatus(Component.translatable("alvodex.gui.atm.loan_sent"), true);
    }

    // ---------- widgets ----------

    private void drawAmountSection(GuiGraphicsExtractor gui, int mx, int my, int y, String label,
                                   boolean enabled, int available, IntConsumer onPick) {
        // A label, a divider 16 pixels down, then a row of four equal buttons 22 pixels below the
        // top.
        gui.text(font, label, contentX(), y + 2, NAME_COLOR);
        gui.fill(contentX(), y + 16, contentX() + contentW(), y + 17, DIVIDER);
        int btnTop = y + 22;
        int cols = 4;
        // Four columns across 336 pixels: (336 - 12) / 4 = 81 each.
        int bw = (contentW() - (cols - 1) * GAP) / cols;
        // The last entry is the ALL marker, labelled with the translated "all" text rather than a
        // number.
        int[] amounts = { 1, 10, 64, AtmActionPayload.ALL };
        for (int c = 0; c < cols; c++) {
            int bx = contentX() + c * (bw + GAP);
            int amount = amounts[c];
            // -1 stands for "all".
            String lbl = amount < 0 ? Component.translatable("alvodex.gui.atm.all").getString() : Integer.toString(amount);
            // Example with 5 available: 1 is enabled, 10 and 64 are disabled, and All is enabled
            // whenever the section is.
            boolean can = enabled && (amount == AtmActionPayload.ALL || available >= amount);
            // amount is a per-iteration local, so each lambda captures its own column's value.
            drawActionButton(gui, mx, my, bx, btnTop, bw, BTN_H, Component.literal(lbl), can, () -> onPick.accept(amount));
        }
    }

    /**
     * Replaces a tab's content when a card is required but not carried.
     */
    private void drawGateNote(GuiGraphicsExtractor gui, int y) {
        int x = contentX();
        gui.fill(x, y, x + contentW(), y + 22, 0x33181818);
        gui.text(font, Component.translatable("alvodex.gui.atm.need_card"), x + 8, y + 6, RED);
    }

    /**
     * A small box with a label line and a value line below it.
     */
    private void drawMiniChip(GuiGraphicsExtractor gui, int x, int y, int w, String labelKey, String value, int valueColor) {
        gui.fill(x, y, x + w, y + 26, CHIP_BG);
        gui.fill(x, y, x + w, y + 1, CHIP_BORDER);
        gui.fill(x, y + 25, x + w, y + 26, CHIP_BORDER);
        gui.text(font, Component.translatable(labelKey), x + 4, y + 4, LABEL_COLOR);
        gui.text(font, value, x + 4, y + 14, valueColor);
    }

    /**
     * Draw a single-line input box with a visible cursor (field). Caches its
     * own rectangle for click-to-focus.
     */
    private void field(GuiGraphicsExtractor gui, int id, int x, int y, int w, int h, boolean secret, String hint) {
        // The rectangle is cached on every draw, so only fields drawn in the last frame can be
        // clicked.
        fieldRects.put(id, new int[] { x, y, w, h });
        boolean focused = activeField == id;
        gui.fill(x, y, x + w, y + h, 0xFF0C0F14);
        int border = focused ? ACCENT : 0xFF3A4049;
        gui.fill(x, y, x + w, y + 1, border);
        gui.fill(x, y + h - 1, x + w, y + h, border);
        gui.fill(x, y, x + 1, y + h, border);
        gui.fill(x + w - 1, y, x + w, y + h, border);

        String raw = fieldVal[id];
        // Secret fields show one bullet per character, so the length shows but not the digits.
        String shown = secret ? "•".repeat(raw.length()) : raw;
        int tx = x + 4;
        // Centres text assuming a 9-pixel line height; with h = 18 this gives an offset of 4.
        int ty = y + (h - 9) / 2;
        if (shown.isEmpty()) {
            gui.text(font, hint, tx, ty, 0xFF6A7178);
        } else {
            // Clip from the left if it overflows (keep the tail visible).
            String disp = shown;
            while (font.width(disp) > w - 8 && !disp.isEmpty()) disp = disp.substring(1);
            gui.text(font, disp, tx, ty, NAME_COLOR);
        }
        // The cursor blinks by toggling every 500 ms.
        if (focused && (Util.getMillis() / 500) % 2 == 0) {
            int cxp = tx + font.width(shown);
            gui.fill(cxp, ty - 1, cxp + 1, ty + 9, NAME_COLOR);
        }
    }

    private void drawActionButton(GuiGraphicsExtractor gui, int mx, int my, int x, int y, int w, int h,
                                  Component label, boolean enabled, Runnable action) {
        // Registers the button for the next click before drawing it; the hit test uses the same
        // half-open rectangle as hovered.
        buttons.add(new Btn(x, y, w, h, label.getString(), enabled, action));
        boolean hovered = mx >= x && mx < x + w && my >= y && my < y + h;
        gui.blitSprite(RenderPipelines.GUI_TEXTURED, (enabled && hovered) ? BUTTON_HIGHLIGHTED : BUTTON, x, y, w, h);
        // A dark translucent overlay marks disabled buttons on top of the normal sprite.
        if (!enabled) gui.fill(x, y, x + w, y + h, 0x55111111);
        gui.centeredText(font, label, x + w / 2, y + (h - 9) / 2, enabled ? (hovered ? 0xFFFFFFFF : NAME_COLOR) : 0xFF777777);
    }

    private void drawPanel(GuiGraphicsExtractor gui, int x, int y, int w, int h) {
        // Fills the full rectangle in the border colour, then insets the background by one pixel
        // to leave a 1-pixel frame.
        gui.fill(x, y, x + w, y + h, PANEL_BORDER);
        gui.fill(x + 1, y + 1, x + w - 1, y + h - 1, PANEL_BG);
    }

    private void applyLayout() {
        // Centres the panel; example: a 480-wide screen gives left = (480 - 360) / 2 = 60.
        this.left = (this.width - WIDTH) / 2;
        this.top = (this.height - HEIGHT) / 2;
        // Clearing here is what keeps the hit lists from growing across frames, since every draw
        // call appends.
        buttons.clear(); // rebuilt every frame
        fieldRects.clear();
        // Tabs split the width evenly; the tab count depends on the mode
        // (the counter adds a Loan tab).
        List<Integer> vis = visibleTabs();
        int n = vis.size();
        // Sized to the current visible count, because the counter adds a seventh tab.
        tabRectX = new int[n];
        int x0 = contentX();
        int tw = tabW(n);
        // Example with six tabs of 52 pixels: positions are x0, x0 + 56, x0 + 112, and so on.
        for (int i = 0; i < n; i++) tabRectX[i] = x0 + i * (tw + GAP);
        tabRectY = top + TITLE_H;
    }

    private static boolean hovered(int mx, int my, int x, int y, int w, int h) {
        // Half-open test: the left and top edges count as inside, while the right and bottom edges
        // do not.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
