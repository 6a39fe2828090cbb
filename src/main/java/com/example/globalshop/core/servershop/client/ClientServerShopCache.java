/*
 * Keeps, in static fields, the last shop data packet and the last action result the server sent,
 * for the screen to read. accept and acceptResult overwrite them, the value getters return zero or
 * an empty list until data arrives, and result text expires STATUS_MILLIS after it arrived.
 */
package com.example.globalshop.core.servershop.client;

import com.example.globalshop.core.servershop.net.ServerProductView;
import com.example.globalshop.core.servershop.net.ServerShopActionResultPacket;
import com.example.globalshop.core.servershop.net.ServerShopDataPacket;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/** Client-side view of the last server shop payload pushed by the server. */
public final class ClientServerShopCache {

	/** How long an action-result status line stays on screen. */
	private static final long STATUS_MILLIS = 6000L;

	/**
	 * Null until the first data packet arrives or after reset; the value getters below check it
	 * before reading.
	 */
	@Nullable
	private static ServerShopDataPacket data;

	@Nullable
	private static Component status;
	@Nullable
	private static String statusKey;
	private static boolean statusSuccess;
	private static long statusAt;

	private ClientServerShopCache() {
	}

	public static void accept(final ServerShopDataPacket packet) {
		data = packet;
	}

	/**
	 * Replaces any earlier result and restarts its display window by stamping statusAt with the
	 * current time.
	 */
	public static void acceptResult(final ServerShopActionResultPacket packet) {
		statusKey = packet.statusKey();
		statusSuccess = packet.success();
		status = Component.Serializer.m_130701_(packet.messageJson());
		statusAt = System.currentTimeMillis();
	}

	@Nullable
	public static ServerShopDataPacket data() {
		return data;
	}

	public static List<ServerProductView> products() {
		return data == null ? List.of() : data.products();
	}

	public static long balance() {
		return data == null ? 0L : data.balance();
	}

	public static int recycledToday() {
		return data == null ? 0 : data.recycledToday();
	}

	public static int dailyLimit() {
		return data == null ? 0 : data.dailyLimit();
	}

	public static int remainingToday() {
		return data == null ? 0 : data.remainingToday();
	}

	@Nullable
	public static Component status() {
		// Shown while at most STATUS_MILLIS have passed: a result stamped at 10000 is returned
		// through 16000 and null from 16001.
		return status != null && System.currentTimeMillis() - statusAt <= STATUS_MILLIS ? status : null;
	}

	public static boolean statusIsFailure() {
		return statusKey != null && !statusSuccess;
	}

	@Nullable
	public static String statusKey() {
		return statusKey != null && System.currentTimeMillis() - statusAt <= STATUS_MILLIS ? statusKey : null;
	}

	public static boolean statusSuccess() {
		return statusSuccess;
	}

	/**
	 * Clears data and result, so every getter falls back to its empty default.
	 */
	public static void reset() {
		data = null;
		status = null;
		statusKey = null;
		statusSuccess = false;
		statusAt = 0L;
	}
}
