/*
 * Creates the shop menu type, whose client-side menus are built by ShopMenu::fromNetwork, and
 * records it by path so registerMenuTypes can register every menu type in declaration order.
 */
package com.alvodex.registry;

import com.alvodex.AlvoDex;
import com.alvodex.menu.ShopMenu;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

/**
 * Registry of all Supermarket Life menu types.
 */
public interface MenusSL {

    Map<String, MenuType<?>> MENUS = new LinkedHashMap<>();

    MenuType<ShopMenu> SHOP = register("shop", IMenuTypeExtension.create(ShopMenu::fromNetwork));

    static <T extends MenuType<?>> T register(String path, T type) {
        MENUS.put(path, type);
        return type;
    }

    static void registerMenuTypes(AlvoDex.RegisterHelper<MenuType<?>> helper) {
        MENUS.forEach((path, t) -> helper.register(AlvoDex.locate(path), t));
    }
}
