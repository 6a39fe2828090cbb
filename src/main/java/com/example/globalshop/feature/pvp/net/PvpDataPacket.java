/*
 * Holds a per-player PvP snapshot. Build assembles it on the server, encode and decode move it
 * field by field, and handle passes it to ClientScreens.showPvp on the client. Build decides which
 * players appear as candidates and which opponent name is shown. Encode and decode must keep the
 * same field order and length limits.
 */
package com.example.globalshop.feature.pvp.net;

import com.example.globalshop.core.client.ClientScreens;
import com.example.globalshop.feature.pvp.PvpService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * PvP 系统服务端 → 客户端：玩家视角下的整屏状态，用于驱动 PvP 窗口的一切展示。
 *
 * @param opponentName 当前决斗对手名（无则空串）
 * @param candidates   可选搏斗的在线玩家名列表（已排除自己/不可搏斗者）
 */
public record PvpDataPacket(boolean willing,
                            String opponentName,
                            long stake,
                            int minPercent,
                            int maxPercent,
                            List<String> candidates) {

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(willing);
        // The opponent name is limited to 64 characters and candidate names to MAX_NAME; decode
        // uses the same limits.
        buf.m_130072_(opponentName, 64);
        buf.writeLong(stake);
        buf.m_130130_(minPercent);
        buf.m_130130_(maxPercent);
        // A count prefix comes before the names so decode knows how many to read.
        buf.m_130130_(candidates.size());
        for (String name : candidates) {
            buf.m_130072_(name, PvpActionPacket.MAX_NAME);
        }
    }

    public static PvpDataPacket decode(FriendlyByteBuf buf) {
        boolean willing = buf.readBoolean();
        String opponent = buf.m_130136_(64);
        long stake = buf.readLong();
        int min = buf.m_130242_();
        int max = buf.m_130242_();
        int n = buf.m_130242_();
        // Math.max guards the capacity against a negative count, and the loop then adds nothing.
        List<String> candidates = new ArrayList<>(Math.max(0, n));
        for (int i = 0; i < n; i++) {
            candidates.add(buf.m_130136_(PvpActionPacket.MAX_NAME));
        }
        return new PvpDataPacket(willing, opponent, stake, min, max, candidates);
    }

    public static void handle(PvpDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // The screen is opened only in the client distribution.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ClientScreens.showPvp(msg);
            }
        });
        context.setPacketHandled(true);
    }

    /**
     * 由服务端为 {@code viewer} 组装一份 PvP 状态。
     * 候选列表只含「自身已开启参与」且「尚未在决斗」的其它在线玩家。
     */
    public static PvpDataPacket build(PvpService pvp, ServerPlayer viewer) {
        UUID opponentId = pvp.opponentOf(viewer.m_20148_());
        // If there is an opponent id but no online player has it, opponent stays null and an empty
        // name is sent, which the screen treats as no duel.
        ServerPlayer opponent = opponentId == null ? null
                : viewer.m_20194_().m_6846_().m_11259_(opponentId);
        List<String> candidates = new ArrayList<>();
        for (ServerPlayer p : viewer.m_20194_().m_6846_().m_11314_()) {
            // The viewer never appears in their own list.
            if (p.m_20148_().equals(viewer.m_20148_())) {
                continue;
            }
            // A player is listed only if they have opted in and are not already in a duel.
            if (pvp.isWilling(p.m_20148_()) && !pvp.isDuelling(p.m_20148_())) {
                candidates.add(p.m_36316_().getName());
            }
        }
        // The viewer's own willing flag plus the service's stake and loss percent bounds, which
        // the screen turns into the displayed range.
        return new PvpDataPacket(pvp.isWilling(viewer.m_20148_()),
                opponent == null ? "" : opponent.m_36316_().getName(),
                pvp.stake(), pvp.lossMinPercent(), pvp.lossMaxPercent(), candidates);
    }
}
