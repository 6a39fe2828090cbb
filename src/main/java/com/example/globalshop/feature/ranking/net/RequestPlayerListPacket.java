/*
 * Asks the server for one filtered page of the player directory. On the wire it is the query,
 * bounded by MAX_QUERY, followed by the page. handle runs on the server work queue, looks up the
 * sender's SocialService and replies to that sender with PlayerListDataPacket.build.
 */
package com.example.globalshop.feature.ranking.net;

import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.core.social.SocialService;
import com.example.globalshop.core.social.SocialServices;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server request for a page of the player list, filtered by
 * {@code query}, at {@code page}.
 *
 * <p>Always answered with a {@link PlayerListDataPacket}.
 */
public class RequestPlayerListPacket {

    /** Maximum query length on the wire. */
    public static final int MAX_QUERY = 32;

    private final String query;
    private final int page;

    public RequestPlayerListPacket(String query, int page) {
        // A null query becomes "" so encode always writes a string.
        this.query = query == null ? "" : query;
        this.page = page;
    }

    public String query() {
        return query;
    }

    public int page() {
        return page;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(query, MAX_QUERY);
        // Negative pages go out as 0.
        buf.m_130130_(Math.max(0, page));
    }

    public static RequestPlayerListPacket decode(FriendlyByteBuf buf) {
        return new RequestPlayerListPacket(buf.m_130136_(MAX_QUERY), buf.m_130242_());
    }

    public static void handle(RequestPlayerListPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // Without a sending player there is nobody to reply to, so nothing is sent back.
            if (sender == null) {
                return;
            }
            SocialService social = SocialServices.get(sender);
            ModNetwork.sendToPlayer(sender, PlayerListDataPacket.build(social, message.query, message.page));
        });
        context.setPacketHandled(true);
    }
}
