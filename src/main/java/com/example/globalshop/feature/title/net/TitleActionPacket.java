/*
 * Carries a title request from the client and applies it on the server, then answers with fresh
 * title data so the open screen can refresh. decode must read the action and text in the same
 * order and with the same MAX_TEXT bound that encode writes them.
 */
package com.example.globalshop.feature.title.net;

import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.feature.title.TitleResult;
import com.example.globalshop.feature.title.TitleService;
import com.example.globalshop.feature.title.TitleServices;
import com.example.globalshop.internal.economy.net.BalanceUpdatePacket;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S：头衔操作。{@code SET} 携带待设置的文本（由 TitleService 处理），
 * {@code CLEAR} 清除头衔。
 */
public class TitleActionPacket {

    public static final int OPEN  = 0;
    public static final int SET   = 1;
    public static final int CLEAR = 2;

    public static final int MAX_TEXT = 64;

    private final int action;
    private final String text;

    public TitleActionPacket(int action, String text) {
        this.action = action;
        // A null text becomes empty so encode always has a string to write.
        this.text = text == null ? "" : text;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(action);
        buf.m_130072_(text, MAX_TEXT);
    }

    public static TitleActionPacket decode(FriendlyByteBuf buf) {
        return new TitleActionPacket(buf.m_130242_(), buf.m_130136_(MAX_TEXT));
    }

    public static void handle(TitleActionPacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The work runs via enqueueWork on the main server thread; a missing sender ends it
        // without any reply.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            TitleService svc = TitleServices.get(player);
            if (msg.action == SET) {
                TitleResult r = svc.set(player, msg.text);
                // For SET the result message and a balance push are sent whether or not it
                // succeeded, while CLEAR only reports success.
                player.m_213846_(Component.m_237115_(r.translationKey()));
                // 推送最新余额
                BalanceUpdatePacket.push(player);
            } else if (msg.action == CLEAR) {
                TitleResult r = svc.clear(player);
                if (r.isSuccess()) {
                    player.m_213846_(Component.m_237115_("globalshop.title.cleared"));
                }
            }

            // Runs for every action value, including ones matched by neither branch, so the client
            // always receives current data.
            ModNetwork.sendToPlayer(player, TitleDataPacket.build(svc, player));
            // 刷新显示名
            player.refreshDisplayName();
        });
        ctx.setPacketHandled(true);
    }
}
