package com.example.globalshop.core.servershop.net;

import com.example.globalshop.GlobalShop;
import com.example.globalshop.core.menu.ServerShopMenu;
import com.example.globalshop.core.servershop.ServerShopResult;
import com.example.globalshop.core.servershop.ServerShopService;
import com.example.globalshop.core.servershop.ServerShopServices;
import com.example.globalshop.core.servershop.ServerShopTab;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: an operator's catalogue edit from the <em>Manage</em> tab of an open server
 * shop.
 *
 * <p>{@link Action#ADD} reads its template from the open menu (falling back to the item in the
 * main hand) rather than from the payload. {@link Action#REMOVE} carries the product to drop.
 * Edits from players that are not operators are refused.
 */
public class ServerProductAdminPacket {

	public enum Action {
		ADD,
		REMOVE;

		/**
		 * Unknown ordinals decode to ADD.
		 */
		static Action byOrdinal(final int ordinal) {
			final Action[] values = values();
			return ordinal >= 0 && ordinal < values.length ? values[ordinal] : ADD;
		}
	}

	private final Action action;
	private final ItemStack target;
	private final long sellPrice;
	private final long buybackPrice;
	private final int bundleSize;
	private final int purchaseLimit;
	private final int page;

	public ServerProductAdminPacket(final Action action,
			final ItemStack target,
			final long sellPrice,
			final long buybackPrice,
			final int bundleSize,
			final int purchaseLimit,
			final int page) {
		this.action = action;
		this.target = target;
		this.sellPrice = sellPrice;
		this.buybackPrice = buybackPrice;
		this.bundleSize = bundleSize;
		this.purchaseLimit = purchaseLimit;
		this.page = page;
	}

	/**
	 * Field order must match decode: action, stack, sell price, buyback price, bundle size,
	 * purchase limit, page.
	 */
	public void encode(final FriendlyByteBuf buf) {
		buf.m_130130_(action.ordinal());
		buf.m_130055_(target);
		buf.writeLong(sellPrice);
		buf.writeLong(buybackPrice);
		buf.m_130130_(bundleSize);
		buf.m_130130_(purchaseLimit);
		buf.m_130130_(page);
	}

	public static ServerProductAdminPacket decode(final FriendlyByteBuf buf) {
		return new ServerProductAdminPacket(Action.byOrdinal(buf.m_130242_()), buf.m_130267_(),
				buf.readLong(), buf.readLong(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
	}

	public static void handle(final ServerProductAdminPacket message, final Supplier<NetworkEvent.Context> ctx) {
		final var context = ctx.get();
		context.enqueueWork(() -> {
			final ServerPlayer player = context.getSender();
			if (player == null) {
				return;
			}
			// Without the shop menu open the edit is dropped with no reply at all.
			if (!(player.f_36096_ instanceof final ServerShopMenu menu)) {
				return;
			}
			final ServerShopService service = ServerShopServices.get(player);
			// Checked on the server for every edit, whatever tab the client shows.
			if (!service.isOperator(player)) {
				GlobalShop.LOGGER.warn("globalshop: refusing a server shop catalogue edit from {} (not an operator)",
						player.m_36316_().getName());
				// A refused edit gets INTERNAL_ERROR and no data refresh.
				ServerShopActionResultPacket.sendAdmin(player, ServerShopResult.INTERNAL_ERROR,
						null, Component.m_237119_());
				return;
			}
			final ItemStack shown;
			final ServerShopResult result;
			final String successKey;
			if (message.action == Action.ADD) {
				// For ADD the target stack from the payload is not used.
				ItemStack template = menu.templateStack();
				if (template.m_41619_()) {
					// Fall back to the item in the main hand when the menu holds no template.
					template = player.m_21205_();
				}
				// Taken before service.add runs and used only for the result message.
				shown = template.m_41777_();
				// 0 buyback == the product cannot be recycled; offering a fixed buyback implies it can.
				final boolean allowBuyback = message.buybackPrice > 0L;
				result = service.add(template, message.sellPrice, message.buybackPrice,
						message.bundleSize, allowBuyback, message.purchaseLimit);
				successKey = "globalshop.servershop.admin_added";
			} else {
				// REMOVE matches on the stack sent by the client.
				shown = message.target.m_41777_();
				result = service.remove(message.target);
				successKey = "globalshop.servershop.admin_removed";
			}
			ServerShopActionResultPacket.sendAdmin(player, result, successKey,
					shown.m_41619_() ? Component.m_237119_() : shown.m_41786_());
			// The Manage page is resent after every permitted edit, whether it succeeded or not.
			ServerShopDataPacket.send(player, ServerShopTab.MANAGE, message.page);
		});
		context.setPacketHandled(true);
	}
}
