/*
 * Carries a buy request for a product stack, a count of actions and a page from client to server.
 * The handler looks the product up in the server's shop service, performs the buy, reports the
 * outcome to the player and then resends the Sale tab data for the given page.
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

/** Client -> server: buy request for a server-shop product. */
public class ServerBuyPacket {

	private final ItemStack product;
	private final int actions;
	private final int page;

	public ServerBuyPacket(final ItemStack product, final int actions, final int page) {
		this.product = product;
		this.actions = actions;
		this.page = page;
	}

	public void encode(final FriendlyByteBuf buf) {
		buf.m_130055_(product);
		buf.m_130130_(actions);
		buf.m_130130_(page);
	}

	public static ServerBuyPacket decode(final FriendlyByteBuf buf) {
		// Reads the stack and the two numbers in the order encode writes them.
		return new ServerBuyPacket(buf.m_130267_(), buf.m_130242_(), buf.m_130242_());
	}

	public static void handle(final ServerBuyPacket message, final Supplier<NetworkEvent.Context> ctx) {
		final var context = ctx.get();
		context.enqueueWork(() -> {
			final ServerPlayer player = context.getSender();
			if (player == null) {
				return;
			}
			// Requests arriving without an open ServerShopMenu are logged at debug level and
			// dropped without any reply.
			if (!(player.f_36096_ instanceof ServerShopMenu)) {
				GlobalShop.LOGGER.debug("globalshop: refusing a server-shop buy from {} (no shop open)",
						player.m_36316_().getName());
				return;
			}
			final ServerShopService service = ServerShopServices.get(player);
			final ServerShopEntry entry = service.find(message.product);
			final var outcome = service.buy(player, entry, message.actions);
			// A null key on failure; the name shown comes from the catalogue entry, or from the
			// stack the client sent when no entry matched.
			final String successKey = outcome.isSuccess() ? "globalshop.servershop.bought" : null;
			ServerShopActionResultPacket.send(player, outcome.result(), successKey,
					entry == null ? message.product.m_41786_() : entry.template().m_41786_(),
					outcome.items(), outcome.money());
			ServerShopDataPacket.send(player, ServerShopTab.SALE, message.page);
		});
		context.setPacketHandled(true);
	}
}
