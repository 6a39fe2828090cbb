/*
 * Client-side table of place titles and icons, replaced wholesale by each FeaturePlacesDataPacket
 * and read by the shop screen when drawing the place panel.
 */
package com.example.globalshop.api.feature.client;

import com.example.globalshop.api.feature.net.FeaturePlacesDataPacket;
import com.example.globalshop.core.market.client.ShopScreen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * 客户端侧部位功能展示表——由 {@link com.example.globalshop.api.feature.net.FeaturePlacesDataPacket}
 * 在收到服务端权威的「哪些部位被占据 + 标题/图标」后填充，供 {@link com.example.globalshop.core.market.client.ShopScreen}
 * 渲染部位面板。这里只存展示数据；可用性/占用在服务端裁决，客户端不执行功能也不参与校验。
 */
public final class ClientFeaturePlaces {

    /** 服务端决定的单个部位的展示数据：标题与图标。 */
    public record Display(Component title, ItemStack icon) {
    }

    private static final Map<Integer, Display> PLACES = new HashMap<>();

    private ClientFeaturePlaces() {
    }

    /** 用服务端推来的快照整体覆盖展示表（按上送的占用部位）；若账本正开着则立即刷新面板文本。 */
    public static void accept(List<FeaturePlacesDataPacket.Entry> entries) {
        // Clearing first drops places that the new snapshot no longer lists, so at() returns null
        // for them.
        PLACES.clear();
        for (FeaturePlacesDataPacket.Entry entry : entries) {
            PLACES.put(entry.index(), new Display(entry.title(), entry.icon()));
        }
        // Labels are refreshed only if the screen held in f_91080_ is a ShopScreen; otherwise only
        // the table changes.
        if (Minecraft.m_91087_().f_91080_ instanceof ShopScreen screen) {
            screen.refreshPlaceLabels();
        }
    }

    /** 该部位的展示数据；未被占据时为 null。 */
    public static Display at(int index) {
        return PLACES.get(index);
    }

    /** 清空展示表。 */
    public static void clear() {
        // Leaves at() returning null for every index until the next accept.
        PLACES.clear();
    }
}
