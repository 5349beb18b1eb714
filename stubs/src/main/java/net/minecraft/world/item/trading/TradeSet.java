// Stand-in for Minecraft: a set of villager trades (only its registry key is used).
package net.minecraft.world.item.trading;

public final class TradeSet {
    private TradeSet() {
    }
}
