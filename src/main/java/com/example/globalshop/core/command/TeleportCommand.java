/*
 * Builds the tp subtree. Each action resolves the calling player, uses the teleport service
 * TeleportServices returns for that player, and sends a TeleportDataPacket built from that service
 * so the client sees the current state. Bare tp and tp open only send the packet. accept, deny,
 * cancel and random first message the player with either a fixed success key or the service's
 * failure key, then resend the packet. These four return 1 even when the service refused; only a
 * source without a player returns 0.
 */
package com.example.globalshop.core.command;

import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.feature.teleport.TeleportResult;
import com.example.globalshop.feature.teleport.TeleportServices;
import com.example.globalshop.feature.teleport.net.TeleportDataPacket;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class TeleportCommand {
    private TeleportCommand() {}

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.m_82127_("tp")
            .executes(ctx -> open(ctx))
            .then(Commands.m_82127_("open").executes(ctx -> open(ctx)))
            .then(Commands.m_82127_("accept").executes(ctx -> accept(ctx)))
            .then(Commands.m_82127_("deny").executes(ctx -> deny(ctx)))
            .then(Commands.m_82127_("cancel").executes(ctx -> cancel(ctx)))
            .then(Commands.m_82127_("random").executes(ctx -> random(ctx)));
    }

    private static int open(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = player(context);
        if (player == null) return 0;
        ModNetwork.sendToPlayer(player, TeleportDataPacket.build(TeleportServices.get(player), player));
        return 1;
    }

    private static int accept(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = player(context);
        if (player == null) return 0;
        TeleportResult result = TeleportServices.get(player).accept(player);
        reply(player, result, "globalshop.teleport.done_accept");
        refresh(player);
        return 1;
    }

    private static int deny(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = player(context);
        if (player == null) return 0;
        TeleportResult result = TeleportServices.get(player).deny(player);
        reply(player, result, "globalshop.teleport.done_deny");
        refresh(player);
        return 1;
    }

    private static int cancel(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = player(context);
        if (player == null) return 0;
        TeleportResult result = TeleportServices.get(player).cancel(player);
        reply(player, result, "globalshop.teleport.done_cancel");
        refresh(player);
        return 1;
    }

    private static int random(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = player(context);
        if (player == null) return 0;
        TeleportResult result = TeleportServices.get(player).random(player);
        reply(player, result, "globalshop.teleport.done_random");
        refresh(player);
        return 1;
    }

    /**
     * Picks the fixed successKey when the result succeeded and the result's own key otherwise,
     * then sends it straight to the player rather than as command feedback.
     */
    private static void reply(ServerPlayer player, TeleportResult result, String successKey) {
        player.m_213846_(Component.m_237115_(result.isSuccess() ? successKey : result.translationKey()));
    }

    /**
     * Builds the same packet open sends from the service's current state; it runs after each
     * action so the packet carries that action's effect.
     */
    private static void refresh(ServerPlayer player) {
        ModNetwork.sendToPlayer(player, TeleportDataPacket.build(TeleportServices.get(player), player));
    }

    /**
     * When the source yields no player, this reports globalshop.player_only to the source and
     * returns null. Each handler then returns 0 without touching the teleport service.
     */
    private static ServerPlayer player(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().m_230896_();
        if (player == null) context.getSource().m_81352_(Component.m_237115_("globalshop.player_only"));
        return player;
    }
}
