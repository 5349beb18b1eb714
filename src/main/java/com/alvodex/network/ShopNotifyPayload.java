package com.alvodex.network;

import com.alvodex.AlvoDex;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → client: show a notification. {@code kind} is one of {@link #INFO}, {@link #WARN} or
 * {@link #EVENT}. {@code key} is the message key, {@code argA}/{@code argB} are substitution args.
 */
public record ShopNotifyPayload(byte kind, String key, String argA, String argB) implements CustomPacketPayload {

    /** An informational notification. */
    public static final byte INFO = 0;
    /** A warning-level notification. */
    public static final byte WARN = 1;
    /** A supermarket event notification. */
    public static final byte EVENT = 2;

    public static final CustomPacketPayload.Type<ShopNotifyPayload> TYPE =
            new CustomPacketPayload.Type<>(AlvoDex.locate("shop_notify"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShopNotifyPayload> CODEC =
            StreamCodec.ofMember(ShopNotifyPayload::encode, ShopNotifyPayload::decode);

    /**
     * Field order here must match decode() exactly: kind, key, argA, argB.
     */
    private static void encode(ShopNotifyPayload p, RegistryFriendlyByteBuf buf) {
        // The kind is written as a raw byte and decode() accepts any value, so receivers cannot
        // assume it is INFO, WARN or EVENT.
        buf.writeByte(p.kind);
        // writeUtf fails on a null string, so key and both args must be non-null; pass an empty
        // string for an unused arg.
        buf.writeUtf(p.key);
        buf.writeUtf(p.argA);
        buf.writeUtf(p.argB);
    }

    private static ShopNotifyPayload decode(RegistryFriendlyByteBuf buf) {
        byte kind = buf.readByte();
        String key = buf.readUtf();
        String argA = buf.readUtf();
        String argB = buf.readUtf();
        return new ShopNotifyPayload(kind, key, argA, argB);
    }

    @Override
    public CustomPacketPayload.Type<ShopNotifyPayload> type() {
        return TYPE;
    }
}
