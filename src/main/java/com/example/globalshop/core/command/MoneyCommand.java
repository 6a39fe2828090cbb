/*
 * Builds the money and pay command trees and runs their actions against the EconomyService fetched
 * from each command source. Bare money shows the caller's own balance. give, take, set and the
 * money targets lookup sit behind a requires check at 2, while pay has no such check. showSelf,
 * give, take and set call ensureAccount with Config.initialBalance() for each account they touch,
 * pay does so only for the payer, and showOther reads balances without creating accounts.
 * Multi-target actions carry on past a failed target and return how many targets succeeded.
 */
package com.example.globalshop.core.command;

import com.example.globalshop.Config;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.api.economy.TransactionResult;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class MoneyCommand {
    /**
     * Thrown by pay when the targets argument resolves to anything other than exactly one profile.
     */
    private static final SimpleCommandExceptionType ERROR_SINGLE_TARGET = new SimpleCommandExceptionType(Component.m_237115_("globalshop.command.single_target"));
    /**
     * Thrown by pay when its single target has the payer's own id.
     */
    private static final SimpleCommandExceptionType ERROR_SELF_PAY = new SimpleCommandExceptionType(Component.m_237115_("globalshop.command.self_pay"));

    private MoneyCommand() {}

    /**
     * Registers both roots under the fixed names money and pay; the builders take the name as a
     * parameter, so the same trees can also be built under another literal.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(buildMoney("money"));
        dispatcher.register(buildPay("pay"));
    }

    /**
     * Bare money runs showSelf for anyone, but money targets carries the same requires check at 2
     * as give, take and set, so other sources can only see their own balance.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> buildMoney(String name) {
        return Commands.m_82127_(name)
            .executes(MoneyCommand::showSelf)
            .then(adminBranch("give", MoneyCommand::give))
            .then(adminBranch("take", MoneyCommand::take))
            .then(adminBranch("set", MoneyCommand::set))
            .then(Commands.m_82129_("targets", GameProfileArgument.m_94584_())
                .requires(stack -> stack.m_6761_(2))
                .executes(MoneyCommand::showOther));
    }

    /**
     * Neither the root nor the targets node has executes, so pay runs only when both a target and
     * an amount are given; amount is parsed by MoneyArgumentType into a long.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> buildPay(String name) {
        return Commands.m_82127_(name)
            .then(Commands.m_82129_("targets", GameProfileArgument.m_94584_())
                .then(Commands.m_82129_("amount", MoneyArgumentType.money())
                    .executes(MoneyCommand::pay)));
    }

    /**
     * Shared shape for give, take and set. The requires check sits on the literal, so Brigadier
     * keeps the whole subtree from failing sources, and action runs only once both targets and
     * amount are supplied.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> adminBranch(String name, Command<CommandSourceStack> action) {
        return Commands.m_82127_(name)
            .requires(stack -> stack.m_6761_(2))
            .then(Commands.m_82129_("targets", GameProfileArgument.m_94584_())
                .then(Commands.m_82129_("amount", MoneyArgumentType.money())
                    .executes(action)));
    }

    /**
     * Gives callers outside this class the same money argument type that the amount nodes here
     * use.
     */
    public static ArgumentType<Long> amountArgument() {
        return MoneyArgumentType.money();
    }

    /**
     * Ensures the caller's account with the configured initial balance before reading it, so the
     * balance shown belongs to an account that exists; always returns 1.
     */
    private static int showSelf(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        EconomyService econ = EconomyServices.get(context.getSource());
        econ.ensureAccount(player.m_20148_(), player.m_36316_().getName(), Config.initialBalance());
        long balance = econ.getBalance(player.m_20148_());
        context.getSource().m_288197_(() -> Component.m_237110_("globalshop.money.self", MoneyFormat.formatWithName(balance)), false);
        return 1;
    }

    /**
     * No ensureAccount here, so a profile with no account is listed with whatever getBalance
     * returns for its id; returns the number of profiles listed.
     */
    private static int showOther(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "targets");
        EconomyService econ = EconomyServices.get(context.getSource());
        int count = 0;
        for (GameProfile profile : profiles) {
            long balance = econ.getBalance(profile.getId());
            context.getSource().m_288197_(() -> Component.m_237110_("globalshop.money.other", profile.getName(), MoneyFormat.formatWithName(balance)), false);
            count++;
        }
        return count;
    }

    /**
     * For each target, addBalance is tried only if ensureAccount succeeded; the first failing
     * step's key is reported and that target is skipped. For example, three targets where one
     * fails return 2, and only the other two get the broadcast feedback.
     */
    private static int give(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "targets");
        long amount = MoneyArgumentType.getMoney(context, "amount");
        EconomyService econ = EconomyServices.get(context.getSource());
        int count = 0;
        for (GameProfile profile : profiles) {
            TransactionResult result = econ.ensureAccount(profile.getId(), profile.getName(), Config.initialBalance());
            if (result.isSuccess()) result = econ.addBalance(profile.getId(), amount);
            if (!result.isSuccess()) {
                context.getSource().m_81352_(Component.m_237115_(result.translationKey()));
                continue;
            }
            count++;
            context.getSource().m_288197_(() -> Component.m_237110_("globalshop.money.gave", profile.getName(), MoneyFormat.formatWithName(amount)), true);
        }
        return count;
    }

    /**
     * Unlike give and set, this ignores the ensureAccount result: only removeBalance decides
     * whether a target counts. A failed removal reports its key and leaves that target out of the
     * returned count.
     */
    private static int take(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "targets");
        long amount = MoneyArgumentType.getMoney(context, "amount");
        EconomyService econ = EconomyServices.get(context.getSource());
        int count = 0;
        for (GameProfile profile : profiles) {
            econ.ensureAccount(profile.getId(), profile.getName(), Config.initialBalance());
            TransactionResult result = econ.removeBalance(profile.getId(), amount);
            if (!result.isSuccess()) {
                context.getSource().m_81352_(Component.m_237115_(result.translationKey()));
                continue;
            }
            count++;
            context.getSource().m_288197_(() -> Component.m_237110_("globalshop.money.took", MoneyFormat.formatWithName(amount), profile.getName()), true);
        }
        return count;
    }

    /**
     * Same ensure-then-act chain as give, but setBalance replaces the stored balance with amount
     * instead of adding to it.
     */
    private static int set(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "targets");
        long amount = MoneyArgumentType.getMoney(context, "amount");
        EconomyService econ = EconomyServices.get(context.getSource());
        int count = 0;
        for (GameProfile profile : profiles) {
            TransactionResult result = econ.ensureAccount(profile.getId(), profile.getName(), Config.initialBalance());
            if (result.isSuccess()) result = econ.setBalance(profile.getId(), amount);
            if (!result.isSuccess()) {
                context.getSource().m_81352_(Component.m_237115_(result.translationKey()));
                continue;
            }
            count++;
            context.getSource().m_288197_(() -> Component.m_237110_("globalshop.money.set", profile.getName(), MoneyFormat.formatWithName(amount)), true);
        }
        return count;
    }

    /**
     * Both target checks throw before any economy call, so a rejected pay changes nothing. Only
     * the payer's account is ensured; transfer's result decides the rest, and a failure reports
     * its key and returns 0.
     */
    private static int pay(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer source = context.getSource().m_81375_();
        Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "targets");
        long amount = MoneyArgumentType.getMoney(context, "amount");
        if (profiles.size() != 1) throw ERROR_SINGLE_TARGET.create();
        GameProfile target = profiles.iterator().next();
        if (target.getId().equals(source.m_20148_())) throw ERROR_SELF_PAY.create();
        EconomyService econ = EconomyServices.get(context.getSource());
        econ.ensureAccount(source.m_20148_(), source.m_36316_().getName(), Config.initialBalance());
        TransactionResult result = econ.transfer(source.m_20148_(), target.getId(), amount);
        if (!result.isSuccess()) {
            context.getSource().m_81352_(Component.m_237115_(result.translationKey()));
            return 0;
        }
        // Read after the transfer, so the confirmation shows what the payer has left.
        long sourceBalance = econ.getBalance(source.m_20148_());
        context.getSource().m_288197_(() -> Component.m_237110_("globalshop.money.paid", MoneyFormat.formatWithName(amount), target.getName(), MoneyFormat.formatWithName(sourceBalance)), false);
        // The recipient is looked up by id on the server; when that lookup returns null, the money
        // is still moved but no notice is sent.
        ServerPlayer targetPlayer = context.getSource().m_81377_().m_6846_().m_11259_(target.getId());
        if (targetPlayer != null) targetPlayer.m_213846_(Component.m_237110_("globalshop.money.received", MoneyFormat.formatWithName(amount), source.m_36316_().getName()));
        return 1;
    }
}
