/*
 * Cancelable event holding the player, the place index and the registered FeaturePlace;
 * FeaturePlaceUsePacket posts it and stops before the availability check and use() when a listener
 * cancels it.
 */
package com.example.globalshop.api.event;

import com.example.globalshop.api.feature.FeaturePlace;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * 玩家将要使用某个部位功能前抛出的事件。可取消：取消后不执行功能。
 * 本事件在功能的 {@code isAvailable} 校验之前抛出。
 */
@Cancelable
public class FeaturePlaceUsedEvent extends Event {

    private final ServerPlayer player;
    /**
     * Index as sent by the client, already confirmed to have a registered place.
     */
    private final int index;
    private final FeaturePlace place;

    public FeaturePlaceUsedEvent(ServerPlayer player, int index, FeaturePlace place) {
        this.player = player;
        this.index = index;
        this.place = place;
    }

    public ServerPlayer player() {
        return player;
    }

    public int index() {
        return index;
    }

    public FeaturePlace place() {
        return place;
    }
}
