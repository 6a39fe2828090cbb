/*
 * Carries to one client everything the teleport screen shows. On the server, build gathers the
 * viewer's incoming and outgoing requests, both cooldowns, the price, the distance limits and the
 * names of all other online players. encode writes these in a fixed order that decode reads back
 * identically, so both must change together. On the client, handle passes the decoded packet to
 * ClientScreens.showTeleport.
 */
package com.example.globalshop.feature.teleport.net;

import com.example.globalshop.core.client.ClientScreens;
import com.example.globalshop.feature.teleport.TeleportService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: everything the teleport screen shows.
 */
public record TeleportDataPacket(
        String incomingFrom,    // empty when nobody asked
        long incomingSeconds,
        String outgoingTo,      // empty when nothing is pending
        long outgoingSeconds,
        long cooldownSeconds,   // random-teleport cooldown
        long targetCooldownSeconds,
        long price,
        int minDistance,
        int maxDistance,
        List<String> online) {

    public void encode(FriendlyByteBuf buf) {
        // Request partner names are capped at 64, while online names use MAX_NAME; decode must use
        // the same limits.
        buf.m_130072_(incomingFrom, 64);
        buf.m_130103_(incomingSeconds);
        buf.m_130072_(outgoingTo, 64);
        buf.m_130103_(outgoingSeconds);
        buf.m_130103_(cooldownSeconds);
        buf.m_130103_(targetCooldownSeconds);
        buf.writeLong(price);
        buf.m_130130_(minDistance);
        buf.m_130130_(maxDistance);
        // The count goes first so decode knows how many names follow.
        buf.m_130130_(online.size());
        for (String name : online) buf.m_130072_(name, TeleportActionPacket.MAX_NAME);
    }

    public static TeleportDataPacket decode(FriendlyByteBuf buf) {
        String incomingFrom = buf.m_130136_(64);
        long incomingSeconds = buf.m_130258_();
        String outgoingTo = buf.m_130136_(64);
        long outgoingSeconds = buf.m_130258_();
        long cooldownSeconds = buf.m_130258_();
        long targetCooldownSeconds = buf.m_130258_();
        long price = buf.readLong();
        int minDistance = buf.m_130242_();
        int maxDistance = buf.m_130242_();

        int count = buf.m_130242_();
        // Math.max keeps a negative count from throwing in the ArrayList constructor; the loop
        // then reads no names.
        List<String> online = new ArrayList<>(Math.max(0, count));
        for (int index = 0; index < count; index++) online.add(buf.m_130136_(TeleportActionPacket.MAX_NAME));

        return new TeleportDataPacket(incomingFrom, incomingSeconds, outgoingTo, outgoingSeconds,
                cooldownSeconds, targetCooldownSeconds, price, minDistance, maxDistance, online);
    }

    public static void handle(TeleportDataPacket message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // The dist check keeps ClientScreens from being touched on a dedicated server.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ClientScreens.showTeleport(message);
            }
        });
        context.setPacketHandled(true);
    }

    /** Builds the packet for one viewer, from the current requests. */
    public static TeleportDataPacket build(TeleportService teleports, ServerPlayer viewer) {
        TeleportService.Request in = teleports.incoming(viewer.m_20148_());
        TeleportService.Request out = teleports.outgoing(viewer.m_20148_());
        // One timestamp serves both secondsLeft calls, so the two countdowns agree.
        long now = System.currentTimeMillis();

        List<String> online = new ArrayList<>();
        // The viewer is skipped by m_20148_ comparison; with only the viewer online the list is
        // empty.
        for (ServerPlayer other : viewer.m_20194_().m_6846_().m_11314_()) {
            if (!other.m_20148_().equals(viewer.m_20148_())) online.add(other.m_36316_().getName());
        }

        // A missing request becomes an empty name and zero seconds, which the screen reads as
        // none.
        return new TeleportDataPacket(
                in == null ? "" : in.fromName(),
                in == null ? 0L : in.secondsLeft(now),
                out == null ? "" : nameOf(viewer, out),
                out == null ? 0L : out.secondsLeft(now),
                teleports.randomCooldownLeft(viewer.m_20148_()),
                teleports.targetCooldownLeft(viewer.m_20148_()),
                teleports.targetPrice(),
                teleports.minDistance(),
                teleports.maxDistance(),
                online);
    }

    private static String nameOf(ServerPlayer viewer, TeleportService.Request request) {
        // The outgoing target is found by its id; "?" is shown when no online player matches.
        ServerPlayer target = viewer.m_20194_().m_6846_().m_11259_(request.toId());
        return target == null ? "?" : target.m_36316_().getName();
    }
}
