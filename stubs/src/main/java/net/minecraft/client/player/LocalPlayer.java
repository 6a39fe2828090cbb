// Stand-in host: plays the part of Minecraft's LocalPlayer for GlobalShop; not Mojang's code.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;

/** The client's own player: messages go to the client's chat, sounds are heard by it. */
public class LocalPlayer extends Player {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    /** sendSystemMessage: a line in the client's chat. */
    @Override
    public void m_213846_(Component message) {
        minecraft.chat(message);
    }

    /** playSound: heard by this client. */
    @Override
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // Only recorded, never played, while Minecraft plays it at the player's position.
        minecraft.playedSounds().add(sound);
    }

    /** Closes the open menu: the server is told, the screen closes, the own inventory is back. */
    @Override
    public void closeContainer() {
        minecraft.gameMode.closeContainer(f_36096_.containerId);
        minecraft.m_91152_(null);
        f_36096_ = f_36095_;
    }
}
