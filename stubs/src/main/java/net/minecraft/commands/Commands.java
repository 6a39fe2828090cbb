// Stand-in host: plays the part of Minecraft's Commands for GlobalShop; not Minecraft's code.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.logging.LogUtils;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import net.minecraft.commands.synchronization.ArgumentTypeInfos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import org.slf4j.Logger;

/** The server's command manager: the dispatcher, and running typed lines as a source. */
public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
    }

    /** getDispatcher. */
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /** literal: a builder for a fixed word. */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument: a builder for a typed argument. */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * Runs a line (a leading '/' is dropped) as the source. A syntax error reaches the source as a
     * failure message; returns 0 then, else the command's result.
     */
    public int performPrefixedCommand(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        ParseResults<CommandSourceStack> parse = dispatcher.parse(command, source);
        try {
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.m_81352_(failureMessage(e));
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }

    /** The exception's message; a chat Component message is kept as it is, so it translates. */
    private static Component failureMessage(CommandSyntaxException e) {
        if (!(e.getRawMessage() instanceof Component raw)) {
            return Component.m_237113_(e.getMessage());
        }
        String context = e.getContext();
        if (context == null) {
            return raw;
        }
        MutableComponent withContext = Component.m_237119_().m_7220_(raw);
        return withContext.m_7220_(Component.m_237113_(" at position " + e.getCursor() + ": " + context));
    }

    /**
     * sendCommands: builds the tree the player may use as it would be sent at login, each argument
     * type through its registered ArgumentTypeInfo (an unrecognised type throws, as in the game).
     * No client receives command trees here, so the built tree is not sent anywhere.
     */
    public void m_82095_(ServerPlayer player) {
        CommandSourceStack source = player.createCommandSourceStack();
        checkSendable(dispatcher.getRoot(), source, Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    private static void checkSendable(CommandNode<CommandSourceStack> node, CommandSourceStack source,
                                      Set<CommandNode<CommandSourceStack>> seen) {
        if (!seen.add(node)) {
            return;
        }
        for (CommandNode<CommandSourceStack> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof ArgumentCommandNode<CommandSourceStack, ?> argument) {
                ArgumentTypeInfos.unpack(argument.getType());
            }
            checkSendable(child, source, seen);
        }
    }
}
