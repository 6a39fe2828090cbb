/*
 * Builds the Brigadier command tree for the market under two roots, and turns each command into
 * one call on the market, social, ranking or economy service, followed by a message built from a
 * key and its arguments. Handlers read the executing player and the arguments from the
 * CommandContext, pass the real work to a service, and map the returned ShopResult to a success
 * key or to the result's own key. Single actions return 1 or 0 as their Brigadier result, while
 * listings return how many rows they cover. Bad listing ids, bad prices in sell and trade
 * commands, out-of-range mail indexes and unregistered items are reported by throwing the one
 * shared ERROR_INVALID_ID. The class holds no state beyond that exception type, and every service
 * is fetched again on each call.
 */
package com.example.globalshop.core.command;

import com.example.globalshop.Config;
import com.example.globalshop.GlobalShop;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.core.market.ContainerPool;
import com.example.globalshop.core.market.Listing;
import com.example.globalshop.core.market.ShopResult;
import com.example.globalshop.core.market.ShopService;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.market.ShopSort;
import com.example.globalshop.core.menu.TradeMenu;
import com.example.globalshop.core.servershop.ShopClock;
import com.example.globalshop.core.social.Mail;
import com.example.globalshop.core.social.SocialService;
import com.example.globalshop.core.social.SocialServices;
import com.example.globalshop.core.social.TradeOffer;
import com.example.globalshop.feature.ranking.RankingService;
import com.example.globalshop.feature.tradelog.TradeLogEntry;
import com.example.globalshop.test.SelfTest;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalLong;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/** Brigadier entry points. All gameplay goes through the services & menu — commands are thin. */
public final class ShopCommand {

    /** A bad command argument. Raised programmatically so Brigadier renders the message itself. */
    private static final SimpleCommandExceptionType ERROR_INVALID_ID =
            new SimpleCommandExceptionType(Component.m_237115_("globalshop.command.invalid_id"));

    /**
     * Static holder only; no instances are created.
     */
    private ShopCommand() {}

    /**
     * Installs two roots: a bare shop that only opens the market, and globalshop carrying every
     * subcommand. The subtrees come from the helper builders below or from the sibling
     * ServerShopCommand, MoneyCommand and TeleportCommand classes. Nodes with a requires predicate
     * cannot be used by sources that fail it; selftest checks m_6761_ with 4, while every other
     * gated node checks 2. buildContext is passed only to ServerShopCommand and to the block and
     * unblock builders.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext buildContext) {
        // This alias has no child nodes, so anything typed after shop is not accepted.
        dispatcher.register(Commands.m_82127_("shop").executes(ShopCommand::open));

        // Bare globalshop, globalshop open and globalshop market all run the same open handler as
        // the shop alias.
        dispatcher.register(Commands.m_82127_("globalshop")
                .executes(ShopCommand::open)
                .then(Commands.m_82127_("open").executes(ShopCommand::open))
                .then(Commands.m_82127_("market").executes(ShopCommand::open))
                .then(ServerShopCommand.build(buildContext))
                .then(MoneyCommand.buildMoney("money"))
                .then(MoneyCommand.buildPay("pay"))
                .then(Commands.m_82127_("claim").executes(ShopCommand::claim))

                // Teleport
                .then(TeleportCommand.build())

                // VIP membership
                .then(vipSubtree())

                // Mail
                .then(mailSubtree())

                // Wealth ranking
                .then(rankSubtree())

                // Trades you've completed (recent)
                .then(tradesSubtree())

                // Selling and buying
                .then(sellSubtree())
                .then(buySubtree())
                .then(mineSubtree())
                .then(unlistSubtree())
                .then(Commands.m_82127_("unlistall").executes(ShopCommand::unlistAll))
                .then(restockSubtree())
                .then(modifySubtree())

                // Item blacklist — hides an item from the market for all players.
                .then(blockSubtree(buildContext))
                .then(unblockSubtree(buildContext))
                .then(blocklistSubtree())

                // Player-to-player talk (direct)
                .then(pmSubtree())

                // Player-to-player trades
                .then(tradeSubtree())

                .then(Commands.m_82127_("help").executes(ShopCommand::help))

                // Operators can view all account balances.
                .then(accountsSubtree())

                // Operator tooling.
                .then(Commands.m_82127_("reload").requires(s -> s.m_6761_(2)).executes(ShopCommand::reload))
                .then(Commands.m_82127_("logs").requires(s -> s.m_6761_(2))
                        .executes(ctx -> logs(ctx, 10))
                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 200))
                                .executes(ctx -> logs(ctx, IntegerArgumentType.getInteger(ctx, "count")))))
                .then(Commands.m_82127_("ids").requires(s -> s.m_6761_(2))
                        .executes(ctx -> ids(ctx, 20))
                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 200))
                                .executes(ctx -> ids(ctx, IntegerArgumentType.getInteger(ctx, "count")))))
                .then(Commands.m_82127_("remove").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("id", StringArgumentType.string())
                                .executes(ShopCommand::remove)))
                .then(Commands.m_82127_("selftest").requires(s -> s.m_6761_(4))
                        .executes(ctx -> SelfTest
                                .run(ctx.getSource()))));
    }

    /** /globalshop help — list the available commands, grouped. */
    private static int help(CommandContext<CommandSourceStack> ctx) {
        // Sends every key without checking the caller, so the operator sections are listed for
        // everyone.
        CommandSourceStack src = ctx.getSource();
        // Keys go out one message each, in this array order, so the grouping seen on screen
        // follows the order written here.
        for (String key : new String[]{
                "globalshop.help.header", "globalshop.help.player",
                "globalshop.help.market", "globalshop.help.mail", "globalshop.help.rank",
                "globalshop.help.trades", "globalshop.help.pm", "globalshop.help.trade",
                "globalshop.help.money", "globalshop.help.vip",
                "globalshop.help.op_header", "globalshop.help.op_server",
                "globalshop.help.op_block", "globalshop.help.op_reload",
                "globalshop.help.op_logs"}) {
            src.m_288197_(() -> Component.m_237115_(key), false);
        }
        // There is no failing path, so the result is always 1.
        return 1;
    }

    /** /globalshop mail — list, claim or delete your mail. */
    private static LiteralArgumentBuilder<CommandSourceStack> mailSubtree() {
        // Bare mail and mail list both print the list. Claim and delete take the 1-based number
        // printed beside each entry, and the argument type already rejects anything below 1.
        return Commands.m_82127_("mail")
                .executes(ShopCommand::listMail)
                .then(Commands.m_82127_("list").executes(ShopCommand::listMail))
                .then(Commands.m_82127_("claimall").executes(ShopCommand::claimAllMail))
                .then(Commands.m_82127_("claim")
                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))
                                .executes(ctx -> claimMail(ctx, IntegerArgumentType.getInteger(ctx, "index")))))
                .then(Commands.m_82127_("delete")
                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(1))
                                .executes(ctx -> deleteMail(ctx, IntegerArgumentType.getInteger(ctx, "index")))));
    }

    /**
     * Prints a header, then one numbered line per mail in the order mailsOf returns them. Those
     * numbers are the indexes that claim and delete resolve through mailAt. Returns the mail
     * count, or 0 after the empty message.
     */
    private static int listMail(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        List<Mail> mails =
                ShopServices.get(src).mailsOf(p.m_20148_());

        if (mails.isEmpty()) {
            src.m_288197_(() -> Component.m_237115_("globalshop.mail.empty"), false);
            return 0;
        }

        // One clock reading serves the whole listing, so every line's days-left and lapsed flag
        // are judged at the same instant.
        long now = ShopClock.nowMillis();
        src.m_288197_(() -> Component.m_237110_("globalshop.command.mail_header", mails.size()), false);
        for (int i = 0; i < mails.size(); i++) {
            Mail m = mails.get(i);
            // The message lambdas can capture only effectively final locals, so each value is
            // copied before use.
            final int index = i + 1;
            // Whole days left, rounded down and floored at zero. 129,600,000 ms (1.5 days) shows
            // 1, and an already expired mail shows 0 instead of a negative number.
            final long daysLeft = Math.max(0, (m.expiresAt() - now) / 86_400_000L);
            final boolean lapsed = m.isExpired(now);
            // Only the first stack names the line, and any further stacks show up only through
            // totalCount. A mail with no stacks gets an empty name.
            final String itemName = m.items().isEmpty() ? ""
                    : m.items().get(0).m_41786_().getString();

            // An expired mail switches to the lapsed line key but passes the same five arguments.
            src.m_288197_(() -> Component.m_237110_(
                    lapsed ? "globalshop.command.mail_line_lapsed" : "globalshop.command.mail_line",
                    index, m.totalCount(), itemName,
                    Component.m_237115_(m.source().translationKey()), daysLeft), false);
        }
        return mails.size();
    }

    /**
     * Turns the typed index into a Mail record through mailAt, then claims by the record's id, so
     * the service acts on that mail and not on a list position.
     */
    private static int claimMail(CommandContext<CommandSourceStack> ctx, int index)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        Mail m = mailAt(p, src, index);
        // An index past the end of the list, such as 4 when three mails exist, surfaces as the
        // shared invalid-id error.
        if (m == null) throw ERROR_INVALID_ID.create();

        // Success shows the fixed claimed key. Failure shows the key carried by the service's
        // result.
        ShopResult result = ShopServices.get(src).claimMail(p, m.id());
        src.m_288197_(() -> Component.m_237115_(
                result.isSuccess() ? "globalshop.mail.claimed" : result.translationKey()), false);
        return result.isSuccess() ? 1 : 0;
    }

    /**
     * Uses the same index resolution as claimMail, but the service call takes the player's UUID
     * rather than the player.
     */
    private static int deleteMail(CommandContext<CommandSourceStack> ctx, int index)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        Mail m = mailAt(p, src, index);
        if (m == null) throw ERROR_INVALID_ID.create();

        // deleteMail returns a plain boolean rather than a ShopResult, so a false result is mapped
        // to the not-found key here.
        boolean removed = ShopServices.get(src).deleteMail(p.m_20148_(), m.id());
        src.m_288197_(() -> Component.m_237115_(removed
                ? "globalshop.mail.deleted" : "globalshop.result.mail_not_found"), false);
        return removed ? 1 : 0;
    }

    /** Delivers every piece of mail you're holding in one go. */
    private static int claimAllMail(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        // Delivery runs before the count, so left is the mail that deliverMail did not hand over.
        int claimed = ShopServices.get(src).deliverMail(p);
        int left = ShopServices.get(src).mailCount(p.m_20148_());
        src.m_288197_(() -> Component.m_237110_(
                "globalshop.command.mail_claimed_all", claimed, left), false);
        // Returns the number delivered. The summary message is still sent when that number is 0.
        return claimed;
    }

    /** Resolve the 1-based mail index to the live record, or null if it's out of range. */
    @Nullable
    private static Mail mailAt(ServerPlayer p,
                                                                  CommandSourceStack src, int index) {
        // Reads the list again on every call, so an index refers to the list as it stands when the
        // command runs.
        List<Mail> mails =
                ShopServices.get(src).mailsOf(p.m_20148_());
        // Bounds are checked here as well, although the argument type already rejects values below
        // 1. Index 1 maps to position 0, and anything above the size yields null.
        return (index >= 1 && index <= mails.size()) ? mails.get(index - 1) : null;
    }

    /** /globalshop rank — the server-wide wealth leaderboard, paged. */
    private static LiteralArgumentBuilder<CommandSourceStack> rankSubtree() {
        // The page defaults to 1. The argument has no upper bound because rank clamps it.
        return Commands.m_82127_("rank")
                .executes(ctx -> rank(ctx, 1))
                .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                        .executes(ctx -> rank(ctx, IntegerArgumentType.getInteger(ctx, "page"))));
    }

    /**
     * Prints one page of the ranking rows with a header giving the page shown, the page count and
     * the total number of rows.
     */
    private static int rank(CommandContext<CommandSourceStack> ctx, int page) {
        CommandSourceStack src = ctx.getSource();
        List<RankingService.Row> rows =
                ShopServices.ranking(src.m_81377_()).rows();

        // Fixed page size of ten rows.
        final int perPage = 10;
        // Ceiling division with at least one page. 23 rows give (23 + 9) / 10 = 3 pages, and 0
        // rows still give 1, so the header never reads page 1 of 0.
        final int pages = Math.max(1, (rows.size() + perPage - 1) / perPage);
        // A page past the end is clamped to the last page instead of failing: asking for page 5 of
        // 3 shows page 3.
        final int use = Math.min(Math.max(1, page), pages);
        src.m_288197_(() -> Component.m_237110_("globalshop.command.rank_header",
                use, pages, rows.size()), false);

        // Row window for the chosen page, cut short on the last page. Page 3 of 23 rows covers
        // indexes 20 to 22, and an empty ranking prints only the header.
        for (int i = (use - 1) * perPage; i < Math.min(rows.size(), use * perPage); i++) {
            RankingService.Row r = rows.get(i);
            src.m_288197_(() -> Component.m_237110_("globalshop.command.rank_line",
                    r.position(), r.name(), MoneyFormat.formatWithName(r.balance())), false);
        }
        // Returns the total row count, not the number of rows printed on this page.
        return rows.size();
    }

    /** /globalshop trades — your own recent completed trades. */
    private static LiteralArgumentBuilder<CommandSourceStack> tradesSubtree() {
        // Defaults to 10 entries. An explicit count must be between 1 and 100.
        return Commands.m_82127_("trades")
                .executes(ctx -> trades(ctx, 10))
                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 100))
                        .executes(ctx -> trades(ctx, IntegerArgumentType.getInteger(ctx, "count"))));
    }

    /**
     * Lists the executing player's own trades, newest handling left to the order tradesOf returns.
     */
    private static int trades(CommandContext<CommandSourceStack> ctx, int count)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        // The count limit is applied by tradesOf, not here.
        List<TradeLogEntry> mine =
                ShopServices.get(src).tradesOf(p.m_20148_(), count);

        if (mine.isEmpty()) {
            src.m_288197_(() -> Component.m_237115_("globalshop.command.trades_empty"), false);
            return 0;
        }
        src.m_288197_(() -> Component.m_237110_("globalshop.command.trades_header", mine.size()), false);
        for (var entry : mine) {
            // Each entry builds its own text; the method reference is handed over as the supplier,
            // like the lambdas elsewhere.
            src.m_288197_(entry::toComponent, false);
        }
        return mine.size();
    }

    /** /globalshop block <item> — ops: hide an item from the market. */
    private static LiteralArgumentBuilder<CommandSourceStack> blockSubtree(CommandBuildContext build) {
        // Parsing an item argument needs the build context, which is why this builder takes it as
        // a parameter.
        return Commands.m_82127_("block")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("item", ItemArgument.m_235279_(build))
                        .executes(ctx -> setBlocked(ctx, true)));
    }

    /** /globalshop unblock <item> — ops: allow an item again. */
    private static LiteralArgumentBuilder<CommandSourceStack> unblockSubtree(CommandBuildContext build) {
        // Mirror of the block subtree with the same gate; both nodes run setBlocked with the flag
        // flipped.
        return Commands.m_82127_("unblock")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("item", ItemArgument.m_235279_(build))
                        .executes(ctx -> setBlocked(ctx, false)));
    }

    /**
     * Block and unblock share this handler; the flag picks the service call and the message.
     */
    private static int setBlocked(CommandContext<CommandSourceStack> ctx, boolean block)
            throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ItemInput arg = ItemArgument.m_120963_(ctx, "item");
        Item item = arg.m_120979_();
        // The blocklist is keyed by the item's registry name as a string, so the parsed item is
        // mapped back to its key.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        // An item with no registry key cannot be stored in the list, so it is reported as an
        // invalid argument.
        if (id == null) throw ERROR_INVALID_ID.create();

        // Both service calls return whether the list actually changed, which separates a real
        // change from a repeat.
        boolean changed = block
                ? ShopServices.get(src).blockItem(id.toString())
                : ShopServices.get(src).unblockItem(id.toString());

        // Four outcomes share one message call: block that changes gives blocked, a repeated block
        // gives already_blocked, unblock that changes gives unblocked, and unblocking an item not
        // on the list gives not_blocked.
        src.m_288197_(() -> Component.m_237110_(
                block ? (changed ? "globalshop.command.blocked" : "globalshop.command.already_blocked")
                      : (changed ? "globalshop.command.unblocked" : "globalshop.command.not_blocked"),
                id.toString()), true);
        // A repeat returns 0 even though nothing went wrong.
        return changed ? 1 : 0;
    }

    /** /globalshop blocklist — list the hidden (blacklisted) items. */
    private static LiteralArgumentBuilder<CommandSourceStack> blocklistSubtree() {
        // Uses the same m_6761_ gate as block and unblock.
        return Commands.m_82127_("blocklist")
                .requires(s -> s.m_6761_(2))
                .executes(ShopCommand::listBlocked);
    }

    private static int listBlocked(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        List<String> blocked = ShopServices.get(src).blacklist();
        if (blocked.isEmpty()) {
            src.m_288197_(() -> Component.m_237115_("globalshop.command.blocklist_empty"), false);
            return 0;
        }
        src.m_288197_(() -> Component.m_237110_("globalshop.command.blocklist_header", blocked.size()), false);
        for (String id : blocked) {
            // Ids are printed as literal text, not through a key, one per line with a dash in
            // front.
            src.m_288197_(() -> Component.m_237113_(" - " + id), false);
        }
        // Returns the number of blocked items, or 0 after the empty message.
        return blocked.size();
    }

    /** /globalshop pm <target> [<text>] — talk to a player. With text it sends; alone it reads. */
    private static LiteralArgumentBuilder<CommandSourceStack> pmSubtree() {
        // The greedy text argument takes the rest of the input, spaces included, so it has to be
        // the last node. Leaving it out runs the read handler instead.
        return Commands.m_82127_("pm")
                .then(Commands.m_82129_("targets", GameProfileArgument.m_94584_())
                        // Reading the conversation
                        .executes(ShopCommand::readConversation)
                        // Sending a message
                        .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                .executes(ShopCommand::sendMessage)));
    }

    /**
     * Sends the greedy text to one player, who is chosen by firstProfile.
     */
    private static int sendMessage(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        // Only the first profile matched by the selector receives the message; further matches are
        // ignored.
        GameProfile target = firstProfile(ctx);
        String text = StringArgumentType.getString(ctx, "text");

        SocialService social =
                SocialServices.get(p);
        ShopResult result = social.send(p, target.getId(), text);

        // The target's name is passed as the argument to both the success key and any failure key.
        src.m_288197_(() -> Component.m_237110_(
                result.isSuccess() ? "globalshop.command.pm_sent" : result.translationKey(),
                target.getName()), false);
        return result.isSuccess() ? 1 : 0;
    }

    /**
     * Prints a header with the target's online state, then the stored lines between the two
     * players in time order.
     */
    private static int readConversation(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        GameProfile target = firstProfile(ctx);

        SocialService social =
                SocialServices.get(p);

        // The conversation is looked up by the pair of player ids, the caller first.
        List<SocialService.Line> lines =
                social.conversation(p.m_20148_(), target.getId());

        // The online or offline label comes from the social service and is shown whether or not
        // any messages exist.
        src.m_288197_(() -> Component.m_237110_("globalshop.command.pm_header", target.getName(),
                social.isOnline(target.getId())
                        ? Component.m_237115_("globalshop.social.online")
                        : Component.m_237115_("globalshop.social.offline")), false);

        // There is no early return here: after the empty notice the loop below does nothing and
        // the method returns 0.
        if (lines.isEmpty()) {
            src.m_288197_(() -> Component.m_237115_("globalshop.trade.no_messages"), false);
        }
        // Newest are first in the list; show oldest first as a chronological transcript.
        for (int i = lines.size() - 1; i >= 0; i--) {
            var line = lines.get(i);
            // Each line is plain text of sender name and body, not a translated key.
            src.m_288197_(() -> Component.m_237113_(line.fromName() + ": " + line.text()), false);
        }
        return lines.size();
    }

    /** The first resolved profile from a player-selector argument. */
    private static GameProfile firstProfile(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // A selector can resolve to several profiles; the iteration order of the returned
        // collection decides which one is used.
        Collection<GameProfile> profiles = GameProfileArgument.m_94590_(ctx, "targets");
        return profiles.iterator().next();
    }

    /** /globalshop trade — offer/price/pay/withdraw a player trade, or open the trade screen. */
    private static LiteralArgumentBuilder<CommandSourceStack> tradeSubtree() {
        // Every sub-action except open names the other party with a selector. Offer and price read
        // the amount as a string token that MoneyFormat.parse converts, so Brigadier does not
        // range-check it.
        return Commands.m_82127_("trade")
                .executes(ShopCommand::openTrade)
                .then(Commands.m_82127_("open").executes(ShopCommand::openTrade))
                .then(Commands.m_82127_("offer")
                        .then(Commands.m_82129_("targets", GameProfileArgument.m_94584_())
                                .then(Commands.m_82129_("price", StringArgumentType.string())
                                        .executes(ShopCommand::offerTrade))))
                .then(Commands.m_82127_("price")
                        .then(Commands.m_82129_("targets", GameProfileArgument.m_94584_())
                                .then(Commands.m_82129_("amount", StringArgumentType.string())
                                        .executes(ShopCommand::priceTrade))))
                .then(Commands.m_82127_("pay")
                        .then(Commands.m_82129_("targets", GameProfileArgument.m_94584_())
                                .executes(ShopCommand::payTrade)))
                .then(Commands.m_82127_("withdraw")
                        .then(Commands.m_82129_("targets", GameProfileArgument.m_94584_())
                                .executes(ShopCommand::withdrawTrade)))
                .then(Commands.m_82127_("info")
                        .then(Commands.m_82129_("targets", GameProfileArgument.m_94584_())
                                .executes(ShopCommand::tradeInfo)));
    }

    /**
     * Opens the trade screen without any selector, so it is not tied to a particular partner.
     */
    private static int openTrade(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        // The menu factory builds a TradeMenu from the id and inventory it is given; its third
        // parameter is unused.
        p.m_5893_(new SimpleMenuProvider(
                (id, inv, pl) -> new TradeMenu(id, inv),
                Component.m_237115_("globalshop.trade.title")));
        return 1;
    }

    /**
     * Two service steps in a fixed order: offer the main-hand stack to the target, then publish
     * the price for that offer.
     */
    private static int offerTrade(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        GameProfile target = firstProfile(ctx);
        String raw = StringArgumentType.getString(ctx, "price");

        // A price that does not parse, or that parses to zero or less, is rejected before anything
        // is offered.
        OptionalLong maybe = MoneyFormat.parse(raw);
        if (maybe.isEmpty() || maybe.getAsLong() <= 0) {
            throw ERROR_INVALID_ID.create();
        }

        SocialService social =
                SocialServices.get(p);

        // Offer the held stack to the target.
        ShopResult offer = social.offerHeld(p, target.getId(), p.m_21205_());
        // A failed offer stops here, so no price is published for it.
        if (!offer.isSuccess()) {
            src.m_288197_(() -> Component.m_237115_(offer.translationKey()), false);
            return 0;
        }
        // Publish the price.
        ShopResult priced = social.publishPrice(p, target.getId(), maybe.getAsLong());

        // Copied into a final local so the message lambda can capture it.
        long price = maybe.getAsLong();
        // Success names the target and the formatted price. A failed price step shows the result's
        // key with the same arguments, even though the offer step before it succeeded.
        src.m_288197_(() -> Component.m_237110_(
                priced.isSuccess() ? "globalshop.command.trade_offered" : priced.translationKey(),
                target.getName(), MoneyFormat.formatWithName(price)), true);
        return priced.isSuccess() ? 1 : 0;
    }

    /** Seller publishes/updates the price of an open offer. */
    private static int priceTrade(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // Runs publishPrice exactly as the second step of offerTrade does, without offering a new
        // stack first.
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        GameProfile target = firstProfile(ctx);
        String raw = StringArgumentType.getString(ctx, "amount");

        // Same parse and positivity rule as sell and offerTrade: missing, zero or negative amounts
        // throw the shared error.
        OptionalLong maybe = MoneyFormat.parse(raw);
        if (maybe.isEmpty() || maybe.getAsLong() <= 0) {
            throw ERROR_INVALID_ID.create();
        }

        SocialService social =
                SocialServices.get(p);
        ShopResult result = social.publishPrice(p, target.getId(), maybe.getAsLong());
        long price = maybe.getAsLong();
        src.m_288197_(() -> Component.m_237110_(
                result.isSuccess() ? "globalshop.command.trade_priced" : result.translationKey(),
                MoneyFormat.formatWithName(price)), true);
        // Returns 1 only when publishPrice succeeds.
        return result.isSuccess() ? 1 : 0;
    }

    /** Buyer accepts the published price and completes the transfer. */
    private static int payTrade(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Takes no amount argument; the amount paid is read from the stored offer.
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        GameProfile target = firstProfile(ctx);

        SocialService social =
                SocialServices.get(p);
        // Looked up with the caller first and the target second, the same order tradeInfo uses.
        TradeOffer offer =
                social.offerBetween(p.m_20148_(), target.getId());

        // Re-read the live offer so we always pay the seller's current price (echo it for clarity).
        if (offer == null) {
            src.m_288197_(() -> Component.m_237115_("globalshop.result.no_trade_open"), false);
            return 0;
        }
        // The echoed amount and the amount handed to payOffer both come from this one offer
        // object, so they agree.
        long price = offer.price();
        src.m_288197_(() -> Component.m_237110_("globalshop.command.trade_paying",
                MoneyFormat.formatWithName(price)), false);

        // The price observed here goes back to the service rather than an amount the user typed.
        ShopResult result = social.payOffer(p, target.getId(), offer.price());
        // The echo message is sent before the outcome, so a failed payment still shows the price
        // first.
        src.m_288197_(() -> Component.m_237115_(
                result.isSuccess() ? "globalshop.command.trade_paid" : result.translationKey()), true);
        return result.isSuccess() ? 1 : 0;
    }

    private static int withdrawTrade(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // Takes back the caller's side of the trade with the selected player; any failure key
        // comes from the service result.
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        GameProfile target = firstProfile(ctx);

        SocialService social =
                SocialServices.get(p);
        ShopResult result = social.withdraw(p, target.getId());
        src.m_288197_(() -> Component.m_237115_(
                result.isSuccess() ? "globalshop.command.trade_withdrawn" : result.translationKey()), true);
        return result.isSuccess() ? 1 : 0;
    }

    private static int tradeInfo(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // Read-only view of the offer between the caller and the first selected profile.
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        GameProfile target = firstProfile(ctx);

        SocialService social =
                SocialServices.get(p);
        TradeOffer offer =
                social.offerBetween(p.m_20148_(), target.getId());

        // No offer between the pair gives the same no_trade_open message payTrade uses, and
        // returns 0.
        if (offer == null) {
            src.m_288197_(() -> Component.m_237115_("globalshop.result.no_trade_open"), false);
            return 0;
        }
        // Built from the stack's name plus the offer's quantity; a quantity of 16 gives the name
        // followed by x16.
        String itemText = offer.item().m_41786_().getString() + " x" + offer.quantity();
        // An unpriced offer shows the no_price key instead of an amount, so the stored price value
        // is not displayed for it.
        src.m_288197_(() -> Component.m_237110_("globalshop.command.trade_info",
                offer.sellerName(), offer.buyerName(), itemText,
                offer.priced()
                        ? MoneyFormat.formatWithName(offer.price())
                        : Component.m_237115_("globalshop.trade.no_price")), false);
        return 1;
    }

    // --- Shared helpers ----------------------------------------------------

    /** Resolve a listing UUID from a string argument. */
    private static UUID listingId(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // Shared by buy, unlist, restock and modify, all of which name their argument id.
        String raw = StringArgumentType.getString(ctx, "id");
        try {
            // The text is parsed as is with no trimming, unlike remove, and a malformed UUID
            // becomes the shared invalid-id error.
            return UUID.fromString(raw);
        } catch (IllegalArgumentException e) {
            throw ERROR_INVALID_ID.create();
        }
    }


    // --- Selling subcommands ----------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> sellSubtree() {
        // Argument order is price then stock, with min and max optional but only as a pair. sell 5
        // 100 lists with purchase bounds 1 and min(64, 100) = 64, while sell 5 10 gives bounds 1
        // and 10.
        return Commands.m_82127_("sell")
                .then(Commands.m_82129_("price", StringArgumentType.string())
                        .then(Commands.m_82129_("stock", IntegerArgumentType.integer(1))
                                .executes(ctx -> sell(ctx, IntegerArgumentType.getInteger(ctx, "stock"),
                                        1, Math.min(64, IntegerArgumentType.getInteger(ctx, "stock"))))
                        .then(Commands.m_82129_("min", IntegerArgumentType.integer(1))
                                .then(Commands.m_82129_("max", IntegerArgumentType.integer(1))
                                        .executes(ctx -> sell(ctx,
                                                IntegerArgumentType.getInteger(ctx, "stock"),
                                                IntegerArgumentType.getInteger(ctx, "min"),
                                                IntegerArgumentType.getInteger(ctx, "max")))))));
    }

    /**
     * Lists the main-hand stack at the parsed unit price with the given stock and per-purchase
     * bounds.
     */
    private static int sell(CommandContext<CommandSourceStack> ctx, int stock,
                            int minPurchase, int maxPurchase)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        String raw = StringArgumentType.getString(ctx, "price");

        // Missing, zero or negative prices throw the shared error before the service is called.
        OptionalLong maybe = MoneyFormat.parse(raw);
        if (maybe.isEmpty() || maybe.getAsLong() <= 0) {
            throw ERROR_INVALID_ID.create();
        }

        // No check of min against max or against stock happens here; the raw values go straight to
        // createHeld.
        ShopResult result = ShopServices.get(src)
                .createHeld(p, p.m_21205_(), stock, maybe.getAsLong(), minPurchase, maxPurchase);

        // The message reports the requested stock and price, not values read back from the
        // service.
        long price = maybe.getAsLong();
        src.m_288197_(() -> Component.m_237110_(
                result.isSuccess() ? "globalshop.command.sell_done" : result.translationKey(),
                stock, MoneyFormat.formatWithName(price)), true);
        return result.isSuccess() ? 1 : 0;
    }

    // --- Buying subcommands --------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> buySubtree() {
        // Quantity defaults to 1 and must be at least 1 when given.
        return Commands.m_82127_("buy")
                .then(Commands.m_82129_("id", StringArgumentType.string())
                        .executes(ctx -> buy(ctx, 1))
                        .then(Commands.m_82129_("quantity", IntegerArgumentType.integer(1))
                                .executes(ctx -> buy(ctx,
                                        IntegerArgumentType.getInteger(ctx, "quantity")))));
    }

    /**
     * Buys quantity units from the listing named by id.
     */
    private static int buy(CommandContext<CommandSourceStack> ctx, int quantity)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        // An id that is not a UUID fails before any service call.
        UUID id = listingId(ctx);
        ShopResult result = ShopServices.get(src).purchase(p, id, quantity);
        // The requested quantity is passed to both the success key and any failure key.
        src.m_288197_(() -> Component.m_237110_(
                result.isSuccess() ? "globalshop.command.buy_done" : result.translationKey(), quantity), true);
        return result.isSuccess() ? 1 : 0;
    }

    // --- Own listings ------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> mineSubtree() {
        // Takes no arguments and lists only the executing player's listings.
        return Commands.m_82127_("mine").executes(ShopCommand::listMine);
    }

    /**
     * Prints a header with the listing count and the player's limit, then one line per listing.
     */
    private static int listMine(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        List<Listing> mine = ShopServices.get(src).listingsOf(p.m_20148_());

        if (mine.isEmpty()) {
            src.m_288197_(() -> Component.m_237115_("globalshop.command.mine_empty"), false);
            return 0;
        }

        // One clock reading for all lines, so every expiry flag is judged at the same instant.
        final long now = ShopClock.nowMillis();
        // The header pairs the current count with the limit from listingLimitFor, for example 3 of
        // 5.
        src.m_288197_(() -> Component.m_237110_("globalshop.command.mine_header",
                mine.size(), ShopServices.get(src).listingLimitFor(p.m_20148_())), false);
        for (Listing l : mine) {
            // Each line carries the full listing id, which is the form unlist, restock and modify
            // parse. Expired listings show the lapsed key and the others show a dash.
            src.m_288197_(() -> Component.m_237110_(
                    "globalshop.command.mine_line",
                    l.id().toString(), l.stock(),
                    l.template().m_41786_().getString(),
                    MoneyFormat.formatWithName(l.unitPrice()),
                    l.isExpired(now) ? Component.m_237115_("globalshop.mail.lapsed") : Component.m_237113_("-")
            ), false);
        }
        return mine.size();
    }

    private static LiteralArgumentBuilder<CommandSourceStack> unlistSubtree() {
        // Takes one listing id, parsed by listingId.
        return Commands.m_82127_("unlist")
                .then(Commands.m_82129_("id", StringArgumentType.string())
                        .executes(ShopCommand::unlist));
    }

    private static int unlist(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        UUID id = listingId(ctx);
        // Success gives the fixed unlist_done key; failure gives the key from the result.
        ShopResult result = ShopServices.get(src).unlist(p, id);
        src.m_288197_(() -> Component.m_237115_(
                result.isSuccess() ? "globalshop.command.unlist_done" : result.translationKey()), true);
        return result.isSuccess() ? 1 : 0;
    }

    private static int unlistAll(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        // Returns how many listings were taken down; the message is sent even when that number is
        // 0.
        int taken = ShopServices.get(src).unlistAll(p);
        src.m_288197_(() -> Component.m_237110_("globalshop.command.unlistall_done", taken), true);
        return taken;
    }

    // --- Restock -----------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> restockSubtree() {
        // Takes one listing id, parsed by listingId.
        return Commands.m_82127_("restock")
                .then(Commands.m_82129_("id", StringArgumentType.string())
                        .executes(ShopCommand::restock));
    }

    private static int restock(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        UUID id = listingId(ctx);
        // The only pool handed to restock wraps the player's inventory, inside a one-element list.
        ShopResult result = ShopServices.get(src).restock(p, id, List.of(new ContainerPool(p.m_150109_())));
        src.m_288197_(() -> Component.m_237115_(
                result.isSuccess() ? "globalshop.command.restock_done" : result.translationKey()), true);
        return result.isSuccess() ? 1 : 0;
    }

    // --- Modify ------------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> modifySubtree() {
        // Stock is required, while price, min and max are optional and only come together. The
        // stock-only form passes -1 as the price to mean keep the current one, with bounds 1 and
        // min(64, stock), so stock 100 gives 1 and 64. In the full form, a price that does not
        // parse becomes 0 through orElse.
        return Commands.m_82127_("modify")
                .then(Commands.m_82129_("id", StringArgumentType.string())
                        .then(Commands.m_82129_("stock", IntegerArgumentType.integer(1))
                                .executes(ctx -> modify(ctx, -1L, IntegerArgumentType.getInteger(ctx, "stock"),
                                        1, Math.min(64, IntegerArgumentType.getInteger(ctx, "stock"))))
                        .then(Commands.m_82129_("price", StringArgumentType.string())
                        .then(Commands.m_82129_("min", IntegerArgumentType.integer(1))
                                .then(Commands.m_82129_("max", IntegerArgumentType.integer(1))
                                        .executes(ctx -> modify(ctx,
                                                MoneyFormat
                                                        .parse(StringArgumentType.getString(ctx, "price"))
                                                        .orElse(0),
                                                IntegerArgumentType.getInteger(ctx, "stock"),
                                                IntegerArgumentType.getInteger(ctx, "min"),
                                                IntegerArgumentType.getInteger(ctx, "max"))))))));
    }

    /**
     * Looks up the listing to fill in a kept price, then hands every value and the player's
     * inventory to modify.
     */
    private static int modify(CommandContext<CommandSourceStack> ctx, long price, int stock,
                              int minPurchase, int maxPurchase)
            throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        UUID id = listingId(ctx);
        // If no new price supplied (-1), keep the current one.
        Listing current = ShopServices.get(src).find(id);
        // A missing listing is reported as a message returning 0, not as an exception.
        if (current == null) {
            src.m_288197_(() -> Component.m_237115_("globalshop.result.listing_not_found"), false);
            return 0;
        }
        // Only negative values mean keep: -1 keeps the current unit price, while 0 is passed on as
        // the price.
        long usePrice = price < 0 ? current.unitPrice() : price;
        // As in restock, the player's inventory is the only pool handed over.
        ShopResult result = ShopServices.get(src).modify(p, id, usePrice, stock, minPurchase, maxPurchase,
                List.of(new ContainerPool(p.m_150109_())));
        // The message shows the price actually used, which for the stock-only form is the
        // listing's current one.
        src.m_288197_(() -> Component.m_237110_(
                result.isSuccess() ? "globalshop.command.modify_done" : result.translationKey(),
                MoneyFormat.formatWithName(usePrice), stock), true);
        return result.isSuccess() ? 1 : 0;
    }


    // --- VIP membership ----------------------------------------------------

    /**
     * Anyone can buy VIP or query their status; operators can grant or revoke it directly.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> vipSubtree() {
        // Grant and revoke accept any number of profiles, while bare vip, buy and info act only on
        // the executing player.
        return Commands.m_82127_("vip")
                // Bare `/globalshop vip` buys VIP…
                .executes(ShopCommand::buyVip)
                .then(Commands.m_82127_("buy").executes(ShopCommand::buyVip))
                .then(Commands.m_82127_("info").executes(ShopCommand::vipInfo))
                // …operators keep the direct grant / revoke switches.
                .then(Commands.m_82127_("grant").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("targets", GameProfileArgument.m_94584_())
                                .executes(ctx -> setVip(ctx, true))))
                .then(Commands.m_82127_("revoke").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("targets", GameProfileArgument.m_94584_())
                                .executes(ctx -> setVip(ctx, false))));
    }

    /** Buys VIP with wallet coins. */
    private static int buyVip(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // A failure ends after its key is sent through m_81352_. Success reports the days left,
        // the configured length and the listing limit.
        ServerPlayer p = ctx.getSource().m_81375_();
        var shop = ShopServices.get(ctx.getSource());
        // The whole purchase is one service call returning a ShopResult.
        ShopResult result = shop.purchaseVip(p);
        if (!result.isSuccess()) {
            ctx.getSource().m_81352_(Component.m_237115_(result.translationKey()));
            return 0;
        }
        // Days left are computed after purchaseVip returns, so they reflect the vipUntil stored
        // afterwards.
        ctx.getSource().m_288197_(() -> Component.m_237110_("globalshop.vip.bought",
                vipDaysLeft(shop, p.m_20148_()), Config.vipDays(),
                shop.listingLimitFor(p.m_20148_())), true);
        return 1;
    }

    /**
     * Ceiling division by the day length: 1 ms left gives 1, exactly 86,400,000 ms gives 1,
     * 86,400,001 ms gives 2, and an expiry at or before now gives 0.
     */
    private static long vipDaysLeft(ShopService shop,
                                    UUID id) {
        // Milliseconds between the stored vipUntil and the shared clock.
        long left = shop.vipUntil(id) - ShopClock.nowMillis();
        return left <= 0 ? 0 : (left + 86_400_000L - 1) / 86_400_000L;   // round partial days up
    }

    /** `/globalshop vip info` for the player themselves — status, days left, and the buy price. */
    private static int vipInfo(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Sends a status line, a price line and, for members only, an auto-renew line.
        ServerPlayer p = ctx.getSource().m_81375_();
        CommandSourceStack src = ctx.getSource();
        var shop = ShopServices.get(src);
        boolean vip = shop.isVip(p.m_20148_());
        // The days-left argument is passed to the non-member key as well as to the member key.
        src.m_288197_(() -> Component.m_237110_(
                vip ? "globalshop.vip.info_member" : "globalshop.vip.info_plain",
                vipDaysLeft(shop, p.m_20148_())), false);
        // The price line uses Config.listingLimitFor(vip), the configured limit for the current
        // status, while buyVip reports shop.listingLimitFor for the player.
        src.m_288197_(() -> Component.m_237110_("globalshop.vip.info_price",
                MoneyFormat.formatWithName(Config.vipPrice()), Config.vipDays(),
                Config.listingLimitFor(vip)), false);
        // The auto-renew state is shown only to members.
        if (vip) {
            src.m_288197_(() -> Component.m_237115_(shop.vipAutoRenew(p.m_20148_())
                    ? "globalshop.vip.auto_label_on" : "globalshop.vip.auto_label_off"), false);
        }
        // Returns 1 for members and 0 otherwise.
        return vip ? 1 : 0;
    }

    private static int setVip(CommandContext<CommandSourceStack> ctx, boolean vip)
            throws CommandSyntaxException {
        // The selector may resolve to several profiles, and each of them is processed.
        Collection<GameProfile> targets = GameProfileArgument.m_94590_(ctx, "targets");
        var shop = ShopServices.get(ctx.getSource());
        int changed = 0;
        // Every resolved profile counts as changed whether or not its status was already the
        // requested one, so the result equals the number of targets.
        for (GameProfile gp : targets) {
            shop.setVip(gp.getId(), vip);
            changed++;
            // Grant and revoke messages include the listing limit the configuration gives for the
            // new status.
            ctx.getSource().m_288197_(() -> Component.m_237110_(
                    vip ? "globalshop.vip.granted" : "globalshop.vip.revoked",
                    gp.getName(), Config.listingLimitFor(vip)), true);
        }
        return changed;
    }

    // --- Economy audit (operators) -----------------------------------------

    /**
     * `/globalshop accounts [name]` — the full listing of market accounts: name, account id,
     * and coin balance. Operators only. `name` filters by case-insensitive substring.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> accountsSubtree() {
        // The bare form passes an empty query, which lists every account.
        return Commands.m_82127_("accounts")
                .requires(s -> s.m_6761_(2))
                .executes(ctx -> accounts(ctx, ""))
                .then(Commands.m_82129_("name", StringArgumentType.string())
                        .executes(ctx -> accounts(ctx, StringArgumentType.getString(ctx, "name"))));
    }

    /**
     * Prints every account whose last known name contains the query, and returns how many lines
     * were printed.
     */
    private static int accounts(CommandContext<CommandSourceStack> ctx, String query) {
        var economy = EconomyServices
                .get(ctx.getSource().m_81377_());
        // The query is trimmed and lower-cased with Locale.ROOT so matching does not depend on the
        // server locale; " Ali " becomes ali and matches Alice.
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);

        int shown = 0;
        // Lines follow the iteration order of the map returned by allBalances.
        for (Map.Entry<UUID, Long> entry : economy.allBalances().entrySet()) {
            // An account with no known name gets an empty name, so any non-empty filter skips it;
            // it appears only in the unfiltered listing, shown as a question mark.
            String name = economy.getLastKnownName(entry.getKey()).orElse("");
            if (!needle.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(needle)) {
                continue;
            }
            shown++;
            // Plain text rather than a key: name, account id and formatted balance separated by
            // bars.
            String line = (name.isBlank() ? "?" : name)
                    + "  |  id " + entry.getKey()
                    + "  |  " + MoneyFormat.formatWithName(entry.getValue());
            ctx.getSource().m_288197_(() -> Component.m_237113_(line), false);
        }
        // The none message covers both an empty economy and a filter with no matches.
        if (shown == 0) {
            ctx.getSource().m_288197_(() -> Component.m_237115_("globalshop.command.accounts_none"), false);
        }
        return shown;
    }

    // --- Operator tooling ---------------------------------------------------

    private static int open(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        // Both roots and the open and market subcommands land here; the work is done by
        // GlobalShop.openShop.
        GlobalShop.openShop(p);
        return 1;
    }

    /**
     * Re-read the config from disk (so hand-edits take effect without a restart) and
     * reload the market.
     */
    private static int reload(CommandContext<CommandSourceStack> ctx) {
        // The file is read before Config.onLoad, and tradeLogRetention is read after both, so the
        // market reload gets the retention value just loaded.
        boolean fromFile = Config.reloadFromFile();
        // onLoad and the market reload run whether or not the file was read; fromFile only picks
        // the message.
        Config.onLoad();

        CommandSourceStack src = ctx.getSource();
        // The summary's listing and log-entry counts become the message arguments.
        var summary = ShopServices.get(src).reload(Config.tradeLogRetention());
        src.m_288197_(() -> Component.m_237110_(fromFile
                ? "globalshop.command.reloaded"
                : "globalshop.command.reloaded_nofile",
                summary.listings(), summary.logEntries()), true);
        return 1;
    }

    /** Print the most recent trade log entries. */
    private static int logs(CommandContext<CommandSourceStack> ctx, int count) {
        // count defaults to 10 and must be between 1 and 200 when given.
        var shop = ShopServices.get(ctx.getSource());
        List<TradeLogEntry> entries = shop.recentLog(count);

        if (entries.isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237115_("globalshop.logs.empty"), false);
            return 0;
        }

        // The header shows how many entries are printed beside the total log size from logSize.
        ctx.getSource().m_288197_(
                () -> Component.m_237110_("globalshop.logs.header", entries.size(), shop.logSize()), false);
        for (var entry : entries) {
            // Each entry builds its own line, in the order recentLog returns them.
            ctx.getSource().m_288197_(entry::toComponent, false);
        }
        return entries.size();
    }

    /**
     * Print listing IDs, newest first: id, item, seller and stock.
     */
    private static int ids(CommandContext<CommandSourceStack> ctx, int count) {
        var shop = ShopServices.get(ctx.getSource());
        // Sorted by ShopSort.TIME_NEWEST, so the lines printed first are the newest listings.
        var listings = shop.search("", ShopSort.TIME_NEWEST, null, true);

        if (listings.isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237115_("globalshop.ids.empty"), false);
            return 0;
        }

        // The header reports the full result size, not the number of lines printed.
        ctx.getSource().m_288197_(
                () -> Component.m_237110_("globalshop.ids.header", listings.size()), false);

        // Output is capped at count: with 20 requested and 7 listings, 7 lines print and 7 is
        // returned.
        int shown = Math.min(count, listings.size());
        for (int i = 0; i < shown; i++) {
            Listing l = listings.get(i);
            ctx.getSource().m_288197_(() -> Component.m_237110_("globalshop.ids.line",
                    l.id().toString(), l.template().m_41786_(), l.sellerName(), l.stock()), false);
        }
        return shown;
    }

    /**
     * Forcibly removes one listing by id.
     */
    private static int remove(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Validates the id, looks up the listing, removes it under the caller's name, then
        // confirms with the seller's name.
        String raw = StringArgumentType.getString(ctx, "id");
        UUID id;
        try {
            // Unlike listingId, surrounding whitespace is trimmed before parsing.
            id = UUID.fromString(raw.trim());
        } catch (IllegalArgumentException e) {
            throw ERROR_INVALID_ID.create();
        }

        ShopService shop = ShopServices.get(ctx.getSource());
        // Looked up first, so a missing id gives the not-found key through m_81352_ without
        // calling forceRemove.
        Listing found = shop.find(id);
        if (found == null) {
            ctx.getSource().m_81352_(Component.m_237115_(ShopResult.LISTING_NOT_FOUND.translationKey()));
            return 0;
        }
        // The seller name is captured before removal for the confirmation message.
        final String owner = found.sellerName();

        // Attribute the removal to the operator who ordered it.
        String actor = ctx.getSource().m_81368_();
        ShopResult result = shop.forceRemove(id, actor);
        if (!result.isSuccess()) {
            ctx.getSource().m_81352_(Component.m_237115_(result.translationKey()));
            return 0;
        }

        // The confirmation echoes the argument text as typed, not the parsed UUID.
        ctx.getSource().m_288197_(
                () -> Component.m_237110_("globalshop.command.removed", raw, owner), true);
        return 1;
    }

    /** Delivers every mail bundle held for the executing player. */
    private static int claim(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Runs the same delivery call as mail claimall but reports only the delivered count.
        CommandSourceStack src = ctx.getSource();
        ServerPlayer p = src.m_81375_();

        int delivered = ShopServices.get(src).deliverMail(p);
        // Nothing delivered gets its own no_mail message instead of a count of 0.
        if (delivered == 0) {
            src.m_288197_(() -> Component.m_237115_("globalshop.command.no_mail"), false);
        } else {
            src.m_288197_(
                    () -> Component.m_237110_("globalshop.command.claimed", delivered), false);
        }
        // The delivered count is also the command result, so 0 means nothing was claimed.
        return delivered;
    }
}
