package com.alvodex.world.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * A single ledger entry: a type name, an optional counterparty (empty by
 * default), an amount and a time.
 *
 * <p>{@code type} is one of DEPOSIT, WITHDRAW, TRANSFER_OUT, TRANSFER_IN,
 * INTEREST, LOAN_TAKE, LOAN_REPAY and LOAN_INTEREST.
 */
public record Transaction(
        String type,
        String counterparty,
        long amount,
        long time
) {
    /**
     * The type is stored by name under short keys. A missing counterparty decodes as the empty
     * string.
     */
    public static final Codec<Transaction> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("t").forGetter(Transaction::type),
            Codec.STRING.optionalFieldOf("c", "").forGetter(Transaction::counterparty),
            Codec.LONG.fieldOf("a").forGetter(Transaction::amount),
            Codec.LONG.fieldOf("tm").forGetter(Transaction::time)
    ).apply(instance, Transaction::new));

    // Numeric ids for the type names; unknown names map to DEPOSIT.
    public static final byte DEPOSIT = 0;
    /**
     * These ids must match both switches below.
     */
    public static final byte WITHDRAW = 1;
    public static final byte TRANSFER_OUT = 2;
    public static final byte TRANSFER_IN = 3;
    public static final byte INTEREST = 4;
    public static final byte LOAN_TAKE = 5;
    public static final byte LOAN_REPAY = 6;
    public static final byte LOAN_INTEREST = 7;

    /**
     * Matching is exact and case-sensitive. Any other name becomes DEPOSIT, and a null name
     * throws.
     */
    public static byte typeId(String type) {
        return switch (type) {
            case "WITHDRAW" -> WITHDRAW;
            case "TRANSFER_OUT" -> TRANSFER_OUT;
            case "TRANSFER_IN" -> TRANSFER_IN;
            case "INTEREST" -> INTEREST;
            case "LOAN_TAKE" -> LOAN_TAKE;
            case "LOAN_REPAY" -> LOAN_REPAY;
            case "LOAN_INTEREST" -> LOAN_INTEREST;
            default -> DEPOSIT;
        };
    }

    /**
     * Every id outside 1 to 7 yields "DEPOSIT". So name to id to name turns unknown names into
     * "DEPOSIT".
     */
    public static String typeName(byte id) {
        return switch (id) {
            case WITHDRAW -> "WITHDRAW";
            case TRANSFER_OUT -> "TRANSFER_OUT";
            case TRANSFER_IN -> "TRANSFER_IN";
            case INTEREST -> "INTEREST";
            case LOAN_TAKE -> "LOAN_TAKE";
            case LOAN_REPAY -> "LOAN_REPAY";
            case LOAN_INTEREST -> "LOAN_INTEREST";
            default -> "DEPOSIT";
        };
    }
}
