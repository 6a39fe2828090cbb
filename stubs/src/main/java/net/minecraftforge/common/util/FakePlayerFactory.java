// Stand-in host: plays the part of Forge's FakePlayerFactory for GlobalShop; not Forge's code.
package net.minecraftforge.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;

/** One fake player per profile and level. */
public final class FakePlayerFactory {
    private static final Map<GameProfile, FakePlayer> PLAYERS = new ConcurrentHashMap<>();

    private FakePlayerFactory() {
    }

    public static FakePlayer get(ServerLevel level, GameProfile profile) {
        FakePlayer player = PLAYERS.get(profile);
        // Keyed by profile alone, so a call for another level replaces the cached player.
        if (player == null || player.m_9236_() != level) {
            player = new FakePlayer(level, profile);
            PLAYERS.put(profile, player);
        }
        return player;
    }

    /** Forgets the fake players of a stopping server's levels. */
    public static void unloadLevel(ServerLevel level) {
        PLAYERS.values().removeIf(p -> p.m_9236_() == level);
    }
}
