/*
 * Server-to-client snapshot of occupied places. build() reads FeaturePlaces.all() into index,
 * title and icon entries, send() ships a fresh snapshot to one player, and on the client handle()
 * hands the decoded list to ClientFeaturePlaces, which replaces its table. Unoccupied indexes are
 * simply absent from the list.
 */
package com.example.globalshop.api.feature.net;

import com.example.globalshop.api.feature.FeaturePlaces;
import com.example.globalshop.api.feature.client.ClientFeaturePlaces;
import com.example.globalshop.core.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C：当前已占据的部位功能（显示名 + 图标 + 部位索引）列表，驱动部位面板。
 * 只发送已占用的部位。
 *
 * <p>标题/图标都是 {@link Component} / {@link net.minecraft.world.item.ItemStack}，可安全地
 * vanilla 序列化，故整体可经网络流发到客户端（见 {@link ClientFeaturePlaces}）。</p>
 */
public class FeaturePlacesDataPacket {

    /** 单个部位的展示数据：索引 + 标题 + 图标。 */
    public record Entry(int index, Component title, ItemStack icon) {
    }

    private final List<Entry> entries;

    public FeaturePlacesDataPacket(List<Entry> entries) {
        this.entries = entries;
    }

    public List<Entry> entries() {
        return entries;
    }

    public void encode(FriendlyByteBuf buf) {
        // Wire layout: entry count, then for each entry its index, title and icon; decode() reads
        // the same fields in the same order, so both must change together.
        buf.m_130130_(entries.size());
        for (Entry entry : entries) {
            buf.m_130130_(entry.index());
            buf.m_130083_(entry.title());
            buf.m_130055_(entry.icon());
        }
    }

    public static FeaturePlacesDataPacket decode(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        // The count read first sizes the list before any entry is read.
        List<Entry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            entries.add(new Entry(
                    buf.m_130242_(),
                    buf.m_130238_(),
                    buf.m_130267_()));
        }
        return new FeaturePlacesDataPacket(entries);
    }

    public static void handle(FeaturePlacesDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // The client-only table is touched only on the client distribution, so this handler
            // does nothing on a dedicated server.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ClientFeaturePlaces.accept(msg.entries());
            }
        });
        context.setPacketHandled(true);
    }

    /** 从服务端注册表构建当前占据的部位数据（按部位升序）。 */
    public static FeaturePlacesDataPacket build() {
        List<Entry> entries = new ArrayList<>();
        // Entries come out in ascending index order because all() returns a sorted copy.
        FeaturePlaces.all().forEach(
                (index, place) -> entries.add(new Entry(index, place.title(), place.icon())));
        return new FeaturePlacesDataPacket(entries);
    }

    /** 便捷发送：向指定玩家推送当前占据的部位功能。 */
    public static void send(ServerPlayer player) {
        // Builds a new snapshot on every call, so it reflects registrations made up to this
        // moment.
        ModNetwork.sendToPlayer(player, build());
    }
}
