package com.alvodex;

import java.util.List;
import java.util.Map;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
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

    /**
     * Left-clicks the middle of the {@code nth} drawn text equal to {@code label}, {@code dx} px to the right, after
     * the screens' 60 ms double-click guard.
     */
    public static void click(String label, int nth, int dx) {
        List<GuiGraphicsExtractor.Text> hits = draw().texts.stream().filter(t -> t.text().equals(label)).toList();
        if (hits.size() <= nth) throw new AssertionError("No '" + label + "' #" + nth + " on screen: " + texts());
        try {
            Thread.sleep(61);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        GuiGraphicsExtractor.Text t = hits.get(nth);
        Minecraft.getInstance().screen.mouseClicked(new MouseButtonEvent(t.x() + label.length() * 3 + dx, t.y() + 4, 0, 0), false);
    }

    public static void click(String label) {
        click(label, 0, 0);
    }

    /** Clicks the {@code nth} field showing {@code field} and types {@code text} into it. */
    public static void type(String field, int nth, String text) {
        click(field, nth, 0);
        text.chars().forEach(c -> Minecraft.getInstance().screen.charTyped(new CharacterEvent(c)));
    }
}
