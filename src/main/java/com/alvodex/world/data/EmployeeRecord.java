/*
 * Holds one employee's record and persists it through CODEC: the role is required, while the hire
 * time and sales total decode as 0 when absent. The role never changes after construction; the two
 * counters change through the setters.
 */
package com.alvodex.world.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.chat.Component;

public class EmployeeRecord {

    /**
     * Decoding fails when "role" is missing, but a record lacking "hiredAt" or "salesServed" loads
     * with 0.
     */
    public static final Codec<EmployeeRecord> CODEC = RecordCodecBuilder.create(i -> i.group(
            ShopRole.CODEC.fieldOf("role").forGetter(EmployeeRecord::role),
            Codec.LONG.optionalFieldOf("hiredAt", 0L).forGetter(EmployeeRecord::hiredAt),
            Codec.LONG.optionalFieldOf("salesServed", 0L).forGetter(EmployeeRecord::salesServed)
    ).apply(i, EmployeeRecord::new));

    private final ShopRole role;
    private long hiredAt;
    private long salesServed;

    public EmployeeRecord(ShopRole role, long hiredAt, long salesServed) {
        this.role = role;
        this.hiredAt = hiredAt;
        this.salesServed = salesServed;
    }

    /**
     * Starts both counters at 0; setHiredAt records the game time afterwards.
     */
    public EmployeeRecord(ShopRole role) {
        this(role, 0L, 0L);
    }

    public ShopRole role() {
        return role;
    }

    public long hiredAt() {
        return hiredAt;
    }

    public long salesServed() {
        return salesServed;
    }

    public void setHiredAt(long gameTime) {
        this.hiredAt = gameTime;
    }

    /**
     * Adds the amount as given, with no sign check, so a negative value lowers the total.
     */
    public void addSalesServed(long emeralds) {
        this.salesServed += emeralds;
    }

    public void resetSalesServed() {
        this.salesServed = 0L;
    }

    public Component roleName() {
        return role.displayName();
    }
}
