package com.example.globalshop.core.vip.net;

import com.example.globalshop.Config;
import com.example.globalshop.core.market.ShopResult;
import com.example.globalshop.core.market.ShopService;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.core.servershop.ShopClock;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -&gt; server: every VIP action from the panel travels over this one packet, keyed by
 * {@link #action}. The server reads the sender itself and never trusts an identity from the client.
 *
 * <ul>
 *   <li>{@link #STATUS} - (re)sends the panel's current facts.</li>
 *   <li>{@link #BUY} - buys or extends VIP through {@link ShopService#purchaseVip}.</li>
 *   <li>{@link #TOGGLE_AUTO} - flips the auto-renew flag.</li>
 * </ul>
 */
public class VipActionPacket {

    /**
     * These are wire values sent as a var-int. Changing a number breaks clients and servers that
     * disagree on it.
     */
    public static final int STATUS = 0;
    public static final int BUY = 1;
    public static final int TOGGLE_AUTO = 2;

    private final int action;

    public VipActionPacket(int action) {
        this.action = action;
    }

    public int action() {
        return action;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(action);
    }

    public static VipActionPacket decode(FriendlyByteBuf buf) {
        // Reads the same var-int that encode writes. Any other value falls through to the default
        // branch on the server.
        return new VipActionPacket(buf.m_130242_());
    }

    public static void handle(VipActionPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Without a sender there is nobody to act for or reply to, so the packet is dropped
            // with no status sent back.
            if (player == null) {
                return;
            }
            ShopService shop = ShopServices.get(player);

            // Failures are reported to the player through the result's translation key.
            switch (message.action) {
                case BUY -> {
                    ShopResult result = shop.purchaseVip(player);
                    if (result.isSuccess()) {
                        long left = shop.vipUntil(player.m_20148_()) - ShopClock.nowMillis();
                        // Uses the same round-up as the panel, but against the server clock. For
                        // example, 36 h left reports 2 days.
                        long days = left <= 0L ? 0L : (left + TimeUnit.DAYS.toMillis(1L) - 1L)
                                / TimeUnit.DAYS.toMillis(1L);
                        player.m_213846_(Component.m_237110_("globalshop.vip.bought",
                                days, Config.vipDays(), shop.listingLimitFor(player.m_20148_())));
                    } else {
                        player.m_213846_(Component.m_237115_(result.translationKey()));
                    }
                }
                case TOGGLE_AUTO -> {
                    // Reads, then writes. Two toggles in quick succession each flip the flag, so
                    // they cancel out.
                    boolean next = !shop.vipAutoRenew(player.m_20148_());
                    shop.setVipAutoRenew(player.m_20148_(), next);
                    player.m_213846_(Component.m_237115_(next
                            ? "globalshop.vip.auto_on" : "globalshop.vip.auto_off"));
                }
                default -> {
                    // STATUS (or an unknown action) simply refreshes the panel's picture below.
                }
            }

            // Whatever happened, send the panel its current status.
            ModNetwork.sendToPlayer(player, VipStatusDataPacket.build(shop, player));
        });
        // Marked handled at once; the queued work runs later on the server thread.
        context.setPacketHandled(true);
    }
}
