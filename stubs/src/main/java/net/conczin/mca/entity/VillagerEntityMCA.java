// Stand-in for MCA: a named villager with a profession and an inventory.
package net.conczin.mca.entity;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class VillagerEntityMCA extends Villager {
    public static final EntityType<VillagerEntityMCA> TYPE = EntityType.register("mca:villager", l -> new VillagerEntityMCA(l, ""));

    private Relationships relationships;
    private final SimpleContainer inventory = new SimpleContainer(27);
    private VillagerProfession profession = BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NONE).value();

    public VillagerEntityMCA(Level level, String name) {
        super(level);
        this.relationships = new Relationships(new FamilyEntry(name));
    }

    @Override
    public EntityType<?> getType() {
        return TYPE;
    }

    public VillagerProfession getProfession() {
        return profession;
    }

    public void setProfession(VillagerProfession profession) {
        this.profession = profession;
    }

    public Relationships getRelationships() {
        return relationships;
    }

    public SimpleContainer getInventory() {
        return inventory;
    }

    @Override
    public Component getName() {
        return Component.literal(relationships.getFamilyEntry().getName());
    }

    @Override
    public void saveWithoutId(ValueOutput out) {
        super.saveWithoutId(out);
        out.putString("Name", relationships.getFamilyEntry().getName());
        out.putString("Profession", BuiltInRegistries.VILLAGER_PROFESSION.getKey(profession).toString());
    }

    @Override
    public void load(ValueInput in) {
        super.load(in);
        relationships = new Relationships(new FamilyEntry(in.getStringOr("Name", "")));
        in.read("Profession", Codec.STRING).map(id -> BuiltInRegistries.VILLAGER_PROFESSION.getValue(Identifier.parse(id)))
                .ifPresent(p -> profession = p);
    }

    public record Relationships(FamilyEntry getFamilyEntry) {
    }

    public record FamilyEntry(String getName) {
    }
}
