/*
 * Carries a player's balance from server to client as a single long and hands it to the client
 * screens on arrival. push looks up the balance through EconomyServices and sends a new packet
 * with ModNetwork. The receiver runs decode, then handle, which forwards the balance only on the
 * client distribution.
 */
package com.example.globalshop.internal.economy.net;

import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.core.client.ClientScreens;
import com.example.globalshop.core.network.ModNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: carries the player's current balance.
 * The server encodes a single long (8 bytes).
 */
public class BalanceUpdatePacket {

    private final long balance;

    public BalanceUpdatePacket(long balance) {
        this.balance = balance;
    }

    public long balance() {
        return balance;
    }

    // --- Serialisation ---
    public void encode(FriendlyByteBuf buf) {
        buf.writeLong(balance);
    }

    /**
     * Must read exactly what encode wrote, one long, or the buffer falls out of step.
     */
    public static BalanceUpdatePacket decode(FriendlyByteBuf buf) {
        return new BalanceUpdatePacket(buf.readLong());
    }

    // --- Handling ---
    public static void handle(BalanceUpdatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The body is queued rather than run here, so the screen update happens later through the
        // context's work queue.
        context.enqueueWork(() -> {
            // Client-side: hand the balance to the client screens.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ClientScreens.acceptBalance(msg);
            }
        });
        // The packet is marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }

    // --- Helper to push the current balance of a player ---
    public static void push(ServerPlayer player) {
        // A null player makes this a silent no-op, so nothing is sent.
        if (player == null) return;
        // The balance is read at push time, so each packet carries the value stored when push was
        // called.
        long bal = EconomyServices
                .get(player.m_20194_())
                .getBalance(player.m_20148_());
        ModNetwork.sendToPlayer(player, new BalanceUpdatePacket(bal));
    }
}
