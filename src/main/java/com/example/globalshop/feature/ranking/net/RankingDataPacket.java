/*
 * Carries a leaderboard snapshot and its build time from server to client. build copies position,
 * name and balance from RankingService.rows(), dropping player ids, and takes builtAt from the
 * same service. encode writes a count, then position, name and balance for each row, then builtAt,
 * and decode reads them in the same order. handle opens the ranking screen through ClientScreens,
 * on the client dist only.
 */
package com.example.globalshop.feature.ranking.net;

import com.example.globalshop.core.client.ClientScreens;
import com.example.globalshop.feature.ranking.RankingService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client payload carrying a balance leaderboard. Rows are already
 * sorted and position-assigned; the client just renders them. {@code builtAt}
 * drives the "age" indicator so players can see how stale the numbers are.
 */
public class RankingDataPacket {

    public record Row(int position, String name, long balance) {}

    private final List<Row> rows;
    private final long builtAt;

    public RankingDataPacket(List<Row> rows, long builtAt) {
        this.rows = List.copyOf(rows);
        this.builtAt = builtAt;
    }

    public List<Row> rows() {
        return rows;
    }

    public long builtAt() {
        return builtAt;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(rows.size());
        for (Row row : rows) {
            // Positions are clamped to zero or more before writing.
            buf.m_130130_(Math.max(0, row.position()));
            buf.m_130070_(row.name());
            buf.writeLong(row.balance());
        }
        // builtAt follows the rows, so decode has to read it last.
        buf.writeLong(builtAt);
    }

    public static RankingDataPacket decode(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        // Math.max keeps a negative count from reaching the ArrayList capacity.
        List<Row> rows = new ArrayList<>(Math.max(0, count));
        for (int i = 0; i < count; i++) {
            rows.add(new Row(buf.m_130242_(), buf.m_130277_(), buf.readLong()));
        }
        long builtAt = buf.readLong();
        return new RankingDataPacket(rows, builtAt);
    }

    public static void handle(RankingDataPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (FMLEnvironment.dist != Dist.CLIENT) {
                return;
            }
            ClientScreens.openRanking(message);
        });
        context.setPacketHandled(true);
    }

    /** Snapshot the ranking service into a wire payload for one requester. */
    public static RankingDataPacket build(RankingService ranking) {
        List<Row> rows = new ArrayList<>();
        // rows() is called before builtAt(), so the first request triggers the build and the
        // timestamp sent is the one that build set, not 0.
        for (RankingService.Row row : ranking.rows()) {
            rows.add(new Row(row.position(), row.name(), row.balance()));
        }
        return new RankingDataPacket(rows, ranking.builtAt());
    }
}
