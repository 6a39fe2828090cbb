/*
 * Static registry mapping place indexes 0 to COUNT-1 to FeaturePlace handlers, where the first
 * registration of an index wins. The use packet handler looks places up through at(), and the
 * display packet is built from all(). Every accessor is synchronized on the class, so lookups and
 * registration from different threads share one consistent map.
 */
package com.example.globalshop.api.feature;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * 账本「部位功能」注册表：固定 {@value #COUNT} 个部位，其他 mod 把自己的功能注册到指定部位，
 * 每个部位只能被占用一次。
 *
 * <p>用法：
 * <pre>{@code
 *  FeaturePlaces.register(0, FeaturePlaces.of(
 *      Component.literal("传送"), new ItemStack(Items.ENDER_PEARL),
 *      player -> player.teleportTo(0, 64, 0)));
 * }</pre>
 */
public final class FeaturePlaces {

    /** 账本提供的部位数量。 */
    public static final int COUNT = 32;

    /**
     * TreeMap keeps keys sorted, so all() and the packet built from it list places in ascending
     * index order.
     */
    private static final Map<Integer, FeaturePlace> REGISTERED = new TreeMap<>();
    private static final FeaturePlaces INSTANCE = new FeaturePlaces();

    private FeaturePlaces() {
    }

    public static FeaturePlaces get() {
        return INSTANCE;
    }

    /** 快捷构造一个 {@link FeaturePlace}：指定显示名、图标与点击动作（无可用性限制）。 */
    public static FeaturePlace of(Component title, ItemStack icon, Consumer<ServerPlayer> action) {
        // Null arguments fall back to an empty title, the same default icon as FeaturePlace.icon()
        // and a no-op action; isAvailable keeps the interface default of true.
        Component safeTitle = title == null ? Component.m_237119_() : title;
        ItemStack safeIcon = icon == null ? ItemStack.f_41583_ : icon;
        Consumer<ServerPlayer> safeAction = action == null ? p -> {
        } : action;
        return new FeaturePlace() {
            @Override
            public Component title() {
                return safeTitle;
            }

            @Override
            public ItemStack icon() {
                return safeIcon;
            }

            @Override
            public void use(ServerPlayer player) {
                safeAction.accept(player);
            }
        };
    }

    /**
     * 把一个功能注册到指定部位；返回是否注册成功。
     * <p>失败情形：
     *    1.索引越界 [0, COUNT)
     *    2.该部位已被占用
     */
    public static synchronized boolean register(int index, FeaturePlace place) {
        Objects.requireNonNull(place, "place");
        // An existing entry is never replaced: registering index 3 twice keeps the first place and
        // returns false the second time.
        if (index < 0 || index >= COUNT || REGISTERED.containsKey(index)) {
            return false;
        }
        REGISTERED.put(index, place);
        return true;
    }

    /** 该部位是否已被占用。 */
    public static synchronized boolean isTaken(int index) {
        return REGISTERED.containsKey(index);
    }

    /** 已占用指定部位的功能；空的返回 {@link Optional#empty}。 */
    public static synchronized Optional<FeaturePlace> at(int index) {
        return Optional.ofNullable(REGISTERED.get(index));
    }

    /** 所有已占用部位的功能（按部位升序的只读快照），供服务端打包发给客户端。 */
    public static synchronized Map<Integer, FeaturePlace> all() {
        // Copying into a new TreeMap means later register or clear calls do not change a map a
        // caller already holds.
        return Collections.unmodifiableMap(new TreeMap<>(REGISTERED));
    }

    /** 当前已占用的部位数。 */
    public static synchronized int claimed() {
        return REGISTERED.size();
    }

    /** 清空注册表。 */
    public static synchronized void clear() {
        REGISTERED.clear();
    }
}
