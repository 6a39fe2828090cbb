// Stand-in host: plays the part of Minecraft's CommandSourceStack for GlobalShop; not Minecraft's code.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Who runs a command: where its output goes, the entity behind it, the server and a permission level. */
public class CommandSourceStack {
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final CommandSource source;
    @Nullable
    private final Entity entity;
    private final MinecraftServer server;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;

    public CommandSourceStack(CommandSource output, @Nullable Entity entity, MinecraftServer server,
                              int permissionLevel, String textName, Component displayName) {
        this.source = output;
        this.entity = entity;
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
    }

    /** withPermission: this source with another permission level. */
    public CommandSourceStack m_81325_(int level) {
        return level == permissionLevel ? this
                : new CommandSourceStack(source, entity, server, level, textName, displayName);
    }

    /** hasPermission: the source's level is at least the given one. */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getTextName. */
    public String m_81368_() {
        return textName;
    }

    /** getServer. */
    public MinecraftServer m_81377_() {
        return server;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    /** getPlayer: the player behind this source, or null. */
    @Nullable
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    /** getPlayerOrException: the player behind this source, or a syntax error. */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        ServerPlayer player = m_230896_();
        if (player == null) {
            throw ERROR_NOT_PLAYER.create();
        }
        return player;
    }

    /**
     * sendSuccess: the message goes to this source; when broadcastToOps, also, grey and italic as
     * "[name: message]", to every online operator other than this source and to the console.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        Component text = message.get();
        source.m_213846_(text);
        if (!broadcastToOps) {
            return;
        }
        Component notice = Component.m_237119_()
                .m_7220_(Component.m_237113_("["))
                .m_7220_(displayName)
                .m_7220_(Component.m_237113_(": "))
                .m_7220_(text)
                .m_7220_(Component.m_237113_("]"))
                .m_130940_(ChatFormatting.GRAY)
                .m_130940_(ChatFormatting.ITALIC);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player != source && server.getProfilePermissions(player.m_36316_()) > 0) {
                player.m_213846_(notice);
            }
        }
        if ((Object) server != source && (Object) server instanceof CommandSource console) {
            console.m_213846_(notice);
        }
    }

    /** sendFailure: the message, in red, to this source. */
    public void m_81352_(Component message) {
        source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }
}
