// Stand-in host: plays the part of Forge's FakePlayer for GlobalShop; not Forge's code.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A player no one plays: never in the player list, no client, chat dropped. */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.getServer(), level, profile);
    }

    @Override
    public void m_213846_(Component message) {
    }
}
