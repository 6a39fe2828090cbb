/*
 * Turns the outcome of a server shop transaction into a packet holding a success flag, a status
 * key and a serialized chat component, and delivers it to one player. The two static senders build
 * the message on the server and hand the packet to ModNetwork. encode and decode must keep the
 * same field order. handle runs on the receiving side and defers
 * ClientServerShopCache.acceptResult to the main work queue.
 */
package com.example.globalshop.core.servershop.net;

import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.core.servershop.ServerShopResult;
import com.example.globalshop.core.servershop.client.ClientServerShopCache;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务器商店交易结果（扣款、回购等），客户端按语言包显示提示。
 */
public class ServerShopActionResultPacket {

    private final boolean success;
    private final String statusKey;
    private final String messageJson;

    public ServerShopActionResultPacket(boolean success, String statusKey, String messageJson) {
        this.success = success;
        this.statusKey = statusKey;
        this.messageJson = messageJson;
    }

    public boolean success() {
        return success;
    }

    public String statusKey() {
        return statusKey;
    }

    public String messageJson() {
        return messageJson;
    }

    public static void send(ServerPlayer player, ServerShopResult result, String successKey, Component itemName,
                            int items, long totalMoney) {
        // The success wording is used only when the result succeeded and a success key was
        // supplied; otherwise the result's own translation key is shown without arguments.
        boolean isSuccess = result.isSuccess() && successKey != null;
        String key = isSuccess ? successKey : result.translationKey();
        // 使用货币格式化显示金额，而非裸数字
        Component message = isSuccess
                ? Component.m_237110_(successKey, items, itemName,
                MoneyFormat.formatWithName(totalMoney))
                : Component.m_237115_(key);
        // The flag sent is result.isSuccess() rather than isSuccess, so a successful result with a
        // null successKey arrives as a success but carries the result's own key.
        ModNetwork.sendToPlayer(player, new ServerShopActionResultPacket(
                result.isSuccess(), key, Component.Serializer.m_130703_(message)));
    }

    /**
     * Uses the same key selection as send, but the success message takes only the item name, with
     * no count or amount.
     */
    public static void sendAdmin(ServerPlayer player, ServerShopResult result, String successKey, Component itemName) {
        boolean isSuccess = result.isSuccess() && successKey != null;
        String key = isSuccess ? successKey : result.translationKey();
        Component message = isSuccess
                ? Component.m_237110_(successKey, itemName)
                : Component.m_237115_(key);
        ModNetwork.sendToPlayer(player, new ServerShopActionResultPacket(
                result.isSuccess(), key, Component.Serializer.m_130703_(message)));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(success);
        buf.m_130070_(statusKey);
        buf.m_130070_(messageJson);
    }

    /**
     * Reads the flag and the two strings in the order encode wrote them; reordering either side
     * would misread the packet.
     */
    public static ServerShopActionResultPacket decode(FriendlyByteBuf buf) {
        return new ServerShopActionResultPacket(buf.readBoolean(), buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(ServerShopActionResultPacket message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> ClientServerShopCache.acceptResult(message));
        context.setPacketHandled(true);
    }
}
