/*
 * Wires the shop, wholesale and ATM payloads between client and server. Each client-bound handler
 * either refreshes a screen that is already open or opens a new one. Server-bound handlers run on
 * the main thread through enqueueWork. Shop-management actions pass through asOwner, which
 * resolves the checkout block at the sent position and rejects senders who do not own its
 * supermarket. Most of those actions end with sendShopData, which builds a full snapshot of staff,
 * shelves, statistics and ledger and sends it back to the acting player. The notify helpers send
 * localized overlay messages from server code.
 */
package com.alvodex.network;

import com.alvodex.AlvoDex;
import com.alvodex.Config;
import com.alvodex.bank.AtmServer;
import com.alvodex.block.entity.CheckoutBlockEntity;
import com.alvodex.block.entity.ShelfBlockEntity;
import com.alvodex.client.AtmScreen;
import com.alvodex.client.ShopScreen;
import com.alvodex.client.WholesaleScreen;
import com.alvodex.economy.Wallet;
import com.alvodex.entity.ai.ShopVillagerGoals;
import com.alvodex.registry.MenusSL;
import com.alvodex.wholesale.WholesaleServer;
import com.alvodex.world.data.EmployeeRecord;
import com.alvodex.world.data.ShopRole;
import com.alvodex.world.data.Supermarket;
import com.alvodex.world.data.SupermarketManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jspecify.annotations.Nullable;

/**
 * Registers custom payloads, the server-side handlers
 * for shop-screen button clicks (rename / hire / ad), and the client-side
 * data-handler that hands data over to the open {@link ShopScreen}.
 */
@EventBusSubscriber(modid = AlvoDex.MOD_ID)
public final class ShopNetworking {
    /**
     * Private constructor: the class only holds static handlers and helpers.
     */
    private ShopNetworking() {
    }

    @SubscribeEvent
    public static void registerPackets(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered on this one registrar, so they all share its version
        // string.
        PayloadRegistrar registrar = event.registrar("1.0");
        registrar.playToClient(
                ShopDataPayload.TYPE,
                ShopDataPayload.CODEC,
                ShopNetworking::onShopData);
        registrar.playToServer(
                ShopRenamePayload.TYPE,
                ShopRenamePayload.CODEC,
                ShopNetworking::onRename);
        registrar.playToServer(
                ShopHirePayload.TYPE,
                ShopHirePayload.CODEC,
                ShopNetworking::onHire);
        registrar.playToServer(
                ShopWithdrawPayload.TYPE,
                ShopWithdrawPayload.CODEC,
                ShopNetworking::onWithdraw);
        registrar.playToServer(
                ShopDepositPayload.TYPE,
                ShopDepositPayload.CODEC,
                ShopNetworking::onDeposit);
        registrar.playToServer(
                ShopSetWagePayload.TYPE,
                ShopSetWagePayload.CODEC,
                ShopNetworking::onSetWage);
        registrar.playToServer(
                ShopAdvertisePayload.TYPE,
                ShopAdvertisePayload.CODEC,
                ShopNetworking::onAdvertise);
        registrar.playToServer(
                ShopRetaskPayload.TYPE,
                ShopRetaskPayload.CODEC,
                ShopNetworking::onRetask);
        registrar.playToServer(
                ShopBulkFirePayload.TYPE,
                ShopBulkFirePayload.CODEC,
                ShopNetworking::onBulkFire);
        registrar.playToClient(
                ShopNotifyPayload.TYPE,
                ShopNotifyPayload.CODEC,
                ShopNetworking::onShopNotify);
        registrar.playToClient(
                WholesaleOpenPayload.TYPE,
                WholesaleOpenPayload.CODEC,
                ShopNetworking::onWholesaleOpen);
        registrar.playToServer(
                WholesaleBuyPayload.TYPE,
                WholesaleBuyPayload.CODEC,
                ShopNetworking::onWholesaleBuy);
        registrar.playToClient(
                WholesaleResultPayload.TYPE,
                WholesaleResultPayload.CODEC,
                ShopNetworking::onWholesaleBuyResult);
        registrar.playToClient(
                AtmOpenPayload.TYPE,
                AtmOpenPayload.CODEC,
                ShopNetworking::onAtmOpen);
        registrar.playToServer(
                AtmActionPayload.TYPE,
                AtmActionPayload.CODEC,
                ShopNetworking::onAtmAction);
    }

    // ---- ATM open/action ----

    private static void onAtmOpen(AtmOpenPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // If an ATM screen is already showing, its contents are refreshed in place instead of
            // stacking a second screen.
            if (AtmScreen.active != null) {
                AtmScreen.active.refresh(payload);
                return;
            }
            Client.openAtm(payload);
        });
    }

    private static void onAtmAction(AtmActionPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Senders that are not a ServerPlayer are ignored, so AtmServer only ever receives a
            // server player.
            if (ctx.player() instanceof ServerPlayer player) {
                AtmServer.handle(player, payload);
            }
        });
    }

    // ---- Wholesale open/buy ----

    private static void onWholesaleOpen(WholesaleOpenPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> Client.openWholesale(payload));
    }

    private static void onWholesaleBuy(WholesaleBuyPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Work is dropped unless the sender is a server player.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            ServerLevel level = player.level();
            // Server-side re-check: restock only applies to YOUR supermarket nearby.
            var shop = SupermarketManager.get(level)
                    .nearest(level, player.blockPosition());
            // The restock is refused silently when there is no supermarket near the player, or
            // when the nearest one belongs to someone else.
            if (shop.isEmpty() || !shop.get().isOwnedBy(player.getUUID())) return;
            WholesaleServer.restock(player, shop.get(), payload.key(), payload.count());
        });
    }

    /**
     * A buy result that arrives while no wholesale screen is open is discarded.
     */
    private static void onWholesaleBuyResult(WholesaleResultPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (WholesaleScreen.active != null) {
                WholesaleScreen.active.onBuyResult(payload);
            }
        });
    }

    /** Hands screens to the client; only linked when a client runs, so a dedicated server never loads them. */
    private static final class Client {
        /**
         * Replaces whatever screen is open with a new ATM screen built from the payload.
         */
        static void openAtm(AtmOpenPayload payload) {
            Minecraft.getInstance().setScreenAndShow(new AtmScreen(payload));
        }

        /**
         * Copies balance, entries, restock data and shop name from the payload into a new
         * wholesale screen.
         */
        static void openWholesale(WholesaleOpenPayload payload) {
            Minecraft.getInstance().setScreenAndShow(
                    new WholesaleScreen(payload.balance(), payload.entries(),
                            payload.restock(), payload.shopName()));
        }
    }

    /**
     * Binds the SHOP menu type to ShopScreen so opening that menu on the client creates the
     * screen.
     */
    @SubscribeEvent
    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        event.register(MenusSL.SHOP, ShopScreen::new);
    }

    // ========================================================================
    // Client side
    // ========================================================================

    private static void onShopNotify(ShopNotifyPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            LocalPlayer player = Minecraft.getInstance().player;
            if (player == null) return;
            // Color by kind: 0 = info (green vibes), 1 = warning (gold), 2 = bad (red).
            int color = payload.kind() == ShopNotifyPayload.EVENT ? 0xFFFF7A7A : payload.kind() == ShopNotifyPayload.WARN ? 0xFFF2C14E : 0xFF7BD88A;
            // The key is translated on the client, with both string arguments filled into its
            // placeholders.
            player.sendOverlayMessage(Component.translatable(payload.key(), payload.argA(), payload.argB())
                    .withStyle(style -> style.withColor(color)));
        });
    }

    /**
     * Server-side helper: send a localized lifecycle notification to a player.
     * Cheap fire-and-forget packet.
     */
    public static void notify(ServerPlayer player, byte kind, String key, String argA, String argB) {
        // Null arguments become empty strings, so the payload never carries a null field.
        player.connection.send(new ShopNotifyPayload(kind, key,
                argA == null ? "" : argA, argB == null ? "" : argB).toVanillaClientbound());
    }

    /**
     * Notify the shop's owner (if they're online) with a localized message.
     */
    public static void notifyOwner(ServerLevel level, Supermarket shop, byte kind,
                                   String key, String argA, String argB) {
        // Nothing is sent when the shop has no owner or when the owner is not on this server's
        // player list.
        shop.owner().ifPresent(uuid -> {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(uuid);
            if (player != null) {
                notify(player, kind, key, argA, argB);
            }
        });
    }

    /**
     * Runs without enqueueWork and only swaps references. A snapshot for the checkout the open
     * screen shows is applied at once; any other snapshot is parked in ShopScreen.pendingData.
     */
    private static void onShopData(ShopDataPayload payload, IPayloadContext ctx) {
        ShopScreen screen = ShopScreen.active;
        if (screen != null && screen.getMenu().getBlockPos().equals(payload.pos())) {
            screen.applySnapshot(payload);
            return;
        }
        ShopScreen.pendingData = payload;
    }

    // ========================================================================
    // Server side
    // ========================================================================

    /** Verifies the sender owns the shop at {@code pos} and runs {@code action} server-side. */
    private static void asOwner(
            IPayloadContext ctx,
            BlockPos pos,
            BiConsumer<ServerPlayer, ShopContext> action
    ) {
        ctx.enqueueWork(() -> {
            // Sender, block entity and ownership are all checked inside the queued task so they
            // are read on the server thread.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            ServerLevel level = player.level();
            // Positions that do not hold a checkout block entity are ignored without a message.
            if (!(level.getBlockEntity(pos) instanceof CheckoutBlockEntity counter)) return;
            Supermarket shop = counter.getSupermarket();
            // A non-owner gets a red chat message naming the shop, and the action never runs.
            if (!shop.isOwnedBy(player.getUUID())) {
                player.sendSystemMessage(Component.translatable(
                        "message.alvodex.contract.not_yours",
                        shop.displayName()).withStyle(ChatFormatting.RED));
                return;
            }
            SupermarketManager manager = SupermarketManager.get(level);
            // The checkout position is registered with the manager before every owner action, so
            // the manager knows this shop before the action touches it.
            manager.register(pos);
            action.accept(player, new ShopContext(level, counter, shop));
        });
    }

    /**
     * Bundles the level, checkout and supermarket handed to each owner action, so every action
     * reads the same objects that asOwner checked.
     */
    private record ShopContext(ServerLevel level, CheckoutBlockEntity counter, Supermarket shop) {
    }

    private static void onRename(ShopRenamePayload payload, IPayloadContext ctx) {
        asOwner(ctx, payload.pos(), (player, shopCtx) -> {
            String name = payload.newName();
            // Names are cut to their first 32 characters; for example, a 40-character name keeps
            // characters 0 to 31.
            if (name.length() > 32) name = name.substring(0, 32);
            shopCtx.shop().setCustomName(name);
            sendShopData(player, shopCtx.counter());
        });
    }

    private static void onWithdraw(ShopWithdrawPayload payload, IPayloadContext ctx) {
        asOwner(ctx, payload.pos(), (player, shopCtx) -> {
            Supermarket shop = shopCtx.shop();
            // ALL takes the whole balance, and any other amount is capped at the balance. For
            // example, asking for 500 from a balance of 300 gives 300; a zero or negative balance
            // or amount ends in the empty message.
            long want = payload.amount() == ShopWithdrawPayload.ALL ? shop.balance() : Math.min(payload.amount(), shop.balance());
            if (want <= 0L) {
                player.sendOverlayMessage(Component.translatable("message.alvodex.withdraw.empty").withStyle(ChatFormatting.RED));
                return;
            }
            // Withdraw to the player's wallet. Wallet API takes int; cap at 2_147_483_647.
            int take = (int) Math.min(want, Integer.MAX_VALUE);
            // The amount paid out is whatever withdrawBalance reports it took, not the requested
            // amount.
            take = (int) shop.withdrawBalance(take);
            // If the shop released nothing, the player is not paid and gets no feedback.
            if (take <= 0) return;
            Wallet.give(player, take);
            // The checkout is marked changed so the new balance is saved.
            shopCtx.counter().setChanged();
            shopCtx.level().playSound(null, shopCtx.counter().getBlockPos(),
                    SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.6F, 1.4F);
            player.sendOverlayMessage(Component.translatable("message.alvodex.withdraw.ok",
                    take, shop.balance()).withStyle(ChatFormatting.GREEN));
            sendShopData(player, shopCtx.counter());
        });
    }

    private static void onDeposit(ShopDepositPayload payload, IPayloadContext ctx) {
        asOwner(ctx, payload.pos(), (player, shopCtx) -> {
            Supermarket shop = shopCtx.shop();
            int walletBal = Wallet.count(player);
            int maxAllowed = 1_000_000;
            // The 1,000,000 cap applies only to ALL. With a wallet of 1,500,000, ALL deposits
            // 1,000,000, while an explicit 2,000,000 deposits 1,500,000.
            int want = payload.amount() == ShopDepositPayload.ALL ? Math.min(walletBal, maxAllowed)
                    : Math.min(payload.amount(), walletBal);
            if (want <= 0) {
                player.sendOverlayMessage(Component.translatable("message.alvodex.deposit.empty").withStyle(ChatFormatting.RED));
                return;
            }
            // The shop is credited only after the wallet take succeeds; a failed take ends the
            // action with no message.
            if (!Wallet.take(player, want)) return;
            shop.addBalance(want);
            shopCtx.counter().setChanged();
            shopCtx.level().playSound(null, shopCtx.counter().getBlockPos(),
                    SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.6F, 1.4F);
            player.sendOverlayMessage(Component.translatable("message.alvodex.deposit.ok",
                    want, shop.balance()).withStyle(ChatFormatting.GREEN));
            sendShopData(player, shopCtx.counter());
        });
    }

    private static void onSetWage(ShopSetWagePayload payload, IPayloadContext ctx) {
        asOwner(ctx, payload.pos(), (player, shopCtx) -> {
            // Negative wages are ignored, and zero is accepted.
            if (payload.wage() < 0) return;
            shopCtx.shop().setDailyWage(payload.wage());
            sendShopData(player, shopCtx.counter());
        });
    }

    private static void onAdvertise(ShopAdvertisePayload payload, IPayloadContext ctx) {
        asOwner(ctx, payload.pos(), (player, shopCtx) -> {
            long cost = Config.AD_COST.get();
            long duration = Config.AD_DURATION.get();
            // runAd receives the current game time plus the configured cost and duration. A false
            // result shows the broke message; the shop data is resent either way.
            boolean ok = shopCtx.shop().runAd(shopCtx.level().getGameTime(), cost, duration);
            if (ok) {
                player.sendOverlayMessage(Component.translatable(
                        "message.alvodex.ad.started", cost).withStyle(ChatFormatting.GOLD));
            } else {
                player.sendOverlayMessage(Component.translatable(
                        "message.alvodex.ad.broke").withStyle(ChatFormatting.RED));
            }
            sendShopData(player, shopCtx.counter());
        });
    }

    private static void onHire(ShopHirePayload payload, IPayloadContext ctx) {
        asOwner(ctx, payload.pos(), (player, shopCtx) -> {
            ServerLevel level = shopCtx.level();
            Supermarket shop = shopCtx.shop();
            SupermarketManager manager = SupermarketManager.get(level);

            // The search is centred on the shop's checkout position from the supermarket record,
            // not on the payload position.
            VillagerEntityMCA target = findNearestUnemployed(level, shop.checkout(), manager);
            // When no adult, unemployed villager is in range, the hire stops here and no role is
            // assigned.
            if (target == null) {
                player.sendOverlayMessage(Component.translatable(
                        "message.alvodex.hire.no_villager").withStyle(ChatFormatting.RED));
                return;
            }

            // An out-of-range role ordinal asks the shop for its next vacancy instead.
            ShopRole role = resolveRole(payload.roleOrdinal(), shop);
            // The employment record is written first, then the villager's profession and AI goals
            // are switched to the role.
            manager.hire(level, target.getUUID(), role, shop, level.getGameTime());
            target.setProfession(role.profession());
            ShopVillagerGoals.attachGoals(target);

            sendShopData(player, shopCtx.counter());
            level.playSound(null, target.blockPosition(),
                    SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1.0F, 1.0F);
            player.sendSystemMessage(Component.translatable(
                    "message.alvodex.hire.success",
                    target.getName(), role.displayName(), shop.displayName()
            ).withStyle(ChatFormatting.GREEN));
        });
    }

    /**
     * Picks the adult, unemployed villager closest to the centre of the given block, or null when
     * none qualifies.
     */
    private static @Nullable VillagerEntityMCA findNearestUnemployed(
            ServerLevel level,
            BlockPos center,
            SupermarketManager manager
    ) {
        // A one-block box grown 24 blocks on every side gives a 49-block cube centred on the
        // checkout.
        AABB area = new AABB(center).inflate(24.0);
        VillagerEntityMCA best = null;
        double bestDist = Double.MAX_VALUE;
        for (VillagerEntityMCA v : level.getEntitiesOfClass(VillagerEntityMCA.class, area)) {
            if (v.isBaby()) continue;
            if (manager.isEmployed(v.getUUID())) continue;
            // Squared distance to the block centre is enough for comparison; ties keep the
            // villager found first.
            double d = v.distanceToSqr(center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5);
            if (d < bestDist) {
                bestDist = d;
                best = v;
            }
        }
        return best;
    }

    private static ShopRole resolveRole(int ordinal, Supermarket shop) {
        ShopRole[] roles = ShopRole.values();
        if (ordinal < 0 || ordinal >= roles.length) {
            // For example, an ordinal of -1, or one equal to the number of roles, yields
            // shop.nextVacancy().
            return shop.nextVacancy();
        }
        return roles[ordinal];
    }

    /**
     * Resolves the employee's current status for the screen: 0 = offline,
     * 1 = online but away from the shop, 2 = on the clock at the shop.
     */
    private static int employeeStatus(ServerLevel level, UUID uid, Supermarket shop) {
        // The lookup covers every dimension, so a villager in another level can still count as
        // away rather than offline.
        Entity e = level.getEntityInAnyDimension(uid);
        // Status 0 covers an unloaded UUID, a dead villager, and any entity that is not a
        // villager, including players.
        if (e instanceof VillagerEntityMCA v && v.isAlive()) {
            // Within 24 blocks of the checkout, in its level, counts as on the clock. Any loaded,
            // living villager further away counts as away.
            return v.level() == level && v.blockPosition().closerThan(shop.checkout(), Supermarket.RADIUS) ? 2 : 1;
        }
        return 0;
    }

    private static void onRetask(ShopRetaskPayload payload, IPayloadContext ctx) {
        asOwner(ctx, payload.pos(), (player, shopCtx) -> {
            Supermarket shop = shopCtx.shop();
            ServerLevel level = shopCtx.level();
            // Positions in this snapshot match the indices sendShopData assigned while iterating
            // the same staff map.
            List<UUID> staff = new ArrayList<>(shop.staff().keySet());
            int idx = payload.index();
            // Out-of-range staff indices and role ordinals end the request without changing
            // anything.
            if (idx < 0 || idx >= staff.size()) return;
            ShopRole[] roles = ShopRole.values();
            int ord = payload.roleOrdinal();
            if (ord < 0 || ord >= roles.length) return;
            UUID uid = staff.get(idx);
            ShopRole role = roles[ord];
            shop.retask(uid, role);
            // Re-attach role-specific goals so the change takes effect instantly.
            Entity e = level.getEntityInAnyDimension(uid);
            if (e instanceof VillagerEntityMCA v) {
                // A failure while re-attaching goals is logged. The retask is already stored and
                // the shop data is still sent.
                try {
                    ShopVillagerGoals.attachGoals(v);
                } catch (RuntimeException ex) {
                    AlvoDex.LOGGER.warn(
                            "Failed to update villager behaviour for retask", ex);
                }
            }
            sendShopData(player, shopCtx.counter());
        });
    }

    private static void onBulkFire(ShopBulkFirePayload payload, IPayloadContext ctx) {
        asOwner(ctx, payload.pos(), (player, shopCtx) -> {
            Supermarket shop = shopCtx.shop();
            ServerLevel level = shopCtx.level();
            // The staff list is copied before any removal, so every index refers to the roster the
            // client was shown.
            List<UUID> staff = new ArrayList<>(shop.staff().keySet());
            List<Integer> indices = new ArrayList<>(payload.indices());
            // Indices are handled from highest to lowest.
            indices.sort((a, b) -> b - a);
            int fired = 0;
            for (int idx : indices) {
                // Out-of-range indices are skipped and not counted.
                if (idx < 0 || idx >= staff.size()) continue;
                UUID uid = staff.get(idx);
                // The shop's roster entry and the manager's employment record are both removed
                // before the villager itself is touched.
                shop.remove(uid);
                SupermarketManager.get(level).forgetEmployment(uid);
                Entity e = level.getEntityInAnyDimension(uid);
                if (e instanceof VillagerEntityMCA v) {
                    try {
                        ShopVillagerGoals.detachGoals(v);
                        // A fired villager is reset to the NONE profession from the registry.
                        v.setProfession(BuiltInRegistries.VILLAGER_PROFESSION
                                .getOrThrow(VillagerProfession.NONE).value());
                    } catch (RuntimeException ex) {
                        // A failed release is logged, but the villager stays removed from the
                        // staff and is still counted.
                        AlvoDex.LOGGER.warn(
                                "Failed to release villager on fire", ex);
                    }
                }
                fired++;
            }
            // The summary message appears only when at least one index was valid; the refreshed
            // data is sent regardless.
            if (fired > 0) {
                player.sendSystemMessage(Component.translatable(
                        "message.alvodex.bulkfire.success", fired
                ).withStyle(ChatFormatting.YELLOW));
            }
            sendShopData(player, shopCtx.counter());
        });
    }

    /**
     * Builds a full ShopDataPayload for the checkout's supermarket and sends it only to the given
     * player.
     */
    public static void sendShopData(ServerPlayer player, CheckoutBlockEntity be) {
        ServerLevel level = player.level();
        Supermarket shop = be.getSupermarket();

        List<ShopDataPayload.EmployeeEntry> employees = new ArrayList<>();
        int empIdx = 0;
        long now = level.getGameTime();
        for (var entry : shop.staff().entrySet()) {
            EmployeeRecord rec = entry.getValue();
            UUID uid = entry.getKey();
            // Each employee entry carries its position in iteration order, which later retask and
            // fire requests send back as an index.
            int status = employeeStatus(level, uid, shop);
            // A hiredAt of zero or less reports zero, and a negative elapsed time is clamped to
            // zero. For example, now 12000 and hiredAt 2000 gives 10000 ticks.
            long hiredTicks = rec.hiredAt() > 0L ? Math.max(0L, now - rec.hiredAt()) : 0L;
            employees.add(new ShopDataPayload.EmployeeEntry(
                    empIdx, employeeName(level, uid), rec.roleName().getString(),
                    rec.role().ordinal(), status, hiredTicks, rec.salesServed()));
            empIdx++;
        }

        List<ShopDataPayload.ShelfEntry> shelves = new ArrayList<>();
        for (BlockPos sp : shop.shelves()) {
            // A registered position that no longer holds a shelf still gets a blank entry with
            // zero price and stock, so the list length always equals shelves().size().
            if (level.getBlockEntity(sp) instanceof ShelfBlockEntity shelf) {
                ItemStack sample = shelf.sampleMerchandise();
                // An empty sample gives an empty item id; otherwise the item's registry key is
                // used as a string.
                String id = sample.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(sample.getItem()).toString();
                shelves.add(new ShopDataPayload.ShelfEntry(sp, id, shelf.unitPrice(), shelf.countStock()));
            } else {
                shelves.add(new ShopDataPayload.ShelfEntry(sp, "", 0, 0));
            }
        }

        // If the owner is absent or cannot be resolved to a loaded entity, a fixed placeholder
        // label is sent.
        String ownerName = shop.owner().flatMap(uuid -> nameOf(level, uuid)).orElse("无人");
        int adCost = Config.AD_COST.get();
        boolean adActive = shop.isAdActive(level.getGameTime());

        ShopDataPayload payload = new ShopDataPayload(
                be.getBlockPos(),
                shop.customName(),
                ownerName,
                shop.wagesOwed(),
                shop.sales(),
                shop.dailyWage(),
                shop.reputation(),
                adActive,
                adCost,
                shop.shelves().size(),
                employees,
                shelves,
                shop.dailyRevenue(),
                shop.dailySales(),
                shop.adSpend(),
                buildHistory(shop),
                buildItemSales(shop),
                shop.balance(),
                shop.netIncome(),
                buildLedger(shop)
        );
        player.connection.send(payload.toVanillaClientbound());
    }

    /**
     * Copies each daily stat from the shop's history into a payload entry, keeping the history's
     * order.
     */
    private static List<ShopDataPayload.DailyStatEntry> buildHistory(Supermarket shop) {
        List<ShopDataPayload.DailyStatEntry> out = new ArrayList<>();
        for (Supermarket.DailyStat d : shop.history()) {
            out.add(new ShopDataPayload.DailyStatEntry(
                    d.day(), d.revenue(), d.sales(), d.newCustomers(),
                    d.balance(), d.reputation(), d.netIncome()));
        }
        return out;
    }

    /** Top sellers (resource key -> units) sorted descending, capped. */
    private static List<ShopDataPayload.ItemSaleEntry> buildItemSales(Supermarket shop) {
        List<Map.Entry<String, Long>> entries = new ArrayList<>(shop.itemSales().entrySet());
        // Sorts by units sold, highest first.
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<ShopDataPayload.ItemSaleEntry> out = new ArrayList<>();
        // At most 12 items are sent; with 20 distinct items, only the 12 best sellers go over the
        // wire.
        for (int i = 0; i < Math.min(12, entries.size()); i++) {
            out.add(new ShopDataPayload.ItemSaleEntry(entries.get(i).getKey(), entries.get(i).getValue()));
        }
        return out;
    }

    /**
     * Converts each shop ledger entry field by field, keeping the ledger's order.
     */
    private static List<ShopDataPayload.LedgerEntry> buildLedger(Supermarket shop) {
        List<ShopDataPayload.LedgerEntry> out = new ArrayList<>();
        for (Supermarket.LogEntry e : shop.ledger()) {
            out.add(new ShopDataPayload.LedgerEntry(e.time(), e.type(), e.item(), e.qty(), e.value(), e.actor()));
        }
        return out;
    }

    /**
     * Returns empty for unloaded entities, so callers can choose their own fallback.
     */
    private static Optional<String> nameOf(ServerLevel level, UUID uuid) {
        Entity e = level.getEntityInAnyDimension(uuid);
        if (e instanceof VillagerEntityMCA villager) return Optional.of(mcaName(villager));
        if (e instanceof Player p) return Optional.of(p.getScoreboardName());
        return Optional.empty();
    }

    private static String employeeName(ServerLevel level, UUID uuid) {
        Entity e = level.getEntityInAnyDimension(uuid);
        if (e instanceof VillagerEntityMCA villager) return mcaName(villager);
        if (e instanceof Player p) return p.getScoreboardName();
        // An unloaded employee is shown as a fixed label plus the first eight characters of the
        // UUID string, which is its first hex group.
        return "员工 " + uuid.toString().substring(0, 8);
    }

    private static String mcaName(VillagerEntityMCA villager) {
        String name = villager.getRelationships().getFamilyEntry().getName();
        // A null or blank family-tree name falls back to the villager's scoreboard name.
        return name == null || name.isBlank() ? villager.getScoreboardName() : name;
    }
}
