/*
 * Carries one auction notification from server to client as a translation key, an item name and an
 * amount. message() builds the display line from these, and handle hands the packet to
 * ClientScreens on a client.
 */
package com.example.globalshop.feature.auction.net;

import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.client.ClientScreens;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: an auction notification, shown as a single line built from a translation
 * {@code key} and its arguments.
 */
public class AuctionToastPacket {

    private final String key;
    private final String itemName;
    private final long amount;

    /**
     * itemName defaults to empty when null; key is stored as given.
     */
    public AuctionToastPacket(String key, String itemName, long amount) {
        this.key = key;
        this.itemName = itemName == null ? "" : itemName;
        this.amount = amount;
    }

    public String key() { return key; }
    public String itemName() { return itemName; }
    public long amount() { return amount; }

    public void encode(FriendlyByteBuf buf) {
        // All both strings are capped at 96 on both encode and decode.
        buf.m_130072_(key, 96);
        buf.m_130072_(itemName, 96);
        buf.writeLong(amount);
    }

    public static AuctionToastPacket decode(FriendlyByteBuf buf) {
        return new AuctionToastPacket(buf.m_130136_(96), buf.m_130136_(96), buf.readLong());
    }

    /** Builds the display line; the formatted amount is added only when it is positive. */
    public Component message() {
        // With amount 250 the key gets two arguments, the item name and the formatted money; with
        // 0 or less it gets only the item name, so the translation must match whichever count
        // applies.
        if (amount > 0L) {
            return Component.m_237110_(key, new Object[]{itemName, MoneyFormat.formatWithName(amount)});
        }
        return Component.m_237110_(key, new Object[]{itemName});
    }

    public static void handle(AuctionToastPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Only acted on in a client environment.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ClientScreens.showAuctionToast(message);
            }
        });
        context.setPacketHandled(true);
    }
}
