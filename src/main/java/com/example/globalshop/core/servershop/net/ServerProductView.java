package com.example.globalshop.core.servershop.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

/** Client-side view of a server-shop product for the UI. */
public record ServerProductView(
	ItemStack item,
	long sellPrice,
	long buybackPrice,
	int bundleSize,
	boolean allowBuyback,
	int purchaseLimit,
	int purchased,
	int carried) {

	/** Purchases left for the viewing player, honouring the limit (unlimited when <= 0). */
	public int remainingForViewer() {
		// e.g. limit 0 or -1 means unlimited; limit 5 with 7 purchased gives 0, never negative.
		if (purchaseLimit <= 0) {
			return Integer.MAX_VALUE;
		}
		return Math.max(0, purchaseLimit - purchased);
	}

	/** Whether the viewing player has exhausted this product's purchase limit. */
	public boolean soldOutForViewer() {
		// Always false for unlimited products.
		return purchaseLimit > 0 && purchased >= purchaseLimit;
	}

	/**
	 * Field order must match decode, which passes values in component order.
	 */
	public void encode(final FriendlyByteBuf buf) {
		buf.m_130055_(item);
		buf.writeLong(sellPrice);
		buf.writeLong(buybackPrice);
		buf.m_130130_(bundleSize);
		buf.writeBoolean(allowBuyback);
		buf.m_130130_(purchaseLimit);
		buf.m_130130_(purchased);
		buf.m_130130_(carried);
	}

	public static ServerProductView decode(final FriendlyByteBuf buf) {
		return new ServerProductView(buf.m_130267_(), buf.readLong(), buf.readLong(), buf.m_130242_(),
				buf.readBoolean(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
	}
}
