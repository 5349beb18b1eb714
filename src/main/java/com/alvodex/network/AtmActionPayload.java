/*
 * Network payload describing one ATM operation. An action code selects the operation, and an
 * amount plus two free-text fields carry its arguments. The codec writes them as two var-ints
 * followed by two UTF-8 strings.
 */
package com.alvodex.network;

import com.alvodex.AlvoDex;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * ATM 动作。amount 为数值参数，textA/textB 为金额以外的文本参数。
 */
public record AtmActionPayload(int action, int amount, String textA, String textB)
        implements CustomPacketPayload {

    public static final int DEPOSIT_EMERALD = 0;
    public static final int WITHDRAW_EMERALD = 1;
    /** 取存的金额：全部。 */
    public static final int ALL = -1;
    public static final int TRANSFER = 4;
    public static final int SET_PIN = 5;
    public static final int CLEAR_PIN = 6;
    public static final int ISSUE_CARD = 7;
    public static final int REPORT_LOST = 8;
    public static final int REFRESH = 9;
    public static final int SHOP_DEPOSIT = 10;
    public static final int TAKE_LOAN = 11;
    public static final int REPAY_LOAN = 12;

    public static final CustomPacketPayload.Type<AtmActionPayload> TYPE =
            new CustomPacketPayload.Type<>(AlvoDex.locate("atm_action"));

    /**
     * The field order in the composite fixes the wire order: action, amount, textA, textB. Both
     * sides use this one codec, so the order always matches.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AtmActionPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, AtmActionPayload::action,
                    ByteBufCodecs.VAR_INT, AtmActionPayload::amount,
                    ByteBufCodecs.STRING_UTF8, AtmActionPayload::textA,
                    ByteBufCodecs.STRING_UTF8, AtmActionPayload::textB,
                    AtmActionPayload::new
            );

    /** 纯按钮动作的便捷构造（无文本）。 */
    public static AtmActionPayload of(int action, int amount) {
        // Empty strings fill the text fields, so the codec always has two strings to write.
        return new AtmActionPayload(action, amount, "", "");
    }

    @Override
    public CustomPacketPayload.Type<AtmActionPayload> type() {
        // The registrar matches this type to route the payload to its handler.
        return TYPE;
    }
}
