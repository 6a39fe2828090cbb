package com.example.globalshop.api.feature;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * 一个部位功能的声明：显示在部位面板上的名称（{@link #title()}）、图标（{@link #icon()}）
 * 与被玩家点击使用时执行的动作（{@link #use(ServerPlayer)}）。经 {@link FeaturePlaces#register} 注册。
 *
 * <p>线程：{@link #use} 只在服务器逻辑线程（游戏线程）上被调用，由
 * {@link com.example.globalshop.api.feature.net.FeaturePlaceUsePacket} 的 handler 入队执行，
 * 故实现里可直接改服务器世界状态，无需自行线程切换。{@link #title()}/{@link #icon()} 由
 * {@link com.example.globalshop.api.feature.net.FeaturePlacesDataPacket} 在服务端读出后经网络流发给客户端，
 * 客户端按此渲染部位面板。
 */
public interface FeaturePlace {

    /** 功能名称，显示在部位面板上。 */
    Component title();

    /** 功能图标，显示在部位面板上；默认空（无图标）。 */
    default ItemStack icon() {
        // Also the fallback that FeaturePlaces.of uses when it is given a null icon.
        return ItemStack.f_41583_;
    }

    /** 是否对此玩家可用；不可用时点击无效。默认可用。 */
    default boolean isAvailable(ServerPlayer player) {
        // Consulted only after FeaturePlaceUsedEvent has been posted and not cancelled.
        return true;
    }

    /** 玩家点击使用该功能时执行。 */
    void use(ServerPlayer player);
}
