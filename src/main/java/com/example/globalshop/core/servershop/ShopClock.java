package com.example.globalshop.core.servershop;

import com.example.globalshop.GlobalShop;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

/**
 * The shop's clock and calendar date.
 *
 * <p>The date is taken in the configured time zone (the system zone by default). With online
 * time on, the system clock is corrected by an epoch offset learned from an NTP exchange.
 *
 * <p>The offset is updated asynchronously and read with a single atomic load. On an NTP failure
 * the offset is reset to zero, so the clock falls back to the system clock.
 */
public final class ShopClock {

	/** Seconds between the NTP epoch (1900-01-01) and the Unix epoch (1970-01-01). */
	private static final long NTP_TO_UNIX_SECONDS = 2_208_988_800L;

	/** LI = 0 (no warning), version 3, mode 3 (client). */
	private static final byte NTP_REQUEST = 0x1B;
	/**
	 * Request and reply both use this size; shorter replies are rejected.
	 */
	private static final int NTP_PACKET_SIZE = 48;
	/** Byte offset of the transmit timestamp's seconds field in the 48-byte reply. */
	private static final int NTP_TRANSMIT_TIME_OFFSET = 40;

	/**
	 * These are written by configure and read by the NTP worker and callers without a lock.
	 */
	private static volatile ZoneId zone = ZoneId.systemDefault();
	private static volatile boolean useOnlineTime = false;
	private static volatile String ntpHost = "pool.ntp.org";
	private static volatile int timeoutMs = 3000;

	/** {@code ntpUnixMillis - systemUnixMillis} at the last successful exchange. */
	private static final AtomicLong offsetMillis = new AtomicLong(0L);

	/**
	 * Keeps a second worker from starting while one runs; cleared in refreshOnlineTimeNow's
	 * finally block.
	 */
	private static final AtomicBoolean refreshing = new AtomicBoolean(false);

	/** Test-only: pins {@link #today()} to a fixed date. */
	@Nullable
	private static volatile LocalDate dateOverride;
	/** Test-only: pins {@link #nowMillis()} to an exact instant. */
	@Nullable
	private static volatile Long millisOverride;

	private ShopClock() {
	}

	/**
	 * Applies the config; a malformed zone id falls back to the system zone instead of failing
	 * over a typo in the config file.
	 */
	public static void configure(final String timeZone,
			final boolean useOnlineTime,
			final String ntpHost,
			final int timeoutMs) {
		ZoneId parsed;
		try {
			// A null or blank id means the system zone; other ids are trimmed before parsing.
			parsed = timeZone == null || timeZone.isBlank()
					? ZoneId.systemDefault()
					: ZoneId.of(timeZone.trim());
		} catch (final RuntimeException unknownZone) {
			GlobalShop.LOGGER.warn("globalshop: unknown timezone '{}' in config; using the system zone {}",
					timeZone,
					ZoneId.systemDefault(),
					unknownZone);
			parsed = ZoneId.systemDefault();
		}
		zone = parsed;
		ShopClock.useOnlineTime = useOnlineTime;
		// Turning online time on does not start a lookup here; that waits for a refresh call.
		if (!useOnlineTime) {
			// Online time off: the system clock stands uncorrected again.
			offsetMillis.set(0L);
			lastLookupSucceeded = false;
		}
		ShopClock.ntpHost = ntpHost == null || ntpHost.isBlank() ? "pool.ntp.org" : ntpHost.trim();
		// Timeouts below 250 ms are raised, e.g. 100 becomes 250.
		ShopClock.timeoutMs = Math.max(250, timeoutMs);
	}

	public static ZoneId zone() {
		return zone;
	}

	public static boolean usesOnlineTime() {
		return useOnlineTime;
	}

	/** The last learned NTP-vs-system skew, in milliseconds (0 until a sync succeeds). */
	public static long offsetMillis() {
		return offsetMillis.get();
	}

	/** Whether a non-zero offset is in effect or the last online-time lookup succeeded. */
	public static boolean onlineTimeActive() {
		// A successful lookup can yield an offset of exactly 0, so the flag is checked as well.
		return offsetMillis.get() != 0L || lastLookupSucceeded;
	}

	private static volatile boolean lastLookupSucceeded = false;

	/** Current epoch millis: the system clock corrected by the learned NTP offset. */
	public static long nowMillis() {
		final Long override = millisOverride;
		// A test override wins over both the system clock and the learned offset.
		return override != null ? override : System.currentTimeMillis() + offsetMillis.get();
	}

	/** The shop's calendar date right now. */
	public static LocalDate today() {
		final LocalDate override = dateOverride;
		// The date override wins; otherwise the corrected instant is converted in the configured
		// zone, so a zone change can change the date.
		return override != null
				? override
				: Instant.ofEpochMilli(nowMillis()).atZone(zone).toLocalDate();
	}

	public static String todayIso() {
		return today().toString();
	}

	// ---- NTP --------------------------------------------------------------

	/**
	 * Kicks off a background sync when online time is enabled. Does nothing while one is in
	 * flight.
	 */
	public static void refreshOnlineTimeAsync() {
		if (!useOnlineTime) {
			return;
		}
		// Only the caller that flips the flag from false to true starts a worker; others return at
		// once.
		if (!refreshing.compareAndSet(false, true)) {
			return;
		}
		final Thread worker = new Thread(ShopClock::refreshOnlineTimeNow, "globalshop-ntp");
		// Daemon, so a pending lookup never keeps the JVM from exiting.
		worker.setDaemon(true);
		worker.start();
	}

	/** Blocking variant of {@link #refreshOnlineTimeAsync()}. */
	public static boolean refreshOnlineTimeNow() {
		// Set here too, so a direct blocking call also holds off async refreshes while it runs.
		refreshing.set(true);
		try {
			final Long ntpMillis = queryNtp(ntpHost, timeoutMs);
			if (ntpMillis == null) {
				GlobalShop.LOGGER.warn("globalshop: online time lookup against {} failed; falling back to the system clock",
						ntpHost);
				lastLookupSucceeded = false;
				offsetMillis.set(0L);
				return false;
			}
			// Measured after the reply arrives; the round trip is not subtracted, so the offset
			// includes the exchange's network delay.
			final long offset = ntpMillis - System.currentTimeMillis();
			offsetMillis.set(offset);
			lastLookupSucceeded = true;
			GlobalShop.LOGGER.info("globalshop: online time from {} differs from the system clock by {} ms", ntpHost, offset);
			return true;
		} catch (final RuntimeException unexpected) {
			// An unexpected runtime failure falls back to the system clock just like a failed
			// lookup.
			GlobalShop.LOGGER.warn("globalshop: online time lookup raised; using the system clock", unexpected);
			lastLookupSucceeded = false;
			offsetMillis.set(0L);
			return false;
		} finally {
			refreshing.set(false);
		}
	}

	/** One SNTP exchange returning epoch millis, or {@code null} on any failure. */
	@Nullable
	private static Long queryNtp(final String host, final int timeout) {
		try (DatagramSocket socket = new DatagramSocket()) {
			// receive blocks at most this long; a timeout surfaces as an exception and yields
			// null.
			socket.setSoTimeout(timeout);
			final InetAddress address = InetAddress.getByName(host);
			final byte[] request = new byte[NTP_PACKET_SIZE];
			request[0] = NTP_REQUEST;
			socket.send(new DatagramPacket(request, request.length, address, 123));

			final byte[] response = new byte[NTP_PACKET_SIZE];
			final DatagramPacket reply = new DatagramPacket(response, response.length);
			socket.receive(reply);
			// A shorter reply would leave the transmit timestamp missing or partial.
			if (reply.getLength() < NTP_PACKET_SIZE) {
				return null;
			}

			// Transmit timestamp: 32-bit seconds + 32-bit fraction (2^-32 s units).
			final long seconds = readUnsignedInt(response, NTP_TRANSMIT_TIME_OFFSET);
			final long fraction = readUnsignedInt(response, NTP_TRANSMIT_TIME_OFFSET + 4);
			if (seconds == 0L) {
				return null; // The server sent no usable timestamp (e.g. a kiss-o'-death).
			}
			final long unixSeconds = seconds - NTP_TO_UNIX_SECONDS;
			// fraction is below 2^32, so fraction * 1000 fits in a long; e.g. fraction 0x8000_0000
			// adds 500 ms.
			return (unixSeconds * 1000L) + (fraction * 1000L / 0x1_0000_0000L);
		} catch (final Exception failure) {
			GlobalShop.LOGGER.warn("globalshop: NTP query to {} failed: {}", host, failure.toString());
			return null;
		}
	}

	private static long readUnsignedInt(final byte[] buffer, final int offset) {
		// Big-endian; masking with 0xFF stops sign extension, so byte 0xFF reads as 255, and the
		// long result keeps values of 2^31 and up positive.
		return ((long) (buffer[offset] & 0xFF) << 24)
				| ((long) (buffer[offset + 1] & 0xFF) << 16)
				| ((long) (buffer[offset + 2] & 0xFF) << 8)
				| ((long) (buffer[offset + 3] & 0xFF));
	}

	// ---- test hooks -------------------------------------------------------

	/** Pins {@link #today()} to {@code date} (or the real clock when {@code null}). */
	public static void setDateOverrideForTest(@Nullable final LocalDate date) {
		dateOverride = date;
		// Sets both overrides so today() and nowMillis() agree; the millis are the start of that
		// day in the zone at the time of the call.
		millisOverride = date == null
				? null
				: date.atStartOfDay(zone).toInstant().toEpochMilli();
	}

	public static void resetOffsetForTest() {
		offsetMillis.set(0L);
		lastLookupSucceeded = false;
	}

	public static void setMillisOverrideForTest(@Nullable final Long millis) {
		millisOverride = millis;
		// The date is derived in the zone at the time of the call; a later zone change does not
		// update it.
		dateOverride = millis == null
				? null
				: Instant.ofEpochMilli(millis).atZone(zone).toLocalDate();
	}
}
