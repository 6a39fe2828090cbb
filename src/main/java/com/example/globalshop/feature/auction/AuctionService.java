package com.example.globalshop.feature.auction;

import com.example.globalshop.Config;
import com.example.globalshop.GlobalShop;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.api.economy.MoneyFormat;
import com.example.globalshop.api.economy.TransactionResult;
import com.example.globalshop.core.market.ItemPool;
import com.example.globalshop.core.market.ItemStacks;
import com.example.globalshop.core.market.ShopService;
import com.example.globalshop.core.market.ShopServices;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.core.servershop.ShopClock;
import com.example.globalshop.core.social.Mail;
import com.example.globalshop.feature.auction.net.AuctionToastPacket;
import com.example.globalshop.feature.auction.net.AuctionUpdatePacket;
import com.example.globalshop.feature.tradelog.TradeLogEntry;
import com.example.globalshop.internal.economy.net.BalanceUpdatePacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * All auction mutation entry points. Balance pushes, GUI re-broadcasts and the money audit are
 * handled here, so callers can't forget one.
 *
 * Methods return plain {@link AuctionResult}s. Where a bid or a sale needs to message players, what
 * to send is snapshotted while the saved-data lock is held and sent once it is released.
 */
public final class AuctionService {

    /** Floor for an auction's duration, in minutes. */
    public static final long MIN_DURATION_MINUTES = 1L;

    private final MinecraftServer server;

    public AuctionService(MinecraftServer server) {
        this.server = server;
    }

    /* --- accessors --- */

    /** Reference "now": the server shop clock. Listing deadlines are expressed in this timeline. */
    public long serverNow() { return ShopClock.nowMillis(); }

    private AuctionSavedData data() { return AuctionSavedData.get(server); }
    private EconomyService economy() { return EconomyServices.get(server); }
    private ShopService shop() { return ShopServices.get(server); }

    /** Active listings. */
    public List<AuctionListing> active() {
        AuctionSavedData data = data();
        synchronized (data) {
            return data.active();
        }
    }

    @Nullable
    public AuctionListing find(UUID auctionId) {
        AuctionSavedData data = data();
        synchronized (data) {
            return data.byId(auctionId);
        }
    }

    public long heldFor(UUID player) {
        AuctionSavedData data = data();
        synchronized (data) {
            return data.heldFor(player);
        }
    }

    public long heldTotal() {
        AuctionSavedData data = data();
        synchronized (data) {
            return data.heldTotal();
        }
    }

    /** Money-conservation audit findings; empty = balanced. */
    public List<String> audit() {
        AuctionSavedData data = data();
        synchronized (data) {
            return data.audit();
        }
    }

    /* --- list --- */

    /**
     * Opens an English auction. The item is escrowed into the listing from the given {@link ItemPool}s.
     * No commission is charged at list time; it is deducted on a completed sale.
     * {@code minutes} must be {@code >= }{@link #MIN_DURATION_MINUTES} and {@code <=} the
     * configured max-duration ceiling. {@code buyoutPrice} is in {@link EconomyService} minor units;
     * 0 disables buyout.
     */
    public AuctionResult list(ServerPlayer seller, ItemStack template, int count,
                              long startPrice, long minIncrement, long buyoutPrice, long minutes,
                              List<ItemPool> pools) {
        // Rejects a missing template or a non-positive count before anything is escrowed or
        // charged.
        if (template == null || template.m_41619_() || count <= 0) return AuctionResult.ITEM_REQUIRED;
        // The start price must fall in 1..Config.maxUnitPrice(), and the increment must be
        // positive so each bid strictly raises the price.
        if (startPrice <= 0 || startPrice > Config.maxUnitPrice() || minIncrement <= 0) return AuctionResult.INVALID_PRICE;
        // A buyout, if set, must exceed the start price.
        if (buyoutPrice != 0 && buyoutPrice <= startPrice) return AuctionResult.INVALID_PRICE;
        // Enforce a minimum duration and a configured ceiling so an item can't sit in escrow forever.
        if (minutes < MIN_DURATION_MINUTES || minutes > Config.auctionMaxMinutes()) return AuctionResult.INVALID_DURATION;

        AuctionSavedData data = data();
        synchronized (data) {
            // The per-seller open-listing limit is read under the data lock, like every other read
            // and write of the saved data in this class.
            if (data.openCountFor(seller.m_20148_()) >= Config.auctionLimit()) return AuctionResult.TOO_MANY_LISTINGS;
        }
        // The seller needs mailbox room because an expired listing with no bids mails the item
        // back to them.
        if (!shop().hasMailRoom(seller.m_20148_())) return AuctionResult.MAILBOX_FULL;

        ItemStack listed = template.m_255036_(count);
        // Escrow takes count items matching a one-item copy of the template from the pools. If the
        // pools can't supply them, nothing is listed.
        if (!ItemStacks.escrow(template.m_255036_(1), count, pools)) return AuctionResult.ITEM_REQUIRED;

        long now = serverNow();
        // The deadline is in ShopClock time: minutes = 30 gives now + 1,800,000 ms.
        AuctionListing listing = new AuctionListing(
                UUID.randomUUID(), seller.m_20148_(), seller.m_36316_().getName(),
                listed, startPrice, minIncrement, buyoutPrice, now, now + minutes * 60_000L);
        synchronized (data) {
            data.put(listing);
        }
        return AuctionResult.SUCCESS;
    }

    /* --- bid --- */

    /**
     * Places a bid. The bid amount is in {@link EconomyService} minor units. A bid that meets the
     * buyout price is handled as an immediate {@link #buyout} instead of a normal bid.
     */
    public AuctionResult bid(ServerPlayer bidder, UUID auctionId, long amount) {
        // Check for an immediate buyout before charging anything.
        AuctionSavedData data = data();
        AuctionListing peek;
        synchronized (data) {
            peek = data.byId(auctionId);
        }
        // This unlocked read only routes the call to buyout. The bid path below reads the listing
        // again under the lock and checks it again.
        if (peek == null) return AuctionResult.NO_SUCH_AUCTION;
        // A bid at or above the buyout price is charged the buyout price, not the bid. With a
        // buyout of 500, a bid of 800 costs 500.
        if (peek.hasBuyout() && amount >= peek.buyoutPrice()) {
            return buyout(bidder, auctionId); // settles + broadcasts + pushes for both parties itself
        }

        long now = serverNow();
        UUID refundTo = null;
        long refund = 0L;
        long broadcastEnd = 0L, broadcastTop = 0L;
        String broadcastName = null;
        int broadcastExtensions = 0;

        synchronized (data) {
            AuctionListing listing = data.byId(auctionId);
            if (listing == null) return AuctionResult.NO_SUCH_AUCTION;
            if (listing.state() != AuctionListing.State.ACTIVE || listing.isExpired(now)) {
                return AuctionResult.AUCTION_ENDED;
            }
            if (listing.sellerId().equals(bidder.m_20148_())) return AuctionResult.CANNOT_BID_ON_OWN;
            if (bidder.m_20148_().equals(listing.topBidderId())) return AuctionResult.ALREADY_TOP_BIDDER;
            if (amount < listing.minimumBid()) return AuctionResult.BID_TOO_LOW;
            // The bidder needs mailbox room for the item in case they win.
            if (!shop().hasMailRoom(bidder.m_20148_())) return AuctionResult.MAILBOX_FULL;

            // The account is ensured first so a first-time bidder starts from the configured
            // initial balance before being charged.
            economy().ensureAccount(bidder, Config.initialBalance());
            // The charge comes after every validation, so a rejected bid never takes money.
            TransactionResult charge = economy().removeBalance(bidder.m_20148_(), amount);
            if (!charge.isSuccess()) return AuctionResult.INSUFFICIENT_FUNDS;

            // The previous top bidder is captured before applyBid replaces them. applyBid returns
            // the amount owed back to them.
            refundTo = listing.topBidderId();
            refund = listing.applyBid(bidder.m_20148_(), bidder.m_36316_().getName(), amount);
            // The snipe window may move the end time, which is why the broadcast snapshot below is
            // taken after it.
            listing.applySnipeWindow(now);
            data.m_77762_();

            // Snapshot what to broadcast while still in the lock; the packets are sent after it is
            // released.
            broadcastEnd = listing.endTimeMillis();
            broadcastTop = listing.topBid();
            broadcastName = listing.topBidderName();
            broadcastExtensions = listing.extensions();
            // Refund the displaced top bidder immediately.
            if (refundTo != null && refund > 0) economy().addBalance(refundTo, refund);
        }

        // Outside the lock — refresh open clients' GUIs, sync balances, and notify the outbid bidder.
        AuctionUpdatePacket.broadcast(server, new AuctionUpdatePacket(
                auctionId, broadcastTop, broadcastName, broadcastEnd, serverNow(), broadcastExtensions, false));
        BalanceUpdatePacket.push(bidder);
        if (refundTo != null) BalanceUpdatePacket.push(server.m_6846_().m_11259_(refundTo));
        if (refundTo != null && refund > 0) {
            notify(refundTo, "globalshop.auction.outbid", new Object[]{labelOf(peek.item()), format(refund)},
                    "globalshop.auction.toast_outbid", null, 0L);
        }

        // The audit only logs. It never reverses a bid that has already been applied.
        logAudit();
        return AuctionResult.SUCCESS;
    }

    /* --- buyout --- */

    /** Instant purchase at the listing's buyout price; the seller cannot buy out their own listing.
     *  Settles the listing immediately. */
    public AuctionResult buyout(ServerPlayer buyer, UUID auctionId) {
        long now = serverNow();
        UUID refundTo = null;
        long refund = 0L;
        AuctionListing listing;
        long broadcastEnd = 0L, broadcastTop = 0L;
        String broadcastName = null;
        int broadcastExtensions = 0;

        AuctionSavedData data = data();
        synchronized (data) {
            listing = data.byId(auctionId);
            if (listing == null) return AuctionResult.NO_SUCH_AUCTION;
            if (listing.state() != AuctionListing.State.ACTIVE || listing.isExpired(now)) {
                return AuctionResult.AUCTION_ENDED;
            }
            if (listing.sellerId().equals(buyer.m_20148_())) return AuctionResult.CANNOT_BUYOUT_OWN;
            if (!listing.hasBuyout()) return AuctionResult.NO_BUYOUT;
            // settleOne below will mail the bought item to this buyer; confirm room before charging.
            if (!shop().hasMailRoom(buyer.m_20148_())) return AuctionResult.MAILBOX_FULL;
            long price = listing.buyoutPrice();
            economy().ensureAccount(buyer, Config.initialBalance());
            TransactionResult charge = economy().removeBalance(buyer.m_20148_(), price);
            // Nothing has changed yet when the charge fails, so the listing stays ACTIVE and the
            // old top bid stays in place.
            if (!charge.isSuccess()) return AuctionResult.INSUFFICIENT_FUNDS;

            refundTo = listing.topBidderId();
            // The buyer becomes top bidder at the buyout price. Any displaced bidder's refund is
            // returned here and credited below.
            refund = listing.applyBid(buyer.m_20148_(), buyer.m_36316_().getName(), price);
            // The state becomes SOLD before the lock is released, so a concurrent bid or buyout
            // sees a non-ACTIVE listing and gets AUCTION_ENDED.
            listing.setState(AuctionListing.State.SOLD);
            data.m_77762_();

            broadcastEnd = listing.endTimeMillis();
            broadcastTop = listing.topBid();
            broadcastName = listing.topBidderName();
            broadcastExtensions = listing.extensions();
            if (refundTo != null && refund > 0) economy().addBalance(refundTo, refund);
        }

        AuctionUpdatePacket.broadcast(server, new AuctionUpdatePacket(
                auctionId, broadcastTop, broadcastName, broadcastEnd, serverNow(), broadcastExtensions, true));
        BalanceUpdatePacket.push(buyer);
        if (refundTo != null) BalanceUpdatePacket.push(server.m_6846_().m_11259_(refundTo));

        // The displaced top bidder is refunded by the buyout itself; tell them before the sale mail
        // flow runs.
        if (refundTo != null && refund > 0) {
            notify(refundTo, "globalshop.auction.outbid", new Object[]{labelOf(listing.item()), format(refund)},
                    "globalshop.auction.toast_outbid", null, 0L);
        }

        // Mail the item to the buyer and pay the seller.
        settleOne(listing);
        // If the buyer's mail couldn't be posted, the listing stays SOLD and undelivered, and
        // settleDue retries it.
        logAudit();
        return AuctionResult.SUCCESS;
    }

    /* --- settle --- */

    /**
     * Settles every expired ACTIVE listing into SOLD/EXPIRED, then runs the idempotent delivery
     * pass. Returns how many listings were just concluded.
     */
    public int settleDue() {
        long now = serverNow();
        AuctionSavedData data = data();
        List<UUID> concluded = new ArrayList<>();
        synchronized (data) {
            for (AuctionListing listing : data.all()) {
                if (listing.state() == AuctionListing.State.ACTIVE && listing.isExpired(now)) {
                    // An expired listing becomes SOLD if it has any bid, otherwise EXPIRED.
                    listing.setState(listing.hasBid() ? AuctionListing.State.SOLD : AuctionListing.State.EXPIRED);
                    concluded.add(listing.id());
                }
            }
            // The data is only marked when at least one listing changed state.
            if (!concluded.isEmpty()) data.m_77762_();
        }
        // Settling happens outside the lock, one listing at a time. Each id is looked up again
        // because the listing may already have been removed.
        for (UUID id : concluded) {
            AuctionListing listing;
            synchronized (data) {
                listing = data.byId(id);
            }
            if (listing != null) settleOne(listing);
        }
        // Also retry delivery/payout for listings that concluded earlier (e.g. the mailbox was full
        // then). Each step is flag-gated, so a settled listing is inert here.
        for (AuctionListing listing : data.all()) {
            // ACTIVE listings are skipped. Only concluded ones have delivery or payout left to do.
            if (listing.state() != AuctionListing.State.ACTIVE) settleOne(listing);
        }
        if (!concluded.isEmpty()) logAudit();
        return concluded.size();
    }

    /**
     * Drives one listing toward its two independent completion flags:
     *  - {@link AuctionListing#itemDelivered}: deliver the item (to the winner on a sale, back to
     *    the seller on an expired listing) once actually mailed.
     *  - {@link AuctionListing#paidOut}: pay the seller (winning bid less commission) on a sale.
     * Re-running it is idempotent, which is what makes the pass above safe to repeat.
     */
    private void settleOne(AuctionListing listing) {
        AuctionSavedData data = data();

        // Deliver a sold item to the winner, once.
        if (listing.state() == AuctionListing.State.SOLD && !listing.itemDelivered()) {
            // If the mail isn't posted, the flag stays unset and the winner isn't notified, so a
            // later pass tries again.
            if (shop().postMail(listing.topBidderId(), List.of(listing.item()), Mail.Source.AUCTION)) {
                synchronized (data) {
                    listing.markItemDelivered();
                    data.m_77762_();
                }
                notify(listing.topBidderId(), "globalshop.auction.won",
                        new Object[]{labelOf(listing.item()), format(listing.topBid())},
                        "globalshop.auction.toast_won", labelOf(listing.item()), listing.topBid());
            }
        }

        // Seller payout, once, after the item has reached the winner.
        if (listing.state() == AuctionListing.State.SOLD && listing.itemDelivered() && !listing.paidOut()) {
            long gross = listing.topBid();
            // With a gross of 1000 and 5% commission: 1000 − 50 = 950 is paid out.
            long payout = gross - commissionOn(gross);
            // paidOut is set only when the credit succeeds. A failed credit is retried on the next
            // settleDue pass.
            if (economy().addBalance(listing.sellerId(), payout).isSuccess()) {
                synchronized (data) {
                    listing.markPaidOut();
                    data.m_77762_();
                }
                ServerPlayer seller = server.m_6846_().m_11259_(listing.sellerId());
                BalanceUpdatePacket.push(seller);
                tell(listing.sellerId(), Component.m_237110_("globalshop.auction.sold",
                        new Object[]{labelOf(listing.item()), format(payout)}));
                // The trade log records the gross winning bid, not the seller's net payout.
                shop().logTrade(TradeLogEntry.Kind.AUCTION, listing.id(),
                        listing.topBidderId(), listing.topBidderName(),
                        listing.sellerId(), listing.sellerName(),
                        listing.item(), listing.item().m_41613_(), gross);
            }
        }

        // An expired listing with no bids returns the item to the seller.
        if (listing.state() == AuctionListing.State.EXPIRED && !listing.itemDelivered()) {
            if (shop().postMail(listing.sellerId(), List.of(listing.item()), Mail.Source.AUCTION)) {
                synchronized (data) {
                    listing.markItemDelivered();
                    data.m_77762_();
                }
                tell(listing.sellerId(), Component.m_237110_("globalshop.auction.flopped",
                        new Object[]{labelOf(listing.item())}));
            }
        }

        // Forget the listing once it is fully finished.
        synchronized (data) {
            // The listing is looked up again by id under the lock and removed only once isFinished
            // reports it done.
            AuctionListing current = data.byId(listing.id());
            if (current != null && current.isFinished()) data.remove(listing.id());
        }
    }

    /** Commission on a sale's winning bid; skims only when positive. Listing itself carries no fee. */
    private long commissionOn(long amount) {
        int percent = Config.marketCommissionPercent();
        // Integer division rounds the commission down: 999 at 5% is 999*5/100 = 49. A zero or
        // negative percent charges nothing.
        return (percent <= 0 || amount <= 0) ? 0L : amount * percent / 100L;
    }

    /* --- helpers --- */

    private static String format(long minor) {
        return MoneyFormat.formatWithName(minor);
    }

    /** Display label for a stack: bare name for a single, "name xN" once stacked. */
    private static String labelOf(ItemStack stack) {
        return stack.m_41613_() > 1
                ? stack.m_41786_().getString() + " x" + stack.m_41613_()
                : stack.m_41786_().getString();
    }

    private void tell(UUID playerId, Component message) {
        ServerPlayer player = server.m_6846_().m_11259_(playerId);
        // An offline player gets nothing. The message is not queued.
        if (player != null) player.m_213846_(message);
    }

    /**
     * Sends an online player a chat line and, if they are watching the auction screen, a toast.
     * Does nothing for an offline player.
     *
     * @param chatKey  the chat line to send
     * @param chatArgs its args
     * @param toast    the toast key, or {@code null} to skip the toast (chat-only)
     * @param item     display-name payload for the toast ({@code null} for a key without one)
     * @param amount   amount payload for the toast ({@code 0} for a key without one)
     */
    private void notify(UUID playerId, String chatKey, Object[] chatArgs,
                        String toast, @Nullable String item, long amount) {
        ServerPlayer player = server.m_6846_().m_11259_(playerId);
        if (player == null) return;
        player.m_213846_(Component.m_237110_(chatKey, chatArgs));
        // The toast goes only to players with the auction screen open. The chat line is sent to
        // any online player.
        if (toast != null && AuctionViewers.watching(server).contains(playerId)) {
            ModNetwork.sendToPlayer(player, new AuctionToastPacket(toast, item == null ? "" : item, amount));
        }
    }

    private void logAudit() {
        List<String> findings = audit();
        if (!findings.isEmpty()) {
            // A failed audit is only logged. No balances or listings are changed.
            GlobalShop.LOGGER.error("globalshop: auction accounting audit failed: {}", findings);
        }
    }
}
