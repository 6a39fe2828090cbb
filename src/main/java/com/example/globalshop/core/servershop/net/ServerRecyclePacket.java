/*
 * Carries a recycle request from client to server: the product stack, whether to recycle all
 * carried items or one, and the page. The handler resolves the entry in the server's shop service,
 * runs recycleAll or recycleOne, reports the outcome with a key matching the choice, and resends
 * the Recycle tab data.
 */
package com.example.globalshop.core.servershop.net;

import com.example.globalshop.GlobalShop;
import com.example.globalshop.core.menu.ServerShopMenu;
import com.example.globalshop.core.servershop.ServerShopEntry;
import com.example.globalshop.core.servershop.ServerShopService;
import com.example.globalshop.core.servershop.ServerShopServices;
import com.example.globalshop.core.servershop.ServerShopTab;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: user recycled one (or all) carried items of a buyback product. */
public class ServerRecyclePacket {

	private final ItemStack product;
	private final boolean all;
	private final int page;

	public ServerRecyclePacket(final ItemStack product, final boolean all, final int page) {
		this.product = product;
		this.all = all;
		this.page = page;
	}

	public void encode(final FriendlyByteBuf buf) {
		buf.m_130055_(product);
		buf.writeBoolean(all);
		buf.m_130130_(page);
	}

	public static ServerRecyclePacket decode(final FriendlyByteBuf buf) {
		// Reads the fields in the order encode writes them: stack, flag, page.
		return new ServerRecyclePacket(buf.m_130267_(), buf.readBoolean(), buf.m_130242_());
	}

	public static void handle(final ServerRecyclePacket message, final Supplier<NetworkEvent.Context> ctx) {
		final var context = ctx.get();
		context.enqueueWork(() -> {
			final ServerPlayer player = context.getSender();
			if (player == null) {
				return;
			}
			// Without an open ServerShopMenu the request is logged at debug level and dropped,
			// with no result or data sent back.
			if (!(player.f_36096_ instanceof ServerShopMenu)) {
				GlobalShop.LOGGER.debug("globalshop: refusing a server-shop recycle from {} (no shop open)",
						player.m_36316_().getName());
				return;
			}
			final ServerShopService service = ServerShopServices.get(player);
			// The entry is null when no catalogue product matches; it is passed on as is to the
			// service.
			final ServerShopEntry entry = service.find(message.product);
			final var outcome = message.all
					? service.recycleAll(player, entry)
					: service.recycleOne(player, entry);
			final String successKey = outcome.isSuccess()
					? (message.all ? "globalshop.servershop.recycled_all" : "globalshop.servershop.recycled_one")
					: null;
			ServerShopActionResultPacket.send(player, outcome.result(), successKey,
					entry == null ? message.product.m_41786_() : entry.template().m_41786_(),
					outcome.items(), outcome.money());
			// Sent after the result packet, so the refreshed Recycle page follows the status
			// message.
			ServerShopDataPacket.send(player, ServerShopTab.RECYCLE, message.page);
		});
		context.setPacketHandled(true);
	}
}
