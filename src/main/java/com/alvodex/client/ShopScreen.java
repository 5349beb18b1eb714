/*
 * Client-side container screen that draws one shop from a server snapshot (ShopDataPayload) plus
 * live menu values, and turns clicks into serverbound shop packets. Each frame, extractRenderState
 * first calls applyLayout to recompute every hit rectangle. It then draws the tab row, then either
 * the analytics view or the two columns with the active list, then any open dialog and a timed
 * status line. mouseClicked calls applyLayout again, so clicks test the same rectangles that were
 * drawn. Snapshots arrive through applySnapshot or the static pendingData picked up in init; while
 * the dialog field is not NONE, input is modal. Actions only send a packet and flash a status line
 * for 2.5 seconds, so results appear only when the next snapshot arrives.
 */
package com.alvodex.client;

import com.alvodex.menu.ShopMenu;
import com.alvodex.network.ShopAdvertisePayload;
import com.alvodex.network.ShopBulkFirePayload;
import com.alvodex.network.ShopDataPayload;
import com.alvodex.network.ShopDepositPayload;
import com.alvodex.network.ShopHirePayload;
import com.alvodex.network.ShopRenamePayload;
import com.alvodex.network.ShopRetaskPayload;
import com.alvodex.network.ShopSetWagePayload;
import com.alvodex.network.ShopWithdrawPayload;
import com.alvodex.world.data.ShopRole;
import com.alvodex.world.data.Supermarket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * Shop management screen: shop info and money actions on the left/right columns,
 * staff / shelf / record lists, a full-width analytics view, and small modal dialogs
 * (rename, fire, hire, retask, bulk fire).
 */
public class ShopScreen extends AbstractContainerScreen<ShopMenu> {

    /** Snapshot received before this screen was opened; applied in init if the position matches. */
    public static @Nullable ShopDataPayload pendingData = null;
    /**
     * Set to this screen in init and reset to null in onClose. Because it is static, it refers to
     * at most one open screen at a time.
     */
    public static @Nullable ShopScreen active = null;

    /** Stock lowercase {@code "button"} sprites (exist in the GUI atlas). */
    private static final Identifier BUTTON =
            Identifier.withDefaultNamespace("widget/button");
    private static final Identifier BUTTON_HIGHLIGHTED =
            Identifier.withDefaultNamespace("widget/button_highlighted");

    /** List tabs. */
    private enum Tab { STAFF, SHELVES, ANALYTICS, RECORDS }
    /**
     * Currently shown tab. Clicking a tab in mouseClicked resets the matching scroll position to
     * the top.
     */
    private Tab tab = Tab.STAFF;

    /** Analytics scroll in px, clamped to the content height computed while drawing. */
    private int analyticsScroll = 0;
    /**
     * Written by drawAnalytics on every frame it runs and read by mouseScrolled. It stays 0 until
     * the analytics view has been drawn once, and it always reflects the content height of the
     * last drawn frame.
     */
    private int analyticsMaxScroll = 0;

    // visual language
    private static final int BORDER = 8, TITLE_H = 28;
    /**
     * Colors are packed ARGB ints, the format gui.fill and gui.text take; the top byte is alpha.
     */
    private static final int PANEL_BG = 0xE61B1F27, PANEL_BORDER = 0xFF3C4452,
            PANEL_HEADER = 0xFF21262F, ACCENT = 0xFFB8923E;
    private static final int TITLE_COLOR = 0xFFEDEDF0, NAME_COLOR = 0xFFF2F2F4,
            SUB_COLOR = 0xFF9AA0AC, GOLD = 0xFFF2C14E, GREEN = 0xFF7BD88A,
            RED = 0xFFFF7A7A;
    private static final int CHIP_BG = 0xFF2A2F3A, CHIP_BORDER = 0xFF3C4452,
            LABEL_COLOR = 0xFF9AA0AC, DIVIDER = 0xFF2A2F3A, ROW_HOVER = 0x1AFFFFFF;

    // ── Layout constants ──────────────────────────────────────────────────────
    private static final int WIDTH = 372, LX = 12, DIVIDER_X = 234;
    /** Right column x / width. */
    private static final int INFO_X = 242, INFO_W = 122;
    /* y's for the two-column header (relative to topPos). */
    private static final int NAME_Y = 36, OWNER_Y = 52, LOC_Y = 68, STATUS_Y = 84, LEFT_DIV_Y = 102;
    /**
     * The list area holds EMP_VISIBLE rows of EMP_ROW_H starting EMP_Y0 below topPos, so rows span
     * y 150 to 240. The staff, shelf and record lists, their click tests and the scrollbar all
     * share this geometry.
     */
    private static final int EMP_TITLE_Y = 110, EMP_Y0 = 150, EMP_ROW_H = 30, EMP_VISIBLE = 3;
    private static final int TAB_W = 48, TAB_H = 16;
    /**
     * Five money chips stack from CHIP_Y0 in CHIP_STEP steps, with tops at 36, 62, 88, 114 and
     * 140. The last one ends at 162, just above the withdraw row at 168.
     */
    private static final int CHIP_W = 122, CHIP_H = 22, CHIP_STEP = 26, CHIP_Y0 = 36;
    /**
     * Withdraw spans INFO_X to INFO_X+59, and deposit starts 4px later and ends at 364, the right
     * edge of the 122px column. The wage minus and plus buttons sit 36 and 96 px into the column,
     * with the value centered between them.
     */
    private static final int BTN_W = 122, DEPOSIT_W = 59, BTN_H = 20, WITHDRAW_Y = 168,
            RENAME_Y = 192, WAGE_Y = 218, STEP_BTN = 18,
            WAGE_MINUS_DX = 36, WAGE_PLUS_DX = 96,
            AD_BTN_H = 16, AD_Y = 236, CONTENT_BOTTOM = 256;
    /**
     * Panel height, measured from topPos like every y constant above; CONTENT_BOTTOM sits 5px
     * above it.
     */
    private static final int HEIGHT = 261;
    // employee row small buttons
    private static final int FIRE_W = 44, FIRE_H = 16;
    private static final int HIRE_W = 44, HIRE_H = 16;
    private static final int RETASK_W = 34, AUTO_W = 44;
    /**
     * Height of the bulk-fire bar. It is 2px shorter than the hire button it shares a row with.
     */
    private static final int BULK_BAR_H = 14;
    /** Dialog sizes. */
    private static final int DLG_W = 268, RENAME_DLG_H = 152, FIRE_DLG_H = 140,
            HIRE_DLG_H = 216, RETASK_DLG_H = 188, BULK_DLG_H = 140;
    /**
     * Size of every dialog button, including each slot of the role grid placed by dlgBtnX and
     * dlgBtnY.
     */
    private static final int DLG_BTN_W = 110, DLG_BTN_H = 22;
    /**
     * Latest server snapshot; null until the first one arrives. Drawing code and every click
     * target other than the vanilla fallback check it before reading.
     */
    private @Nullable ShopDataPayload snapshot;

    /**
     * NONE means no dialog is open. Any other value routes clicks to handleDialogClick and keys
     * through the dialog branch of keyPressed.
     */
    private enum Dialog { NONE, RENAME, FIRE, HIRE, RETASK, BULK_FIRE }
    /**
     * Tab x positions for analytics and records, written by applyLayout next to the other tab
     * positions.
     */
    private int analyticsTabX, recordsTabX;

    /**
     * A single text field reused by every rename dialog. It stays registered as a widget but is
     * hidden and parked at -1000 whenever that dialog is closed.
     */
    private final EditBox renameBox;
    private Dialog dialog = Dialog.NONE;
    /**
     * Index into snapshot.employees of the worker the fire dialog targets, or -1 when there is
     * none. closeDialog resets it to -1.
     */
    private int pendingFireIndex = -1;
    /**
     * Checkbox selection for bulk fire, stored as row indices. It is cleared after a bulk fire is
     * confirmed and whenever a new snapshot's name list differs from the previous one.
     */
    private final Set<Integer> selected = new HashSet<>();
    /**
     * Row that the retask dialog acts on. It is set by the retask button just before the dialog
     * opens.
     */
    private int pendingRetaskIndex = -1;
    /**
     * Message of the status line at the bottom. It is drawn until statusUntil, a Util.getMillis
     * timestamp; statusSuccess picks green or red.
     */
    private @Nullable Component statusMessage;
    private long statusUntil;
    private boolean statusSuccess;

    /**
     * Wage shown right after a local nudge, or -1 when there is no preview. applySnapshot drops it
     * so the synced value takes over.
     */
    private int wagePreview = -1;

    /**
     * Rows drawn per list, reset to EMP_VISIBLE by applyLayout. Both the scroll limits and the
     * scrollbar size use it.
     */
    private int empVisible;
    /* button positions, screen coords, set by applyLayout */
    private int fireX, hireX, hireY, withdrawX, withdrawY, depositX, depositY, renameBtnX, renameBtnY,
            wageMinusX, wagePlusX, wageRowY, scrollOffset, tabStaffX, tabShelfX, tabY,
            adBtnX, adBtnY, bulkBarY, bulkBarX, bulkBarW;
    /**
     * Dialog panel origin, rename box rect and confirm/cancel button origins in screen
     * coordinates. They are all recomputed by applyLayout from the current dialog kind.
     */
    private int dlgX, dlgY, dBoxX, dBoxY, dBoxW, dConfirmX, dConfirmY, dCancelX, dCancelY;

    /**
     * Builds the rename field once with a 32-character limit. openDialog and applyLayout set its
     * real position and width later, and init registers it as a widget.
     */
    public ShopScreen(ShopMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, WIDTH, HEIGHT);
        this.renameBox = new EditBox(Minecraft.getInstance().font, 0, 0, 240, 16, Component.literal(""));
        this.renameBox.setMaxLength(32);
        this.renameBox.setHint(Component.translatable("alvodex.gui.rename_hint"));
        this.renameBox.visible = false;
    }

    @Override
    protected void init() {
        // The container screen's init computes leftPos and topPos from the screen size, and all
        // layout below is relative to them.
        super.init();
        // Publishes this instance through the static field until onClose clears it.
        active = this;
        this.titleLabelX = 8;
        this.titleLabelY = 9;
        // EditBox starts hidden & parked far off-screen; positioned only in the rename dialog.
        this.renameBox.setX(-1000);
        this.renameBox.setY(-1000);
        this.renameBox.visible = false;
        // Registering the box lets the screen pass focus and typed characters to it. It is only
        // drawn while visible is true.
        this.addRenderableWidget(this.renameBox);
        // The snapshot is used only if it belongs to this menu's block position. It is then
        // cleared so a later screen does not pick it up again; a snapshot for another position
        // stays in pendingData.
        if (pendingData != null && pendingData.pos().equals(this.menu.getBlockPos())) {
            applySnapshot(pendingData);
            pendingData = null;
        }
    }

    /**
     * Background = dimmed screen, then a flat panel inside the bounds with its header
     * bar and accent line.
     */
    public void extractBackground(GuiGraphicsExtractor gui, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen first, then draws the panel over it, so the panel itself is not
        // dimmed.
        int px = this.leftPos, py = this.topPos;
        gui.fill(0, 0, this.width, this.height, 0xA0000000);
        drawPanel(gui, px, py, WIDTH, HEIGHT);
        // Header bar from 1px inside the border down to TITLE_H. The accent line is one pixel
        // below it, inset by BORDER on both sides.
        gui.fill(px + 1, py + 1, px + WIDTH - 1, py + TITLE_H, PANEL_HEADER);
        gui.fill(px + BORDER, py + TITLE_H, px + WIDTH - BORDER, py + TITLE_H + 1, ACCENT);
    }

    /** Suppress vanilla's duplicate title + "Inventory" label. */
    protected void extractLabels(GuiGraphicsExtractor gui, int mouseX, int mouseY) {
    }

    /** Draws the title, tabs, the active view and any open dialog. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY, float partialTick) {
        // applyLayout every frame keeps the rects current.
        applyLayout();
        gui.text(this.font, this.title, this.leftPos + this.titleLabelX, this.topPos + this.titleLabelY, TITLE_COLOR);
        // left | right column divider
        gui.fill(this.leftPos + DIVIDER_X, this.topPos + TITLE_H + 6,
                this.leftPos + DIVIDER_X + 1, this.topPos + CONTENT_BOTTOM - 8, DIVIDER);
        /* Tabs on top; analytics takes the whole panel, otherwise info + money columns and the list. */
        drawListHeader(gui, mouseX, mouseY);
        // The analytics view replaces both columns and the list. The tab row was already drawn
        // above, so the tabs stay visible and clickable there.
        if (tab == Tab.ANALYTICS) {
            drawAnalytics(gui, mouseX, mouseY);
        } else {
            drawBusinessColumn(gui);
            drawMoneyColumn(gui, mouseX, mouseY);
            if (tab == Tab.SHELVES) drawShelfRows(gui, mouseX, mouseY);
            else if (tab == Tab.RECORDS) drawLedgerRows(gui, mouseX, mouseY);
            else drawStaffRows(gui, mouseX, mouseY);
            /* Scrollbar at the left list's right edge. */
            drawScrollbar(gui);
        }

        /* open dialog on top */
        if (dialog == Dialog.RENAME) drawRenameDialog(gui, mouseX, mouseY);
        else if (dialog == Dialog.FIRE) drawFireDialog(gui, mouseX, mouseY);
        else if (dialog == Dialog.HIRE) drawHireDialog(gui, mouseX, mouseY);
        else if (dialog == Dialog.RETASK) drawRetaskDialog(gui, mouseX, mouseY);
        else if (dialog == Dialog.BULK_FIRE) drawBulkFireDialog(gui, mouseX, mouseY);

        /* result flash near the bottom of the screen */
        if (Util.getMillis() < this.statusUntil && this.statusMessage != null) {
            // The status text is green for a successful action and red for a failure, centered
            // 12px above the screen's bottom edge.
            int c = this.statusSuccess ? 0xFF55FF55 : 0xFFFF5555;
            gui.centeredText(this.font, this.statusMessage, this.width / 2, this.height - 12, c);
        }

    }
    /** Shop info on the LEFT of the panel. */
    private void drawBusinessColumn(GuiGraphicsExtractor gui) {
        int x = leftPos + LX;
        // Without a snapshot, only a connecting line is drawn and nothing below reads the null
        // snapshot.
        if (snapshot == null) {
            gui.text(this.font, Component.translatable("alvodex.gui.connecting"), x, topPos + NAME_Y, SUB_COLOR);
            return;
        }
        // Text budget of 214px for each left-column line. trim shortens longer text with an
        // ellipsis.
        int textW = 220 - 6;          /* left-column text budget */
        // An empty shop name is replaced by a literal placeholder so the line is never just a bare
        // label.
        String name = snapshot.shopName().isEmpty() ? "（未命名）" : snapshot.shopName();
        gui.text(this.font, Component.literal("店名：" + trim(name, textW)), x, topPos + NAME_Y, NAME_COLOR);
        gui.text(this.font, Component.literal("店主：" + trim(snapshot.ownerName(), textW)), x, topPos + OWNER_Y, SUB_COLOR);
        BlockPos bp = this.menu.getBlockPos();
        // Shows only the X and Z of the block position, followed by the shelf count from the
        // snapshot.
        gui.text(this.font, Component.literal("坐标 " + bp.getX() + ", " + bp.getZ()
                + "  ·  货架 " + snapshot.shelfCount()), x, topPos + LOC_Y, SUB_COLOR);
        /* Status row: open (GREEN) when any employee holds the CASHIER role, else closed (RED). */
        boolean open = snapshot.employees().stream().anyMatch(e -> e.roleOrdinal() == ShopRole.CASHIER.ordinal());
        gui.text(this.font, Component.translatable(open
                        ? "alvodex.gui.open" : "alvodex.gui.closed"),
                x, topPos + STATUS_Y, open ? GREEN : RED);
        int rep = snapshot.reputation();
        // Reputation of 50 or more is gold, 25 to 49 uses SUB_COLOR, and anything lower is red.
        // For example 60 gives gold, 30 gives SUB_COLOR and 10 gives red.
        int repColor = rep >= 50 ? GOLD : rep >= 25 ? SUB_COLOR : RED;
        /* Reputation, staff count and daily wage on one line, tinted by reputation. */
        int empCount = snapshot.employees().size();
        // Uses currentWage, so a wage that was just nudged shows here before the server confirms
        // it.
        String summary = "声誉 " + rep + "  ·  员工 " + empCount + "  ·  日薪 " + currentWage();
        gui.text(this.font, Component.literal(trim(summary, textW)), x, topPos + STATUS_Y + 10, repColor);
        // left intel/action divider
        gui.fill(x, topPos + LEFT_DIV_Y, leftPos + DIVIDER_X - 4, topPos + LEFT_DIV_Y + 1, DIVIDER);
    }

    /**
     * Money chips, withdraw/deposit, rename, wage stepper and advertise on the RIGHT of the panel.
     */
    private void drawMoneyColumn(GuiGraphicsExtractor gui, int mx, int my) {
        int rx = leftPos + INFO_X;
        int y = topPos + CHIP_Y0;
        // Balance, revenue and customers are read from the menu. Net income and wages owed come
        // from the snapshot and show 0 when none has arrived.
        drawChip(gui, rx, y, "余额", fmt(menu.getBalance()), GOLD);
        drawChip(gui, rx, y + CHIP_STEP, "营收", fmt(menu.getRevenue()), GREEN);
        drawChip(gui, rx, y + CHIP_STEP * 2, "净收入", fmt(snapshot == null ? 0 : snapshot.netIncome()), GREEN);
        drawChip(gui, rx, y + CHIP_STEP * 3, "客流", fmt(menu.getCustomers()), SUB_COLOR);
        drawChip(gui, rx, y + CHIP_STEP * 4, "欠薪", fmt(snapshot == null ? 0 : snapshot.wagesOwed()), RED);

        // withdraw: green when there is a balance, grey & dimmed when it is zero.
        boolean canWithdraw = menu.getBalance() > 0;
        boolean wh = canWithdraw && hovered(mx, my, withdrawX, withdrawY, DEPOSIT_W, BTN_H);
        drawButton(gui, withdrawX, withdrawY, DEPOSIT_W, BTN_H,
                Component.translatable("alvodex.gui.withdraw"), wh, canWithdraw ? GREEN : 0xFF6B7280);
        // The dim overlay only changes the look; the withdraw area still takes clicks, and
        // doWithdraw then reports the empty balance.
        if (!canWithdraw) gui.fill(withdrawX, withdrawY, withdrawX + DEPOSIT_W, withdrawY + BTN_H, 0x55111111);
        // Deposit is always drawn as enabled; no client-side check applies to it.
        boolean dh = hovered(mx, my, depositX, depositY, DEPOSIT_W, BTN_H);
        drawButton(gui, depositX, depositY, DEPOSIT_W, BTN_H,
                Component.translatable("alvodex.gui.deposit"), dh, GOLD);
        boolean rh = hovered(mx, my, renameBtnX, renameBtnY, BTN_W, BTN_H);
        drawButton(gui, renameBtnX, renameBtnY, BTN_W, BTN_H,
                Component.translatable("alvodex.gui.rename"), rh, ACCENT);
        gui.text(this.font, Component.translatable("alvodex.gui.wage"), rx, wageRowY + 4, SUB_COLOR);
        boolean mh = hovered(mx, my, wageMinusX, wageRowY, STEP_BTN, STEP_BTN);
        drawButton(gui, wageMinusX, wageRowY, STEP_BTN, STEP_BTN, Component.literal("-"), mh, NAME_COLOR);
        boolean ph = hovered(mx, my, wagePlusX, wageRowY, STEP_BTN, STEP_BTN);
        drawButton(gui, wagePlusX, wageRowY, STEP_BTN, STEP_BTN, Component.literal("+"), ph, NAME_COLOR);
        // Centers the wage between the minus button's right edge and the plus button's left edge.
        // That is (leftPos+278+18 + leftPos+338)/2 = leftPos+317.
        int mid = (wageMinusX + STEP_BTN + wagePlusX) / 2;
        gui.centeredText(this.font, Component.literal(Integer.toString(currentWage())), mid, wageRowY + 4, GOLD);
        // While an ad runs, the button shows the active label. Otherwise the translated label
        // receives adCost as its argument, which is 0 with no snapshot.
        boolean adOn = snapshot != null && snapshot.adActive();
        int adCost = snapshot == null ? 0 : snapshot.adCost();
        boolean adh = hovered(mx, my, adBtnX, adBtnY, BTN_W, AD_BTN_H);
        Component adLabel = adOn
                ? Component.translatable("alvodex.gui.ad_active")
                : Component.translatable("alvodex.gui.advertise", adCost);
        drawButton(gui, adBtnX, adBtnY, BTN_W, AD_BTN_H, adLabel, adh, adOn ? GREEN : ACCENT);
    }

    /** Tab row: staff and shelf tabs with counts, analytics and records. */
    private void drawListHeader(GuiGraphicsExtractor gui, int mx, int my) {
        // Tab counts fall back to 0 before the first snapshot, so the tabs can be drawn before any
        // data arrives.
        int empCount = snapshot == null ? 0 : snapshot.employees().size();
        int shelfCount = snapshot == null ? 0 : snapshot.shelves().size();
        // The active tab's label uses NAME_COLOR and the others use SUB_COLOR; hover only switches
        // the sprite.
        boolean st = hovered(mx, my, tabStaffX, tabY, TAB_W, TAB_H);
        drawButton(gui, tabStaffX, tabY, TAB_W, TAB_H,
                Component.translatable("alvodex.gui.staff").append(Component.literal(" " + empCount)),
                st, tab == Tab.STAFF ? NAME_COLOR : SUB_COLOR);
        boolean sf = hovered(mx, my, tabShelfX, tabY, TAB_W, TAB_H);
        drawButton(gui, tabShelfX, tabY, TAB_W, TAB_H,
                Component.translatable("alvodex.gui.shelves").append(Component.literal(" " + shelfCount)),
                sf, tab == Tab.SHELVES ? NAME_COLOR : SUB_COLOR);
        boolean an = hovered(mx, my, analyticsTabX, tabY, TAB_W, TAB_H);
        drawButton(gui, analyticsTabX, tabY, TAB_W, TAB_H,
                Component.translatable("alvodex.gui.analytics"), an,
                tab == Tab.ANALYTICS ? NAME_COLOR : SUB_COLOR);
        boolean rc = hovered(mx, my, recordsTabX, tabY, TAB_W, TAB_H);
        drawButton(gui, recordsTabX, tabY, TAB_W, TAB_H,
                Component.translatable("alvodex.gui.records"), rc,
                tab == Tab.RECORDS ? NAME_COLOR : SUB_COLOR);
    }

    /** Staff rows: status dot, selection checkbox, name + role line, retask and fire buttons. */
    private void drawStaffRows(GuiGraphicsExtractor gui, int mx, int my) {
        /* Hire is always shown, at the left of the row below the tabs. */
        boolean hb = hovered(mx, my, hireX, hireY, HIRE_W, HIRE_H);
        // Drawn before the snapshot check, so hire is visible while connecting. mouseClicked still
        // ignores it until a snapshot exists.
        drawButton(gui, hireX, hireY, HIRE_W, HIRE_H,
                Component.translatable("alvodex.gui.hire"), hb, ACCENT);
        if (snapshot == null) return;
        /* Bulk-fire bar beside hire, showing the selected count (hidden when none). */
        if (!selected.isEmpty()) {
            // The bar shares the hire row and is drawn only while the selection is non-empty,
            // which is the same condition mouseClicked checks.
            boolean bb = hovered(mx, my, bulkBarX, bulkBarY, bulkBarW, BULK_BAR_H);
            drawButton(gui, bulkBarX, bulkBarY, bulkBarW, BULK_BAR_H,
                    Component.translatable("alvodex.gui.bulkfire", selected.size()), bb, 0xFFFF8888);
        }
        int n = snapshot.employees().size();
        // With no employees, only the empty-list message is drawn and no rows follow.
        if (n == 0) {
            gui.text(this.font, Component.translatable("alvodex.gui.no_employees"),
                    leftPos + LX, topPos + EMP_Y0 + 4, SUB_COLOR);
            return;
        }
        // Shows list positions scrollOffset through scrollOffset+empVisible-1. applyLayout has
        // already clamped scrollOffset, and the break stops early on a short list.
        for (int i = 0; i < empVisible; i++) {
            int idx = scrollOffset + i;
            if (idx >= n) break;
            int rowY = topPos + EMP_Y0 + i * EMP_ROW_H;
            var e = snapshot.employees().get(idx);
            /* hover scoped to the left column */
            boolean rowHover = mx >= leftPos + LX - 2 && mx <= leftPos + DIVIDER_X - 4
                    && my >= rowY && my < rowY + EMP_ROW_H;
            if (rowHover) gui.fill(leftPos + LX - 2, rowY, leftPos + DIVIDER_X - 4, rowY + EMP_ROW_H, ROW_HOVER);
            /* status dot at the row's left edge: 2 = green, 1 = gold, otherwise red. */
            int dotColor = e.status() == 2 ? GREEN : e.status() == 1 ? GOLD : RED;
            gui.fill(leftPos + LX + 2, rowY + 4, leftPos + LX + 10, rowY + 12, dotColor);
            /* Selection checkbox (accent + check mark when ticked). */
            int cx = leftPos + LX + 14, cy = rowY + 3;
            // 12px box with a 1px light border. mouseClicked tests the same cx/cy square to toggle
            // the row's selection.
            gui.fill(cx, cy, cx + 12, cy + 12, 0x55FFFFFF);
            gui.fill(cx + 1, cy + 1, cx + 11, cy + 11,
                    selected.contains(idx) ? ACCENT : 0xFF1B1F27);
            /* Check mark drawn as two fills. */
            if (selected.contains(idx)) {
                // The two small fills form a check mark inside the accent-filled box.
                gui.fill(cx + 3, cy + 5, cx + 5, cy + 9, 0xFFFFFFFF);
                gui.fill(cx + 5, cy + 3, cx + 9, cy + 7, 0xFFFFFFFF);
            }
            /* Name on top, role + tenure + sales below. The name truncates to the space
             * left of the retask button so it never overlaps. */
            int rbtnX = fireX - RETASK_W - 4;
            int textX = leftPos + LX + 30;            /* clears dot + checkbox */
            // With the fixed layout, fireX is leftPos+182, so the retask button starts at
            // leftPos+144. textX is leftPos+42, which leaves 144-4-42 = 98px for the name. The
            // budget never drops below 20px.
            int textAvail = Math.max(20, rbtnX - 4 - textX);
            gui.text(this.font, Component.literal(trim(e.name(), textAvail)), textX, rowY + 3, NAME_COLOR);
            // e.role() is used as a translation key, so the role text comes from the language
            // file.
            Component roleC = Component.translatable(e.role());
            String suffix = "  ·  " + tenure(e.hiredTicks())
                    + (e.salesServed() > 0 ? "  ·  售" + e.salesServed() : "");
            /* Trim the suffix so the line never runs into the retask button. */
            int suffixAvail = Math.max(0, textAvail - this.font.width(roleC) - 2);
            // The suffix only gets the width that remains after the translated role plus 2px. If
            // the role alone fills the budget, the suffix is omitted entirely.
            Component meta = roleC.copy().append(Component.literal(
                    suffixAvail > 0 ? trim(suffix, suffixAvail) : ""));
            gui.text(this.font, meta, textX, rowY + 15, SUB_COLOR);
            /* Per-row actions: retask, then fire at the far right. */
            boolean rb = hovered(mx, my, rbtnX, rowY + 7, RETASK_W, FIRE_H);
            // Retask and fire sit 7px into the row, so both 16px buttons are vertically centered
            // in the 30px row.
            drawButton(gui, rbtnX, rowY + 7, RETASK_W, FIRE_H,
                    Component.translatable("alvodex.gui.retask"), rb, 0xFF9AB0D0);
            boolean fb = hovered(mx, my, fireX, rowY + 7, FIRE_W, FIRE_H);
            drawButton(gui, fireX, rowY + 7, FIRE_W, FIRE_H,
                    Component.translatable("alvodex.gui.fire"), fb, 0xFFFF8888);
        }
    }

    /** Tenure: days if ≥1, else hours. */
    private static String tenure(long ticks) {
        // Ticks of zero or less show a dash. 24000 ticks count as one day and 1000 as one hour, so
        // 50000 ticks give 2 days and 5000 ticks give 5 hours; hours are shown only for tenures
        // under a day.
        if (ticks <= 0) return "—";
        long days = ticks / 24000L;
        if (days > 0) return days + "天";
        long hours = (ticks % 24000L) / 1000L;
        return hours + "时";
    }

    /** Shelf rows: item icon + name + qty/price (read-only). */
    private void drawShelfRows(GuiGraphicsExtractor gui, int mx, int my) {
        // Without a snapshot the shelf list stays blank; unlike the staff tab, it has no hire
        // button to show.
        if (snapshot == null) return;
        int n = snapshot.shelves().size();
        if (n == 0) {
            gui.text(this.font, Component.translatable("alvodex.gui.no_shelves"),
                    leftPos + LX, topPos + EMP_Y0 + 4, SUB_COLOR);
            return;
        }
        for (int i = 0; i < empVisible; i++) {
            int idx = scrollOffset + i;
            if (idx >= n) break;
            int rowY = topPos + EMP_Y0 + i * EMP_ROW_H;
            var s = snapshot.shelves().get(idx);
            // An empty id gives an empty stack. An id that itemOf resolves to AIR also makes an
            // empty stack, so both cases fall back to the empty-shelf label.
            ItemStack icon = s.itemId().isEmpty()
                    ? ItemStack.EMPTY
                    : new ItemStack(itemOf(s.itemId()));
            gui.item(icon, leftPos + LX, rowY + 3);
            String name = icon.isEmpty() ? "（空货架）" : icon.getHoverName().getString();
            // The name is trimmed to 52px so it ends before the stock and price column, which
            // starts 88px into the row.
            gui.text(this.font, Component.literal(trim(name, 52)), leftPos + LX + 20, rowY + 3, NAME_COLOR);
            gui.text(this.font, Component.literal("×" + s.stock() + "  @" + s.price()),
                    leftPos + LX + 88, rowY + 3, SUB_COLOR);
        }
    }

    /**
     * Records tab: one row per ledger entry — procurements (type 0, gold tag) and other
     * entries (green tag). Newest first.
     */
    private void drawLedgerRows(GuiGraphicsExtractor gui, int mx, int my) {
        // The records tab needs the snapshot's ledger, so nothing is drawn before the first sync.
        if (snapshot == null) return;
        int n = snapshot.ledger().size();
        if (n == 0) {
            gui.text(this.font, Component.translatable("alvodex.gui.no_records"),
                    leftPos + LX, topPos + EMP_Y0 + 4, SUB_COLOR);
            return;
        }
        /* Newest first: reverse a copy so row 0 is the latest entry. */
        List<ShopDataPayload.LedgerEntry> entries =
                new ArrayList<>(snapshot.ledger());
        // Reversing a copy leaves the snapshot's list untouched. With scrollOffset 0 the first row
        // is the entry the server listed last.
        Collections.reverse(entries);
        for (int i = 0; i < empVisible; i++) {
            int idx = scrollOffset + i;
            if (idx >= n) break;
            int rowY = topPos + EMP_Y0 + i * EMP_ROW_H;
            var e = entries.get(idx);
            // Entries of type PROCURE get a gold tag and a procurement prefix. Every other type
            // gets a green tag and the other prefix.
            boolean isProcure = e.type() == Supermarket.LogEntry.PROCURE;
            int tagColor = isProcure ? GOLD : GREEN;
            gui.fill(leftPos + LX + 2, rowY + 4, leftPos + LX + 10, rowY + 12, tagColor);
            ItemStack icon = e.item().isEmpty()
                    ? ItemStack.EMPTY
                    : new ItemStack(itemOf(e.item()));
            gui.item(icon, leftPos + LX + 16, rowY + 3);
            // When the item cannot be resolved, the raw item string is shown as the name instead.
            String name = icon.isEmpty() ? e.item() : icon.getHoverName().getString();
            int textX = leftPos + LX + 36;
            String head = (isProcure ? "进货 " : "理货 ") + "×" + e.qty() + " " + trim(name, 38);
            gui.text(this.font, Component.literal(head), textX, rowY + 3, NAME_COLOR);
            /* Day + actor (+ value only for procurements). */
            long day = e.time() / 24000L;
            // The day is time / 24000, the same day length tenure uses. For example, time 50000 is
            // shown as day 2.
            String tail = "第" + day + "天 · " + e.actor();
            // A value suffix is added only for procurements with a positive value.
            if (isProcure && e.value() > 0) tail += " · " + e.value() + "绿宝";
            gui.text(this.font, Component.literal(trim(tail, 58)), textX, rowY + 15, SUB_COLOR);
        }
    }

    /** Resolve an item id string → Item (AIR for blank/invalid). */
    private static Item itemOf(String id) {
        // Every failure returns AIR, never null: an empty string, an id that tryParse rejects, or
        // an id missing from the item registry.
        if (id.isEmpty()) return Items.AIR;
        Identifier loc =
                Identifier.tryParse(id);
        return loc == null ? Items.AIR
                : BuiltInRegistries.ITEM.get(loc)
                        .map(h -> h.value()).orElse(Items.AIR);
    }

    /** Slim scroll indicator pinned to the list's right edge. */
    private void drawScrollbar(GuiGraphicsExtractor gui) {
        if (snapshot == null) return;
        int n = tab == Tab.SHELVES ? snapshot.shelves().size()
                : tab == Tab.RECORDS ? snapshot.ledger().size()
                : snapshot.employees().size();
        // If the list fits, no bar is drawn. With 3 visible rows, a list of 3 or fewer gives max
        // 0.
        int max = Math.max(0, n - empVisible);
        if (max <= 0) return;
        int trackTop = topPos + EMP_Y0, trackBottom = topPos + EMP_Y0 + EMP_VISIBLE * EMP_ROW_H;
        int trackH = trackBottom - trackTop;
        // The thumb is scaled to the visible share of the list, but is at least 18px tall. For 10
        // rows: 3/10 of the 90px track is 27px.
        int thumbH = Math.max(18, (int) ((float) empVisible / n * trackH));
        // The thumb moves over the track height minus its own height. In the same example,
        // scrollOffset 7 of max 7 puts it 63px down, flush with the track bottom.
        int thumbY = trackTop + (int) ((float) scrollOffset / max * (trackH - thumbH));
        int sx = leftPos + DIVIDER_X - 7;
        gui.fill(sx, trackTop, sx + 3, trackBottom, 0xFF12151B);
        gui.fill(sx, thumbY, sx + 3, thumbY + thumbH, 0xFF8A9099);
    }

    /** Small centered panel (rename). */
    private void drawRenameDialog(GuiGraphicsExtractor gui, int mx, int my) {
        // A second dim layer covers the panel behind the dialog, so the dialog stands out from the
        // list.
        gui.fill(0, 0, this.width, this.height, 0x66000000);
        drawPanel(gui, dlgX, dlgY, DLG_W, RENAME_DLG_H);
        gui.fill(dlgX + 1, dlgY + 1, dlgX + DLG_W - 1, dlgY + 28, PANEL_HEADER);
        gui.centeredText(this.font, Component.translatable("alvodex.gui.rename_title"),
                dlgX + DLG_W / 2, dlgY + 14 - 4, TITLE_COLOR);
        gui.fill(dlgX + 8, dlgY + 28, dlgX + DLG_W - 8, dlgY + 29, ACCENT);

        // The hint text sits 14px above the box as a label, and is also shown inside the box while
        // the box is empty.
        gui.text(this.font, Component.translatable("alvodex.gui.rename_hint"), dBoxX, dBoxY - 14, SUB_COLOR);

        /* Input box drawn by hand (dark box + border + value + caret); the EditBox keeps
         * focus and handles the typing. */
        boolean focused = this.getFocused() == this.renameBox;
        // The box is drawn 16px tall, the same height the rename click handler uses to refocus the
        // field.
        int bx = dBoxX, by = dBoxY, bw = dBoxW, bh = 16;
        gui.fill(bx, by, bx + bw, by + bh, 0xFF0C0F14);
        int borderCol = focused ? ACCENT : 0xFF3A4049;
        gui.fill(bx, by, bx + bw, by + 1, borderCol);
        gui.fill(bx, by + bh - 1, bx + bw, by + bh, borderCol);
        gui.fill(bx, by, bx + 1, by + bh, borderCol);
        gui.fill(bx + bw - 1, by, bx + bw, by + bh, borderCol);
        // Leading characters are dropped until the text fits bw-8, so a long name shows its end.
        // The caret is drawn at the end of the shown text, not at the field's own cursor.
        String shown = this.renameBox.getValue();
        while (this.font.width(shown) > bw - 8 && !shown.isEmpty()) shown = shown.substring(1);
        int tx = bx + 4, ty = by + 4;
        if (shown.isEmpty()) {
            gui.text(this.font, Component.translatable("alvodex.gui.rename_hint"), tx, ty, 0xFF6A7178);
        } else {
            gui.text(this.font, Component.literal(shown), tx, ty, NAME_COLOR);
        }
        // The caret blinks with a 1-second period: on for 500 ms, then off for 500 ms.
        if (focused && (Util.getMillis() / 500L) % 2L == 0L) {
            int cxp = tx + this.font.width(shown);
            gui.fill(cxp, ty - 1, cxp + 1, ty + 9, NAME_COLOR);
        }

        // Confirm looks enabled only when the trimmed value is non-empty. doRename checks this
        // again and closes without sending on blank input.
        boolean can = !this.renameBox.getValue().trim().isEmpty();
        // The hover highlight is shown only while confirm is enabled.
        boolean ch = hovered(mx, my, dConfirmX, dConfirmY, DLG_BTN_W, DLG_BTN_H) && can;
        gui.blitSprite(RenderPipelines.GUI_TEXTURED,
                ch ? BUTTON_HIGHLIGHTED : BUTTON, dConfirmX, dConfirmY, DLG_BTN_W, DLG_BTN_H);
        if (!can) gui.fill(dConfirmX, dConfirmY, dConfirmX + DLG_BTN_W, dConfirmY + DLG_BTN_H, 0x55111111);
        gui.centeredText(this.font, Component.translatable("alvodex.gui.confirm"),
                dConfirmX + DLG_BTN_W / 2, dConfirmY + 6, can ? NAME_COLOR : 0xFF888888);

        boolean xh = hovered(mx, my, dCancelX, dCancelY, DLG_BTN_W, DLG_BTN_H);
        gui.blitSprite(RenderPipelines.GUI_TEXTURED,
                xh ? BUTTON_HIGHLIGHTED : BUTTON, dCancelX, dCancelY, DLG_BTN_W, DLG_BTN_H);
        gui.centeredText(this.font, Component.translatable("alvodex.gui.cancel"),
                dCancelX + DLG_BTN_W / 2, dCancelY + 6, 0xFFFF8888);
    }

    /** Small centered panel (fire confirm). */
    private void drawFireDialog(GuiGraphicsExtractor gui, int mx, int my) {
        gui.fill(0, 0, this.width, this.height, 0x66000000);
        drawPanel(gui, dlgX, dlgY, DLG_W, FIRE_DLG_H);
        gui.fill(dlgX + 1, dlgY + 1, dlgX + DLG_W - 1, dlgY + 28, PANEL_HEADER);
        // The name lookup is bounds-checked, so a stale index after a list change just shows an
        // empty name.
        String name = snapshot != null && pendingFireIndex >= 0
                && pendingFireIndex < snapshot.employees().size()
                ? snapshot.employees().get(pendingFireIndex).name() : "";
        gui.centeredText(this.font, Component.translatable("alvodex.gui.fire_title", name),
                dlgX + DLG_W / 2, dlgY + 14 - 4, TITLE_COLOR);
        gui.fill(dlgX + 8, dlgY + 28, dlgX + DLG_W - 8, dlgY + 29, ACCENT);
        /* Warning in SUB tone, then the worker name in NAME tone. */
        gui.text(this.font, Component.translatable("alvodex.gui.fire_warn"),
                dlgX + 24, dlgY + 52, SUB_COLOR);
        gui.text(this.font, Component.literal(name), dlgX + 24, dlgY + 74, NAME_COLOR);
        // The confirm label is tinted red to mark the destructive action; cancel keeps the plain
        // name color.
        boolean ch = hovered(mx, my, dConfirmX, dConfirmY, DLG_BTN_W, DLG_BTN_H);
        gui.blitSprite(RenderPipelines.GUI_TEXTURED,
                ch ? BUTTON_HIGHLIGHTED : BUTTON, dConfirmX, dConfirmY, DLG_BTN_W, DLG_BTN_H);
        gui.centeredText(this.font, Component.translatable("alvodex.gui.confirm"),
                dConfirmX + DLG_BTN_W / 2, dConfirmY + 6, 0xFFFF8888);
        boolean xh = hovered(mx, my, dCancelX, dCancelY, DLG_BTN_W, DLG_BTN_H);
        gui.blitSprite(RenderPipelines.GUI_TEXTURED,
                xh ? BUTTON_HIGHLIGHTED : BUTTON, dCancelX, dCancelY, DLG_BTN_W, DLG_BTN_H);
        gui.centeredText(this.font, Component.translatable("alvodex.gui.cancel"),
                dCancelX + DLG_BTN_W / 2, dCancelY + 6, NAME_COLOR);
    }

    /* Shared grid for hire/retask dialogs: 2-wide role buttons. Column x / row y from these. */
    private int dlgBtnX(int col) { return dlgX + 24 + col * (DLG_BTN_W + 12); }
    /**
     * Grid slot i sits at column i % 2 and row i / 2. Columns are 122px apart from dlgX+24 and
     * rows 30px apart from dlgY+56, so slot 5 lands at (dlgX+146, dlgY+116). The hire and retask
     * click handlers use these same helpers, so drawing and hit testing stay aligned.
     */
    private int dlgBtnY(int row) { return dlgY + 56 + row * (DLG_BTN_H + 8); }

    /**
     * One button per ShopRole in enum order, then an auto button in the next free slot, then
     * cancel. With HIRE_DLG_H 216, cancel sits at dlgY+184.
     */
    private void drawHireDialog(GuiGraphicsExtractor gui, int mx, int my) {
        gui.fill(0, 0, this.width, this.height, 0x66000000);
        drawPanel(gui, dlgX, dlgY, DLG_W, HIRE_DLG_H);
        gui.fill(dlgX + 1, dlgY + 1, dlgX + DLG_W - 1, dlgY + 28, PANEL_HEADER);
        gui.centeredText(this.font, Component.translatable("alvodex.gui.hire_title"),
                dlgX + DLG_W / 2, dlgY + 14 - 4, TITLE_COLOR);
        gui.fill(dlgX + 8, dlgY + 28, dlgX + DLG_W - 8, dlgY + 29, ACCENT);
        ShopRole[] roles =
                ShopRole.values();
        for (int i = 0; i < roles.length; i++) {
            int bx = dlgBtnX(i % 2), by = dlgBtnY(i / 2);
            boolean h = hovered(mx, my, bx, by, DLG_BTN_W, DLG_BTN_H);
            drawButton(gui, bx, by, DLG_BTN_W, DLG_BTN_H, roles[i].displayName(), h, NAME_COLOR);
        }
        /* Auto hire: the grid slot right after the last role. */
        int last = roles.length;
        // The auto slot index equals the role count. With 5 roles it would be slot 5: column 1,
        // row 2.
        int bx = dlgBtnX(last % 2), by = dlgBtnY(last / 2);
        boolean h = hovered(mx, my, bx, by, DLG_BTN_W, DLG_BTN_H);
        drawButton(gui, bx, by, DLG_BTN_W, DLG_BTN_H,
                Component.translatable("alvodex.gui.hire_auto"), h, ACCENT);
        boolean xh = hovered(mx, my, dCancelX, dCancelY, DLG_BTN_W, DLG_BTN_H);
        drawButton(gui, dCancelX, dCancelY, DLG_BTN_W, DLG_BTN_H,
                Component.translatable("alvodex.gui.cancel"), xh, 0xFFFF8888);
    }

    /**
     * Same role grid as hire, but without an auto button. The title includes the target worker's
     * name from pendingRetaskIndex.
     */
    private void drawRetaskDialog(GuiGraphicsExtractor gui, int mx, int my) {
        gui.fill(0, 0, this.width, this.height, 0x66000000);
        drawPanel(gui, dlgX, dlgY, DLG_W, RETASK_DLG_H);
        gui.fill(dlgX + 1, dlgY + 1, dlgX + DLG_W - 1, dlgY + 28, PANEL_HEADER);
        // An out-of-range index shows an empty name rather than reading past the list.
        String nm = snapshot != null && pendingRetaskIndex >= 0
                && pendingRetaskIndex < snapshot.employees().size()
                ? snapshot.employees().get(pendingRetaskIndex).name() : "";
        gui.centeredText(this.font, Component.translatable("alvodex.gui.retask_title", nm),
                dlgX + DLG_W / 2, dlgY + 14 - 4, TITLE_COLOR);
        gui.fill(dlgX + 8, dlgY + 28, dlgX + DLG_W - 8, dlgY + 29, ACCENT);
        ShopRole[] roles =
                ShopRole.values();
        for (int i = 0; i < roles.length; i++) {
            int bx = dlgBtnX(i % 2), by = dlgBtnY(i / 2);
            boolean h = hovered(mx, my, bx, by, DLG_BTN_W, DLG_BTN_H);
            drawButton(gui, bx, by, DLG_BTN_W, DLG_BTN_H, roles[i].displayName(), h, NAME_COLOR);
        }
        boolean xh = hovered(mx, my, dCancelX, dCancelY, DLG_BTN_W, DLG_BTN_H);
        drawButton(gui, dCancelX, dCancelY, DLG_BTN_W, DLG_BTN_H,
                Component.translatable("alvodex.gui.cancel"), xh, 0xFFFF8888);
    }
    /**
     * The title shows how many rows are ticked. Confirm and cancel use the shared bottom-corner
     * positions.
     */
    private void drawBulkFireDialog(GuiGraphicsExtractor gui, int mx, int my) {
        gui.fill(0, 0, this.width, this.height, 0x66000000);
        drawPanel(gui, dlgX, dlgY, DLG_W, BULK_DLG_H);
        gui.fill(dlgX + 1, dlgY + 1, dlgX + DLG_W - 1, dlgY + 28, PANEL_HEADER);
        gui.centeredText(this.font,
                Component.translatable("alvodex.gui.bulkfire_title", selected.size()),
                dlgX + DLG_W / 2, dlgY + 14 - 4, TITLE_COLOR);
        gui.fill(dlgX + 8, dlgY + 28, dlgX + DLG_W - 8, dlgY + 29, ACCENT);
        gui.text(this.font, Component.translatable("alvodex.gui.fire_warn"),
                dlgX + 24, dlgY + 52, SUB_COLOR);
        boolean ch = hovered(mx, my, dConfirmX, dConfirmY, DLG_BTN_W, DLG_BTN_H);
        drawButton(gui, dConfirmX, dConfirmY, DLG_BTN_W, DLG_BTN_H,
                Component.translatable("alvodex.gui.confirm"), ch, 0xFFFF8888);
        boolean xh = hovered(mx, my, dCancelX, dCancelY, DLG_BTN_W, DLG_BTN_H);
        drawButton(gui, dCancelX, dCancelY, DLG_BTN_W, DLG_BTN_H,
                Component.translatable("alvodex.gui.cancel"), xh, NAME_COLOR);
    }

    /** Bordered flat panel: solid fills. */
    private void drawPanel(GuiGraphicsExtractor gui, int x, int y, int w, int h) {
        // A 1px border effect comes from filling the full rect with the border color and then the
        // inset rect with the background.
        gui.fill(x, y, x + w, y + h, PANEL_BORDER);
        gui.fill(x + 1, y + 1, x + w - 1, y + h - 1, PANEL_BG);
    }

    /**
     * Flat button via the vanilla sprite scaled to {@code w×h}, with a centered label.
     */
    private void drawButton(GuiGraphicsExtractor gui, int x, int y, int w, int h,
                            Component text, boolean hovered, int color) {
        // The vanilla sprite is stretched to the requested size. The label's y is centered for a
        // 9px line: height 20 puts it 5px down, height 16 puts it 3px down.
        gui.blitSprite(RenderPipelines.GUI_TEXTURED,
                hovered ? BUTTON_HIGHLIGHTED : BUTTON, x, y, w, h);
        gui.centeredText(this.font, text, x + w / 2, y + (h - 9) / 2, color);
    }

    /** Read-only stat chip: dark box + border lines, emerald icon, label and right-aligned value. */
    private void drawChip(GuiGraphicsExtractor gui, int x, int y,
                          String label, String value, int valueColor) {
        // Top and bottom border lines only; the chip has no side borders.
        gui.fill(x, y, x + CHIP_W, y + CHIP_H, CHIP_BG);
        gui.fill(x, y, x + CHIP_W, y + 1, CHIP_BORDER);
        gui.fill(x, y + CHIP_H - 1, x + CHIP_W, y + CHIP_H, CHIP_BORDER);
        gui.item(new ItemStack(Items.EMERALD), x + 4, y + 3);
        int ty = y + 6;
        gui.text(this.font, Component.literal(label), x + 24, ty, LABEL_COLOR);
        int vw = this.font.width(value);
        // The value is right-aligned 5px from the chip edge, but never starts left of the label
        // end plus 4px. A 30px value in a 122px chip starts at x+87.
        int vx = x + CHIP_W - 5 - vw;
        int minVx = x + 24 + this.font.width(label) + 4;
        if (vx < minVx) vx = minVx;
        gui.text(this.font, Component.literal(value), vx, ty, valueColor);
    }

    /** Recomputes every button and dialog rect for the fixed 372px panel. */
    private void applyLayout() {
        /* Fire = right-anchored inside the left column, 8px clear of the divider. */
        fireX = leftPos + DIVIDER_X - 8 - FIRE_W;
        /* Hire = far-left, one row below the tabs. */
        hireX = leftPos + LX;
        // The hire row is 18px below the tab row at 110, i.e. topPos+128, which leaves 2px below
        // the 16px tabs.
        hireY = topPos + EMP_TITLE_Y + 18;
        /* Bulk-fire bar: same row as hire, to its right. */
        bulkBarY = hireY;
        // The bar starts at leftPos+60 and spans 170px to leftPos+230, just left of the divider at
        // 234.
        bulkBarX = hireX + HIRE_W + 4;
        bulkBarW = 170;
        /* ANALYTICS moves the tab row up; otherwise it sits above the list. */
        boolean analytics = tab == Tab.ANALYTICS;
        // On the analytics tab, the tab row moves up to y 34 so the full-width view can start
        // below it.
        tabY = topPos + (analytics ? 34 : EMP_TITLE_Y);
        // Tabs are 48px wide with 4px gaps, so they start at 12, 64, 116 and 168 and end at 216,
        // inside the left column.
        tabStaffX = leftPos + LX;
        tabShelfX = tabStaffX + TAB_W + 4;
        analyticsTabX = tabShelfX + TAB_W + 4;
        recordsTabX = analyticsTabX + TAB_W + 4;
        /* Right column buttons. */
        int withdrawRight = leftPos + INFO_X + DEPOSIT_W;
        // The right column's buttons share INFO_X as their left edge, except deposit, which
        // follows withdraw.
        withdrawX = leftPos + INFO_X;
        withdrawY = topPos + WITHDRAW_Y;
        depositX = withdrawRight + 4;
        depositY = topPos + WITHDRAW_Y;
        renameBtnX = leftPos + INFO_X;
        renameBtnY = topPos + RENAME_Y;
        wageRowY = topPos + WAGE_Y;
        wageMinusX = leftPos + INFO_X + WAGE_MINUS_DX;
        wagePlusX = leftPos + INFO_X + WAGE_PLUS_DX;
        adBtnX = leftPos + INFO_X;
        adBtnY = topPos + AD_Y;
        // Reset every frame, so the scroll limits below always use the fixed row count.
        empVisible = EMP_VISIBLE;
        if (snapshot != null) {
            int listSize = tab == Tab.SHELVES ? snapshot.shelves().size()
                    : tab == Tab.RECORDS ? snapshot.ledger().size()
                    : snapshot.employees().size();
            // Clamps against the active list. For example, with 10 rows the limit is 7; if a new
            // snapshot cuts the list to 4 while at 7, the offset drops to 1.
            scrollOffset = Mth.clamp(scrollOffset, 0, Math.max(0, listSize - empVisible));
        }
        /* Dialogs are centered on the screen; their height depends on the kind. */
        int dlgH = switch (dialog) {
            case RENAME -> RENAME_DLG_H;
            case FIRE, BULK_FIRE -> FIRE_DLG_H;
            case HIRE -> HIRE_DLG_H;
            case RETASK -> RETASK_DLG_H;
            default -> RENAME_DLG_H;
        };
        // Dialogs are centered on the whole screen, not on the panel. When no dialog is open, the
        // default case still gives rename-sized rects.
        dlgX = (this.width - DLG_W) / 2;
        dlgY = (this.height - dlgH) / 2;
        dBoxX = dlgX + 14;
        dBoxY = dlgY + 56;
        // 268 − 28 = 240, the same width the EditBox was built with.
        dBoxW = DLG_W - 28;
        /* Confirm / cancel near the panel's bottom corners, inset 14px. */
        dConfirmX = dlgX + 14;
        // Confirm sits 10px above the dialog bottom. For the rename height of 152, that is
        // dlgY+120; cancel shares the row at dlgX+144.
        dConfirmY = dlgY + dlgH - DLG_BTN_H - 10;
        dCancelX = dlgX + DLG_W - 14 - DLG_BTN_W;
        dCancelY = dConfirmY;
        // The box only follows the layout while renaming; otherwise it stays parked off-screen
        // where closeDialog put it.
        if (dialog == Dialog.RENAME) {
            this.renameBox.setX(dBoxX);
            this.renameBox.setY(dBoxY);
            this.renameBox.setWidth(dBoxW);
        }
    }

    private static boolean hovered(int mx, int my, int x, int y, int w, int h) {
        // Half-open test: the right and bottom edges are outside. For x=10 and w=20, pixels 10
        // through 29 count.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private static String fmt(long v) {
        // Plain decimal with no grouping; negative values keep their minus sign.
        return Long.toString(v);
    }

    /** Truncate to {@code maxWidth} (ellipsized) so long names/ids never overflow. */
    private String trim(String text, int maxWidth) {
        // Widths of 8px or less return the text unchanged, as does text that already fits.
        if (maxWidth <= 8 || this.font.width(text) <= maxWidth) return text;
        String cut = text;
        // Drops the last character until the text plus an ellipsis fits, always keeping at least
        // one character, so very narrow budgets can still overflow.
        while (cut.length() > 1 && this.font.width(cut + "…") > maxWidth) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "…";
    }

    /** Wage displayed: the optimistic preview while editing, else the synced value. */
    private int currentWage() {
        // A preview of 0 is valid, since only -1 means that no preview is pending.
        if (wagePreview >= 0) return wagePreview;
        return snapshot == null ? 0 : snapshot.dailyWage();
    }

    // ── actions ─────────────────────────────────────────────────────────────

    public void applySnapshot(ShopDataPayload p) {
        // Ticks are list positions, so they are dropped once the staff list under them changes.
        if (snapshot != null && !snapshot.employees().stream().map(ShopDataPayload.EmployeeEntry::name).toList()
                .equals(p.employees().stream().map(ShopDataPayload.EmployeeEntry::name).toList())) selected.clear();
        // The first snapshot never clears the selection, because there is no earlier name list to
        // compare with. After this, all lists and counts are read from the new payload.
        this.snapshot = p;
        this.wagePreview = -1; // server is authoritative once it syncs
    }
    /**
     * For rename, the field is prefilled with the current name, shown and focused. dBoxX and dBoxY
     * come from the last applyLayout, whose NONE case already used the rename height, so the box
     * lands in place.
     */
    private void openDialog(Dialog d) {
        this.dialog = d;
        if (d == Dialog.RENAME) {
            this.renameBox.setValue(snapshot != null ? snapshot.shopName() : "");
            this.renameBox.visible = true;
            this.renameBox.setX(dBoxX);
            this.renameBox.setY(dBoxY);
            this.renameBox.setWidth(dBoxW);
            this.setFocused(this.renameBox);
        }
    }
    /**
     * Resets the dialog state for every dialog kind, and parks the box again if it was in use.
     */
    private void closeDialog() {
        Dialog was = this.dialog;
        this.dialog = Dialog.NONE;
        this.pendingFireIndex = -1;
        if (was == Dialog.RENAME || this.renameBox.visible) {
            this.renameBox.visible = false;
            this.renameBox.setX(-1000);
            this.renameBox.setY(-1000);
        }
        // Clearing focus stops keys from reaching the hidden box after the dialog closes.
        if (this.getFocused() == this.renameBox) this.setFocused(null);
    }
    private void doRename() {
        // Whitespace around the name is removed before sending; a name that is blank after
        // trimming closes the dialog without a packet.
        String name = this.renameBox.getValue().trim();
        if (name.isEmpty()) { closeDialog(); return; }
        // Each payload carries the menu's block position, which tells the server which shop the
        // action is for.
        send(new ShopRenamePayload(this.menu.getBlockPos(), name).toVanillaServerbound());
        setStatus(Component.translatable("alvodex.gui.rename_sent"), true);
        closeDialog();
    }
    /** {@code shift} → withdraw a full stack (64) instead of all. */
    private void doWithdraw(boolean partial) {
        // A zero or negative balance shows a failure status and sends nothing.
        if (menu.getBalance() <= 0) {
            setStatus(Component.translatable("alvodex.gui.withdraw_empty"), false);
            return;
        }
        // A shift-click asks for 64; otherwise the payload's ALL constant requests the whole
        // balance.
        int amount = partial ? 64 : ShopWithdrawPayload.ALL;
        send(new ShopWithdrawPayload(this.menu.getBlockPos(), amount).toVanillaServerbound());
        setStatus(Component.translatable("alvodex.gui.withdraw_sent"), true);
    }
    /** Mirror of withdraw: click deposits all, shift-click deposits a stack (64). */
    private void doDeposit(boolean partial) {
        // No client-side balance check applies here; the amount rule matches withdraw.
        int amount = partial ? 64 : ShopDepositPayload.ALL;
        send(new ShopDepositPayload(this.menu.getBlockPos(), amount).toVanillaServerbound());
        setStatus(Component.translatable("alvodex.gui.deposit_sent"), true);
    }
    /** One wage nudge (clamped to 0..64): optimistic local preview + a SetWage packet. */
    private void nudgeWage(int delta) {
        // Clamps to 0 through MAX_DAILY_WAGE. For example, at wage 5 a shift-minus of -8 gives 0;
        // pressing minus again at 0 gives an unchanged value and sends nothing.
        int next = Mth.clamp(currentWage() + delta, 0, Supermarket.MAX_DAILY_WAGE);
        if (next == currentWage()) return;
        // The preview is set before the packet, so the next frame already shows the new wage.
        this.wagePreview = next;
        send(new ShopSetWagePayload(this.menu.getBlockPos(), next).toVanillaServerbound());
    }
    private void confirmFire() {
        // A single fire reuses the bulk payload with a one-element list. The status line is set
        // even when no index was pending.
        if (pendingFireIndex >= 0) {
            send(new ShopBulkFirePayload(this.menu.getBlockPos(), List.of(pendingFireIndex)).toVanillaServerbound());
        }
        setStatus(Component.translatable("alvodex.gui.fire_sent"), true);
        closeDialog();
    }
    /** Fire every ticked employee in one request. */
    private void confirmBulkFire() {
        if (!selected.isEmpty()) {
            // The list order is the HashSet's iteration order, not the row order on screen.
            List<Integer> idxs = new ArrayList<>(selected);
            send(new ShopBulkFirePayload(this.menu.getBlockPos(), idxs).toVanillaServerbound());
        }
        setStatus(Component.translatable("alvodex.gui.bulkfire_sent"), true);
        // The selection is cleared right after sending, so the bulk bar disappears before the next
        // snapshot arrives.
        selected.clear();
        closeDialog();
    }

    /** Null-safe packet send (no-op without a connection). */
    private static void send(Packet<?> packet) {
        // With no connection, the packet is dropped silently.
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null) connection.send(packet);
    }

    private void setStatus(Component message, boolean success) {
        this.statusMessage = message;
        this.statusSuccess = success;
        // The status line stays visible for 2500 ms from the moment it is set.
        this.statusUntil = Util.getMillis() + 2500L;
    }

    // ── input ───────────────────────────────────────────────────────────────

    /** Clicks within 60 ms of the last handled one are swallowed. */
    private long lastHandledClickMs = -1000L;

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Buttons other than the left one return false without reaching the vanilla handler.
        if (event.button() != 0) return false;
        long now = System.currentTimeMillis();
        // A click within 60 ms of the previous handled one is consumed but ignored. This uses
        // wall-clock time, not Util.getMillis.
        if (now - lastHandledClickMs < 60) return true;
        lastHandledClickMs = now;
        // Recomputes the rectangles for the current tab and dialog, in case state changed since
        // the last frame.
        applyLayout();
        int mx = (int) event.x();
        int my = (int) event.y();

        /* Dialogs are modal — only their widgets respond. */
        if (dialog != Dialog.NONE) return handleDialogClick(mx, my);
        // All custom targets, including the tabs, need a snapshot. Before one arrives, every left
        // click falls through to the vanilla handler.
        if (snapshot != null) {
            /* Money-column buttons, not drawn on the analytics tab. */
            if (tab != Tab.ANALYTICS && hovered(mx, my, withdrawX, withdrawY, DEPOSIT_W, BTN_H)) {
                doWithdraw(event.hasShiftDown());
                return true;
            }
            if (tab != Tab.ANALYTICS && hovered(mx, my, depositX, depositY, DEPOSIT_W, BTN_H)) {
                doDeposit(event.hasShiftDown());
                return true;
            }
            if (tab != Tab.ANALYTICS && hovered(mx, my, renameBtnX, renameBtnY, BTN_W, BTN_H)) { openDialog(Dialog.RENAME); return true; }
            // The advertise request is sent without checking its cost client-side; the server's
            // next snapshot shows whether the ad became active.
            if (tab != Tab.ANALYTICS && hovered(mx, my, adBtnX, adBtnY, BTN_W, AD_BTN_H)) {
                send(new ShopAdvertisePayload(
                        this.menu.getBlockPos()).toVanillaServerbound());
                setStatus(Component.translatable("alvodex.gui.ad_sent"), true);
                return true;
            }
            if (tab != Tab.ANALYTICS && hovered(mx, my, wageMinusX, wageRowY, STEP_BTN, STEP_BTN)) {
                // Shift changes the step from 1 to 8 in both directions.
                nudgeWage(event.hasShiftDown() ? -8 : -1); return true;
            }
            if (tab != Tab.ANALYTICS && hovered(mx, my, wagePlusX, wageRowY, STEP_BTN, STEP_BTN)) {
                nudgeWage(event.hasShiftDown() ? 8 : 1); return true;
            }

            /* Tabs. */
            if (hovered(mx, my, tabStaffX, tabY, TAB_W, TAB_H)) {
                // Each list tab resets scrollOffset to the top.
                tab = Tab.STAFF; scrollOffset = 0; return true;
            }
            if (hovered(mx, my, tabShelfX, tabY, TAB_W, TAB_H)) {
                tab = Tab.SHELVES; scrollOffset = 0; return true;
            }
            if (hovered(mx, my, analyticsTabX, tabY, TAB_W, TAB_H)) {
                // The analytics tab resets only analyticsScroll. Later list-tab clicks reset
                // scrollOffset themselves.
                tab = Tab.ANALYTICS; analyticsScroll = 0; return true;
            }
            if (hovered(mx, my, recordsTabX, tabY, TAB_W, TAB_H)) {
                tab = Tab.RECORDS; scrollOffset = 0; return true;
            }
            // Hire, bulk fire and the row controls exist only on the staff tab, matching what
            // drawStaffRows draws.
            if (tab == Tab.STAFF) {
                if (hovered(mx, my, hireX, hireY, HIRE_W, HIRE_H)) { openDialog(Dialog.HIRE); return true; }
                if (!selected.isEmpty() && hovered(mx, my, bulkBarX, bulkBarY, bulkBarW, BULK_BAR_H)) {
                    openDialog(Dialog.BULK_FIRE); return true;
                }
                int n = snapshot.employees().size();
                // The loop repeats drawStaffRows' row geometry so every click hits what is drawn.
                // The checkbox is tested first, then retask, then fire.
                for (int i = 0; i < empVisible; i++) {
                    int idx = scrollOffset + i;
                    if (idx >= n) break;
                    int rowY = topPos + EMP_Y0 + i * EMP_ROW_H;
                    int cx = leftPos + LX + 14, cy = rowY + 3;
                    if (hovered(mx, my, cx, cy, 12, 12)) {
                        // Set.remove takes an Object, so idx is boxed and removed by value.
                        if (selected.contains(idx)) selected.remove(idx);
                        else selected.add(idx);
                        return true;
                    }
                    int rbtnX = fireX - RETASK_W - 4;
                    if (hovered(mx, my, rbtnX, rowY + 7, RETASK_W, FIRE_H)) {
                        pendingRetaskIndex = idx;
                        openDialog(Dialog.RETASK);
                        return true;
                    }
                    if (hovered(mx, my, fireX, rowY + 7, FIRE_W, FIRE_H)) {
                        // openDialog does not touch pendingFireIndex for FIRE, so assigning it
                        // afterwards still takes effect before the dialog is drawn.
                        openDialog(Dialog.FIRE);
                        pendingFireIndex = idx;
                        return true;
                    }
                }
            }
        }
        // Clicks that hit no custom target go to the container screen's default handling.
        return super.mouseClicked(event, doubleClick);
    }

    /** Dialog-aware clicks (within the small panel). */
    private boolean handleDialogClick(int mx, int my) {
        if (dialog == Dialog.HIRE) {
            ShopRole[] roles =
                    ShopRole.values();
            for (int i = 0; i < roles.length; i++) {
                int bx = dlgBtnX(i % 2), by = dlgBtnY(i / 2);
                if (hovered(mx, my, bx, by, DLG_BTN_W, DLG_BTN_H)) {
                    // The role is sent as its ordinal, so the order of ShopRole constants must
                    // match on both sides.
                    send(new ShopHirePayload(this.menu.getBlockPos(), roles[i].ordinal()).toVanillaServerbound());
                    setStatus(Component.translatable("alvodex.gui.hire_sent"), true);
                    closeDialog();
                    return true;
                }
            }
            /* Auto button: role -1. */
            int last = roles.length;
            // The auto slot is tested with the same slot index drawHireDialog uses, and its
            // request carries role -1.
            if (hovered(mx, my, dlgBtnX(last % 2), dlgBtnY(last / 2), DLG_BTN_W, DLG_BTN_H)) {
                send(new ShopHirePayload(this.menu.getBlockPos(), -1)
                        .toVanillaServerbound());
                setStatus(Component.translatable("alvodex.gui.hire_sent"), true);
                closeDialog();
                return true;
            }
            if (hovered(mx, my, dCancelX, dCancelY, DLG_BTN_W, DLG_BTN_H)) { closeDialog(); return true; }
            // Clicks elsewhere, even outside the panel, are consumed and leave the hire dialog
            // open.
            return true; /* modal: swallow stray clicks */
        }
        if (dialog == Dialog.RETASK) {
            ShopRole[] roles =
                    ShopRole.values();
            for (int i = 0; i < roles.length; i++) {
                int bx = dlgBtnX(i % 2), by = dlgBtnY(i / 2);
                if (hovered(mx, my, bx, by, DLG_BTN_W, DLG_BTN_H)) {
                    // Sends the stored row index together with the chosen role's ordinal.
                    send(new ShopRetaskPayload(this.menu.getBlockPos(),
                            pendingRetaskIndex, roles[i].ordinal()).toVanillaServerbound());
                    setStatus(Component.translatable("alvodex.gui.retask_sent"), true);
                    closeDialog();
                    return true;
                }
            }
            if (hovered(mx, my, dCancelX, dCancelY, DLG_BTN_W, DLG_BTN_H)) { closeDialog(); return true; }
            return true;
        }
        // Bulk fire reacts only to confirm or cancel; every other click is consumed.
        if (dialog == Dialog.BULK_FIRE) {
            if (hovered(mx, my, dConfirmX, dConfirmY, DLG_BTN_W, DLG_BTN_H)) { confirmBulkFire(); return true; }
            if (hovered(mx, my, dCancelX, dCancelY, DLG_BTN_W, DLG_BTN_H)) { closeDialog(); return true; }
            return true;
        }
        if (dialog == Dialog.RENAME) {
            // Bounds here are inclusive, so a click exactly on the right or bottom edge still
            // counts as inside. Any click outside closes the dialog.
            if (mx < dlgX || mx > dlgX + DLG_W || my < dlgY || my > dlgY + RENAME_DLG_H) {
                closeDialog();
                return true;
            }
            if (hovered(mx, my, dCancelX, dCancelY, DLG_BTN_W, DLG_BTN_H)) { closeDialog(); return true; }
            if (hovered(mx, my, dConfirmX, dConfirmY, DLG_BTN_W, DLG_BTN_H)) { doRename(); return true; }
            // Clicking the drawn box gives focus back to the field.
            if (mx >= dBoxX && mx <= dBoxX + dBoxW && my >= dBoxY && my <= dBoxY + 16) {
                this.setFocused(this.renameBox);
            }
            return true; /* modal: swallow stray clicks */
        }
        // FIRE is the only dialog left at this point, so FIRE_DLG_H bounds the outside-click test.
        if (mx < dlgX || mx > dlgX + DLG_W || my < dlgY || my > dlgY + FIRE_DLG_H) {
            closeDialog();
            return true;
        }
        if (hovered(mx, my, dCancelX, dCancelY, DLG_BTN_W, DLG_BTN_H)) { closeDialog(); return true; }
        if (hovered(mx, my, dConfirmX, dConfirmY, DLG_BTN_W, DLG_BTN_H)) { confirmFire(); return true; }
        return true; /* modal: swallow stray clicks */
    }

    /** Scrolls the analytics view or the active list. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling is consumed but ignored while a dialog is open or before the first snapshot.
        if (dialog != Dialog.NONE || snapshot == null) return true;
        if (tab == Tab.ANALYTICS) {
            // Each notch moves 12px, whatever the wheel delta. Scrolling down (negative scrollY)
            // increases the offset: from 0 one notch goes to 12, capped at analyticsMaxScroll.
            analyticsScroll = Mth.clamp(analyticsScroll - (int) Math.signum(scrollY) * 12,
                    0, analyticsMaxScroll);
            return true;
        }
        int listSize = tab == Tab.SHELVES ? snapshot.shelves().size()
                : tab == Tab.RECORDS ? snapshot.ledger().size() : snapshot.employees().size();
        int max = Math.max(0, listSize - empVisible);
        // Lists move one row per notch, using the same limit as applyLayout.
        scrollOffset = Mth.clamp(scrollOffset - (int) Math.signum(scrollY), 0, max);
        return true;
    }

    /**
     * Keyboard: with a dialog open, Esc cancels it and Enter confirms rename / fire /
     * bulk fire; other keys in the rename dialog go to its box only; everything else goes
     * to the vanilla handling.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (dialog != Dialog.NONE) {
            if (event.key() == 256) { closeDialog(); return true; }            // Esc
            if (event.key() == 257) {                                          // Enter
                if (dialog == Dialog.RENAME) { doRename(); return true; }
                if (dialog == Dialog.FIRE) { confirmFire(); return true; }
                if (dialog == Dialog.BULK_FIRE) { confirmBulkFire(); return true; }
            }
            // Other keys stay with the rename box: the vanilla handler closes the screen on the
            // inventory key.
            if (dialog == Dialog.RENAME) { this.renameBox.keyPressed(event); return true; }
        }
        // Reached with no dialog, or in hire, retask, fire and bulk-fire dialogs for keys other
        // than Esc and the handled Enter cases.
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Clears the static reference before the normal close runs.
        active = null;
        super.onClose();
    }

    // ── ANALYTICS ───────────────────────────────────────────────────────────────

    private void drawAnalytics(GuiGraphicsExtractor gui, int mx, int my) {
        if (snapshot == null) {
            gui.text(this.font, Component.translatable("alvodex.gui.connecting"),
                    leftPos + LX, topPos + 60, SUB_COLOR);
            return;
        }
        // The analytics content spans the panel inside BORDER on each side: 356px.
        int cx0 = leftPos + BORDER;
        int cx1 = leftPos + WIDTH - BORDER;
        int w = cx1 - cx0;
        // Starts 6px below the tab row, which sits at 34 on this tab: topPos+56.
        int top = topPos + TITLE_H + 6 + TAB_H + 6;

        // ── finance chip strip ──
        drawFinanceChips(gui, cx0, top, w);

        // ── trend: dual sparkline (revenue + sales, per day) ──
        int chartY = top + 26;
        // The chart starts 26px below the chips at topPos+82 and is 66px tall.
        drawTrend(gui, cx0, chartY, w, 66);

        // ── scrollable lower section: rankings ──
        int listTop = chartY + 72;
        // The rankings scroll between listTop at topPos+154 and listBottom at topPos+248, a 94px
        // window.
        int listBottom = topPos + CONTENT_BOTTOM - BORDER;
        int avail = listBottom - listTop;
        /* Maxima for scaling the rank bars. */
        int maxSales = 0;
        // The largest values scale the bars; both stay 0 for empty or all-zero lists, and
        // drawRankRow then draws no bar.
        for (var e : snapshot.employees()) {
            if (e.salesServed() > maxSales) maxSales = (int) e.salesServed();
        }
        int maxItem = 0;
        for (var it : snapshot.itemSales()) {
            if (it.count() > maxItem) maxItem = (int) it.count();
        }
        // Estimated content height: 16px per header plus 15px per row. With 4 staff and 5 items,
        // 16+60+18+75 = 169, so the maximum scroll is 169−94 = 75.
        int totalH = 16 + snapshot.employees().size() * 15 + 18
                + snapshot.itemSales().size() * 15;
        analyticsMaxScroll = Math.max(0, totalH - avail);

        // Content is shifted up by the scroll offset. Nothing is clipped; rows outside the window
        // are skipped instead.
        int yy = listTop - analyticsScroll;
        // Headers are drawn with a slightly looser range than rows, since they begin 16px before
        // the first row.
        if (yy > listTop - 16 && yy <= listBottom)
            gui.text(this.font, Component.translatable("alvodex.gui.analytics_staff"),
                    leftPos + LX, yy, ACCENT);
        yy += 16;
        // Sorting a copy keeps the snapshot's employee order, which row indices elsewhere depend
        // on.
        var emps = new ArrayList<>(snapshot.employees());
        emps.sort((a, b) -> Long.compare(b.salesServed(), a.salesServed()));
        for (var e : emps) {
            // A row is drawn only if it fits entirely inside the window; partly visible rows are
            // skipped.
            if (yy >= listTop && yy <= listBottom - 12)
                drawRankRow(gui, leftPos + LX, yy, w, e.name(), (int) e.salesServed(), maxSales, GREEN);
            yy += 15;
        }
        // A 3px gap separates the staff ranking from the item header.
        yy += 3;
        if (yy > listTop - 16 && yy <= listBottom)
            gui.text(this.font, Component.translatable("alvodex.gui.analytics_items"),
                    leftPos + LX, yy, ACCENT);
        yy += 16;
        for (var it : snapshot.itemSales()) {
            if (yy >= listTop && yy <= listBottom - 12)
                drawItemRankRow(gui, leftPos + LX, yy, w, it.itemKey(), (int) it.count(), maxItem);
            yy += 15;
        }

    }

    /** Six finance chips in one row. */
    private void drawFinanceChips(GuiGraphicsExtractor gui, int x, int y, int w) {
        // Labels and values pair by index, so both arrays need the same length and order.
        String[] labelKeys = {
                "alvodex.gui.analytics_finance_balance",
                "alvodex.gui.analytics_finance_wage",
                "alvodex.gui.analytics_finance_ad",
                "alvodex.gui.analytics_finance_aov",
                "alvodex.gui.analytics_finance_today",
                "alvodex.gui.analytics_finance_net"
        };
        // The fourth value divides daily revenue by daily sales using integer division, e.g. 100/7
        // = 14. It shows a dash when there are no sales.
        String[] vals = {
                fmt(snapshot.balance()), fmt(snapshot.wagesOwed()), fmt(snapshot.adSpend()),
                snapshot.dailySales() > 0 ? fmt(snapshot.dailyRevenue() / snapshot.dailySales()) : "—",
                fmt(snapshot.dailyRevenue()), fmt(snapshot.netIncome())
        };
        int n = labelKeys.length;
        int gap = 4;
        // Six equal chips with 4px gaps: (356 − 20) / 6 = 56px each.
        int cw = (w - gap * (n - 1)) / n;
        for (int i = 0; i < n; i++) {
            int cxp = x + i * (cw + gap);
            gui.fill(cxp, y, cxp + cw, y + 20, CHIP_BG);
            gui.fill(cxp, y, cxp + cw, y + 1, CHIP_BORDER);
            gui.fill(cxp, y + 19, cxp + cw, y + 20, CHIP_BORDER);
            gui.text(this.font, Component.translatable(labelKeys[i]), cxp + 4, y + 3, LABEL_COLOR);
            gui.text(this.font, Component.literal(vals[i]), cxp + 4, y + 11, NAME_COLOR);
        }
    }

    /** Revenue + sales history as dual sparklines (green / blue), each scaled to its own maximum. */
    private void drawTrend(GuiGraphicsExtractor gui, int x, int y, int w, int h) {
        gui.text(this.font, Component.translatable("alvodex.gui.analytics_trend"), x, y, ACCENT);
        int gy0 = y + 12, gy1 = y + h;
        var hist = snapshot.history();
        // The baseline is drawn before the empty check, so it shows even with no data.
        gui.fill(x, gy1, x + w, gy1 + 1, DIVIDER); /* baseline */
        if (hist.isEmpty()) {
            gui.text(this.font, Component.translatable("alvodex.gui.analytics_nodata"),
                    x + 6, gy0 + (h - 9) / 2, SUB_COLOR);
            return;
        }
        // Maxima start at 1 so the divisions below never hit zero; all-zero history plots flat on
        // the baseline.
        long maxRev = 1, maxSal = 1;
        for (var d : hist) { maxRev = Math.max(maxRev, d.revenue()); maxSal = Math.max(maxSal, d.sales()); }
        int n = hist.size();
        int gx0 = x + 4, gx1 = x + w - 4;
        int plotH = gy1 - gy0 - 2;
        int prevX = -1, prevYr = -1, prevYs = -1;
        for (int i = 0; i < n; i++) {
            var d = hist.get(i);
            // Points spread evenly from gx0 to gx1, and a single point is centered. For 5 points
            // over 348px, point 2 is 174px in.
            int px = n == 1 ? (gx0 + gx1) / 2 : gx0 + (gx1 - gx0) * i / (n - 1);
            int yr = gy1 - 2 - (int) ((double) plotH * d.revenue() / maxRev);
            int ys = gy1 - 2 - (int) ((double) plotH * d.sales() / maxSal);
            final int revColor = GREEN;
            final int salColor = 0xFF6FB3FF;
            if (prevX >= 0) {
                // Each segment is drawn as a step: horizontal at the previous height, then
                // vertical at the new x.
                gui.fill(prevX, prevYr, px, prevYr + 1, revColor);
                gui.fill(px, prevYr, px + 1, yr + 1, revColor);
                gui.fill(prevX, prevYs, px, prevYs + 1, salColor);
                gui.fill(px, prevYs, px + 1, ys + 1, salColor);
            }
            // A 2×2 marker at each point, drawn after the segment so it sits on top.
            gui.fill(px - 1, yr - 1, px + 1, yr + 1, revColor);
            gui.fill(px - 1, ys - 1, px + 1, ys + 1, salColor);
            prevX = px;
            prevYr = yr;
            prevYs = ys;
        }
    }

    /** Rank row: name, proportional bar and value. */
    private void drawRankRow(GuiGraphicsExtractor gui, int x, int y, int w,
                             String name, int value, int max, int barColor) {
        // The bar starts 72px in. With w 356 it can grow to 248px, so value 5 against a maximum of
        // 10 draws 124px.
        int barX = x + 72, barMax = w - 72 - 36;
        int bw = max > 0 ? (int) ((double) barMax * value / max) : 0;
        gui.fill(barX, y + 3, barX + bw, y + 9, barColor);
        gui.text(this.font, Component.literal(trim(name, 64)), x, y, NAME_COLOR);
        gui.text(this.font, Component.literal(fmt(value)), barX + barMax + 4, y, SUB_COLOR);
    }

    /** {@link #drawRankRow} for an item — resolves the key & draws its icon. */
    private void drawItemRankRow(GuiGraphicsExtractor gui, int x, int y, int w,
                                 String itemKey, int count, int max) {
        // A key that is not in the registry falls back to AIR for both the icon and the name.
        Optional<Holder.Reference<Item>> held =
                BuiltInRegistries.ITEM.get(
                        Identifier.parse(itemKey));
        Item it = held.isPresent() ? held.get().value() : Items.AIR;
        ItemStack icon = new ItemStack(it);
        gui.item(icon, x + 1, y - 3);
        // The bar gets 4px less than in drawRankRow, leaving room for the count text.
        int barX = x + 72, barMax = w - 72 - 40;
        int bw = max > 0 ? (int) ((double) barMax * count / max) : 0;
        gui.fill(barX, y + 3, barX + bw, y + 9, 0xFFE0A85A);
        gui.text(this.font, Component.literal(
                trim(it.getName(icon).getString(), 56)), x + 20, y, NAME_COLOR);
        gui.text(this.font, Component.literal("×" + count), barX + barMax + 4, y, SUB_COLOR);
    }
}
