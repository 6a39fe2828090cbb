package com.example.globalshop.feature.title;

import com.example.globalshop.Config;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Pay to wear a title: {@code [title]} in front of your name.
 *
 * Each character is priced by {@link TitlePricing}: letters, digits and spaces
 * cost the ordinary tier, everything else costs the special tier.
 *
 * Money is taken only on change — re-saving the title you already have is free,
 * and so is clearing it.
 */
public class TitleService {

    /** Longest title allowed, in code points. */
    public static final int MAX_LENGTH = 7;

    private final MinecraftServer server;

    public TitleService(MinecraftServer server) {
        this.server = server;
    }

    private TitleSavedData data() {
        return TitleSavedData.get(server);
    }

    @Nullable
    public String titleOf(UUID playerId) {
        return data().titleOf(playerId);
    }

    public TitlePricing.Quote quote(String title) {
        return TitlePricing.quote(title == null ? "" : title,
                Config.titleOrdinaryPrice(), Config.titleSpecialPrice());
    }

    /** Checks format only; the price question belongs to {@link #set}. */
    public TitleResult validate(String title) {
        if (title == null) return TitleResult.EMPTY;

        int length = 0;
        boolean anyVisible = false;
        for (int index = 0; index < title.length(); ) {
            int codePoint = title.codePointAt(index);
            switch (Character.getType(codePoint)) {
                case Character.SURROGATE,
                        Character.UNASSIGNED -> {
                    // A lone surrogate or an unassigned code point can never render.
                    return TitleResult.INVALID_CHARACTER;
                }
                // Control, format and private-use characters have no reliable
                // glyph on the nameplate.
                case Character.CONTROL,
                     Character.FORMAT,
                     Character.PRIVATE_USE -> {
                    return TitleResult.INVALID_CHARACTER;
                }
                default -> {
                    // A section sign would switch the nameplate to another style
                    // mid-string.
                    if (codePoint == 0x00A7) return TitleResult.INVALID_CHARACTER;
                }
            }
            // Spaces do not make a title visible. "   " is EMPTY, and so is "", because the loop
            // never runs.
            if (codePoint != ' ') anyVisible = true;
            // Counts code points, not chars. A character outside the BMP adds 1.
            length++;
            index += Character.charCount(codePoint);
        }

        // The EMPTY check comes before the length check, so a blank title is reported as EMPTY,
        // not TOO_LONG.
        if (!anyVisible) return TitleResult.EMPTY;
        if (length > MAX_LENGTH) return TitleResult.TOO_LONG;
        return TitleResult.SUCCESS;
    }

    /**
     * Sets a title, taking the price exactly once.
     *
     * Blank input or input equal to the current title is rejected before the
     * wallet is touched.
     */
    public TitleResult set(ServerPlayer player, String title) {
        // Trimmed before validating, pricing and storing, so " Ace " and "Ace" are the same title.
        String trimmed = title == null ? "" : title.trim();
        TitleResult validation = validate(trimmed);
        // validate never returns UNCHANGED, so only SUCCESS gets past this check.
        if (!validation.isSuccess()) return validation;

        String current = titleOf(player.m_20148_());
        // Compared before any money is involved, so re-saving is free. A null current title never
        // equals the input.
        if (trimmed.equals(current)) return TitleResult.UNCHANGED;

        long price = quote(trimmed).total();
        EconomyService economy = EconomyServices.get(server);
        // The account is created first, so a new player is checked against the initial balance.
        economy.ensureAccount(player, Config.initialBalance());
        if (!economy.hasEnough(player.m_20148_(), price)) return TitleResult.INSUFFICIENT_FUNDS;

        // If removal still fails, it is reported as INSUFFICIENT_FUNDS and the title is not
        // stored.
        if (!economy.removeBalance(player.m_20148_(), price).isSuccess()) return TitleResult.INSUFFICIENT_FUNDS;

        TitleSavedData data = data();
        // Locks on the shared data instance, which is the same one clear locks on.
        synchronized (data) {
            data.setTitle(player.m_20148_(), trimmed);
        }
        return TitleResult.SUCCESS;
    }

    /** Takes the title off. No refund. */
    public TitleResult clear(ServerPlayer player) {
        // No title means nothing to clear, and UNCHANGED counts as success.
        if (titleOf(player.m_20148_()) == null) return TitleResult.UNCHANGED;
        TitleSavedData data = data();
        synchronized (data) {
            data.setTitle(player.m_20148_(), null);
        }
        return TitleResult.SUCCESS;
    }

    /** The player's name with their title attached, for chat and the tab list. */
    public Component decorate(ServerPlayer player, Component name) {
        String title = titleOf(player.m_20148_());
        if (title == null || title.isEmpty()) return name;
        // Produces "[title] " followed by the name.
        return Component.m_237113_("[" + title + "] ").m_7220_(name);
    }
}
