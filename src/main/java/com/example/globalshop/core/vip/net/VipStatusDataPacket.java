package com.example.globalshop.core.vip.net;

import com.example.globalshop.Config;
import com.example.globalshop.core.client.ClientScreens;
import com.example.globalshop.core.market.ShopService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -&gt; client: the facts a {@link com.example.globalshop.core.vip.client.VipScreen} needs to
 * draw the panel: whether VIP is active and until when, whether auto-renew is on, and the price and
 * term. Sent in reply to every {@link VipActionPacket}.
 */
public class VipStatusDataPacket {

    private final boolean active;
    private final long untilMillis;
    private final boolean autoRenew;
    private final long price;
    private final int days;

    public VipStatusDataPacket(boolean active, long untilMillis, boolean autoRenew, long price, int days) {
        this.active = active;
        this.untilMillis = untilMillis;
        this.autoRenew = autoRenew;
        this.price = price;
        this.days = days;
    }

    public boolean active() {
        return this.active;
    }

    public long untilMillis() {
        return this.untilMillis;
    }

    public boolean autoRenew() {
        return this.autoRenew;
    }

    public long price() {
        return this.price;
    }

    public int days() {
        return this.days;
    }

    /**
     * The field order here is the wire format and must match decode exactly. Days goes as a
     * var-int, the rest at fixed width.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(active);
        buf.writeLong(untilMillis);
        buf.writeBoolean(autoRenew);
        buf.writeLong(price);
        buf.m_130130_(days);
    }

    /**
     * Java evaluates arguments left to right, so the reads line up with the constructor parameters
     * in encode order.
     */
    public static VipStatusDataPacket decode(FriendlyByteBuf buf) {
        return new VipStatusDataPacket(buf.readBoolean(), buf.readLong(), buf.readBoolean(),
                buf.readLong(), buf.m_130242_());
    }

    public static void handle(VipStatusDataPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // Only the client has screens; hand the status to the client screen layer.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ClientScreens.showVipStatus(message);
            }
        });
        context.setPacketHandled(true);
    }

    /** Built server-side for a player from the shop service and the VIP config. */
    public static VipStatusDataPacket build(ShopService shop, ServerPlayer player) {
        // The active flag comes from isVip, not from comparing until with the clock. The screen
        // picks its labels from active and uses untilMillis only for the day count.
        long until = shop.vipUntil(player.m_20148_());
        return new VipStatusDataPacket(shop.isVip(player.m_20148_()), until,
                shop.vipAutoRenew(player.m_20148_()), Config.vipPrice(), Config.vipDays());
    }
}
