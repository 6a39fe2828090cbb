/*
 * Carries a player's inbox to the client as one list of MailView rows. build turns the service's
 * mails into rows, up to MAX_SENT. encode writes a count and then each row, decode reads them back
 * the same way, and handle passes the packet to ClientScreens.openMailbox on the client.
 */
package com.example.globalshop.core.social.net;

import com.example.globalshop.core.client.ClientScreens;
import com.example.globalshop.core.market.ShopService;
import com.example.globalshop.core.social.Mail;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/** S → C: the player's inbox in one burst, capped at {@link #MAX_SENT} mails. */
public class MailboxDataPacket {

    /** Maximum number of mails sent in one packet. */
    public static final int MAX_SENT = 200;

    private final List<MailView> mails;

    /**
     * List.copyOf makes the stored list unmodifiable, so mails() returns it directly; it throws on
     * a null list or a null element.
     */
    public MailboxDataPacket(List<MailView> mails) { this.mails = List.copyOf(mails); }

    public List<MailView> mails() { return mails; }

    public void encode(FriendlyByteBuf buf) {
        // Rows follow the count with no presence flag each, so decode uses MailView.decode rather
        // than decodeOrNull.
        buf.m_130130_(mails.size());
        for (MailView m : mails) m.encode(buf);
    }

    public static MailboxDataPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // Math.max keeps the capacity from going negative; with a negative n no rows are read.
        List<MailView> mails = new ArrayList<>(Math.max(0, n));
        for (int i = 0; i < n; i++) mails.add(MailView.decode(buf));
        return new MailboxDataPacket(mails);
    }

    public static void handle(MailboxDataPacket m, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            // The dist check keeps the client-only screen call off a dedicated server.
            if (FMLEnvironment.dist == Dist.CLIENT) ClientScreens.openMailbox(m);
        });
        c.setPacketHandled(true);
    }

    /** Server-side builder: keeps the service's order, capped at {@link #MAX_SENT}. */
    public static MailboxDataPacket build(ShopService shop, UUID playerId) {
        List<Mail> all = shop.mailsOf(playerId);
        // Capacity is the smaller of the mail count and the cap, e.g. 30 mails gives 30 and 500
        // gives 200.
        List<MailView> out = new ArrayList<>(Math.min(all.size(), MAX_SENT));
        for (Mail m : all) {
            // Mails past the cap are dropped from the end: with 250 mails, the first 200 in
            // service order are sent and the last 50 are not.
            if (out.size() >= MAX_SENT) break;
            out.add(MailView.of(m));
        }
        return new MailboxDataPacket(out);
    }
}
