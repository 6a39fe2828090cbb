/*
 * Sends the server's title state, pricing and balance to the client, where handle opens the title
 * window with it. build assembles it on the server; encode and decode must keep the field order
 * title, maxLength, ordinaryPrice, specialPrice, balance; and quote lets the screen price text
 * with the prices carried here.
 */
package com.example.globalshop.feature.title.net;

import com.example.globalshop.Config;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.core.client.ClientScreens;
import com.example.globalshop.feature.title.TitlePricing;
import com.example.globalshop.feature.title.TitleService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C：头衔窗口数据。包含当前已装备头衔、计费规则、余额，以及
 * {@link #quote(String)} 报价方法。
 */
public record TitleDataPacket(String title,
                              int maxLength,
                              long ordinaryPrice,
                              long specialPrice,
                              long balance) {

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(title, TitleActionPacket.MAX_TEXT);
        buf.m_130130_(maxLength);
        buf.writeLong(ordinaryPrice);
        buf.writeLong(specialPrice);
        buf.writeLong(balance);
    }

    public static TitleDataPacket decode(FriendlyByteBuf buf) {
        return new TitleDataPacket(buf.m_130136_(TitleActionPacket.MAX_TEXT),
                buf.m_130242_(),
                buf.readLong(), buf.readLong(), buf.readLong());
    }

    public static void handle(TitleDataPacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            // The screen is only shown on the client distribution; on a dedicated server the
            // enqueued work does nothing.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ClientScreens.showTitle(msg);
            }
        });
        ctx.setPacketHandled(true);
    }

    /** 按给定文本和本包的单价计算报价。 */
    public TitlePricing.Quote quote(String text) {
        // Uses this packet's prices rather than reading config, so the client's preview matches
        // the prices the server sent.
        return TitlePricing.quote(text, ordinaryPrice, specialPrice);
    }

    /** 服务端用：为某个玩家组装数据包。 */
    public static TitleDataPacket build(TitleService svc, ServerPlayer player) {
        String t = svc.titleOf(player.m_20148_());
        return new TitleDataPacket(
                t == null ? "" : t,
                TitleService.MAX_LENGTH,
                Config.titleOrdinaryPrice(),
                Config.titleSpecialPrice(),
                EconomyServices.get(player.m_20194_()).getBalance(player.m_20148_()));
    }
}
