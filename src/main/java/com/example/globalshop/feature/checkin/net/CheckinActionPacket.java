package com.example.globalshop.feature.checkin.net;

import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.feature.checkin.CheckinResult;
import com.example.globalshop.feature.checkin.CheckinService;
import com.example.globalshop.feature.checkin.CheckinServices;
import com.example.globalshop.internal.economy.net.BalanceUpdatePacket;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server. ACTION is one of {@link #OPEN} | {@link #COLLECT}.
 *
 * <p>
 * 客到服的一个数据包。数据包方向为「客户端到服务器」
 *
 */
public class CheckinActionPacket {

    /**
     * Just open the page; costs nothing, only re-pushes the data. Encoded as 0.
     */
    public static final int OPEN = 0;

    /**
     * Collect (or make up) the given day. Encoded as 1.
     */
    public static final int COLLECT = 1;

    private final int action;

    /** Only used with {@link #COLLECT}; the day to collect. */
    private final int day;

    public CheckinActionPacket(int action, int day) {
        this.action = action;
        this.day = day;
    }

    /**
     * Write order must match decode: action first, then day. Swapping either side would misread
     * every packet.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(action);
        buf.m_130130_(day);
    }

    public static CheckinActionPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first read is action and the second is
        // day, the same order encode writes them.
        return new CheckinActionPacket(buf.m_130242_(), buf.m_130242_());
    }

    /**
     * On the server, perform the action and send back the latest data.
     * <br>
     * 在服务端中，执行操作并返回最新数据。
     */
    public static void handle(CheckinActionPacket message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The work is queued instead of run inline, so player and check-in state are only touched
        // inside the queued task.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // Without a sending player there is nobody to act for or reply to, so the packet is
            // dropped.
            if (sender == null) {
                return;
            }

            CheckinService checkin = CheckinServices.get(sender);
            // Any action other than COLLECT, including an unknown value, only re-pushes the panel
            // data.
            if (message.action == COLLECT) {
                // The fee is decided before collect runs, so the message reflects the state the
                // collection started from.
                boolean fee = checkin.costsFee(sender, message.day);
                CheckinResult result = checkin.collect(sender, message.day);
                sender.m_213846_(result.isSuccess()
                        ? Component.m_237110_("globalshop.checkin.collected",
                                Component.m_237115_("globalshop.checkin.day" + message.day),
                                MoneyFormat.formatWithName(fee ? checkin.makeUpReward(message.day) : checkin.rewardFor(message.day)),
                                fee ? Component.m_237110_("globalshop.checkin.with_fee",
                                        MoneyFormat.formatWithName(checkin.makeupCost()))
                                    : Component.m_237119_())
                        : Component.m_237115_(result.translationKey()));
                // Collecting may change the balance, so push it.
                BalanceUpdatePacket.push(sender);
            }
            // Both actions (including just opening the page) push the latest panel data.
            ModNetwork.sendToPlayer(sender, CheckinDataPacket.build(checkin, sender));
        });
        context.setPacketHandled(true);
    }
}
