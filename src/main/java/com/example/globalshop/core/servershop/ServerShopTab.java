package com.example.globalshop.core.servershop;

import java.util.Locale;

/**
 * Tabs of the server shop screen. The wire format carries the {@link #ordinal()}, so this enum
 * must only ever <em>gain</em> values, never reorder or remove them.
 */
public enum ServerShopTab {
	SALE("globalshop.servershop.tab.sale", false),
	RECYCLE("globalshop.servershop.tab.recycle", false),
	MANAGE("globalshop.servershop.tab.manage", true);

	private final String translationKey;
	private final boolean operatorOnly;

	ServerShopTab(final String translationKey, final boolean operatorOnly) {
		this.translationKey = translationKey;
		this.operatorOnly = operatorOnly;
	}

	public String translationKey() {
		return translationKey;
	}

	public boolean isOperatorOnly() {
		return operatorOnly;
	}

	/**
	 * Out-of-range ordinals, including negatives and values from a longer enum on the other side,
	 * decode to SALE rather than failing.
	 */
	public static ServerShopTab byOrdinal(final int ordinal) {
		final ServerShopTab[] values = values();
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : SALE;
	}

	/** Strips operator-only tabs down to {@link #SALE} for a player that is not an operator. */
	public ServerShopTab forViewer(final boolean operator) {
		// e.g. MANAGE for a non-operator becomes SALE; SALE and RECYCLE pass through unchanged.
		return operatorOnly && !operator ? SALE : this;
	}

	/** Lower-case id of the tab, derived from its constant name. */
	public String id() {
		// Tied to the constant name, so renaming a constant changes its id.
		return name().toLowerCase(Locale.ROOT);
	}
}
