package com.alvodex.world.data;

import com.mojang.serialization.Codec;
import com.alvodex.registry.ProfessionsSL;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

import org.jspecify.annotations.Nullable;

/**
 * The supermarket jobs. Each maps to its own profession and carries a base wage.
 */
public enum ShopRole implements StringRepresentable {
    /**
     * The id is both the saved name and the suffix of the translation key, e.g. MANAGER becomes
     * role.alvodex.manager.
     */
    CASHIER("cashier", 3),
    STOCKER("stocker", 3),
    PURCHASER("purchaser", 4),
    MANAGER("manager", 5),
    SECURITY("security", 3),
    BANKER("banker", 3);

    /**
     * Encodes through getSerializedName, so renaming an id breaks previously saved values.
     */
    public static final Codec<ShopRole> CODEC = StringRepresentable.fromEnum(ShopRole::values);

    private final String id;
    private final int baseWage;

    ShopRole(String id, int baseWage) {
        this.id = id;
        this.baseWage = baseWage;
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    public int baseWage() {
        return baseWage;
    }

    public Component displayName() {
        return Component.translatable("role.alvodex." + id);
    }

    /** The dedicated {@link VillagerProfession} of each role. */
    public VillagerProfession profession() {
        // There is no default branch, so a new constant fails to compile until it is mapped here.
        return switch (this) {
            case CASHIER -> ProfessionsSL.CASHIER;
            case STOCKER -> ProfessionsSL.STOCKER;
            case PURCHASER -> ProfessionsSL.PURCHASER;
            case MANAGER -> ProfessionsSL.MANAGER;
            case SECURITY -> ProfessionsSL.SECURITY;
            case BANKER -> ProfessionsSL.BANKER;
        };
    }

    /** The role matching {@code prof}; empty if null or not a shop profession. */
    public static Optional<ShopRole> of(@Nullable VillagerProfession prof) {
        if (prof == null) return Optional.empty();
        for (ShopRole role : values()) {
            // Professions are compared by identity, and the first declared role with that
            // profession wins.
            if (role.profession() == prof) return Optional.of(role);
        }
        return Optional.empty();
    }

    /** The {@link VillagerProfession} for this role. */
    public VillagerProfession professionOrThrow() {
        return profession();
    }
}
