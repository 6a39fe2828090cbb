/*
 * Client-to-server request carrying one place index; the handler runs on the server's work queue
 * and passes the request through a chain of checks before calling the registered place's use().
 */
package com.example.globalshop.api.feature.net;

import com.example.globalshop.api.event.FeaturePlaceUsedEvent;
import com.example.globalshop.api.feature.FeaturePlace;
import com.example.globalshop.api.feature.FeaturePlaces;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S：玩家在部位面板点击了某个已占据部位，请求使用其功能。服务端按 {@code index}
 * 查到该部位注册的 {@link FeaturePlace} 并执行其 {@code use}。
 *
 * <p>{@code index} 是部位面板的索引 0..{@link com.example.globalshop.api.feature.FeaturePlaces#COUNT}-1。
 */
public class FeaturePlaceUsePacket {

    private final int index;

    public FeaturePlaceUsePacket(int index) {
        this.index = index;
    }

    public int index() {
        return index;
    }

    public void encode(FriendlyByteBuf buf) {
        // decode() must read this single value back with the matching buffer call.
        buf.m_130130_(index);
    }

    public static FeaturePlaceUsePacket decode(FriendlyByteBuf buf) {
        return new FeaturePlaceUsePacket(buf.m_130242_());
    }

    public static void handle(FeaturePlaceUsePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Checks run in this order: known sender, registered place, uncancelled
        // FeaturePlaceUsedEvent, then isAvailable; failing any of them silently drops the request
        // with no reply.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // Indexes outside 0 to COUNT-1 are never registered, so an out-of-range index from the
            // client also ends here as empty.
            Optional<FeaturePlace> place = FeaturePlaces.at(msg.index);
            if (place.isEmpty()) {
                return;
            }
            FeaturePlaceUsedEvent event = new FeaturePlaceUsedEvent(player, msg.index, place.get());
            if (MinecraftForge.EVENT_BUS.post(event)) {
                return;
            }
            if (!place.get().isAvailable(player)) {
                return;
            }
            place.get().use(player);
        });
        // Marked handled immediately; the queued work runs later.
        context.setPacketHandled(true);
    }
}
