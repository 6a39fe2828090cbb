/*
 * Snapshots one conversation for a viewer and carries it to the client. build gathers the lines,
 * the partner's name and status, the viewer's balance and any trade offer from SocialService.
 * encode and decode move these over the wire, and handle gives the decoded packet to
 * ClientScreens. Offer fields are written only when hasOffer is true, so decode must test that
 * same flag before reading them. build also hands the current offer to an open TradeMenu, so it
 * changes server state besides making the packet.
 */
package com.example.globalshop.core.social.net;

import com.example.globalshop.core.client.ClientScreens;
import com.example.globalshop.core.menu.TradeMenu;
import com.example.globalshop.core.social.DirectMessage;
import com.example.globalshop.core.social.SocialService;
import com.example.globalshop.core.social.TradeOffer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * S → C: the conversation thread with one partner, plus the current offer card and the viewer's balance.
 */
public class ConversationDataPacket {

    /**
     * Wire-side copy of SocialService.Line with the same four fields, in the order encode writes
     * them.
     */
    public record Line(UUID from, String fromName, String text, long time) {}

    private final UUID partnerId;
    private final String partnerName;
    private final boolean online;
    private final boolean known;
    private final List<Line> lines;
    private final long viewerBalance;
    private final boolean hasOffer;
    private final UUID offerSellerId; // null when there is no offer
    private final ItemStack offerItem;
    private final long offerPrice;
    private final boolean offerPriced;

    public ConversationDataPacket(UUID partnerId, String partnerName, boolean online, boolean known,
                                  List<Line> lines, long viewerBalance, boolean hasOffer,
                                  UUID offerSellerId, ItemStack offerItem, long offerPrice,
                                  boolean offerPriced) {
        this.partnerId = partnerId;
        this.partnerName = partnerName;
        this.online = online;
        this.known = known;
        // List.copyOf gives an unmodifiable list, so lines() can return it directly; it throws on
        // a null list or a null element.
        this.lines = List.copyOf(lines);
        this.viewerBalance = viewerBalance;
        this.hasOffer = hasOffer;
        this.offerSellerId = offerSellerId;
        // A null offerItem is replaced by ItemStack.f_41583_, so encode never writes a null stack.
        this.offerItem = offerItem == null ? ItemStack.f_41583_ : offerItem.m_41777_();
        this.offerPrice = offerPrice;
        this.offerPriced = offerPriced;
    }

    public boolean hasOffer() { return hasOffer; }
    public UUID offerSellerId() { return offerSellerId; }
    /**
     * Goes through m_41777_ again rather than returning the field, as the constructor does on the
     * way in.
     */
    public ItemStack offerItem() { return offerItem.m_41777_(); }
    public long offerPrice() { return offerPrice; }
    public boolean offerPriced() { return offerPriced; }

    public UUID partnerId() { return partnerId; }
    public String partnerName() { return partnerName; }
    public boolean online() { return online; }
    public boolean known() { return known; }
    public List<Line> lines() { return lines; }
    public long viewerBalance() { return viewerBalance; }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(partnerId);
        // A null name is sent as an empty string, so the client never reads null; the limit 32
        // must match decode.
        buf.m_130072_(partnerName == null ? "" : partnerName, 32);
        buf.writeBoolean(online);
        buf.writeBoolean(known);
        buf.writeLong(viewerBalance);
        buf.writeBoolean(hasOffer);
        // The four offer fields are on the wire only when hasOffer is true.
        if (hasOffer) {
            buf.m_130077_(offerSellerId);
            buf.m_130055_(offerItem);
            buf.writeLong(offerPrice);
            buf.writeBoolean(offerPriced);
        }
        // Lines come after the offer block, prefixed by their count; message text uses
        // DirectMessage.MAX_LENGTH on both sides.
        buf.m_130130_(lines.size());
        for (Line l : lines) {
            buf.m_130077_(l.from());
            buf.m_130072_(l.fromName() == null ? "" : l.fromName(), 32);
            buf.m_130072_(l.text(), DirectMessage.MAX_LENGTH);
            buf.writeLong(l.time());
        }
    }

    public static ConversationDataPacket decode(FriendlyByteBuf buf) {
        UUID partnerId = buf.m_130259_();
        String partnerName = buf.m_130136_(32);
        boolean online = buf.readBoolean();
        boolean known = buf.readBoolean();
        long balance = buf.readLong();
        boolean hasOffer = buf.readBoolean();
        // These defaults match what build passes when there is no offer: null seller, f_41583_
        // item, price 0, not priced.
        UUID offerSellerId = null;
        ItemStack offerItem = ItemStack.f_41583_;
        long offerPrice = 0L;
        boolean offerPriced = false;
        if (hasOffer) {
            offerSellerId = buf.m_130259_();
            offerItem = buf.m_130267_();
            offerPrice = buf.readLong();
            offerPriced = buf.readBoolean();
        }
        int n = buf.m_130242_();
        // Math.max keeps the initial capacity from going negative; with a negative n the loop
        // reads no lines.
        List<Line> lines = new ArrayList<>(Math.max(0, n));
        for (int i = 0; i < n; i++) {
            lines.add(new Line(buf.m_130259_(), buf.m_130136_(32),
                    buf.m_130136_(DirectMessage.MAX_LENGTH), buf.readLong()));
        }
        return new ConversationDataPacket(partnerId, partnerName, online, known, lines,
                balance, hasOffer, offerSellerId, offerItem, offerPrice, offerPriced);
    }

    public static void handle(ConversationDataPacket m, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            // The dist check keeps the ClientScreens call from running on a dedicated server.
            if (FMLEnvironment.dist == Dist.CLIENT) ClientScreens.acceptConversation(m);
        });
        c.setPacketHandled(true);
    }

    /** Server-side builder; also rebinds the viewer's open {@link TradeMenu} to the current offer. */
    public static ConversationDataPacket build(SocialService social, ServerPlayer viewer,
                                               UUID partnerId) {
        // Lines keep the order the service returns and are converted one by one.
        List<SocialService.Line> raw = social.conversation(viewer.m_20148_(), partnerId);
        List<Line> lines = new ArrayList<>(raw.size());
        for (SocialService.Line l : raw) {
            lines.add(new Line(l.from(), l.fromName(), l.text(), l.time()));
        }
        TradeOffer offer = social.offerBetween(viewer.m_20148_(), partnerId);
        // Each build, when the viewer's f_36096_ is a TradeMenu, calls showOffer with the current
        // offer, null included, before the packet is returned.
        if (viewer.f_36096_ instanceof TradeMenu menu) menu.showOffer(offer);
        // All offer fields come from the single offerBetween lookup: with no offer hasOffer is
        // false and the rest take the decode defaults, and offerPriced is true only when an offer
        // exists and reports priced.
        return new ConversationDataPacket(partnerId, social.nameOf(partnerId),
                social.isOnline(partnerId), social.isKnown(partnerId), lines,
                social.balanceOf(viewer.m_20148_()),
                offer != null,
                offer == null ? null : offer.sellerId(),
                offer == null ? ItemStack.f_41583_ : offer.item(),
                offer == null ? 0L : offer.price(),
                offer != null && offer.priced());
    }
}
