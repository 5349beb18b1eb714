/*
 * Shows a client-side catalogue of wholesale entries that can be filtered by category and search
 * text, sorted by price, and bought from. The constructor resolves each entry's item once and
 * caches its icon, display label, lowercase search text and per-category counts. recompute()
 * rebuilds the filtered, sorted view whenever the search text, tab or sort order changes, and
 * resets scrolling. Each frame, and each click, first runs applyLayout() so drawing and
 * hit-testing share one set of coordinates derived from the window size. Clicks on a row's slot or
 * button send a buy request, and onBuyResult() later replaces the balance and shows a timed status
 * line.
 */
package com.alvodex.client;

import com.alvodex.network.WholesaleBuyPayload;
import com.alvodex.network.WholesaleResultPayload;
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
 * The player-facing restock menu — a searchable, sortable catalogue.
 */
public class WholesaleScreen extends Screen {

    /**
     * Points at the most recently constructed screen, giving outside code a handle to it; onClose
     * clears it only while it still refers to this instance, so an older screen closing cannot
     * unset a newer one.
     */
    @Nullable
    public static WholesaleScreen active;

    /** Built-in GUI sprites. */
    private static final Identifier SLOT = Identifier.withDefaultNamespace("container/slot");
    /**
     * The sort toggle and each row's RESTOCK button swap to this sprite while the mouse is over
     * them.
     */
    private static final Identifier BUTTON = Identifier.withDefaultNamespace("widget/button");
    private static final Identifier BUTTON_HIGHLIGHTED = Identifier.withDefaultNamespace("widget/button_highlighted");

    /**
     * Quantity sent by a shift-click; the same number is filled into the footer hint and the
     * tooltip's last line.
     */
    private static final int STACK_BUY = 64;

    // --- Layout ---------------------------------------------------------
    private static final int WIDTH = 452;
    /**
     * Horizontal inset of the accent line under the title; listCapacity also subtracts it twice
     * when measuring the vertical room.
     */
    private static final int BORDER = 8;

    private static final int PADDING = 10;
    private static final int TITLE_H = 26;
    private static final int CONTROL_H = 24;
    private static final int BALANCE_H = 22;
    /**
     * 26 + 24 + 22 = 72 px; the first data row starts at top + HEADER.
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

    // --- Category sidebar ------------------------------------------------
    private static final int SIDEBAR_W = 106;

    /**
     * Each tab draws and takes clicks over TAB_H - 2 = 16 px, leaving a 2 px gap before the next
     * tab.
     */
    private static final int TAB_H = 18;

    /** Row floor so short catalogues keep decent padding. */
    private static final int MIN_ROWS = 6;

    /**
     * Index 0 is the ALL pseudo-category, followed by each category key in enum order; drawTabs
     * and mouseClicked both place tab i at tabsTop + i * TAB_H, so they must read this same array.
     */
    private static final String[] TABS = buildTabs();

    /**
     * Builds an array one longer than the category count so ALL can sit in front of the real
     * categories.
     */
    private static String[] buildTabs() {
        WholesaleCategory[] cats = WholesaleCategory.values();
        String[] tabs = new String[cats.length + 1];
        tabs[0] = WholesaleCategory.ALL;
        for (int i = 0; i < cats.length; i++) {
            tabs[i + 1] = cats[i].key();
        }
        return tabs;
    }

    // Panel chrome colours
    private static final int PANEL_BG = 0xE61B1F27;

    /**
     * Colours are ARGB ints; the top byte is alpha, so a value like ROW_HOVER below is a faint
     * white wash over what is already drawn.
     */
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

    /**
     * Immutable copy of the constructor's list; it is never reordered, and every filter pass
     * starts from it.
     */
    private final List<WholesaleEntry> entries;
    /**
     * The current view, rebuilt by recompute; indexes into it are what drawRows, the tooltip and
     * the click handler use.
     */
    private final List<WholesaleEntry> filtered = new ArrayList<>();
    /**
     * The four maps are keyed by entry key; if two entries share a key the later one's icon, label
     * and search text win, while counts still counts both.
     */
    private final Map<String, ItemStack> icons = new HashMap<>();
    private final Map<String, Component> labels = new HashMap<>();
    private final Map<String, String> haystacks = new HashMap<>();
    /**
     * Entries per category key, plus ALL holding the total; read by the tab counts and the
     * footer's "matched" line.
     */
    private final Map<String, Integer> counts = new HashMap<>();

    private final EditBox searchBox;
    private final boolean restock;
    private final String shopName;

    /**
     * Either ALL or a category key; compared directly against each entry's category() in
     * recompute.
     */
    private String activeTab = WholesaleCategory.ALL;
    private int balance;
    private boolean sortAsc = true;
    /**
     * Index in filtered of the first visible row; recompute resets it to 0 and applyLayout and
     * mouseScrolled keep it within 0..filtered.size() - rows.
     */
    private int scrollOffset;

    private boolean statusSuccess;
    @Nullable
    private Component statusMessage;
    /**
     * Millisecond timestamp from Util.getMillis() until which the status line is drawn.
     */
    private long statusUntil;

    /**
     * Geometry fields are written only by applyLayout, which runs before every frame and every
     * left click so both agree on where things are.
     */
    private int left;
    private int top;
    private int panelHeight;
    private int rows;
    private int contentLeft;
    private int searchX, searchY, sortX, sortY;
    private int tabsLeft, tabsRight, tabsTop;

    /**
     * A null shop name is stored as an empty string, so drawWallet only has to check isEmpty().
     */
    public WholesaleScreen(int balance, List<WholesaleEntry> entries, boolean restock, String shopName) {
        super(Component.translatable("alvodex.wholesale.title"));
        this.entries = List.copyOf(entries);
        this.balance = balance;
        this.restock = restock;
        this.shopName = shopName == null ? "" : shopName;

        for (WholesaleEntry e : this.entries) {
            Item item = resolveItem(e.itemId());
            ItemStack stack = item == null ? ItemStack.EMPTY : new ItemStack(item);
            // Items that fail to resolve get an empty stack (no icon drawn) and their raw item id
            // as the label.
            Component label = item == null ? Component.literal(e.itemId()) : stack.getHoverName();
            icons.put(e.key(), stack);
            labels.put(e.key(), label);
            // Search text is the label and the key joined by a space and lowercased with the root
            // locale; a label "Stone" with key "stone" would give "stone stone", so a query can
            // hit either part.
            haystacks.put(e.key(), (label.getString() + " " + e.key()).toLowerCase(Locale.ROOT));
            counts.merge(e.category(), 1, Integer::sum);
        }
        // Put after the loop so the ALL count is the total entry count, whatever category strings
        // the entries carry.
        counts.put(WholesaleCategory.ALL, this.entries.size());

        // Created at (0, 0); applyLayout moves it into place every frame.
        searchBox = new EditBox(Minecraft.getInstance().font, 0, 0, SEARCH_W, SORT_H, Component.literal(""));
        searchBox.setHint(Component.translatable("alvodex.wholesale.search"));
        searchBox.setMaxLength(32);
        // Every text edit reruns recompute, so the list follows typing and jumps back to the top.
        searchBox.setResponder(s -> recompute());

        // Must come after searchBox is built, since recompute reads its value; this fills filtered
        // before the first frame.
        recompute();
        active = this;
    }

    @Override
    protected void init() {
        // Added in init, which a resize runs again after clearing the widgets.
        addRenderableWidget(searchBox);
    }

    /**
     * Clears the static handle before the normal close so it never points at a closed screen.
     */
    @Override
    public void onClose() {
        if (active == this) {
            active = null;
        }
        super.onClose();
    }

    /**
     * Returns null for a null or empty id, and for any id that Identifier.parse rejects with a
     * runtime exception, so a bad id only loses its icon rather than breaking the screen.
     */
    @Nullable
    private static Item resolveItem(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        try {
            return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Returning false keeps the game running behind the screen.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Applies a buy/restock result pushed from the server: updates the balance
     * and shows a transient status line.
     */
    public void onBuyResult(WholesaleResultPayload payload) {
        // The status line is shown for 3000 ms, and the balance is replaced outright, so
        // affordability colours switch on the next frame.
        this.statusSuccess = payload.success();
        this.statusMessage = payload.message();
        this.statusUntil = Util.getMillis() + 3000L;
        this.balance = payload.balance();
    }

    // --- Data: search + category + sort ---------------------------------

    private void recompute() {
        // Trimmed and lowercased with the same root locale as the cached search text, which makes
        // matching a case-insensitive substring test.
        String q = searchBox.getValue().toLowerCase(Locale.ROOT).trim();
        boolean all = WholesaleCategory.ALL.equals(activeTab);
        filtered.clear();
        for (WholesaleEntry e : entries) {
            // Outside the ALL tab, entries from other categories are skipped before the text test.
            if (!all && !activeTab.equals(e.category())) {
                continue;
            }
            // An empty query keeps every entry that passed the category test.
            if (q.isEmpty() || haystacks.getOrDefault(e.key(), "").contains(q)) {
                filtered.add(e);
            }
        }
        // Sorts by price in the chosen direction and breaks ties by key in ascending order in both
        // directions; prices 5, 5, 3 with keys b, a, c give c, a, b ascending and a, b, c
        // descending.
        filtered.sort((a, b) -> {
            int cmp = sortAsc
                    ? Integer.compare(a.price(), b.price())
                    : Integer.compare(b.price(), a.price());
            return cmp != 0 ? cmp : a.key().compareTo(b.key());
        });
        // Any change of filter or order returns to the first row, so the old offset can't point
        // past a shorter list.
        scrollOffset = 0;
    }

    /** Max rows that fit in the current window (at least one). */
    private int listCapacity() {
        // Subtracts the header, footer, both borders and 14 px from the window height and divides
        // by row height; a 300 px window gives (300 - 72 - 20 - 16 - 14) / 24 = 178 / 24 = 7 rows.
        return Math.max(1, (height - HEADER - FOOTER - 2 * BORDER - 14) / ROW_HEIGHT);
    }

    /**
     * (Re)derives all panel geometry from the current window size. Called at
     * the top of every frame so a resize reflows the screen live.
     */
    private void applyLayout() {
        // With capacity 7 the floor is 6, so 3 matches still give 6 rows and 20 matches give 7;
        // when the window fits fewer than MIN_ROWS, the floor drops to that capacity.
        int capacity = listCapacity();
        int minRows = Math.min(MIN_ROWS, capacity);
        this.rows = Mth.clamp(Math.max(filtered.size(), minRows), minRows, capacity);
        // Six rows give 72 + 144 + 20 = 236 px, and the panel is centred vertically on that
        // height.
        this.panelHeight = HEADER + rows * ROW_HEIGHT + FOOTER;
        this.left = (width - WIDTH) / 2;
        this.top = (height - panelHeight) / 2;

        // Layout: a full-height category sidebar on the left of the panel, with
        // the title bar and the content (search/sort, wallet, rows, footer)
        // starting right of it.
        this.contentLeft = left + SIDEBAR_W;
        this.tabsLeft = left + 1;
        this.tabsRight = contentLeft - 1;
        // Tabs start 6 px below the title bar's bottom edge.
        this.tabsTop = top + TITLE_H + 6;

        searchX = contentLeft + PADDING;
        // Centres the 16 px search box in the 24 px control strip: (24 - 16) / 2 = 4 px down.
        searchY = top + TITLE_H + (CONTROL_H - SORT_H) / 2;
        // The sort button is right-aligned to the whole panel's inner edge, at the top of the
        // control strip.
        sortX = left + WIDTH - PADDING - SORT_W;
        sortY = top + TITLE_H;

        searchBox.setX(searchX);
        searchBox.setY(searchY);
        searchBox.setWidth(SEARCH_W);

        // Re-clamped here because rows can shrink after a resize, which lowers the largest allowed
        // offset.
        int maxScroll = Math.max(0, filtered.size() - rows);
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll);
    }

    // --- Rendering -------------------------------------------------------

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Must run first: every coordinate used below comes from the fields it sets.
        applyLayout();
        // Dims the whole window behind the panel.
        graphics.fill(0, 0, width, height, 0xA0000000);
        int right = left + WIDTH;
        int bottom = top + panelHeight;
        int contentCx = (contentLeft + right) / 2;
        drawPanel(graphics, left, top, WIDTH, panelHeight);
        // Drawn after the panel fill so the search box sits on top of the panel background.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        graphics.fill(left + 1, top + 1, right - 1, top + TITLE_H, PANEL_HEADER);
        graphics.centeredText(font, Component.translatable("alvodex.wholesale.title"),
                (left + right) / 2, top + (TITLE_H - 8) / 2, TITLE_COLOR);
        graphics.fill(left + BORDER, top + TITLE_H, right - BORDER, top + TITLE_H + 1, ACCENT);

        drawTabs(graphics, mouseX, mouseY, bottom);

        {
            // Uses inclusive bounds like the sort test in mouseClicked, so the highlight and the
            // clickable area match.
            boolean sortHovered = mouseX >= sortX && mouseX <= sortX + SORT_W
                    && mouseY >= sortY && mouseY <= sortY + SORT_H;
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
                    sortHovered ? BUTTON_HIGHLIGHTED : BUTTON, sortX, sortY, SORT_W, SORT_H);
            graphics.centeredText(font, Component.translatable(sortAsc
                    ? "alvodex.wholesale.sort_asc" : "alvodex.wholesale.sort_desc"),
                    sortX + SORT_W / 2, sortY + 3, 0xFFF0F0F0);
        }

        graphics.fill(contentLeft + PADDING, top + TITLE_H + CONTROL_H, right - PADDING,
                top + TITLE_H + CONTROL_H + 1, DIVIDER_COLOR);
        drawWallet(graphics, contentCx, top + HEADER - BALANCE_H);

        // Empty/no-match hint when there's nothing to page through.
        if (entries.isEmpty()) {
            graphics.centeredText(font, Component.translatable("alvodex.wholesale.empty"),
                    contentCx, top + HEADER + (rows * ROW_HEIGHT) / 2 - 4, LABEL_COLOR);
        } else if (filtered.isEmpty()) {
            graphics.centeredText(font, Component.translatable("alvodex.wholesale.no_match"),
                    contentCx, top + HEADER + (rows * ROW_HEIGHT) / 2 - 4, LABEL_COLOR);
        }

        // Rows come after the headers so the hover fill and row content are drawn over the panel
        // background.
        int hoveredRow = drawRows(graphics, mouseX, mouseY, right);
        drawScrollbar(graphics, right, bottom);
        drawFooter(graphics, contentCx, bottom, right);

        // Only a row inside filtered can be hovered, and its entry supplies the tooltip lines.
        if (hoveredRow >= 0 && hoveredRow < filtered.size()) {
            graphics.setComponentTooltipForNextFrame(font, tooltipFor(filtered.get(hoveredRow)), mouseX, mouseY);
        }

        // Drawn centred near the bottom of the window, outside the panel, until statusUntil
        // passes.
        if (Util.getMillis() < statusUntil && statusMessage != null) {
            graphics.centeredText(font, statusMessage, width / 2, height - 14,
                    statusSuccess ? 0xFF55FF55 : PRICE_BAD);
        }
    }

    /** Renders the data rows for the current page; returns the hovered row's filtered index or -1. */
    private int drawRows(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int right) {
        int hoveredRow = -1;
        for (int visible = 0; visible < rows; visible++) {
            // Rows map to filtered[scrollOffset + visible]; the loop stops early when the list
            // runs out before the page does.
            int index = scrollOffset + visible;
            if (index >= filtered.size()) {
                break;
            }
            WholesaleEntry entry = filtered.get(index);
            int rowY = top + HEADER + visible * ROW_HEIGHT;
            // An entry is affordable when the balance covers its price for one unit; the
            // shift-click stack size is not considered here.
            boolean affordable = balance >= entry.price();

            int slotX = contentLeft + PADDING;
            int slotY = rowY + (ROW_HEIGHT - SLOT_SIZE) / 2;
            // The row hover area spans the whole content column, so the tooltip shows anywhere on
            // the row, not just on the slot or button.
            boolean rowHovered = mouseX >= contentLeft && mouseX < right
                    && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT;
            boolean overSlot = mouseX >= slotX && mouseX < slotX + SLOT_SIZE
                    && mouseY >= slotY && mouseY < slotY + SLOT_SIZE;
            boolean buttonHovered = isButtonHovered(mouseX, mouseY, rowY, right);

            if (rowHovered) {
                hoveredRow = index;
                graphics.fill(contentLeft + 1, rowY, right - 1, rowY + ROW_HEIGHT, ROW_HOVER);
            }

            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT, slotX, slotY, SLOT_SIZE, SLOT_SIZE);
            ItemStack icon = icons.get(entry.key());
            if (icon != null && !icon.isEmpty()) {
                graphics.item(icon, slotX + (SLOT_SIZE - 16) / 2, slotY + (SLOT_SIZE - 16) / 2, index * 16);
            }
            if (overSlot) {
                // Translucent white highlight just outside the slot bounds.
                graphics.fill(slotX - 2, slotY - 2, slotX + SLOT_SIZE + 2, slotY + SLOT_SIZE + 2, 0x33FFFFFF);
            }

            // Same formula as isButtonHovered, so the drawn button and its hit area line up.
            int buttonX = right - PADDING - BUTTON_W;
            int buttonY = rowY + (ROW_HEIGHT - BUTTON_H) / 2;

            String price = Integer.toString(entry.price());
            // Emerald sits to the right of the amount, its right edge just
            // shy of the RESTOCK button.
            int priceRight = buttonX - 8;
            graphics.item(new ItemStack(Items.EMERALD), priceRight - 16, rowY + (ROW_HEIGHT - 16) / 2,
                    entry.price() * 7 + 3);
            // Leaves 20 px right of the amount for the 16 px emerald plus a 4 px gap, so the
            // number ends 4 px before the emerald.
            int priceX = priceRight - 20 - font.width(price);
            graphics.text(font, price, priceX, rowY + 7, affordable ? PRICE_COLOR : PRICE_BAD);

            int textX = slotX + SLOT_SIZE + 6;
            // The name gets whatever width remains between the slot and the price, minus a 6 px
            // gap, and is cut with an ellipsis to fit.
            int nameMax = priceX - 6 - textX;
            Component label = labels.get(entry.key());
            String name = label == null ? entry.key() : label.getString();
            graphics.text(font, trim(name, nameMax), textX, rowY + 7, NAME_COLOR);

            graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
                    buttonHovered ? BUTTON_HIGHLIGHTED : BUTTON, buttonX, buttonY, BUTTON_W, BUTTON_H);
            // A too-costly entry's button is darkened and its label greyed, but clicking it still
            // sends a buy request.
            if (!affordable) {
                // Dim the button to signal it can't be afforded.
                graphics.fill(buttonX, buttonY, buttonX + BUTTON_W, buttonY + BUTTON_H, 0x55111111);
            }
            graphics.centeredText(font, Component.translatable("alvodex.wholesale.restock"),
                    buttonX + BUTTON_W / 2, buttonY + 4, affordable ? NAME_COLOR : 0xFF888888);
        }
        return hoveredRow;
    }

    /** Renders the left sidebar of category tabs with their item counts. */
    private void drawTabs(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int bottom) {
        int stripTop = top + TITLE_H + 1;
        // Sidebar panel + a divider separating it from the content column.
        graphics.fill(tabsLeft, stripTop, tabsRight, bottom - 1, SIDEBAR_BG);
        graphics.fill(tabsRight, stripTop, tabsRight + 1, bottom - 1, CHIP_BORDER);

        for (int i = 0; i < TABS.length; i++) {
            String tab = TABS[i];
            int tabY = tabsTop + i * TAB_H;
            // A tab whose 16 px body would pass 3 px above the panel bottom is not drawn, and
            // neither are the tabs after it; mouseClicked applies the same cut-off.
            if (tabY + TAB_H - 2 > bottom - 3) {
                break; // Stop at the panel edge.
            }
            boolean selected = tab.equals(activeTab);
            boolean hovered = mouseX >= tabsLeft + 4 && mouseX < tabsRight - 3
                    && mouseY >= tabY && mouseY < tabY + TAB_H - 2;
            if (selected) {
                graphics.fill(tabsLeft + 4, tabY, tabsRight - 3, tabY + TAB_H - 2, TAB_ACTIVE);
                // Accent bar on the selected tab's left edge.
                graphics.fill(tabsLeft + 4, tabY, tabsLeft + 6, tabY + TAB_H - 2, ACCENT);
            } else if (hovered) {
                graphics.fill(tabsLeft + 4, tabY, tabsRight - 3, tabY + TAB_H - 2, TAB_HOVER);
            }
            // Categories with no entries show 0 through countFor's default.
            String count = Integer.toString(countFor(tab));
            int countW = font.width(count);
            int textY = tabY + 3;
            // Label left-aligned, count right-aligned.
            int textLeft = tabsLeft + 9;
            // The label's width budget is the tab's inner width minus the right-aligned count and
            // a 4 px gap, so a long translated label is cut rather than running into the count.
            graphics.text(font, trim(tabLabel(tab), tabsRight - 8 - countW - 4 - textLeft), textLeft, textY,
                    selected ? NAME_COLOR : LABEL_COLOR);
            graphics.text(font, count, tabsRight - 8 - countW, textY, LABEL_COLOR);
        }
    }

    private static String tabLabel(String tab) {
        // The ALL pseudo-category also goes through langKeyOf, so it gets a translated label like
        // the real categories.
        return Component.translatable(WholesaleCategory.langKeyOf(tab)).getString();
    }

    private int countFor(String tab) {
        return counts.getOrDefault(tab, 0);
    }

    /** Draws a slim scrollbar on the row list's right edge when it overflows. */
    private void drawScrollbar(GuiGraphicsExtractor graphics, int right, int bottom) {
        // No scrollbar is drawn when every filtered entry fits in the visible rows.
        int maxScroll = Math.max(0, filtered.size() - rows);
        if (maxScroll <= 0) {
            return;
        }
        int trackTop = top + HEADER + 2;
        int trackBottom = bottom - FOOTER - 2;
        int trackH = trackBottom - trackTop;
        // The thumb's height is the visible share of the track, never under 20 px; with 7 rows, 28
        // entries and a 164 px track it is 7 / 28 * 164 = 41 px.
        int thumbH = Math.max(20, (int) ((float) rows / filtered.size() * trackH));
        // The thumb slides over the track height left after the thumb: at offset 21 of a maximum
        // 21 it sits 164 - 41 = 123 px below the track top.
        int thumbY = trackTop + (int) ((float) scrollOffset / maxScroll * (trackH - thumbH));
        graphics.fill(right - 5, trackTop, right - 3, trackBottom, 0xFF12151B);
        graphics.fill(right - 5, thumbY, right - 3, thumbY + thumbH, 0xFF8A9099);
    }

    /** Footer: item-count summary (left) and the stack-buy hint (right). */
    private void drawFooter(GuiGraphicsExtractor graphics, int contentCx, int bottom, int right) {
        // With no search text the footer shows only the visible count; with text it shows the
        // matches against the active tab's total, which comes from counts and so ignores the
        // search.
        Component count = searchBox.getValue().isEmpty()
                ? Component.translatable("alvodex.wholesale.count", filtered.size())
                : Component.translatable("alvodex.wholesale.matched", filtered.size(), countFor(activeTab));
        graphics.text(font, count, contentLeft + PADDING, bottom - FOOTER + 6, LABEL_COLOR);

        Component hint = Component.translatable("alvodex.wholesale.stack_hint", STACK_BUY);
        // Right-aligned by measuring the resolved hint string and subtracting its width from the
        // content edge.
        graphics.text(font, hint, right - PADDING - font.width(hint.getString()), bottom - FOOTER + 6, LABEL_COLOR);
    }

    /**
     * Five lines: the coloured label (or the key when no label is cached), the raw item id, the
     * category name, the unit price and the shift-click hint.
     */
    private List<Component> tooltipFor(WholesaleEntry entry) {
        List<Component> tooltip = new ArrayList<>();
        Component label = labels.get(entry.key());
        tooltip.add(label == null ? Component.literal(entry.key()).withColor(NAME_COLOR)
                : label.copy().withColor(NAME_COLOR));
        tooltip.add(Component.literal(entry.itemId()).withColor(LABEL_COLOR));
        tooltip.add(Component.translatable("alvodex.wholesale.category",
                Component.translatable(WholesaleCategory.langKeyOf(entry.category()))).withColor(LABEL_COLOR));
        tooltip.add(Component.translatable("alvodex.wholesale.price", entry.price()).withColor(PRICE_COLOR));
        tooltip.add(Component.translatable("alvodex.wholesale.stack_hint", STACK_BUY).withColor(LABEL_COLOR));
        return tooltip;
    }

    /** Truncates {@code text} with an ellipsis to fit {@code maxWidth} pixels. */
    private String trim(String text, int maxWidth) {
        // Widths of 8 px or less, and text that already fits, are returned unchanged.
        if (maxWidth <= 8 || font.width(text) <= maxWidth) {
            return text;
        }
        String cut = text;
        // Drops one character at a time until text plus the ellipsis fits, but keeps at least one
        // character, so a very narrow width can still be exceeded slightly.
        while (cut.length() > 1 && font.width(cut + "\u2026") > maxWidth) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "\u2026";
    }

    /**
     * Shared by drawRows and mouseClicked so a button is highlighted exactly where a click buys;
     * the bounds are half-open.
     */
    private boolean isButtonHovered(int mouseX, int mouseY, int rowY, int right) {
        int buttonX = right - PADDING - BUTTON_W;
        int buttonY = rowY + (ROW_HEIGHT - BUTTON_H) / 2;
        return mouseX >= buttonX && mouseX < buttonX + BUTTON_W
                && mouseY >= buttonY && mouseY < buttonY + BUTTON_H;
    }

    /** Panel: a 1px border outline around a flat fill. */
    private void drawPanel(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        // Fills the full rectangle with the border colour, then covers all but the outer pixel
        // with the background, leaving a 1 px outline.
        graphics.fill(x, y, x + w, y + h, PANEL_BORDER);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, PANEL_BG);
    }

    /** Chip showing the wallet balance, centered. */
    private void drawWallet(GuiGraphicsExtractor graphics, int cx, int y) {
        // The chip is a fixed 180 px wide, centred on the content column.
        int chipW = 180;
        int x0 = cx - chipW / 2;
        // Fill + 1px border on top and bottom.
        graphics.fill(x0, y, x0 + chipW, y + BALANCE_H, CHIP_BG);
        graphics.fill(x0, y, x0 + chipW, y + 1, CHIP_BORDER);
        graphics.fill(x0, y + BALANCE_H - 1, x0 + chipW, y + BALANCE_H, CHIP_BORDER);
        graphics.item(new ItemStack(Items.EMERALD), x0 + 4, y + 3, 0xBEEF);
        int tx = x0 + 23;
        int ty = y + 6;
        // Prefix the shop name when restocking, trimmed to the room that the label, the value and
        // the chip's insets (23 px left, 5 px right, 4 px gap) leave.
        String label = (restock && !shopName.isEmpty()
                ? trim(shopName, chipW - 32 - font.width(balance + "  "
                        + Component.translatable("alvodex.wholesale.balance").getString())) + "  " : "")
                + Component.translatable("alvodex.wholesale.balance").getString();
        graphics.text(font, label, tx, ty, LABEL_COLOR);
        String val = Integer.toString(balance);
        int vw = font.width(val);
        // The balance value is right-aligned 5 px inside the chip's right edge.
        graphics.text(font, val, x0 + chipW - 5 - vw, ty, BALANCE_COLOR);
    }

    // --- Input -----------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The search box and any other widgets get the click first; only clicks they leave fall
        // through to the screen's own areas.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        // Only the left button does anything here.
        if (event.button() != 0) {
            return false;
        }
        // Recomputed so hit tests use the same geometry the last frame drew, even if the window
        // changed since.
        applyLayout();
        int mx = (int) event.x();
        int my = (int) event.y();

        // Inclusive bounds, matching the sort test below and the hover test in the render pass.
        if (mx >= searchX && mx <= searchX + SEARCH_W && my >= searchY && my <= searchY + SORT_H) {
            setFocused(searchBox);
            return true;
        }
        if (mx >= sortX && mx <= sortX + SORT_W && my >= sortY && my <= sortY + SORT_H) {
            // Flips the direction and rebuilds the view, which also scrolls back to the top.
            sortAsc = !sortAsc;
            recompute();
            return true;
        }
        // The tab loop is only entered for clicks inside the sidebar's horizontal span, and only
        // each tab's 16 px body counts, so gaps between tabs fall through.
        if (mx >= tabsLeft && mx < tabsRight) {
            for (int i = 0; i < TABS.length; i++) {
                int tabY = tabsTop + i * TAB_H;
                // Tabs that drawTabs leaves out past the panel's bottom edge take no clicks.
                if (tabY + TAB_H - 2 > top + panelHeight - 3) break;
                if (my >= tabY && my < tabY + TAB_H - 2) {
                    activeTab = TABS[i];
                    // Drop search focus.
                    setFocused(null);
                    recompute();
                    return true;
                }
            }
        }

        // A click anywhere else also takes focus away from the search box.
        setFocused(null);
        if (filtered.isEmpty()) {
            return false;
        }

        int right = left + WIDTH;
        // Shift-click bulk-restocks a full stack.
        int amount = event.hasShiftDown() ? STACK_BUY : 1;

        // Walks the visible rows with the same index and position formulas as drawRows, so a click
        // maps to the row the player sees.
        for (int visible = 0; visible < rows; visible++) {
            int index = scrollOffset + visible;
            if (index >= filtered.size()) {
                break;
            }
            int rowY = top + HEADER + visible * ROW_HEIGHT;
            int slotX = contentLeft + PADDING;
            int slotY = rowY + (ROW_HEIGHT - SLOT_SIZE) / 2;
            boolean onButton = isButtonHovered(mx, my, rowY, right);
            boolean onSlot = mx >= slotX && mx < slotX + SLOT_SIZE
                    && my >= slotY && my < slotY + SLOT_SIZE;
            // A click on either the item slot or the RESTOCK button sends the buy; the rest of the
            // row is ignored.
            if (onButton || onSlot) {
                sendBuy(filtered.get(index).key(), amount);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Advance 3 rows per wheel notch.
        int maxScroll = Math.max(0, filtered.size() - rows);
        // Only the sign of scrollY is used, so any notch moves three rows: offset 5 becomes 2 when
        // scrolling up and 8 when scrolling down, clamped to 0..filtered.size() - rows; the event
        // is always consumed.
        scrollOffset = Mth.clamp(scrollOffset - (int) Math.signum(scrollY) * 3, 0, maxScroll);
        return true;
    }

    /**
     * Without a live connection the request is dropped silently and nothing is shown to the
     * player.
     */
    private static void sendBuy(String key, int count) {
        var mc = Minecraft.getInstance();
        if (mc.getConnection() != null) {
            mc.getConnection().send(new WholesaleBuyPayload(key, count));
        }
    }
}
