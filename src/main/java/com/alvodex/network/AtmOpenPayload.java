/*
 * Snapshot of a player's bank state used to fill the ATM screen, with a hand-written codec. encode
 * and decode walk the fields in one fixed order: seven ints, the card number, a length-prefixed
 * history list, then the daily-limit and loan ints. Changing one side without the other misaligns
 * every later field. Card and counter status travel packed in flags and are tested with has.
 */
package com.alvodex.network;

import com.alvodex.AlvoDex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * ATM 界面数据：余额、流水、日限额、贷款与卡信息。
 */
public record AtmOpenPayload(int balance, int carry, int shopBalance, int ratePerTenThousand,
                             int interestCap, int flags, int reissueFee, String cardNumber,
                             List<Entry> history, int dailyLimit, int dailyWithdrawn,
                             int loan, int loanInterest, int loanLimit)
        implements CustomPacketPayload {

    /**
     * Each flag is a distinct power of two, so flags combine with OR. For example, flags = 5 means
     * FLAG_HAS_PIN and FLAG_CARRIES_CARD.
     */
    public static final int FLAG_HAS_PIN = 1;
    public static final int FLAG_HAS_CARD = 1 << 1;
    public static final int FLAG_CARRIES_CARD = 1 << 2;
    public static final int FLAG_COUNTER = 1 << 3;

    public static final CustomPacketPayload.Type<AtmOpenPayload> TYPE =
            new CustomPacketPayload.Type<>(AlvoDex.locate("atm_open"));

    /** 一条流水。 */
    public record Entry(byte type, String other, int amount, int day) {}

    public boolean has(int flag) {
        // True if any bit of flag is set. A combined mask therefore asks whether at least one of
        // its flags holds.
        return (flags & flag) != 0;
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, AtmOpenPayload> CODEC =
            StreamCodec.ofMember(AtmOpenPayload::encode, AtmOpenPayload::decode);

    private static void encode(AtmOpenPayload p, RegistryFriendlyByteBuf buf) {
        // Negative values still round-trip as var-ints, taking five bytes each.
        buf.writeVarInt(p.balance);
        buf.writeVarInt(p.carry);
        buf.writeVarInt(p.shopBalance);
        buf.writeVarInt(p.ratePerTenThousand);
        buf.writeVarInt(p.interestCap);
        buf.writeVarInt(p.flags);
        buf.writeVarInt(p.reissueFee);
        buf.writeUtf(p.cardNumber);
        // The entry count goes first so decode knows how many entries to read.
        buf.writeVarInt(p.history.size());
        for (Entry e : p.history) {
            // writeByte keeps the low 8 bits and readByte returns a signed byte, so the entry's
            // byte type survives the trip unchanged.
            buf.writeByte(e.type);
            buf.writeUtf(e.other);
            buf.writeVarInt(e.amount);
            buf.writeVarInt(e.day);
        }
        buf.writeVarInt(p.dailyLimit);
        buf.writeVarInt(p.dailyWithdrawn);
        buf.writeVarInt(p.loan);
        buf.writeVarInt(p.loanInterest);
        buf.writeVarInt(p.loanLimit);
    }

    private static AtmOpenPayload decode(RegistryFriendlyByteBuf buf) {
        int balance = buf.readVarInt();
        int carry = buf.readVarInt();
        int shopBalance = buf.readVarInt();
        int rate = buf.readVarInt();
        int cap = buf.readVarInt();
        int flags = buf.readVarInt();
        int fee = buf.readVarInt();
        String cardNumber = buf.readUtf();
        int n = buf.readVarInt();
        // n sizes the list up front, and a count of 0 gives an empty history.
        List<Entry> history = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            history.add(new Entry(buf.readByte(), buf.readUtf(), buf.readVarInt(), buf.readVarInt()));
        }
        int dailyLimit = buf.readVarInt();
        int dailyWithdrawn = buf.readVarInt();
        int loan = buf.readVarInt();
        int loanInterest = buf.readVarInt();
        int loanLimit = buf.readVarInt();
        // Arguments follow the record's component order, which matches the read order above.
        return new AtmOpenPayload(balance, carry, shopBalance, rate, cap, flags, fee, cardNumber, history,
                dailyLimit, dailyWithdrawn, loan, loanInterest, loanLimit);
    }

    @Override
    public CustomPacketPayload.Type<AtmOpenPayload> type() {
        return TYPE;
    }
}
