/*
 * Checks that an economy installed by another mod takes over balances, /money and /pay, and that
 * uninstalling it brings back the bundled wallet with its own balances untouched. OtherWallet is a
 * map-backed EconomyService that the test installs through EconomyServices. The @AfterEach hook
 * installs null again, so a failed assertion cannot leave the test wallet active for later tests.
 * The test also covers GlobalShopApi's helpers for load state, version, key joining and a null
 * server.
 */
package com.example.globalshop.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.globalshop.GameServer;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;
import com.example.globalshop.api.economy.TransactionResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GlobalShopApiTest {

    /** Another mod's wallet: balances in a map, nothing saved. */
    static final class OtherWallet implements EconomyService {
        /**
         * Balances are in minor units: 4200 here shows as "42.00 Gold". Only a key in this map
         * counts as an account.
         */
        final Map<UUID, Long> balances = new HashMap<>();
        /**
         * Only ensureAccount writes names, so getLastKnownName is empty for players created
         * through setBalance or addBalance.
         */
        final Map<UUID, String> names = new HashMap<>();

        @Override
        public long getBalance(UUID playerId) {
            return balances.getOrDefault(playerId, 0L);
        }

        @Override
        public boolean hasAccount(UUID playerId) {
            return balances.containsKey(playerId);
        }

        @Override
        public Optional<String> getLastKnownName(UUID playerId) {
            return Optional.ofNullable(names.get(playerId));
        }

        @Override
        public TransactionResult ensureAccount(UUID playerId, String name, long initialBalance) {
            names.put(playerId, name);
            // putIfAbsent lets a repeated ensureAccount refresh the name but keep the balance
            // already held.
            balances.putIfAbsent(playerId, initialBalance);
            return TransactionResult.SUCCESS;
        }

        @Override
        public TransactionResult setBalance(UUID playerId, long amount) {
            if (amount < 0) {
                return TransactionResult.INVALID_AMOUNT;
            }
            balances.put(playerId, amount);
            return TransactionResult.SUCCESS;
        }

        @Override
        public TransactionResult addBalance(UUID playerId, long amount) {
            // This goes through setBalance, so a payee with no entry starts from 0 and gets an
            // account.
            return amount <= 0 ? TransactionResult.INVALID_AMOUNT : setBalance(playerId, getBalance(playerId) + amount);
        }

        @Override
        public TransactionResult removeBalance(UUID playerId, long amount) {
            if (amount <= 0) {
                return TransactionResult.INVALID_AMOUNT;
            }
            // Funds are checked before subtracting, so a balance never goes negative. With 200
            // held, removing 500 returns INSUFFICIENT_FUNDS and leaves 200.
            return getBalance(playerId) < amount ? TransactionResult.INSUFFICIENT_FUNDS
                    : setBalance(playerId, getBalance(playerId) - amount);
        }

        @Override
        public TransactionResult transfer(UUID from, UUID to, long amount) {
            // The payer is debited first, and a failed debit is returned unchanged without
            // touching the payee.
            TransactionResult taken = removeBalance(from, amount);
            return taken.isSuccess() ? addBalance(to, amount) : taken;
        }
    }

    @AfterEach
    void restoreTheBundledWallet() {
        EconomyServices.install(null);
    }

    @Test
    void anotherModsWalletServesMoneyAndPayUntilUninstalled() {
        MinecraftServer server = GameServer.get();
        ServerPlayer payer = GameServer.join("ApPayer");
        ServerPlayer payee = GameServer.join("ApPayee");
        // This lands in the bundled wallet, which is not yet replaced; 3 becomes 300 minor units,
        // shown again at the end.
        GameServer.console("money set ApPayer 3");
        OtherWallet wallet = new OtherWallet();

        // install takes a function from server to service, so every server resolves to this one
        // wallet.
        EconomyServices.install(s -> wallet);
        assertSame(wallet, GlobalShopApi.economy(server));
        assertFalse(EconomyServices.isBundled());
        wallet.setBalance(payer.m_20148_(), 4200);
        GameServer.run(payer, "/money");
        assertEquals("Your balance: 42.00 Gold", GameServer.last(payer));
        // 40 is 4000 minor units: the payer keeps 4200 - 4000 = 200, and the payee, with no entry,
        // ends at 4000.
        GameServer.run(payer, "/pay ApPayee 40");
        assertEquals(200, wallet.getBalance(payer.m_20148_()));
        assertEquals(4000, wallet.getBalance(payee.m_20148_()));
        // 500 is more than the 200 left, so removeBalance refuses it.
        GameServer.run(payer, "/pay ApPayee 5");
        assertEquals("Not enough money.", GameServer.last(payer), "the wallet's refusal reaches the player");

        EconomyServices.install(null);
        assertTrue(EconomyServices.isBundled());
        GameServer.run(payer, "/money");
        assertEquals("Your balance: 3.00 Gold", GameServer.last(payer), "the bundled wallet kept its own balance");

        assertTrue(GlobalShopApi.isLoaded());
        assertEquals("1.0.0", GlobalShopApi.modVersion());
        assertEquals("myaddon.bonus", GlobalShopApi.key("myaddon", "bonus"));
        // With no server there is no economy to resolve, and the result is null.
        assertNull(GlobalShopApi.economy(null));
    }
}
