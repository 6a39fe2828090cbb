/*
 * Carries a viewer's trade log as a list of flat Line records. build turns up to the shop's recent
 * trade entries into Lines on the server. encode and decode move them through a FriendlyByteBuf in
 * a fixed field order. handle opens the log screen on the client. Only raw values travel, and the
 * screen builds the shown text from them.
 */
package com.example.globalshop.feature.tradelog.net;

import com.example.globalshop.core.client.ClientScreens;
import com.example.globalshop.core.market.ShopService;
import com.example.globalshop.feature.tradelog.TradeLogEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> viewer: the player's own trade log, opened as {@code TradeLogScreen}.
 *
 * Each line carries raw fields (time, item name, quantity, total, counterparty,
 * side, kind); the client builds the displayed text from them.
 */
public class TradeLogDataPacket {

    public record Line(long timestamp, String itemName, int quantity, long total, String counterparty,
                       boolean wasSeller, String kind) {}

    private final List<Line> lines;

    public TradeLogDataPacket(List<Line> lines) {
        // List.copyOf makes the stored list unmodifiable and throws on a null element.
        this.lines = List.copyOf(lines);
    }

    public List<Line> lines() {
        return lines;
    }

    public void encode(FriendlyByteBuf buf) {
        // Writes the count first; decode reads it back to know how many records follow.
        buf.m_130130_(lines.size());
        for (Line line : lines) {
            buf.writeLong(line.timestamp());
            buf.m_130070_(line.itemName());
            // A negative quantity is sent as 0.
            buf.m_130130_(Math.max(0, line.quantity()));
            buf.writeLong(line.total());
            buf.m_130070_(line.counterparty());
            buf.writeBoolean(line.wasSeller());
            buf.m_130070_(line.kind());
        }
    }

    /**
     * Reads fields in exactly the order encode writes them, so any change to one side must be
     * mirrored on the other.
     */
    public static TradeLogDataPacket decode(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        // The max only guards the initial capacity; for a negative count the loop runs zero times
        // and an empty packet results.
        List<Line> lines = new ArrayList<>(Math.max(0, size));
        for (int index = 0; index < size; index++) {
            lines.add(new Line(buf.readLong(), buf.m_130277_(), buf.m_130242_(), buf.readLong(),
                    buf.m_130277_(), buf.readBoolean(), buf.m_130277_()));
        }
        return new TradeLogDataPacket(lines);
    }

    public static void handle(TradeLogDataPacket message, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The packet is marked handled right away, while the screen opening is queued as separate
        // work.
        ctx.enqueueWork(() -> {
            // Only the client distribution opens the screen; elsewhere the queued work does
            // nothing.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ClientScreens.openTradeLog(message);
            }
        });
        ctx.setPacketHandled(true);
    }

    /** Builds the packet from the server trade log. */
    public static TradeLogDataPacket build(ShopService shop, UUID viewerId) {
        List<Line> entries = new ArrayList<>();
        // The shop is asked for the viewer's trades with a limit argument of 200.
        for (TradeLogEntry entry : shop.tradesOf(viewerId, 200)) {
            // The viewer counts as seller only when their id matches the entry's seller id;
            // otherwise the line is shown as a purchase.
            boolean wasSeller = viewerId.equals(entry.sellerId());
            // Server-shop trades get an empty counterparty. Otherwise a seller sees the actor's
            // name and a buyer sees the seller's name, and a null name becomes an empty string.
            String counterparty = entry.kind() == TradeLogEntry.Kind.SERVER_SHOP ? ""
                    : (wasSeller ? entry.actorName() : entry.sellerName());
            entries.add(new Line(
                    entry.timestamp(),
                    entry.template().m_41786_().getString(),
                    entry.quantity(),
                    entry.totalPrice(),
                    counterparty == null ? "" : counterparty,
                    wasSeller,
                    entry.kind().name()));
        }
        return new TradeLogDataPacket(entries);
    }
}
