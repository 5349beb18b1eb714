package com.alvodex;

import java.util.List;
import java.util.Map;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;

/** Test helper: a started server driven as players drive the game. */
public final class TestWorld {
    public final MinecraftServer server;
    public final ServerLevel level;

    public TestWorld() {
        this(Map.of());
    }

    /** A server started on a world saved with {@code server.save()}. */
    public TestWorld(Map<?, ?> saved) {
        server = Main.start(Dist.CLIENT, saved);
        level = server.overworld();
    }

    /** A player at the given spot; with a client, Minecraft.getInstance() is theirs. */
    public ServerPlayer join(String name, boolean client, BlockPos at) {
        ServerPlayer p = Main.join(server, name, client);
        p.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        return p;
    }

    /** Places {@code item} on top of {@code ground} as the player would, facing {@code yRot}; returns the new block's position. */
    public BlockPos place(ServerPlayer p, Item item, BlockPos ground, float yRot) {
        p.setYRot(yRot);
        p.getInventory().setItem(p.getInventory().getSelectedSlot(), new ItemStack(item));
        p.gameMode.useItemOn(p, level, p.getInventory().getSelectedItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        return ground.above();
    }

    /** Right-clicks the block with an empty hand. */
    public InteractionResult use(ServerPlayer p, BlockPos pos) {
        p.getInventory().setItem(p.getInventory().getSelectedSlot(), ItemStack.EMPTY);
        return p.gameMode.useItemOn(p, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    public boolean destroy(ServerPlayer p, BlockPos pos) {
        return p.gameMode.destroyBlock(pos);
    }

    public VillagerEntityMCA villager(String name, BlockPos at) {
        VillagerEntityMCA v = new VillagerEntityMCA(level, name);
        v.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        level.addFreshEntity(v);
        return v;
    }

    public void tick(int ticks) {
        Main.tick(server, ticks);
    }

    public void stop() {
        Main.stop(server);
    }

    public static String lastOverlay(Player p) {
        List<Component> m = p.overlayMessages;
        return m.isEmpty() ? "" : m.get(m.size() - 1).getString();
    }

    /** Everything the open screen draws this frame. */
    public static GuiGraphicsExtractor draw() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        Minecraft.getInstance().screen.extractRenderState(g, 0, 0, 0);
        return g;
    }

    /** The texts the open screen draws, resolved. */
    public static List<String> texts() {
        return draw().texts.stream().map(GuiGraphicsExtractor.Text::text).toList();
    }

    /** Left-clicks the open screen at the first drawn text equal to {@code label}. */
    public static void click(String label) {
        GuiGraphicsExtractor.Text t = draw().texts.stream().filter(x -> x.text().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError("No '" + label + "' on screen: " + texts()));
        Minecraft.getInstance().screen.mouseClicked(new MouseButtonEvent(t.x() + 2, t.y() + 2, 0, 0), false);
    }
}
