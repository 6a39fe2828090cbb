// Stand-in host: plays the part of Minecraft's ServerPlayer for GlobalShop; not Mojang's code.
package net.minecraft.server.level;

import java.util.List;
import java.util.OptionalInt;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ClientConnection;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** A player on the server: chat it is sent is kept, menus it opens reach its client if attached. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final List<Component> received = new CopyOnWriteArrayList<>();
    /** The game client attached to this player, or null. */
    @Nullable
    public volatile ClientConnection connection;
    private int containerCounter;
    @Nullable
    private Component displayName;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer m_20194_() {
        return server;
    }

    /** sendSystemMessage: kept, shown by the host and passed to the client. */
    @Override
    public void m_213846_(Component message) {
        received.add(message);
        server.onPlayerMessage(this, message);
        ClientConnection client = connection;
        if (client != null) {
            client.chat(message);
        }
    }

    /** Every message this player has been sent, oldest first. */
    public List<Component> receivedMessages() {
        return received;
    }

    /** hasPermissions: from the operator list. */
    @Override
    public boolean m_20310_(int level) {
        return server.getProfilePermissions(m_36316_()) >= level;
    }

    /** The source of the commands this player types. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this, server, server.getProfilePermissions(m_36316_()),
                m_36316_().getName(), getDisplayName());
    }

    /** openMenu: the old menu closes, the new one is created and the client told. */
    @Override
    public OptionalInt m_5893_(@Nullable MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, m_150109_(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        menu.setOwner(this);
        f_36096_ = menu;
        ClientConnection client = connection;
        if (client != null) {
            client.openMenu(menu.getType(), menu.containerId, provider.getDisplayName());
            menu.m_38946_();
        }
        return OptionalInt.of(containerCounter);
    }

    /** teleportTo: moves the player, into another level too. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        setLevel(level);
        moveTo(x, y, z, yRot, xRot);
    }

    /** Right-clicks the block at a position with the main hand: the block's use hook answers. */
    public InteractionResult useBlock(BlockPos pos) {
        BlockState state = m_9236_().m_8055_(pos);
        return state.getBlock().m_6227_(state, m_9236_(), pos, this, InteractionHand.MAIN_HAND,
                new BlockHitResult(pos, false));
    }

    /** Asks the game's listeners for the name shown for this player (PlayerEvent.NameFormat). */
    public void refreshDisplayName() {
        PlayerEvent.NameFormat event = new PlayerEvent.NameFormat(this, Component.m_237113_(m_36316_().getName()));
        MinecraftForge.EVENT_BUS.post(event);
        displayName = event.getDisplayname();
    }

    /** The name shown for this player. */
    public Component getDisplayName() {
        if (displayName == null) {
            refreshDisplayName();
        }
        return displayName;
    }
}
