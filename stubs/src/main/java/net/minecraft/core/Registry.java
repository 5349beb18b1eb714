// Stand-in for Minecraft: a registry of game content.
package net.minecraft.core;

public interface Registry<T> extends Iterable<T> {
}
