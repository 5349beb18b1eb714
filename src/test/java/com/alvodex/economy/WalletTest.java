/*
 * Tests the emerald wallet helpers against a server player: counting emeralds across inventory
 * slots, taking them only when the whole amount is there, and giving them with any overflow
 * dropped in the world. JUnit builds a new instance for each test, so the field initializers and
 * the constructor give every test a fresh server and player, already positioned and added to the
 * player list.
 */
package com.alvodex.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class WalletTest {
    private final MinecraftServer server = new MinecraftServer();
    private final ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Alice"));
    private final Inventory inv = player.getInventory();

    WalletTest() {
        // The position matters for the drop test, which searches the one-block box at the player's
        // feet for spilled emeralds.
        player.setPos(10.5, 64, -3.5);
        server.getPlayerList().placeNewPlayer(player);
    }

    @Test
    void countsEmeraldsAcrossSlotsOnly() {
        inv.setItem(0, new ItemStack(Items.EMERALD, 10));
        inv.setItem(5, new ItemStack(Items.BREAD, 7));
        inv.setItem(20, new ItemStack(Items.EMERALD, 64));
        // 10 + 64 = 74; the 7 bread in slot 5 add nothing.
        assertEquals(74, Wallet.count(player));
    }

    @Test
    void takeRefusedWhenShortRemovesNothing() {
        inv.setItem(3, new ItemStack(Items.EMERALD, 5));
        assertFalse(Wallet.take(player, 6));
        // A refused take must leave the stack whole, so the total is checked before anything is
        // removed.
        assertEquals(5, inv.getItem(3).getCount());
    }

    @Test
    void takeSpansStacks() {
        inv.setItem(1, new ItemStack(Items.EMERALD, 30));
        inv.setItem(2, new ItemStack(Items.EMERALD, 30));
        assertTrue(Wallet.take(player, 45));
        // 60 − 45 = 15, so the take drained one stack and part of the other.
        assertEquals(15, Wallet.count(player));
    }

    @Test
    void giveDropsWhatDoesNotFitAtTheFeet() {
        // Stone fills every slot but 0, leaving only slot 0 able to hold more emeralds.
        for (int i = 1; i < inv.getContainerSize(); i++) inv.setItem(i, new ItemStack(Items.STONE, 64));
        inv.setItem(0, new ItemStack(Items.EMERALD, 60));
        Wallet.give(player, 100);
        // Slot 0 tops up from 60 to 64 and absorbs 4 of the 100; the other 96 have to be dropped.
        assertEquals(64, Wallet.count(player));
        List<ItemEntity> dropped = player.level().getEntitiesOfClass(ItemEntity.class, new AABB(player.blockPosition()));
        assertEquals(96, dropped.stream().mapToInt(e -> e.getItem().is(Items.EMERALD) ? e.getItem().getCount() : 0).sum());
    }
}
