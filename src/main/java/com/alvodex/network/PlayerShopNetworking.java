/*
 * Registers the three personal-shop payloads and handles each one. The server sends an open
 * payload that the client turns into a PlayerShopScreen. The screen sends buy requests, which the
 * server resolves to a supermarket and passes to PlayerShopServer.buy. Result payloads are
 * forwarded to whichever shop screen is active. Each handler defers its work with enqueueWork, so
 * it runs on the main game thread instead of the network thread.
 */
package com.alvodex.network;

import com.alvodex.AlvoDex;
import com.alvodex.client.PlayerShopScreen;
import com.alvodex.playershop.PlayerShopServer;
import com.alvodex.world.data.Supermarket;
import com.alvodex.world.data.SupermarketManager;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** 个人商铺的封包注册与收发。 */
@EventBusSubscriber(modid = AlvoDex.MOD_ID)
public final class PlayerShopNetworking {
    private PlayerShopNetworking() {}

    @SubscribeEvent
    public static void registerPackets(RegisterPayloadHandlersEvent event) {
        // Registered once at startup, when NeoForge fires the payload registration event on the
        // mod bus.
        PayloadRegistrar registrar = event.registrar("1.0");
        registrar.playToClient(PlayerShopOpenPayload.TYPE, PlayerShopOpenPayload.CODEC, PlayerShopNetworking::onOpen);
        registrar.playToServer(PlayerShopBuyPayload.TYPE, PlayerShopBuyPayload.CODEC, PlayerShopNetworking::onBuy);
        registrar.playToClient(PlayerShopResultPayload.TYPE, PlayerShopResultPayload.CODEC, PlayerShopNetworking::onResult);
    }

    private static void onOpen(PlayerShopOpenPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> Client.open(payload));
    }

    /** Hands a screen to the client; only linked when a client runs, so a dedicated server never loads it. */
    private static final class Client {
        static void open(PlayerShopOpenPayload payload) {
            Minecraft.getInstance().setScreenAndShow(
                    new PlayerShopScreen(payload.checkout(), payload.balance(), payload.entries()));
        }
    }

    private static void onBuy(PlayerShopBuyPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Requests without a server player are dropped silently.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            ServerLevel level = player.level();
            // The client-sent position is looked up in the player's own level. If no supermarket
            // is found there, the request is ignored without a reply.
            Optional<Supermarket> shop =
                    SupermarketManager.get(level).at(level, payload.checkout());
            if (shop.isEmpty()) return;
            PlayerShopServer.buy(player, shop.get(), payload.key(), payload.count());
        });
    }

    private static void onResult(PlayerShopResultPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A result that arrives after the screen has closed is discarded.
            if (PlayerShopScreen.active != null) PlayerShopScreen.active.onResult(payload);
        });
    }
}
