// Stand-in host: plays the part of Minecraft's GameProfileArgument for GlobalShop; not Minecraft's code.
package net.minecraft.commands.arguments;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandExceptionType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A player name (up to the next space), resolved when the command runs. */
public class GameProfileArgument implements ArgumentType<String> {
    private static final CommandExceptionType ERROR_UNKNOWN_PLAYER = new CommandExceptionType() {
    };

    private GameProfileArgument() {
    }

    /** gameProfile: the argument type. */
    public static GameProfileArgument m_94584_() {
        return new GameProfileArgument();
    }

    /**
     * getGameProfiles: the named player, matched case-insensitively among the online players,
     * else among the players the server has seen; an unknown name is a syntax error.
     */
    public static Collection<GameProfile> m_94590_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String wanted = context.getArgument(name, String.class);
        MinecraftServer server = context.getSource().m_81377_();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_36316_().getName().equalsIgnoreCase(wanted)) {
                return List.of(player.m_36316_());
            }
        }
        Optional<GameProfile> seen = server.getProfileCache().get(wanted);
        if (seen.isPresent()) {
            return List.of(seen.get());
        }
        throw new CommandSyntaxException(ERROR_UNKNOWN_PLAYER, new LiteralMessage("Unknown player '" + wanted + "'"));
    }

    @Override
    public String parse(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    @Override
    public String toString() {
        return "gameProfile()";
    }
}
