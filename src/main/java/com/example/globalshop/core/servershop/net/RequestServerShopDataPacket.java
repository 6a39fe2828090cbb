/*
 * Carries a tab and page number from client to server, where the handler answers by sending the
 * matching shop data packet back to the sender.
 */
package com.example.globalshop.core.servershop.net;

import com.example.globalshop.core.servershop.ServerShopTab;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: asks for the server shop data of a tab and page. */
public class RequestServerShopDataPacket {

	private final ServerShopTab tab;
	private final int page;

	public RequestServerShopDataPacket(final ServerShopTab tab, final int page) {
		this.tab = tab;
		this.page = page;
	}

	public ServerShopTab tab() {
		return tab;
	}

	public int page() {
		return page;
	}

	public void encode(final FriendlyByteBuf buf) {
		buf.m_130130_(tab.ordinal());
		buf.m_130130_(page);
	}

	public static RequestServerShopDataPacket decode(final FriendlyByteBuf buf) {
		// Java evaluates the arguments left to right, so the tab is read before the page, matching
		// encode; an unknown ordinal becomes SALE.
		return new RequestServerShopDataPacket(ServerShopTab.byOrdinal(buf.m_130242_()), buf.m_130242_());
	}

	public static void handle(final RequestServerShopDataPacket message, final Supplier<NetworkEvent.Context> ctx) {
		final var context = ctx.get();
		// Runs on the server thread; a packet with no sending player is dropped.
		context.enqueueWork(() -> {
			final ServerPlayer player = context.getSender();
			if (player == null) {
				return;
			}
			ServerShopDataPacket.send(player, message.tab, message.page);
		});
		context.setPacketHandled(true);
	}
}
