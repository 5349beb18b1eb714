package com.alvodex.client;

import com.alvodex.network.PlayerShopBuyPayload;
import com.alvodex.network.PlayerShopResultPayload;
import com.alvodex.wholesale.WholesaleCategory;
import com.alvodex.wholesale.WholesaleEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * Customer storefront of a player-owned checkout counter. Shows the shop's items (as
 * {@link WholesaleEntry} views) in a wholesale-style catalog — category tabs, a name search and a
 * price sort. Clicking a row's slot or BUY button buys one item; holding {@code Shift} buys a whole
 * stack. The server answers with a {@link PlayerShopResultPayload} that updates the balance and
 * shows a status line.
 */
public class PlayerShopScreen extends Screen {

    /** The open instance, or {@code null}. Lets the purchase-result packet reach a live screen. */
    public static @Nullable PlayerShopScreen active = null;

    private static final Identifier SLOT =
            Identifier.withDefaultNamespace("container/slot");
    private static final Identifier BUTTON =
            Identifier.withDefaultNamespace("widget/button");
    private static final Identifier BUTTON_HIGHLIGHTED =
            Identifier.withDefaultNamespace("widget/button_highlighted");

    /** Items bought per row when holding {@code Shift}. */
    private static final int STACK_BUY = 64;

    // ---- Layout (in pixels) ----
    private static final int WIDTH = 452;
    private static final int BORDER = 8;
    private static final int PADDING = 10;
    private static final int TITLE_H = 26;
    private static final int CONTROL_H = 24;
    private static final int BALANCE_H = 22;
    /**
     * Title bar, control strip and balance chip stacked: 26 + 24 + 22 = 72 px above the first row.
     */
    private static final int HEADER = TITLE_H + CONTROL_H + BALANCE_H;
    private static final int ROW_HEIGHT = 24;
    private static final int FOOTER = 20;
    private static final int SLOT_SIZE = 20;
    private static final int BUTTON_W = 44;
    private static final int BUTTON_H = 18;
    private static final int SEARCH_W = 150;
    private static final int SORT_W = 52;
    private static final int SORT_H = 16;
    private static final int SIDEBAR_W = 106;
    private static final int TAB_H = 18;
    /**
     * The panel keeps at least this many row slots when the window has room, so a short list
     * doesn't shrink the panel to a sliver.
     */
    private static final int MIN_ROWS = 6;
    /** Category tabs: the synthetic "all" first, then every real category in declaration order. */
    private static final String[] TABS = buildTabs();

    // ---- Palette (ARGB) ----
    private static final int PANEL_BG = 0xE61B1F27;
    private static final int PANEL_BORDER = 0xFF3C4452;
    private static final int PANEL_HEADER = 0xFF21262F;
    private static final int ACCENT = 0xFFB8923E;
    private static final int TITLE_COLOR = 0xFFEDEDF0;
    private static final int BALANCE_COLOR = 0xFF7BD88A;
    private static final int NAME_COLOR = 0xFFF2F2F4;
    private static final int SUB_COLOR = 0xFF9AA0AC;
    private static final int PRICE_COLOR = 0xFFF2C14E;
    private static final int PRICE_BAD = 0xFFFF5555;
    private static final int CHIP_BG = 0xFF2A2F3A;
    private static final int CHIP_BORDER = 0xFF3C4452;
    private static final int LABEL_COLOR = 0xFF9AA0AC;
    private static final int DIVIDER_COLOR = 0xFF2A2F3A;
    private static final int ROW_HOVER = 0x1AFFFFFF;
    private static final int SIDEBAR_BG = 0xFF171B22;
    private static final int TAB_ACTIVE = 0xFF2E3542;
    private static final int TAB_HOVER = 0x22FFFFFF;

    private final BlockPos checkout;
    private final List<WholesaleEntry> entries;

    /** Category tabs: {@code "all"} followed by every real {@link WholesaleCategory} key. */
    private static String[] buildTabs() {
        WholesaleCategory[] cats = WholesaleCategory.values();
        String[] tabs = new String[cats.length + 1];
        tabs[0] = WholesaleCategory.ALL;
        for (int i = 0; i < cats.length; i++) tabs[i + 1] = cats[i].key();
        return tabs;
    }
    /** The entries currently shown (after the category tab + search filter), in display order. */
    private final List<WholesaleEntry> filtered = new ArrayList<>();
    private final Map<String, ItemStack> icons = new HashMap<>();
    private final Map<String, Component> labels = new HashMap<>();
    /** Per-entry lower-cased search text (display name + entry key). */
    private final Map<String, String> haystacks = new HashMap<>();
    /** Entry count per category tab ({@code "all"} -> total), shown beside the tab label. */
    private final Map<String, Integer> counts = new HashMap<>();
    private final EditBox searchBox;

    private String activeTab = WholesaleCategory.ALL;
    private int balance;
    private boolean sortAsc = true;
    private int scrollOffset;

    private boolean statusSuccess;
    private Component statusMessage;
    private long statusUntil;

    private int left, top, panelHeight, rows;
    private int contentLeft, searchX, searchY, sortX, sortY;
    private int tabsLeft, tabsRight, tabsTop;

    public PlayerShopScreen(BlockPos checkout, int balance, List<WholesaleEntry> entries) {
        super(Component.translatable("alvodex.playershop.title"));
        this.checkout = checkout;
        // Immutable copy, so later changes to the caller's list can't change what the filtered
        // indices point at.
        this.entries = List.copyOf(entries);
        this.balance = balance;
        // Icons, labels and search text are resolved once here, keyed by entry key; with duplicate
        // keys the last entry's values win.
        for (WholesaleEntry e : this.entries) {
            Item item = resolveItem(e.itemId());
            // When resolveItem gives null, the row gets an empty stack (no icon drawn) and the raw
            // item id as its label.
            ItemStack stack = item == null ? ItemStack.EMPTY : new ItemStack(item);
            Component label = item == null
                    ? Component.literal(e.itemId()) : stack.getHoverName();
            icons.put(e.key(), stack);
            labels.put(e.key(), label);
            // Lower-cased with Locale.ROOT so matching doesn't depend on the player's locale;
            // label "Apple" with key "apple_1" gives "apple apple_1".
            haystacks.put(e.key(), (label.getString() + " " + e.key()).toLowerCase(Locale.ROOT));
            counts.merge(e.category(), 1, Integer::sum);
        }
        // Written after the loop, so the "all" tab always shows the full total even if an entry's
        // category were "all".
        counts.put(WholesaleCategory.ALL, this.entries.size());

        searchBox = new EditBox(Minecraft.getInstance().font, 0, 0, SEARCH_W, 16,
                Component.literal(""));
        searchBox.setHint(Component.translatable("alvodex.wholesale.search"));
        searchBox.setMaxLength(32);
        searchBox.setResponder(s -> recompute());
        // Must come after searchBox is assigned, since recompute reads its value.
        recompute();
        // Published last, so result packets only reach a fully built screen.
        active = this;
    }

    @Override
    protected void init() {
        // Added in init, which a resize runs again after clearing the widgets.
        addRenderableWidget(searchBox);
    }

    @Override
    public void onClose() {
        // Clear the static only if it still points here, so closing an older screen can't unhook a
        // newer one.
        if (active == this) active = null;
        super.onClose();
    }

    private static @Nullable Item resolveItem(String id) {
        if (id == null || id.isEmpty()) return null;
        // A malformed id makes Identifier.parse throw; any runtime failure falls back to null,
        // which means no icon.
        try {
            return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps a singleplayer world running while the shop is open.
        return false;
    }

    /** Receives a buy result: update the balance and show a status line. */
    public void onResult(PlayerShopResultPayload payload) {
        this.statusSuccess = payload.success();
        this.statusMessage = payload.message();
        // The status line stays for 3 seconds; the render pass compares against this deadline.
        this.statusUntil = Util.getMillis() + 3000;
        // The balance always comes from the server, so affordability colouring follows the
        // server's value after each buy.
        this.balance = payload.balance();
    }

    /** Rebuilds the visible list from the active category tab plus the search query. */
    private void recompute() {
        // Trimmed and lower-cased to match the haystacks; an empty query lets every entry of the
        // tab through.
        String q = searchBox.getValue().toLowerCase(Locale.ROOT).trim();
        boolean all = WholesaleCategory.ALL.equals(activeTab);
        filtered.clear();
        for (WholesaleEntry e : entries) {
            if (!all && !activeTab.equals(e.category())) continue;
            if (!q.isEmpty() && !haystacks.getOrDefault(e.key(), "").contains(q)) continue;
            filtered.add(e);
        }
        // Price order with ties broken by key, so equal-priced rows keep a stable order.
        // Descending swaps a and b only for price; keys stay ascending.
        filtered.sort((a, b) -> {
            int cmp = sortAsc ? Integer.compare(a.price(), b.price())
                    : Integer.compare(b.price(), a.price());
            return cmp != 0 ? cmp : a.key().compareTo(b.key());
        });
        // Any new filter or sort starts at the top of the list.
        scrollOffset = 0;
    }

    /** Maximum rows that fit on screen between the header and the footer. */
    private int listCapacity() {
        // At height 480: (480 - 72 - 20 - 30) / 24 = 14 rows. Never below 1, so a tiny window
        // still gets one row.
        return Math.max(1, (this.height - HEADER - FOOTER - 3 * PADDING) / ROW_HEIGHT);
    }

    private void applyLayout() {
        int capacity = listCapacity();
        // Capped by capacity so the clamp below never has its minimum above its maximum.
        int minRows = Math.min(MIN_ROWS, capacity);
        // With capacity 14: 3 matches still give 6 rows; 40 matches give 14 rows and the rest
        // scroll.
        rows = Mth.clamp(Math.max(filtered.size(), minRows), minRows, capacity);
        panelHeight = HEADER + rows * ROW_HEIGHT + FOOTER;
        left = (this.width - WIDTH) / 2;
        top = (this.height - panelHeight) / 2;
        contentLeft = left + SIDEBAR_W;
        tabsLeft = left + 1;
        tabsRight = contentLeft - 1;
        tabsTop = top + TITLE_H + 6;
        // Search + sort sit in the control strip below the title.
        searchX = contentLeft + PADDING;
        // Centres the 16 px search box in the 24 px control strip, 4 px down.
        searchY = top + TITLE_H + (CONTROL_H - 16) / 2;
        sortX = left + WIDTH - PADDING - SORT_W;
        sortY = top + TITLE_H;
        searchBox.setX(searchX);
        searchBox.setY(searchY);
        searchBox.setWidth(SEARCH_W);
        // Filtering or a resize can shrink the list below the current offset, so the offset is
        // pulled back into range.
        int maxScroll = Math.max(0, filtered.size() - rows);
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Layout is rebuilt every frame, so window resizes and list changes apply without extra
        // hooks.
        applyLayout();
        graphics.fill(0, 0, this.width, this.height, 0xA0000000);
        int right = left + WIDTH;
        int bottom = top + panelHeight;
        int contentCx = (contentLeft + right) / 2;

        drawPanel(graphics, left, top, WIDTH, panelHeight);
        // Let the Screen draw its widgets (the search box) over the panel background.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Header bar (over the top of the panel background).
        graphics.fill(left + 1, top + 1, right - 1, top + TITLE_H, PANEL_HEADER);
        graphics.centeredText(this.font, Component.translatable("alvodex.playershop.title"),
                left + WIDTH / 2, top + TITLE_H / 2 - 4, TITLE_COLOR);
        graphics.fill(left + BORDER, top + TITLE_H, right - BORDER, top + TITLE_H + 1,
                ACCENT);

        // ---- Left sidebar: category tabs owning the left column ----
        drawTabs(graphics, mouseX, mouseY, bottom);

        // ---- Control strip: search + sort, right of the tabs ----
        boolean sortHover = mouseX >= sortX && mouseX <= sortX + SORT_W
                && mouseY >= sortY && mouseY <= sortY + SORT_H;
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sortHover ? BUTTON_HIGHLIGHTED : BUTTON,
                sortX, sortY, SORT_W, SORT_H);
        graphics.centeredText(this.font, Component.translatable(sortAsc
                        ? "alvodex.wholesale.sort_asc" : "alvodex.wholesale.sort_desc"),
                sortX + SORT_W / 2, sortY + 3, 0xFFF0F0F0);
        // Divider between the control strip and the balance line.
        graphics.fill(contentLeft + PADDING, top + TITLE_H + CONTROL_H, right - PADDING,
                top + TITLE_H + CONTROL_H + 1, DIVIDER_COLOR);

        // ---- Emerald balance "wallet chip" ----
        drawWallet(graphics, contentCx, top + TITLE_H + CONTROL_H);

        // An empty shop and a search with no hits get different messages; both sit in the middle
        // of the row area.
        if (entries.isEmpty()) {
            graphics.centeredText(this.font, Component.translatable("alvodex.playershop.empty"),
                    contentCx, top + HEADER + rows * ROW_HEIGHT / 2 - 4, SUB_COLOR);
        } else if (filtered.isEmpty()) {
            graphics.centeredText(this.font, Component.translatable("alvodex.wholesale.no_match"),
                    contentCx, top + HEADER + rows * ROW_HEIGHT / 2 - 4, SUB_COLOR);
        }

        int hoveredRow = drawRows(graphics, mouseX, mouseY, right);
        drawScrollbar(graphics, right, bottom);
        drawFooter(graphics, contentCx, bottom, right);

        // Bounds check guards against a hovered index beyond the filtered list.
        if (hoveredRow >= 0 && hoveredRow < filtered.size()) {
            graphics.setComponentTooltipForNextFrame(this.font,
                    tooltipFor(filtered.get(hoveredRow)), mouseX, mouseY);
        }

        // statusMessage stays null until the first result arrives.
        if (Util.getMillis() < statusUntil && statusMessage != null) {
            graphics.centeredText(this.font, statusMessage, this.width / 2, this.height - 14,
                    statusSuccess ? 0xFF55FF55 : 0xFFFF5555);
        }
    }

    /**
     * Draws the visible item rows; returns the filtered index under the cursor or {@code -1}.
     * The buy-price readout right-anchors against the BUY button.
     */
    private int drawRows(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int right) {
        int hoveredRow = -1;
        for (int i = 0; i < rows; i++) {
            int idx = scrollOffset + i;
            // The list can be shorter than the reserved rows; leftover slots stay blank.
            if (idx >= filtered.size()) break;
            WholesaleEntry e = filtered.get(idx);
            int rowY = top + HEADER + i * ROW_HEIGHT;
            // Only used for colouring; clicking doesn't check the balance.
            boolean affordable = balance >= e.price();
            int slotX = contentLeft + PADDING;
            int slotY = rowY + 2;
            boolean rowHover = mouseX >= contentLeft && mouseX < right
                    && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT;
            boolean overSlot = mouseX >= slotX && mouseX < slotX + SLOT_SIZE
                    && mouseY >= slotY && mouseY < slotY + SLOT_SIZE;
            boolean overButton = isButtonHovered(mouseX, mouseY, rowY, right);
            if (rowHover) {
                hoveredRow = idx;
                graphics.fill(contentLeft + 1, rowY, right - 1, rowY + ROW_HEIGHT, ROW_HOVER);
            }
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT, slotX, slotY, SLOT_SIZE, SLOT_SIZE);
            ItemStack icon = icons.get(e.key());
            if (icon != null && !icon.isEmpty()) {
                graphics.item(icon, slotX + 2, slotY + 2, idx * 16);
            }
            if (overSlot) graphics.fill(slotX - 2, slotY - 2, slotX + SLOT_SIZE + 2,
                    slotY + SLOT_SIZE + 2, 0x33ffffff);
            // Right-anchored: BUY button, then the price to its left.
            int bx = right - PADDING - BUTTON_W;
            int by = rowY + (ROW_HEIGHT - BUTTON_H) / 2;
            String priceStr = Integer.toString(e.price());
            // The price column ends 8 px left of the button; the emerald fills the 16 px before
            // that, and the number ends 4 px before the emerald (hence priceR - 20).
            int priceR = bx - 8;
            // Emerald icon just left of the price.
            graphics.item(new ItemStack(Items.EMERALD), priceR - 16, rowY + (ROW_HEIGHT - 16) / 2,
                    e.price() * 7 + 3);
            int priceX = priceR - 20 - this.font.width(priceStr);
            graphics.text(this.font, priceStr, priceX, rowY + (ROW_HEIGHT - 9) / 2,
                    affordable ? PRICE_COLOR : PRICE_BAD);
            // Name gets the remaining middle, truncated to the price column.
            int nameX = slotX + SLOT_SIZE + 6;
            Component label = labels.get(e.key());
            String name = label == null ? e.key() : label.getString();
            // The name gets what is left between the slot and the price, minus a 6 px gap.
            String drawName = trim(name, priceX - 6 - nameX);
            graphics.text(this.font, drawName, nameX, rowY + (ROW_HEIGHT - 9) / 2, NAME_COLOR);
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, overButton ? BUTTON_HIGHLIGHTED : BUTTON,
                    bx, by, BUTTON_W, BUTTON_H);
            // Only dims the button; a click still sends the buy request.
            if (!affordable) graphics.fill(bx, by, bx + BUTTON_W, by + BUTTON_H, 0x55111111);
            graphics.centeredText(this.font, Component.translatable("alvodex.playershop.buy"),
                    bx + BUTTON_W / 2, by + (BUTTON_H - 9) / 2,
                    affordable ? NAME_COLOR : 0xFF888888);
        }
        return hoveredRow;
    }

    /**
     * Draws the category tab column down the left of the body — a flat, full-height panel
     * (active tab filled + ACCENT rail, hover wash) with a divider separating it from the ledger.
     */
    private void drawTabs(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int bottom) {
        int colTop = top + TITLE_H + 1;
        graphics.fill(tabsLeft, colTop, tabsRight, bottom - 1, SIDEBAR_BG);
        graphics.fill(tabsRight, colTop, tabsRight + 1, bottom - 1, PANEL_BORDER);
        // 2 * 8 - 7 = 9 px in, clearing the 2 px accent rail drawn at +4..+6.
        int textLeft = tabsLeft + 2 * BORDER - 7;
        for (int i = 0; i < TABS.length; i++) {
            String tab = TABS[i];
            int ty = tabsTop + i * TAB_H;
            // Tabs that would run past the panel's bottom edge are not drawn.
            if (ty + TAB_H - 2 > bottom - 3) break;
            boolean active = tab.equals(activeTab);
            boolean hover = mouseX >= tabsLeft + 4 && mouseX < tabsRight - 3
                    && mouseY >= ty && mouseY < ty + TAB_H - 2;
            if (active) {
                graphics.fill(tabsLeft + 4, ty, tabsRight - 3, ty + TAB_H - 2, TAB_ACTIVE);
                graphics.fill(tabsLeft + 4, ty, tabsLeft + 6, ty + TAB_H - 2, ACCENT);
            } else if (hover) {
                graphics.fill(tabsLeft + 4, ty, tabsRight - 3, ty + TAB_H - 2, TAB_HOVER);
            }
            String count = Integer.toString(countFor(tab));
            int countW = this.font.width(count);
            int ty2 = ty + (TAB_H - 2 - 9) / 2;
            // The label is trimmed so it never runs into the right-aligned count.
            String tabLabel = trim(tabLabel(tab), tabsRight - 8 - countW - 4 - textLeft);
            graphics.text(this.font, tabLabel, textLeft, ty2, active ? NAME_COLOR : LABEL_COLOR);
            graphics.text(this.font, count, tabsRight - 8 - countW, ty2, LABEL_COLOR);
        }
    }

    /** The translated label of a category tab. */
    private static String tabLabel(String tab) {
        return Component.translatable(WholesaleCategory.langKeyOf(tab)).getString();
    }

    /** Entry count for a category tab ({@code "all"} counts everything). */
    private int countFor(String tab) {
        return counts.getOrDefault(tab, 0);
    }

    /** Draws a slim scrollbar on the panel's right edge when the list overflows. */
    private void drawScrollbar(GuiGraphicsExtractor graphics, int right, int bottom) {
        int maxScroll = Math.max(0, filtered.size() - rows);
        // Returns early when everything fits, which also keeps maxScroll non-zero for the division
        // below.
        if (maxScroll <= 0) return;
        int trackTop = top + HEADER + 2;
        int trackBottom = bottom - FOOTER - 2;
        int trackH = trackBottom - trackTop;
        // Thumb size is proportional to the visible share, at least 20 px: 14 of 40 rows on a 332
        // px track gives 116 px.
        int thumbH = Math.max(20, (int) ((float) rows / filtered.size() * trackH));
        int thumbY = trackTop + (int) ((float) scrollOffset / maxScroll * (trackH - thumbH));
        graphics.fill(right - 5, trackTop, right - 3, trackBottom, 0xFF12151B);
        graphics.fill(right - 5, thumbY, right - 3, thumbY + thumbH, 0xFF8A9099);
    }

    /** The footer: item count on the left, the shift-buy hint right-anchored in the same line. */
    private void drawFooter(GuiGraphicsExtractor graphics, int contentCx, int bottom, int right) {
        // With a search active, the footer shows matches out of the active tab's total instead of
        // a plain count.
        Component count = searchBox.getValue().isEmpty()
                ? Component.translatable("alvodex.wholesale.count", filtered.size())
                : Component.translatable("alvodex.wholesale.matched", filtered.size(),
                        countFor(activeTab));
        graphics.text(this.font, count, contentLeft + PADDING, bottom - FOOTER + 6, SUB_COLOR);
        Component hint = Component.translatable("alvodex.playershop.stack_hint", STACK_BUY);
        graphics.text(this.font, hint, right - PADDING - this.font.width(hint.getString()),
                bottom - FOOTER + 6, SUB_COLOR);
    }

    private List<Component> tooltipFor(WholesaleEntry e) {
        List<Component> lines = new ArrayList<>();
        Component label = labels.get(e.key());
        lines.add(label == null ? Component.literal(e.key()).withColor(NAME_COLOR)
                : label.copy().withColor(NAME_COLOR));
        lines.add(Component.literal(e.itemId()).withColor(SUB_COLOR));
        lines.add(Component.translatable("alvodex.wholesale.category",
                        Component.translatable(WholesaleCategory.langKeyOf(e.category())))
                .withColor(SUB_COLOR));
        lines.add(Component.translatable("alvodex.wholesale.price", e.price())
                .withColor(PRICE_COLOR));
        lines.add(Component.translatable("alvodex.playershop.stack_hint", STACK_BUY)
                .withColor(SUB_COLOR));
        return lines;
    }

    /** Truncates {@code text} with an ellipsis to fit {@code maxWidth} pixels. */
    private String trim(String text, int maxWidth) {
        // Widths of 8 px or less, and text that already fits, are returned unchanged.
        if (maxWidth <= 8 || this.font.width(text) <= maxWidth) return text;
        String t = text;
        // Drops one character at a time but keeps at least one before the ellipsis.
        while (t.length() > 1 && this.font.width(t + "…") > maxWidth) {
            t = t.substring(0, t.length() - 1);
        }
        return t + "…";
    }

    private boolean isButtonHovered(int mouseX, int mouseY, int rowY, int right) {
        int bx = right - PADDING - BUTTON_W;
        int by = rowY + (ROW_HEIGHT - BUTTON_H) / 2;
        return mouseX >= bx && mouseX < bx + BUTTON_W && mouseY >= by && mouseY < by + BUTTON_H;
    }

    /** Draws the panel: a one-pixel outer border around the background fill. */
    private void drawPanel(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, PANEL_BORDER);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, PANEL_BG);
    }

    /** Draws the emerald balance readout as a small framed "wallet chip". */
    private void drawWallet(GuiGraphicsExtractor graphics, int cx, int y) {
        int chipW = 180;
        int x0 = cx - chipW / 2;
        int h = BALANCE_H;
        graphics.fill(x0, y, x0 + chipW, y + h, CHIP_BG);
        graphics.fill(x0, y, x0 + chipW, y + 1, CHIP_BORDER);
        graphics.fill(x0, y + h - 1, x0 + chipW, y + h, CHIP_BORDER);
        graphics.item(new ItemStack(Items.EMERALD), x0 + 4, y + (h - 16) / 2, 0xBEEF);
        int tx = x0 + 23;
        int ty = y + (h - 9) / 2;
        String label = Component.translatable("alvodex.playershop.balance").getString();
        graphics.text(this.font, label, tx, ty, LABEL_COLOR);
        String val = Integer.toString(balance);
        int vw = this.font.width(val);
        graphics.text(this.font, val, x0 + chipW - 5 - vw, ty, BALANCE_COLOR);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets such as the search box get the click first.
        if (super.mouseClicked(event, doubleClick)) return true;
        // Only the left button selects, sorts or buys.
        if (event.button() != 0) return false;
        // The click may arrive before a render after a resize, so positions are recomputed before
        // hit-testing.
        applyLayout();
        int mx = (int) event.x();
        int my = (int) event.y();
        // Search field in the control strip.
        if (mx >= searchX && mx <= searchX + SEARCH_W && my >= searchY && my <= searchY + 16) {
            setFocused(searchBox);
            return true;
        }
        // Sort toggle in the control strip.
        if (mx >= sortX && mx <= sortX + SORT_W && my >= sortY && my <= sortY + SORT_H) {
            sortAsc = !sortAsc;
            recompute();
            return true;
        }
        // Category tab in the left column.
        if (mx >= tabsLeft && mx < tabsRight) {
            for (int i = 0; i < TABS.length; i++) {
                int ty = tabsTop + i * TAB_H;
                // Tabs that drawTabs leaves out past the panel's bottom edge take no clicks.
                if (ty + TAB_H - 2 > top + panelHeight - 3) break;
                if (my >= ty && my < ty + TAB_H - 2) {
                    activeTab = TABS[i];
                    // Switching tabs drops search focus so typed keys go back to the game.
                    setFocused(null);
                    recompute();
                    return true;
                }
            }
        }
        // Clicking elsewhere releases search focus so game hotkeys work again.
        setFocused(null);

        if (filtered.isEmpty()) return false;
        int right = left + WIDTH;
        // Shift buys STACK_BUY items; a plain click buys one.
        int amount = event.hasShiftDown() ? STACK_BUY : 1;
        for (int i = 0; i < rows; i++) {
            int idx = scrollOffset + i;
            if (idx >= filtered.size()) break;
            int rowY = top + HEADER + i * ROW_HEIGHT;
            int slotX = contentLeft + PADDING;
            int slotY = rowY + 2;
            boolean overButton = isButtonHovered(mx, my, rowY, right);
            boolean overSlot = mx >= slotX && mx < slotX + SLOT_SIZE
                    && my >= slotY && my < slotY + SLOT_SIZE;
            // Only the slot and the BUY button buy; clicking elsewhere on the row does nothing.
            if (overButton || overSlot) {
                sendBuy(filtered.get(idx).key(), amount);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        int maxScroll = Math.max(0, filtered.size() - rows);
        // Moves 3 rows per notch in the direction of deltaY, whatever its size. The event is
        // always consumed.
        scrollOffset = Mth.clamp(scrollOffset - (int) Math.signum(deltaY) * 3, 0, maxScroll);
        return true;
    }

    /** Sends a {@code qty}-item buy of {@code key} at this checkout to the server. */
    private void sendBuy(String key, int qty) {
        Minecraft mc = Minecraft.getInstance();
        // With no connection the buy is silently dropped.
        if (mc.getConnection() != null) {
            mc.getConnection().send(new PlayerShopBuyPayload(checkout, key, qty).toVanillaServerbound());
        }
    }
}
