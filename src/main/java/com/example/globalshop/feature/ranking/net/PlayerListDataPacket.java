/*
 * Carries one page of the player directory from server to client, as the reply sent by
 * RequestPlayerListPacket's handler. build turns a SocialService.Page into Rows along with the
 * page, pageCount, totalMatches and query. encode writes the row count, each row's fields, then
 * the four trailing values, and decode reads them back in exactly that order. handle queues the
 * hand-off to ClientScreens.acceptPlayerList and marks the packet handled.
 */
package com.example.globalshop.feature.ranking.net;

import com.example.globalshop.core.client.ClientScreens;
import com.example.globalshop.core.social.SocialService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client payload that fills one page of the client-side player
 * list screen: a page of {@link Row}s plus the paging totals
 * {@code (page, pageCount, totalMatches, query)} echoed back to the client.
 */
public class PlayerListDataPacket {

    public record Row(UUID id, String name, boolean online, long balance, boolean duplicateName) {}

    private final List<Row> rows;
    private final int page;
    private final int pageCount;
    private final int totalMatches;
    private final String query;

    public PlayerListDataPacket(List<Row> rows, int page, int pageCount, int totalMatches, String query) {
        // List.copyOf gives an unmodifiable snapshot and throws if any row is null.
        this.rows = List.copyOf(rows);
        this.page = page;
        this.pageCount = pageCount;
        this.totalMatches = totalMatches;
        // A null query becomes "" so encode always has a string to write.
        this.query = query == null ? "" : query;
    }

    public List<Row> rows() {
        return rows;
    }

    public int page() {
        return page;
    }

    public int pageCount() {
        return pageCount;
    }

    public int totalMatches() {
        return totalMatches;
    }

    public String query() {
        return query;
    }

    public void encode(FriendlyByteBuf buf) {
        // The count prefix tells decode how many rows to read, so the per-row field order here
        // must match decode.
        buf.m_130130_(rows.size());
        for (Row row : rows) {
            buf.m_130077_(row.id());
            // Names are written with a 32-character bound, which matches the read bound in decode.
            buf.m_130072_(row.name(), 32);
            buf.writeBoolean(row.online());
            buf.writeLong(row.balance());
            buf.writeBoolean(row.duplicateName());
        }
        buf.m_130130_(page);
        buf.m_130130_(pageCount);
        buf.m_130130_(totalMatches);
        // Bounded by the same MAX_QUERY the request uses, so an echoed query fits on both legs.
        buf.m_130072_(query, RequestPlayerListPacket.MAX_QUERY);
    }

    public static PlayerListDataPacket decode(FriendlyByteBuf buf) {
        int rowCount = buf.m_130242_();
        // Math.max keeps a negative count from reaching the ArrayList capacity; the loop then
        // reads no rows.
        List<Row> rows = new ArrayList<>(Math.max(0, rowCount));
        for (int i = 0; i < rowCount; i++) {
            UUID id = buf.m_130259_();
            String name = buf.m_130136_(32);
            boolean online = buf.readBoolean();
            long balance = buf.readLong();
            boolean duplicateName = buf.readBoolean();
            rows.add(new Row(id, name, online, balance, duplicateName));
        }
        int page = buf.m_130242_();
        int pageCount = buf.m_130242_();
        int totalMatches = buf.m_130242_();
        String query = buf.m_130136_(RequestPlayerListPacket.MAX_QUERY);
        return new PlayerListDataPacket(rows, page, pageCount, totalMatches, query);
    }

    public static void handle(PlayerListDataPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // The work runs on the enqueued thread and returns early outside the client dist, so
            // the client-only screen code is reached only on the client.
            if (FMLEnvironment.dist != Dist.CLIENT) {
                return;
            }
            ClientScreens.acceptPlayerList(message);
        });
        // Marked handled right away, before the queued work runs.
        context.setPacketHandled(true);
    }

    /**
     * Render the requested page of {@link SocialService#directory} as a wire
     * payload, echoing the query and the resolved page back to the client.
     */
    public static PlayerListDataPacket build(SocialService social, String query, int page) {
        // Page, page count and totals come from the fetched page, not the request, so the client
        // sees the page SocialService settled on.
        SocialService.Page fetched = social.directory(query, page);
        List<Row> rows = new ArrayList<>(fetched.entries().size());
        for (SocialService.Entry entry : fetched.entries()) {
            rows.add(new Row(entry.id(), entry.name(), entry.online(), entry.balance(), entry.duplicateName()));
        }
        // The query echoed back is the caller's argument, not anything from the fetched page.
        return new PlayerListDataPacket(rows, fetched.page(), fetched.pageCount(), fetched.totalMatches(), query);
    }
}
