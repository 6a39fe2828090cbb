/*
 * Builds the server shop command subtree and maps each branch to the ServerShopService fetched
 * from the command source. build returns the builder rather than registering it, so a caller
 * attaches it under its own root. Opening the shop has no requires check, while add, remove, list,
 * logs, reload and resetDaily each need the check at 2. Item arguments become one-item template
 * stacks that the service uses to find or create entries. A failed ServerShopResult reports its
 * translation key and returns 0; otherwise feedback is sent and 1 is returned, or the number of
 * lines or players handled.
 */
package com.example.globalshop.core.command;

import com.example.globalshop.GlobalShop;
import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.servershop.ServerShopEntry;
import com.example.globalshop.core.servershop.ServerShopResult;
import com.example.globalshop.core.servershop.ServerShopSavedData;
import com.example.globalshop.core.servershop.ServerShopService;
import com.example.globalshop.core.servershop.ServerShopServices;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class ServerShopCommand {
    private ServerShopCommand() {}

    /**
     * Bare server and server open both run open. When count is omitted, list shows 20 entries and
     * logs shows 10; an explicit count is limited to 1..200 by the integer argument.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build(CommandBuildContext buildContext) {
        return Commands.m_82127_("server")
            .executes(ServerShopCommand::open)
            .then(Commands.m_82127_("open").executes(ServerShopCommand::open))
            .then(add(buildContext))
            .then(Commands.m_82127_("remove").requires(stack -> stack.m_6761_(2))
                .then(Commands.m_82129_("item", ItemArgument.m_235279_(buildContext)).executes(ServerShopCommand::remove)))
            .then(Commands.m_82127_("list").requires(stack -> stack.m_6761_(2))
                .executes(ctx -> list(ctx, 20))
                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 200)).executes(ctx -> list(ctx, IntegerArgumentType.getInteger(ctx, "count")))))
            .then(Commands.m_82127_("logs").requires(stack -> stack.m_6761_(2))
                .executes(ctx -> logs(ctx, 10))
                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 200)).executes(ctx -> logs(ctx, IntegerArgumentType.getInteger(ctx, "count")))))
            .then(Commands.m_82127_("reload").requires(stack -> stack.m_6761_(2)).executes(ServerShopCommand::reload))
            .then(Commands.m_82127_("resetDaily").requires(stack -> stack.m_6761_(2))
                .then(Commands.m_82129_("targets", GameProfileArgument.m_94584_()).executes(ServerShopCommand::resetDaily)));
    }

    /**
     * The trailing optional arguments decide what reaches add(ctx, limit, allowBuyback). With
     * bundle last, limit is 0 and buyback is allowed only when the buyback price is above zero.
     * Adding limit keeps that rule. Adding recycle replaces it with the flag, so recycle true
     * allows buyback even at a zero price. Bundle is limited to 1..4096 and limit to 0..1,000,000.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> add(CommandBuildContext buildContext) {
        return Commands.m_82127_("add")
            .requires(stack -> stack.m_6761_(2))
            .then(Commands.m_82129_("item", ItemArgument.m_235279_(buildContext))
                .then(Commands.m_82129_("sell", MoneyArgumentType.money())
                    .then(Commands.m_82129_("buyback", MoneyArgumentType.money())
                        .then(Commands.m_82129_("bundle", IntegerArgumentType.integer(1, 4096))
                            .executes(ctx -> add(ctx, 0, MoneyArgumentType.getMoney(ctx, "buyback") > 0L))
                            .then(Commands.m_82129_("limit", IntegerArgumentType.integer(0, 1_000_000))
                                .executes(ctx -> add(ctx, IntegerArgumentType.getInteger(ctx, "limit"), MoneyArgumentType.getMoney(ctx, "buyback") > 0L))
                                .then(Commands.m_82129_("recycle", BoolArgumentType.bool())
                                    .executes(ctx -> add(ctx, IntegerArgumentType.getInteger(ctx, "limit"), BoolArgumentType.getBool(ctx, "recycle")))))))));
    }

    /**
     * Hands the command's player to GlobalShop.openServerShop and returns 1.
     */
    private static int open(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        GlobalShop.openServerShop(player);
        return 1;
    }

    /**
     * sell, buyback and bundle are read again from the context, since the branch lambdas pass only
     * limit and allowBuyback. The buyback price is passed to the service even when allowBuyback is
     * false. The feedback then shows the no_buyback text instead of a price, and it shows limit <=
     * 0 as unlimited.
     */
    private static int add(CommandContext<CommandSourceStack> context, int limit, boolean allowBuyback) throws CommandSyntaxException {
        ItemInput itemInput = ItemArgument.m_120963_(context, "item");
        // The template count is fixed at 1; how many items a sale covers comes from the separate
        // bundle value.
        ItemStack template = itemInput.m_120980_(1, false);
        long sell = MoneyArgumentType.getMoney(context, "sell");
        long buyback = MoneyArgumentType.getMoney(context, "buyback");
        int bundle = IntegerArgumentType.getInteger(context, "bundle");
        ServerShopService shop = ServerShopServices.get(context.getSource());
        ServerShopResult result = shop.add(template, sell, buyback, bundle, allowBuyback, limit);
        if (!result.isSuccess()) {
            context.getSource().m_81352_(Component.m_237115_(result.translationKey()));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237110_("globalshop.servershop.added", template.m_41786_(), MoneyFormat.formatWithName(sell), allowBuyback ? MoneyFormat.formatWithName(buyback) : Component.m_237115_("globalshop.servershop.no_buyback"), bundle, limit <= 0 ? Component.m_237115_("globalshop.servershop.unlimited") : Component.m_237113_(Integer.toString(limit))), true);
        return 1;
    }

    /**
     * Builds the template the same way add does, so the service can match it against stored
     * entries; any failure it reports is passed on as its key.
     */
    private static int remove(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ItemInput itemInput = ItemArgument.m_120963_(context, "item");
        ItemStack template = itemInput.m_120980_(1, false);
        ServerShopService shop = ServerShopServices.get(context.getSource());
        ServerShopResult result = shop.remove(template);
        if (!result.isSuccess()) {
            context.getSource().m_81352_(Component.m_237115_(result.translationKey()));
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237110_("globalshop.servershop.removed", template.m_41786_()), true);
        return 1;
    }

    /**
     * The header carries the full entry count, and at most count entries follow in the service's
     * order. For example, 35 entries with the default 20 give a header of 35, then 20 lines, and a
     * return of 20. Prices here use MoneyFormat.format without the currency name, a disabled
     * buyback prints as -, and a limit <= 0 prints as inf.
     */
    private static int list(CommandContext<CommandSourceStack> context, int count) {
        ServerShopService shop = ServerShopServices.get(context.getSource());
        List<ServerShopEntry> entries = shop.entries();
        if (entries.isEmpty()) {
            context.getSource().m_288197_(() -> Component.m_237115_("globalshop.servershop.list_empty"), false);
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237110_("globalshop.servershop.list_header", entries.size()), false);
        int shown = Math.min(count, entries.size());
        for (int i = 0; i < shown; i++) {
            ServerShopEntry entry = entries.get(i);
            context.getSource().m_288197_(() -> Component.m_237110_("globalshop.servershop.list_line", entry.template().m_41786_(), MoneyFormat.format(entry.sellPrice()), entry.allowBuyback() ? MoneyFormat.format(entry.buybackPrice()) : "-", entry.bundleSize(), entry.purchaseLimit() <= 0 ? "inf" : Integer.toString(entry.purchaseLimit())), false);
        }
        return shown;
    }

    /**
     * recentLog(count) picks the lines. The header pairs how many came back with logSize(), the
     * total held. Returns the number printed, or 0 after the empty message.
     */
    private static int logs(CommandContext<CommandSourceStack> context, int count) {
        ServerShopService shop = ServerShopServices.get(context.getSource());
        List<ServerShopSavedData.LogLine> lines = shop.recentLog(count);
        if (lines.isEmpty()) {
            context.getSource().m_288197_(() -> Component.m_237115_("globalshop.servershop.logs_empty"), false);
            return 0;
        }
        context.getSource().m_288197_(() -> Component.m_237110_("globalshop.servershop.logs_header", lines.size(), shop.logSize()), false);
        for (ServerShopSavedData.LogLine line : lines) {
            context.getSource().m_288197_(() -> Component.m_237110_("globalshop.servershop.log_line", Component.m_237115_(line.action().translationKey()), line.playerName(), line.item().m_41786_(), line.items(), MoneyFormat.formatWithName(line.money())), false);
        }
        return lines.size();
    }

    /**
     * size() and dailyLimit() are read after reload(), so the broadcast reports the reloaded
     * state.
     */
    private static int reload(CommandContext<CommandSourceStack> context) {
        ServerShopService shop = ServerShopServices.get(context.getSource());
        shop.reload();
        context.getSource().m_288197_(() -> Component.m_237110_("globalshop.servershop.reloaded", shop.size(), shop.dailyLimit()), true);
        return 1;
    }

    /**
     * recycledToday is read before resetDaily so the feedback can show the amount that was cleared
     * next to dailyLimit(). Every resolved profile is counted, because the reset returns no result
     * that could fail.
     */
    private static int resetDaily(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "targets");
        ServerShopService shop = ServerShopServices.get(context.getSource());
        int count = 0;
        for (GameProfile profile : profiles) {
            int before = shop.recycledToday(profile.getId());
            shop.resetDaily(profile.getId());
            count++;
            context.getSource().m_288197_(() -> Component.m_237110_("globalshop.servershop.reset_daily", profile.getName(), before, shop.dailyLimit()), true);
        }
        return count;
    }
}
