package com.example.globalshop.feature.bank;

import com.example.globalshop.Config;
import com.example.globalshop.api.economy.EconomyService;
import com.example.globalshop.api.economy.EconomyServices;
import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * The bank itself: deposits (interest added to the deposit every whole real day), loans (interest charged
 * per whole in-game day while any of the debt is outstanding) and the money movement for both.
 *
 * <p><b>All state lives under the {@link BankSavedData} monitor, and every method that changes accounts
 * holds it.</b></p>
 */
public class BankService {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Vanilla day length in ticks; loan interest is charged once per whole in-game day. */
    public static final long TICKS_PER_GAME_DAY = 24000L;
    /**
     * 24 h × 60 min × 60 s × 1000 ms.
     */
    public static final long MILLIS_PER_REAL_DAY = 86_400_000L;

    private final MinecraftServer server;
    /**
     * These flags belong to the service instance. BankServices keeps one instance per server, so
     * the repair and the account log each run once per server run.
     */
    private boolean timestampsRepaired;
    private boolean explained;

    public BankService(MinecraftServer server) {
        this.server = server;
    }

    private BankSavedData data() {
        return BankSavedData.get(server);
    }

    private EconomyService economy() {
        return EconomyServices.get(server);
    }

    /** The overworld game time, the clock loan interest is charged against. */
    public long gameTime() {
        return server.m_129783_().m_46468_();
    }

    public long now() {
        return System.currentTimeMillis();
    }

    /** Daily deposit interest in basis points, read from the config. */
    public long depositInterestBasisPoints() {
        return Config.bankDepositInterestBasisPoints();
    }

    /** Per-in-game-day loan interest in basis points, read from the config. */
    public long loanInterestBasisPoints() {
        return Config.bankLoanInterestBasisPoints();
    }

    public long loanLimit() {
        return Config.bankLoanLimit();
    }

    public long depositOf(UUID playerId) {
        BankSavedData.Account account = data().existing(playerId);
        return account == null ? 0 : account.deposit();
    }

    public long loanOf(UUID playerId) {
        BankSavedData.Account account = data().existing(playerId);
        return account == null ? 0 : account.loan();
    }

    /** Loan room left on {@code playerId}'s account; zero once at or past the limit. */
    public long borrowingRoom(UUID playerId) {
        // Example: with a limit of 10,000 and a loan grown by interest to 12,000, this returns 0
        // instead of -2,000.
        return Math.max(0, loanLimit() - loanOf(playerId));
    }

    /** Re-seat bad timestamps on every account. */
    private void repairOnLoad() {
        BankSavedData data = data();
        synchronized (data) {
            data.repairTimestamps(now(), gameTime());
        }
    }

    /** Corrects bad timestamps the first time the server data is seen, and logs one summary line. */
    private void repairIfNeeded(BankSavedData data, long now, long gameTime) {
        // The flag is not set while the overworld is missing, so the repair is tried again on the
        // next call.
        if (timestampsRepaired || server.m_129783_() == null) {
            return;
        }
        timestampsRepaired = true;
        data.repairTimestamps(now, gameTime);
        LOGGER.info("bank: timestamps checked; {} account(s) on file", data.all().size());
    }

    /**
     * Settle interest that has accrued since the last stamped moment for one account.
     *
     * <p>Deposit: real milliseconds elapsed (survives restarts). Loan: in-game ticks elapsed, charged per whole
     * day <em>and advanced by whole days too</em> — the remainder keeps accruing instead of being thrown away.</p>
     */
    public void accrue(UUID playerId) {
        accrueAt(playerId, now(), gameTime());
    }

    /**
     * Same as {@link #accrue} at a caller-supplied instant.
     */
    public void accrueAt(UUID playerId, long now, long gameTime) {
        BankSavedData data = data();
        synchronized (data) {
            repairIfNeeded(data, now(), gameTime());
            accrueLocked(data, playerId, data.account(playerId, now, gameTime), now, gameTime);
        }
    }

    /** Accrue every account. */
    public void accrueAll() {
        BankSavedData data = data();
        long now = now();
        long gameTime = gameTime();
        synchronized (data) {
            repairIfNeeded(data, now, gameTime);
            // accrueLocked never adds or removes accounts, so the map is not structurally changed
            // during this loop.
            for (Map.Entry<UUID, BankSavedData.Account> entry : data.all().entrySet()) {
                accrueLocked(data, entry.getKey(), entry.getValue(), now, gameTime);
            }
        }
        // Runs once per service, after the first accrueAll, and logs every account.
        logOnceThenOnlyWhenPaying(data, now);
    }

    private void logOnceThenOnlyWhenPaying(BankSavedData data, long now) {
        if (explained) {
            return;
        }
        explained = true;
        synchronized (data) {
            for (Map.Entry<UUID, BankSavedData.Account> entry : data.all().entrySet()) {
                BankSavedData.Account account = entry.getValue();
                long days = (now - account.lastDepositAccrual()) / MILLIS_PER_REAL_DAY;
                LOGGER.info("bank: account {} deposit={} owed={} stamp={} now={} -> {} whole real day(s) since"
                        + " the last payment; rate {} basis points", entry.getKey(), account.deposit(),
                        account.loan(), account.lastDepositAccrual(), now, days, depositInterestBasisPoints());
            }
        }
    }

    private void accrueLocked(BankSavedData data, UUID playerId, BankSavedData.Account account, long now, long gameTime) {
        boolean changed = false;

        // Only whole days count. Example: 2.5 days elapsed gives 2, and the stamp moves forward 2
        // days, so the half day still counts toward the next payment. Interest is simple across
        // those days: 10,000 at 50 basis points for 2 days = 10,000 × 50 × 2 / 10,000 = 100.
        // Fractions are truncated: 150 at 50 for 1 day pays 0.
        long realDays = (now - account.lastDepositAccrual()) / MILLIS_PER_REAL_DAY;
        if (realDays > 0) {
            long interest = account.deposit() * depositInterestBasisPoints() * realDays / 10_000;
            if (interest > 0) {
                account.addDeposit(interest);
            }
            // deposit() - interest recovers the balance before the payment, because the interest
            // has just been added (or is zero).
            LOGGER.info("bank: paid {} on a deposit of {} for {} whole day(s) (rate {} basis points; stamp {} -> {})",
                    interest, account.deposit() - interest, realDays, depositInterestBasisPoints(),
                    account.lastDepositAccrual(), account.lastDepositAccrual() + realDays * MILLIS_PER_REAL_DAY);
            account.setLastDepositAccrual(account.lastDepositAccrual() + realDays * MILLIS_PER_REAL_DAY);
            changed = true;
        }

        // Game ticks advance only while the server runs. Example: 50,000 ticks elapsed gives 2
        // days, and 2,000 ticks carry over.
        long gameDays = (gameTime - account.lastLoanAccrual()) / TICKS_PER_GAME_DAY;
        if (gameDays > 0) {
            // The stamp advances even when nothing is owed, so a loan taken later is not charged
            // for days when there was no debt.
            if (account.loan() > 0) {
                account.addLoan(account.loan() * loanInterestBasisPoints() * gameDays / 10_000);
                // After interest is added, the wallet pays down as much of the debt as it can.
                drainIntoDebt(playerId, account);
            }
            account.setLastLoanAccrual(account.lastLoanAccrual() + gameDays * TICKS_PER_GAME_DAY);
            changed = true;
        }

        if (changed) {
            data.m_77762_();
        }
    }

    /** While in debt, the running wallet balance pays the loan down instead of sitting idle. */
    private void drainIntoDebt(UUID playerId, BankSavedData.Account account) {
        long owed = account.loan();
        if (owed <= 0) {
            return;
        }
        long wallet = economy().getBalance(playerId);
        // A negative wallet counts as zero, and the payment is capped at the amount owed. The loan
        // drops only if removeBalance succeeds.
        long paying = Math.min(owed, Math.max(0, wallet));
        if (paying > 0 && economy().removeBalance(playerId, paying).isSuccess()) {
            account.reduceLoan(paying);
        }
    }

    /**
     * Move {@code amount} from the player's wallet onto their deposit.
     * Fails with {@link BankResult#INSUFFICIENT_FUNDS} when the wallet is short.
     */
    public BankResult deposit(ServerPlayer player, long amount) {
        if (amount <= 0) {
            return BankResult.INVALID_AMOUNT;
        }
        EconomyService economy = economy();
        // Creating the wallet first means a player without one is checked against the initial
        // balance.
        economy.ensureAccount(player, Config.initialBalance());
        // This check happens before the lock. The removeBalance call inside the lock decides the
        // outcome, because the balance can change in between.
        if (!economy.hasEnough(player.m_20148_(), amount)) {
            return BankResult.INSUFFICIENT_FUNDS;
        }

        BankSavedData data = data();
        long now = now();
        long gameTime = gameTime();
        synchronized (data) {
            BankSavedData.Account account = data.account(player.m_20148_(), now, gameTime);
            // Interest for past whole days is settled on the old balance before the new amount is
            // added.
            accrueLocked(data, player.m_20148_(), account, now, gameTime);
            if (!economy.removeBalance(player.m_20148_(), amount).isSuccess()) {
                return BankResult.INSUFFICIENT_FUNDS;
            }
            account.addDeposit(amount);
            data.m_77762_();
        }
        return BankResult.SUCCESS;
    }

    /**
     * Move {@code amount} from the deposit back to the player's wallet.
     * Fails with {@link BankResult#INSUFFICIENT_DEPOSIT} when there is less on deposit than requested — it
     * never dips into an outstanding loan.
     */
    public BankResult withdraw(ServerPlayer player, long amount) {
        if (amount <= 0) {
            return BankResult.INVALID_AMOUNT;
        }

        BankSavedData data = data();
        long now = now();
        long gameTime = gameTime();
        synchronized (data) {
            BankSavedData.Account account = data.account(player.m_20148_(), now, gameTime);
            accrueLocked(data, player.m_20148_(), account, now, gameTime);
            // The check comes first because takeDeposit would silently clamp an oversized amount
            // to zero.
            if (account.deposit() < amount) {
                return BankResult.INSUFFICIENT_DEPOSIT;
            }
            account.takeDeposit(amount);
            data.m_77762_();
            economy().addBalance(player.m_20148_(), amount);
        }
        return BankResult.SUCCESS;
    }

    /**
     * Hand {@code amount} from the bank to the player, added to their loan and credited to their wallet.
     * Fails with {@link BankResult#LOAN_LIMIT_REACHED} if it would exceed the configured loan limit.
     */
    public BankResult borrow(ServerPlayer player, long amount) {
        if (amount <= 0) {
            return BankResult.INVALID_AMOUNT;
        }

        BankSavedData data = data();
        long now = now();
        long gameTime = gameTime();
        synchronized (data) {
            BankSavedData.Account account = data.account(player.m_20148_(), now, gameTime);
            accrueLocked(data, player.m_20148_(), account, now, gameTime);
            // Uses the same rule as borrowingRoom, but against the loan after accrual. Example:
            // limit 10,000, owed 9,000, so borrowing 1,001 fails.
            if (amount > Math.max(0, loanLimit() - account.loan())) {
                return BankResult.LOAN_LIMIT_REACHED;
            }
            account.addLoan(amount);
            data.m_77762_();
            economy().addBalance(player.m_20148_(), amount);
        }
        return BankResult.SUCCESS;
    }

    /**
     * Pay {@code amount} from the wallet against the loan. Capped at what is owed; fails with
     * {@link BankResult#NOTHING_OWED} when there is no debt and {@link BankResult#INSUFFICIENT_FUNDS} when the
     * wallet cannot cover the payment.
     */
    public BankResult repay(ServerPlayer player, long amount) {
        if (amount <= 0) {
            return BankResult.INVALID_AMOUNT;
        }

        BankSavedData data = data();
        long now = now();
        long gameTime = gameTime();
        synchronized (data) {
            BankSavedData.Account account = data.account(player.m_20148_(), now, gameTime);
            accrueLocked(data, player.m_20148_(), account, now, gameTime);
            if (account.loan() <= 0) {
                return BankResult.NOTHING_OWED;
            }
            // Overpaying is capped. Asking to repay 500 against 300 owed takes only 300 from the
            // wallet.
            long paying = Math.min(amount, account.loan());
            EconomyService economy = economy();
            economy.ensureAccount(player, Config.initialBalance());
            if (!economy.hasEnough(player.m_20148_(), paying)) {
                return BankResult.INSUFFICIENT_FUNDS;
            }
            if (!economy.removeBalance(player.m_20148_(), paying).isSuccess()) {
                return BankResult.INSUFFICIENT_FUNDS;
            }
            account.reduceLoan(paying);
            data.m_77762_();
        }
        return BankResult.SUCCESS;
    }

    /** Deposit the player's whole wallet balance. */
    public BankResult depositAll(ServerPlayer player) {
        long amount = economy().getBalance(player.m_20148_());
        // An empty or negative wallet returns INVALID_AMOUNT without touching the bank.
        return amount <= 0 ? BankResult.INVALID_AMOUNT : deposit(player, amount);
    }

    /** Withdraw the player's whole deposit. */
    public BankResult withdrawAll(ServerPlayer player) {
        long amount = depositOf(player.m_20148_());
        return amount <= 0 ? BankResult.INVALID_AMOUNT : withdraw(player, amount);
    }

    /** Repay the player's whole loan, limited by what the wallet can cover. */
    public BankResult repayAll(ServerPlayer player) {
        // The loan is read before repay accrues it, so the debt may grow first. repay still caps
        // the payment at the loan.
        long amount = Math.min(loanOf(player.m_20148_()), economy().getBalance(player.m_20148_()));
        return amount <= 0 ? BankResult.INVALID_AMOUNT : repay(player, amount);
    }

    /** Forget the account entirely (deposit and loan). */
    public void reset(UUID playerId) {
        BankSavedData data = data();
        synchronized (data) {
            data.clear(playerId);
        }
    }

    /** Re-stamp bad timestamps for every account, now. */
    public void repair() {
        BankSavedData data = data();
        synchronized (data) {
            data.repairTimestamps(now(), gameTime());
        }
    }

    /** Total money held on deposit across the whole bank. */
    public long totalDeposits() {
        BankSavedData data = data();
        synchronized (data) {
            long total = 0;
            for (BankSavedData.Account account : data.all().values()) {
                total += account.deposit();
            }
            return total;
        }
    }
}
