// Stand-in for Minecraft: a count of an item with data components over the item's defaults.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    /** Fields id, count and components; components hold only the saved values set on this stack. */
    public static final MapCodec<ItemStack> MAP_CODEC = new MapCodec<>() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void encode(ItemStack stack, Map<String, Object> out) {
            out.put("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            out.put("count", stack.count);
            Map<String, Object> comps = new LinkedHashMap<>();
            stack.components.forEach((type, value) -> {
                Codec c = type.codec();
                if (c != null) comps.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), c.encode(value));
            });
            if (!comps.isEmpty()) out.put("components", comps);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public ItemStack decode(Map<?, ?> in) {
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(Codec.STRING.decode(in.get("id"))));
            if (item == null) throw new IllegalArgumentException("Unknown item " + in.get("id"));
            // The count is taken as given and defaults to 1, whereas the game's codec only accepts
            // counts from 1 to 99.
            ItemStack stack = new ItemStack(item, in.containsKey("count") ? Codec.INT.decode(in.get("count")) : 1);
            if (in.get("components") instanceof Map<?, ?> comps) comps.forEach((k, v) -> {
                DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse((String) k));
                if (type != null && type.codec() != null) stack.components.put(type, type.codec().decode(v));
            });
            return stack;
        }
    };
    public static final Codec<ItemStack> CODEC = MAP_CODEC.codec();

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int n) {
        count += n;
    }

    public void shrink(int n) {
        count -= n;
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, n);
        c.components.putAll(components);
        return c;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return tag.contains(getItem());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return components.containsKey(type) ? (T) components.get(type) : getItem().defaultComponent(type);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T v = get(type);
        return v == null ? fallback : v;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    public <T> T set(DataComponentType<T> type, T value) {
        T old = get(type);
        components.put(type, value);
        return old;
    }

    public int getMaxStackSize() {
        // Falls back to 64 when no stack size is set, whereas the game falls back to 1, though its
        // items carry a default of 64.
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 64);
    }

    /**
     * Checks only for a maximum damage, whereas the game also needs a damage value and no
     * unbreakable component.
     */
    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE);
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    /**
     * Goes straight to the item's name, whereas the game first shows a custom name set on the
     * stack.
     */
    public Component getHoverName() {
        return getItem().getName(this);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + Objects.toString(BuiltInRegistries.ITEM.getKey(getItem()));
    }
}
