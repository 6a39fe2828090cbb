package com.example.globalshop.feature.teleport;

import com.example.globalshop.Config;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.internal.economy.net.BalanceUpdatePacket;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Two teleport tools behind one menu:
 *
 * <ul>
 *   <li><b>RTP</b> — a random safe landing spot in a ring around the player, guarded by a cooldown.</li>
 *   <li><b>Teleport to a player</b> — send a request to someone, who may accept or deny. The
 *       teleport happens only on accept, once the requester can afford the target price.
 *       A newer request aimed at the same player replaces the older one.</li>
 * </ul>
 *
 * <p>Everything is kept in memory: an invite's life is short, so a restart simply forgets it.
 */
public class TeleportService {

    public static final int DEFAULT_REQUEST_SECONDS = 60;

    private final MinecraftServer server;
    private final Random random = new Random();

    /** A pending invite; {@code fromId} and {@code toId} are player UUIDs. */
    public static final class Request {
        private final UUID fromId;
        private final String fromName;
        private final UUID toId;
        private final long expiresAt;

        public Request(UUID fromId, String fromName, UUID toId, long expiresAt) {
            this.fromId = fromId;
            this.fromName = fromName;
            this.toId = toId;
            this.expiresAt = expiresAt;
        }

        public UUID fromId() { return fromId; }
        public String fromName() { return fromName; }
        public UUID toId() { return toId; }
        public long expiresAt() { return expiresAt; }

        /**
         * Reaching expiresAt exactly already counts as expired; secondsLeft floors the same way,
         * so it shows 0 for the last 999 ms.
         */
        public boolean isExpired(long now) { return now >= expiresAt; }
        public long secondsLeft(long now) { return Math.max(0L, (expiresAt - now) / 1000L); }
    }

    /** At most one outgoing invite per player; a new request replaces it. */
    private final Map<UUID, Request> outgoing = new HashMap<>();
    /** At most one incoming invite per player; a newer one replaces the older. */
    private final Map<UUID, Request> incoming = new HashMap<>();

    /**
     * Values are absolute wall-clock deadlines in milliseconds; an entry is removed lazily, the
     * first time it is read after passing.
     */
    private final Map<UUID, Long> nextRandomAt = new HashMap<>();
    private final Map<UUID, Long> nextTargetAt = new HashMap<>();

    public TeleportService(MinecraftServer server) {
        this.server = server;
    }

    // ----------------------------------------------------------------- config shortcuts

    public int maxDistance() { return Config.teleportMaxDistance(); }

    /**
     * The minimum is capped at 100 and never exceeds the maximum; with a maximum of 50 both ends
     * are 50, so every roll lands exactly 50 away.
     */
    public int minDistance() { return Math.min(100, maxDistance()); }

    /**
     * The 1000L keeps the multiplication in long arithmetic.
     */
    public long cooldownMillis() { return Config.teleportCooldownSeconds() * 1000L; }

    /**
     * Division truncates, so 1500 ms left reports 1, and anything under 1000 ms reports 0, which
     * callers treat as ready.
     */
    public long targetCooldownLeft(UUID playerId) {
        long now = System.currentTimeMillis();
        Long at = nextTargetAt.get(playerId);
        if (at != null && at > now) return (at - now) / 1000L;
        nextTargetAt.remove(playerId);
        return 0L;
    }

    public long targetPrice() { return Config.teleportTargetPrice(); }

    // ------------------------------------------------------------------------ cooldowns

    /** Seconds until this player may use the random teleport again, or 0. */
    public long randomCooldownLeft(UUID playerId) {
        long now = System.currentTimeMillis();
        Long at = nextRandomAt.get(playerId);
        if (at != null && at > now) return (at - now) / 1000L;
        nextRandomAt.remove(playerId);
        return 0L;
    }

    // ------------------------------------------------------------------------ requests

    /** The live invite aimed at {@code playerId}, or {@code null}. Drops it if expired. */
    @Nullable
    public Request incoming(UUID playerId) {
        // A raw map read here would return stale invites; this accessor expires them on the way
        // out.
        Request request = incoming.get(playerId);
        if (request != null && request.isExpired(System.currentTimeMillis())) {
            forget(request);
            return null;
        }
        return request;
    }

    /** The live invite {@code playerId} sent, or {@code null}. Drops it if expired. */
    @Nullable
    public Request outgoing(UUID playerId) {
        Request request = outgoing.get(playerId);
        if (request != null && request.isExpired(System.currentTimeMillis())) {
            forget(request);
            return null;
        }
        return request;
    }

    /**
     * remove(key, value) drops a mapping only while it still points at this request, so a newer
     * invite now holding the same key survives.
     */
    private void forget(Request request) {
        outgoing.remove(request.fromId(), request);
        incoming.remove(request.toId(), request);
    }

    // ----------------------------------------------------------------------- actions

    /** Send {@code player} to a freshly-rolled safe spot nearby. */
    public TeleportResult random(ServerPlayer player) {
        // The cooldown is stamped only after a successful teleport, so a NO_SAFE_SPOT roll costs
        // nothing.
        if (randomCooldownLeft(player.m_20148_()) > 0L) return TeleportResult.ON_COOLDOWN;
        if (!(player.m_9236_() instanceof ServerLevel level)) return TeleportResult.WRONG_DIMENSION;

        BlockPos landing = findLanding(level, player.m_20183_());
        if (landing == null) return TeleportResult.NO_SAFE_SPOT;

        // The 0.5 offsets centre the player on the block.
        player.m_8999_(level, landing.m_123341_() + 0.5, landing.m_123342_(), landing.m_123343_() + 0.5,
                player.m_146908_(), player.m_146909_());
        nextRandomAt.put(player.m_20148_(), System.currentTimeMillis() + cooldownMillis());
        return TeleportResult.SUCCESS;
    }

    /** A random safe, dry column between {@link #minDistance()} and {@link #maxDistance()} away. */
    @Nullable
    private BlockPos findLanding(ServerLevel level, BlockPos from) {
        int min = minDistance();
        int max = Math.max(min, maxDistance());
        // The attempt cap bounds work, since every attempt may force a chunk load.
        for (int attempt = 0; attempt < 48; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // Upper bound is exclusive: with min 100 and max 1000 the distance runs 100 to 999.
            int distance = min + random.nextInt(Math.max(1, max - min));
            int x = from.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = from.m_123343_() + (int) Math.round(Math.sin(angle) * distance);
            // Make sure the column is loaded before reading its heightmap.
            level.m_6325_(x >> 4, z >> 4);
            // Leaves are ignored by this heightmap, so under a canopy the column is read at the
            // ground below it.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            if (isSafe(level, pos)) return pos;
        }
        return null;
    }

    /** Two clear blocks to stand in, solid ground underneath, nothing harmful below. */
    private boolean isSafe(ServerLevel level, BlockPos pos) {
        if (pos.m_123342_() <= level.m_141937_() + 1 || pos.m_123342_() >= level.m_151558_() - 2) {
            return false;
        }
        BlockState ground = level.m_8055_(pos.m_7495_());
        if (ground.m_60795_() || ground.m_60812_(level, pos.m_7495_()).m_83281_()) return false;
        // No standing on top of something harmful.
        if (ground.m_60713_(Blocks.f_49991_) || ground.m_60713_(Blocks.f_50450_)
                || ground.m_60713_(Blocks.f_50683_) || ground.m_60713_(Blocks.f_50083_)
                || ground.m_60713_(Blocks.f_50084_) || ground.m_60713_(Blocks.f_50128_)
                || ground.m_60713_(Blocks.f_152499_)) {
            return false;
        }
        // Keep it dry: no fluid underneath, no water or lava at the feet.
        if (!level.m_6425_(pos.m_7495_()).m_76178_() || level.m_6425_(pos).m_205070_(FluidTags.f_13131_)
                || level.m_6425_(pos).m_205070_(FluidTags.f_13132_)) {
            return false;
        }
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_();
    }

    /** Ask {@code target} to let {@code from} teleport over, superseding anything aimed at target. */
    public TeleportResult request(ServerPlayer from, String targetName) {
        ServerPlayer target = server.m_6846_().m_11255_(targetName);
        if (target == null) return TeleportResult.NO_SUCH_PLAYER;
        return request(from, target);
    }

    public TeleportResult request(ServerPlayer from, ServerPlayer target) {
        // The requester's cooldown is checked before the self and dimension checks, so while it
        // runs every request reports ON_COOLDOWN.
        long cooling = targetCooldownLeft(from.m_20148_());
        if (cooling > 0L) return TeleportResult.ON_COOLDOWN;
        if (target.m_20148_().equals(from.m_20148_())) return TeleportResult.THAT_IS_YOU;
        if (!target.m_9236_().m_46472_().equals(from.m_9236_().m_46472_())) {
            return TeleportResult.WRONG_DIMENSION;
        }

        long now = System.currentTimeMillis();
        // Goes through outgoing() so an expired previous invite is cleaned up the same way.
        Request previous = outgoing(from.m_20148_());
        if (previous != null) forget(previous); // one invite in flight at a time
        // Raw get on purpose: an expired invite aimed at the target is removed too, not left
        // behind.
        Request superseded = incoming.get(target.m_20148_());
        if (superseded != null) forget(superseded); // its requester stops waiting on it too

        // Expiry is absolute: with 60 seconds configured it is now + 60000.
        Request request = new Request(from.m_20148_(), from.m_36316_().getName(), target.m_20148_(),
                now + Config.teleportRequestSeconds() * 1000L);
        outgoing.put(from.m_20148_(), request);
        incoming.put(target.m_20148_(), request);
        return TeleportResult.SUCCESS;
    }

    /** The target accepts: charge the requester and bring them here. */
    public TeleportResult accept(ServerPlayer target) {
        Request request = incoming(target.m_20148_());
        if (request == null) return TeleportResult.NO_REQUEST;

        // The requester may have gone offline since asking; the invite is then dropped.
        ServerPlayer from = server.m_6846_().m_11259_(request.fromId());
        if (from == null) {
            forget(request);
            return TeleportResult.NO_SUCH_PLAYER;
        }
        if (!from.m_9236_().m_46472_().equals(target.m_9236_().m_46472_())) {
            forget(request);
            return TeleportResult.WRONG_DIMENSION;
        }

        long price = targetPrice();
        EconomyService economy = EconomyServices.get(server);
        // The account is created first, so a first-time requester is checked against the initial
        // balance.
        economy.ensureAccount(from, Config.initialBalance());
        // On a failed charge the invite is kept, so the target can accept again before it expires.
        if (!economy.hasEnough(from.m_20148_(), price)) return TeleportResult.INSUFFICIENT_FUNDS;
        if (!economy.removeBalance(from.m_20148_(), price).isSuccess()) {
            return TeleportResult.INSUFFICIENT_FUNDS;
        }

        // Lands on the target's exact position and facing.
        from.m_8999_((ServerLevel) target.m_9236_(),
                target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), target.m_146909_());
        // The cooldown starts on accept and is keyed on the requester; sending or replacing
        // requests does not start it.
        nextTargetAt.put(from.m_20148_(),
                System.currentTimeMillis() + Config.teleportTargetCooldownSeconds() * 1000L);
        forget(request);
        // Tells the requester's client about the charge.
        BalanceUpdatePacket.push(from);
        return TeleportResult.SUCCESS;
    }

    /** The target refuses; the invite is dropped. */
    public TeleportResult deny(ServerPlayer target) {
        Request request = incoming(target.m_20148_());
        if (request == null) return TeleportResult.NO_REQUEST;
        forget(request);
        return TeleportResult.SUCCESS;
    }

    /** The requester withdraws their own invite. */
    public TeleportResult cancel(ServerPlayer from) {
        Request request = outgoing(from.m_20148_());
        if (request == null) return TeleportResult.NO_REQUEST;
        forget(request);
        return TeleportResult.SUCCESS;
    }

    /** Display name of whoever this player is currently trading requests with, for the menu. */
    @Nullable
    public Component waitingWith(UUID playerId) {
        // An incoming invite wins over an outgoing one, matching the screen's order.
        Request in = incoming(playerId);
        if (in != null) return Component.m_237113_(in.fromName());
        Request out = outgoing(playerId);
        if (out != null) {
            ServerPlayer target = server.m_6846_().m_11259_(out.toId());
            // The target's name is looked up live, so an offline target shows "?"; the requester's
            // name was stored when asking.
            return Component.m_237113_(target == null ? "?" : target.m_36316_().getName());
        }
        return null;
    }

    /** Drop any invite {@code playerId} sent or received, along with their cooldowns. */
    public void forgetPlayer(UUID playerId) {
        // Raw reads, so expired invites go too; forget() leaves any newer invite that shares a key
        // with these.
        Request in = incoming.get(playerId);
        if (in != null) forget(in);
        Request out = outgoing.get(playerId);
        if (out != null) forget(out);
        nextRandomAt.remove(playerId);
        nextTargetAt.remove(playerId);
    }

    /** Forget every invite and cooldown. */
    public void clear() {
        outgoing.clear();
        incoming.clear();
        nextRandomAt.clear();
        nextTargetAt.clear();
    }
}
