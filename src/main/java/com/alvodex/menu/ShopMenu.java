/*
 * Container menu for a checkout counter that has no item slots. It mirrors the counter's lifetime
 * revenue, customer count and balance to the client, and handles the owner's buttons for firing
 * staff. Each long figure is synced through two int data slots: the getters read the block entity,
 * and the setters reassemble the value into the revenue, customers and balance fields. Server-side
 * instances join a shared set when constructed and leave it in removed, so broadcastRefresh can
 * push fresh shop data to every player still viewing a counter.
 */
package com.alvodex.menu;

import com.alvodex.block.entity.CheckoutBlockEntity;
import com.alvodex.network.ShopNetworking;
import com.alvodex.network.ShopNotifyPayload;
import com.alvodex.registry.BlocksSL;
import com.alvodex.registry.MenusSL;
import com.alvodex.world.data.ShopRole;
import com.alvodex.world.data.Supermarket;
import com.alvodex.world.data.SupermarketManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongConsumer;
import java.util.function.LongSupplier;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class ShopMenu extends AbstractContainerMenu {
    /**
     * Null on the client when the counter's block entity was not found. In that case every figure
     * reads as 0, stillValid returns true and every button click is rejected.
     */
    private final @Nullable CheckoutBlockEntity be;
    private final BlockPos pos;
    private final @Nullable Player viewer;

    /** 当前由服务端玩家打开着的界面，供 {@link #broadcastRefresh()} 推送数据刷新。 */
    private static final Set<ShopMenu> OPEN_MENUS =
            ConcurrentHashMap.newKeySet();

    /** 每个 long 值拆成两个 int 槽传输。 */
    private long revenue;
    /**
     * Filled only through the data-slot setters as synced halves arrive.
     */
    private long customers;
    private long balance;

    public ShopMenu(int windowId, Inventory playerInv, @Nullable CheckoutBlockEntity be) {
        // The viewing player is taken from the inventory, or null when no inventory is given.
        this(windowId, playerInv, be, playerInv != null ? playerInv.player : null);
    }

    public ShopMenu(int windowId, Inventory playerInv, @Nullable CheckoutBlockEntity be,
                    @Nullable Player player) {
        super(MenusSL.SHOP, windowId);
        this.be = be;
        this.pos = be != null ? be.getBlockPos() : BlockPos.ZERO;
        this.viewer = player;
        // Only server-side menus are tracked, since only they have a server player to send packets
        // to.
        if (player instanceof ServerPlayer) {
            OPEN_MENUS.add(this);
        }
        // Six data slots are added in a fixed order, low half before high half for each value.
        // Both sides build them the same way, so their indices line up.
        addSplitLong(() -> be == null ? 0L : be.getLifetimeRevenue(), v -> this.revenue = v);
        addSplitLong(() -> be == null ? 0L : be.getLifetimeCustomers(), v -> this.customers = v);
        addSplitLong(() -> be == null ? 0L : be.getBalance(), v -> this.balance = v);
    }

    @Override
    public void removed(Player player) {
        OPEN_MENUS.remove(this);
        super.removed(player);
    }

    /** 向所有仍打开着超市界面的玩家推送数据，使面板即时刷新。 */
    public static void broadcastRefresh() {
        // Skips menus without a counter, menus whose counter is not in a server level, and menus
        // whose viewer is not a server player.
        for (ShopMenu m : List.copyOf(OPEN_MENUS)) {
            if (m.be == null || !(m.be.getLevel() instanceof ServerLevel)) continue;
            if (m.viewer instanceof ServerPlayer sp) {
                ShopNetworking.sendShopData(sp, m.be);
            }
        }
    }

    private void addSplitLong(LongSupplier source, LongConsumer sink) {
        // Shared by both slots of one value, so each half-update keeps the other half already
        // received.
        long[] mirror = new long[1];
        addDataSlot(new DataSlot() {
            @Override public int get() { return (int) (source.getAsLong() & 0xffff_ffffL); }
            @Override public void set(int v) {
                // Replaces the low 32 bits. For example, a mirror of 0x1_0000_0000 with v = 5
                // becomes 0x1_0000_0005. Masking v stops sign extension when the low half's top
                // bit is set.
                mirror[0] = (mirror[0] & ~0xffff_ffffL) | (v & 0xffff_ffffL);
                sink.accept(mirror[0]);
            }
        });
        addDataSlot(new DataSlot() {
            // The unsigned shift keeps the high half intact even when the value is negative.
            @Override public int get() { return (int) ((source.getAsLong() >>> 32) & 0xffff_ffffL); }
            @Override public void set(int v) {
                // Puts v into the upper 32 bits and keeps the low half already stored.
                mirror[0] = (mirror[0] & 0xffff_ffffL) | ((v & 0xffff_ffffL) << 32);
                sink.accept(mirror[0]);
            }
        });
    }

    /** 客户端（从 buf 读回 pos）。 */
    public static ShopMenu fromNetwork(int windowId, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Reads the position the server wrote when opening the menu and looks up the counter in
        // the client's current level. If there is no level, or the block there is not a counter,
        // the menu gets a null counter.
        BlockPos p = buf.readBlockPos();
        Level level =
                Minecraft.getInstance().level;
        CheckoutBlockEntity be = level != null
                && level.getBlockEntity(p) instanceof CheckoutBlockEntity counter ? counter : null;
        return new ShopMenu(windowId, inv, be);
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public long getRevenue() {
        return revenue;
    }

    public long getCustomers() {
        return customers;
    }

    public long getBalance() {
        return balance;
    }

    @Override
    public boolean stillValid(Player player) {
        if (be == null) return true;
        // Applies the container's standard distance and block check against the checkout counter
        // block at the counter's position.
        return stillValid(ContainerLevelAccess.create(be.getLevel(), be.getBlockPos()), player, BlocksSL.CHECKOUT_COUNTER);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;   // 本界面无物品栏，仅概览 + 按钮
    }

    /**
     * 解雇按钮：按钮 id = 员工在 staff 列表中的下标 → 转换回 UUID 并解雇。
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the owning server player may fire staff; any other player gets false.
        if (!(player instanceof ServerPlayer sp) || be == null) return false;
        ServerLevel level = (ServerLevel) be.getLevel();
        Supermarket shop = be.getSupermarket();
        if (!shop.isOwnedBy(player.getUUID())) return false;

        // Button ids index the staff map's keys in their iteration order, so the screen has to
        // number its buttons in the same order. An id outside 0..size-1 is rejected.
        List<UUID> staff = new ArrayList<>(shop.staff().keySet());
        if (id < 0 || id >= staff.size()) return false;
        UUID leaving = staff.get(id);
        // The role is read before fire is called, so the cashier notice below reflects the state
        // before the dismissal.
        ShopRole role = shop.roleOf(leaving).orElse(null);
        SupermarketManager.get(level).fire(level, leaving);

        // 收银员离职时通知店主。
        if (role == ShopRole.CASHIER) {
            // Keeps a generic label unless the villager entity is loaded in some dimension and has
            // a non-blank family name.
            String name = "员工";
            Entity e = level.getEntityInAnyDimension(leaving);
            if (e instanceof VillagerEntityMCA v) {
                String n = v.getRelationships().getFamilyEntry().getName();
                if (n != null && !n.isBlank()) name = n;
            }
            ShopNetworking.notify(sp, ShopNotifyPayload.EVENT,
                    "message.alvodex.notify.cashier_left", name, "");
        }
        // Sends updated shop data to the firing player so their panel reflects the dismissal.
        ShopNetworking.sendShopData(sp, be);
        return true;
    }
}
