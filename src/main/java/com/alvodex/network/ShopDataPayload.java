/*
 * Network payload carrying a full shop snapshot: header fields, lists of employees, shelves, daily
 * history, item sales and ledger entries, and running totals. The encoder writes the fields in a
 * fixed wire order that differs from the record's component order. The decoder must read exactly
 * that order and then call the constructor in component order. Each list is prefixed by a VarInt
 * count, and most numbers use VarInt or VarLong, while wagesOwed, sales and balance are fixed
 * eight-byte longs.
 */
package com.alvodex.network;

import com.alvodex.AlvoDex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Снимок данных магазина: сотрудники, полки, итоги, дневная история, ТОП товаров,
 * касса и журнал операций.
 */
public record ShopDataPayload(
    BlockPos pos, String shopName, String ownerName,
    long wagesOwed, long sales,
    int dailyWage, int reputation, boolean adActive, int adCost,
    int shelfCount,
    List<ShopDataPayload.EmployeeEntry> employees,
    List<ShopDataPayload.ShelfEntry> shelves,
    // Итоги
    long dailyRevenue, long dailySales, long adSpend, List<ShopDataPayload.DailyStatEntry> history,
    // ТОП товаров
    List<ShopDataPayload.ItemSaleEntry> itemSales,
    // Касса + чистая прибыль + журнал операций
    long balance, long netIncome, List<ShopDataPayload.LedgerEntry> ledger
) implements CustomPacketPayload {

    /**
     * status is sent as one byte, so only its low eight bits survive the trip.
     */
    public record EmployeeEntry(int index, String name, String role, int roleOrdinal,
                                int status, long hiredTicks, long salesServed) {}
    public record ShelfEntry(BlockPos pos, String itemId, int price, int stock) {}
    public record DailyStatEntry(long day, long revenue, long sales,
                                 int newCustomers, long balance, int reputation, long netIncome) {}
    public record ItemSaleEntry(String itemKey, long count) {}
    /** Запись журнала операций. */
    public record LedgerEntry(long time, byte type, String item, int qty, long value, String actor) {}

    /**
     * Identifier the networking layer uses to match this payload to its codec.
     */
    public static final Type<ShopDataPayload> TYPE =
        new Type<>(AlvoDex.locate("shop_data"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShopDataPayload> CODEC =
        StreamCodec.ofMember(ShopDataPayload::encode, ShopDataPayload::decode);

    private static void encode(ShopDataPayload p, RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(p.pos);
        buf.writeUtf(p.shopName);
        buf.writeUtf(p.ownerName);
        buf.writeLong(p.wagesOwed);
        buf.writeLong(p.sales);
        buf.writeVarInt(p.dailyWage);
        buf.writeVarInt(p.reputation);
        buf.writeBoolean(p.adActive);
        buf.writeVarInt(p.adCost);
        buf.writeVarInt(p.shelfCount);

        // Each employee is written as index, name, role, roleOrdinal, the status byte, then two
        // VarLongs, and decode reads the same seven fields in that order.
        buf.writeVarInt(p.employees.size());
        for (var e : p.employees) {
            buf.writeVarInt(e.index);
            buf.writeUtf(e.name);
            buf.writeUtf(e.role);
            buf.writeVarInt(e.roleOrdinal);
            // writeByte keeps only the low eight bits, so a status of 300 arrives as 44.
            buf.writeByte(e.status);
            buf.writeVarLong(e.hiredTicks);
            buf.writeVarLong(e.salesServed);
        }
        buf.writeVarInt(p.shelves.size());
        for (var s : p.shelves) {
            buf.writeBlockPos(s.pos); buf.writeUtf(s.itemId);
            buf.writeVarInt(s.price); buf.writeVarInt(s.stock);
        }
        // netIncome is written here, right after adSpend and before the history list, not at its
        // component position.
        buf.writeVarLong(p.dailyRevenue);
        buf.writeVarLong(p.dailySales);
        buf.writeVarLong(p.adSpend);
        buf.writeVarLong(p.netIncome);
        buf.writeVarInt(p.history.size());
        for (var d : p.history) {
            buf.writeVarLong(d.day); buf.writeVarLong(d.revenue); buf.writeVarLong(d.sales);
            buf.writeVarInt(d.newCustomers); buf.writeVarLong(d.balance);
            buf.writeVarInt(d.reputation); buf.writeVarLong(d.netIncome);
        }
        buf.writeVarInt(p.itemSales.size());
        for (var it : p.itemSales) { buf.writeUtf(it.itemKey); buf.writeVarLong(it.count); }

        // Ledger entries mix VarLong, byte, string and VarInt fields, so any change here must be
        // matched field by field in the decoder.
        buf.writeVarInt(p.ledger.size());
        for (var le : p.ledger) {
            buf.writeVarLong(le.time); buf.writeByte(le.type); buf.writeUtf(le.item);
            buf.writeVarInt(le.qty); buf.writeVarLong(le.value); buf.writeUtf(le.actor);
        }
        // balance is the very last field on the wire, after the ledger list, even though it comes
        // before netIncome in the record.
        buf.writeLong(p.balance);
    }

    private static ShopDataPayload decode(RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        String shopName = buf.readUtf();
        String ownerName = buf.readUtf();
        long wagesOwed = buf.readLong();
        long sales = buf.readLong();
        int dailyWage = buf.readVarInt();
        int reputation = buf.readVarInt();
        boolean adActive = buf.readBoolean();
        int adCost = buf.readVarInt();
        int shelfCount = buf.readVarInt();

        int n = buf.readVarInt();
        // Capacity is capped by the bytes left because every entry needs at least one byte, while
        // the loop still reads the full claimed count.
        List<EmployeeEntry> employees = new ArrayList<>(Math.min(n, buf.readableBytes()));
        for (int i = 0; i < n; i++) {
            int idx = buf.readVarInt();
            String name = buf.readUtf();
            String role = buf.readUtf();
            int roleOrdinal = buf.readVarInt();
            // Masking with 0xFF turns the signed byte back into 0..255, matching what writeByte
            // kept.
            int status = buf.readByte() & 0xFF;
            long hiredTicks = buf.readVarLong();
            long served = buf.readVarLong();
            employees.add(new EmployeeEntry(idx, name, role, roleOrdinal, status, hiredTicks, served));
        }
        int ns = buf.readVarInt();
        List<ShelfEntry> shelves = new ArrayList<>(Math.min(ns, buf.readableBytes()));
        for (int i = 0; i < ns; i++) {
            // Java evaluates arguments left to right, so these reads happen in the same field
            // order that encode wrote them.
            shelves.add(new ShelfEntry(buf.readBlockPos(), buf.readUtf(),
                buf.readVarInt(), buf.readVarInt()));
        }
        long dailyRevenue = buf.readVarLong();
        long dailySales = buf.readVarLong();
        long adSpend = buf.readVarLong();
        // This is read here to mirror the encoder, which sends netIncome before the history list.
        long netIncome = buf.readVarLong();
        int nh = buf.readVarInt();
        List<DailyStatEntry> history = new ArrayList<>(Math.min(nh, buf.readableBytes()));
        for (int i = 0; i < nh; i++) {
            history.add(new DailyStatEntry(buf.readVarLong(), buf.readVarLong(), buf.readVarLong(),
                buf.readVarInt(), buf.readVarLong(), buf.readVarInt(), buf.readVarLong()));
        }
        int ni = buf.readVarInt();
        List<ItemSaleEntry> itemSales = new ArrayList<>(Math.min(ni, buf.readableBytes()));
        for (int i = 0; i < ni; i++) itemSales.add(new ItemSaleEntry(buf.readUtf(), buf.readVarLong()));

        int nl = buf.readVarInt();
        List<LedgerEntry> ledger = new ArrayList<>(Math.min(nl, buf.readableBytes()));
        for (int i = 0; i < nl; i++) {
            // The ledger type byte is read without masking, so it stays signed in -128..127.
            ledger.add(new LedgerEntry(buf.readVarLong(), buf.readByte(), buf.readUtf(),
                buf.readVarInt(), buf.readVarLong(), buf.readUtf()));
        }
        // Read last, matching the final writeLong in encode.
        long balance = buf.readLong();
        // Constructor arguments follow the component order, where balance comes before netIncome,
        // not the wire order.
        return new ShopDataPayload(pos, shopName, ownerName, wagesOwed, sales,
            dailyWage, reputation, adActive, adCost, shelfCount, employees, shelves,
            dailyRevenue, dailySales, adSpend, history, itemSales, balance, netIncome, ledger);
    }

    @Override
    public Type<ShopDataPayload> type() {
        return TYPE;
    }
}
