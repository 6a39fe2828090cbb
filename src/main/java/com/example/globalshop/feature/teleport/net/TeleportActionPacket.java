/*
 * Carries one button press from the teleport screen to the server as an action code plus an
 * optional player name. On the server, handle looks up the sender's TeleportService and dispatches
 * the code to random, request, accept, deny or cancel. It chats the outcome back to the sender,
 * then sends that sender alone a fresh TeleportDataPacket. A successful request also gives the
 * target clickable accept and deny commands. encode and decode must keep the same field order.
 */
package com.example.globalshop.feature.teleport.net;

import com.example.globalshop.Config;
import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.feature.teleport.TeleportResult;
import com.example.globalshop.feature.teleport.TeleportService;
import com.example.globalshop.feature.teleport.TeleportServices;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: one button on the teleport screen pressed.
 */
public class TeleportActionPacket {

    /**
     * OPEN has no case in handle, so it only triggers the screen refresh that follows every
     * action.
     */
    public static final int OPEN = 0;
    public static final int RANDOM = 1;
    public static final int REQUEST = 2;
    public static final int ACCEPT = 3;
    public static final int DENY = 4;
    public static final int CANCEL = 5;

    /**
     * Caps the target name on both write and read; TeleportDataPacket reuses it for the
     * online-player names.
     */
    public static final int MAX_NAME = 16;

    private final int action;
    private final String target;

    public TeleportActionPacket(int action, String target) {
        this.action = action;
        // Actions other than REQUEST pass no name, so null becomes empty and encode never writes
        // null.
        this.target = target == null ? "" : target;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(this.action);
        buf.m_130072_(this.target, MAX_NAME);
    }

    public static TeleportActionPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the action is read before the name, matching
        // encode.
        return new TeleportActionPacket(buf.m_130242_(), buf.m_130136_(MAX_NAME));
    }

    public static void handle(TeleportActionPacket message, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // Without a player sender there is no service to act on and no one to refresh.
            if (sender == null) return;

            TeleportService teleports = TeleportServices.get(sender);
            switch (message.action) {
                case RANDOM -> report(sender, teleports.random(sender), "globalshop.teleport.done_random");
                case REQUEST -> ask(teleports, sender, message.target);
                case ACCEPT -> report(sender, teleports.accept(sender), "globalshop.teleport.done_accept");
                case DENY -> report(sender, teleports.deny(sender), "globalshop.teleport.done_deny");
                case CANCEL -> report(sender, teleports.cancel(sender), "globalshop.teleport.done_cancel");
                // OPEN and any unknown code do nothing here, but still reach the refresh below.
                default -> { }
            }

            // Refresh the screen with the new state for this player only.
            ModNetwork.sendToPlayer(sender, TeleportDataPacket.build(teleports, sender));
        });
        // Marked handled at once; the queued work runs later on the server thread.
        context.setPacketHandled(true);
    }

    /** Sends the request and pops the accept/deny buttons in the target's chat. */
    private static void ask(TeleportService teleports, ServerPlayer sender, String targetName) {
        // On failure only the sender hears about it; the target is never contacted.
        TeleportResult result = teleports.request(sender, targetName);
        if (!result.isSuccess()) {
            sender.m_213846_(Component.m_237115_(result.translationKey()));
            return;
        }

        // The confirmation shows the typed name and the configured request lifetime in seconds.
        sender.m_213846_(Component.m_237110_("globalshop.teleport.requested",
                targetName, Config.teleportRequestSeconds()));

        // The target is looked up by name in the player list; if none is found, the request stands
        // but no buttons are sent.
        ServerPlayer target = sender.m_20194_().m_6846_().m_11255_(targetName);
        if (target == null) return;

        // Clicking runs the accept or deny command as the target player, so the buttons go through
        // the same path as typing it.
        Style accept = Style.f_131099_.m_131140_(ChatFormatting.GREEN)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/globalshop tp accept"));
        Style deny = Style.f_131099_.m_131140_(ChatFormatting.RED)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/globalshop tp deny"));

        // The line reads: the asked message with the sender's name, two spaces, the green accept
        // button, two spaces, then the red deny button.
        target.m_213846_(Component
                .m_237110_("globalshop.teleport.asked", sender.m_36316_().getName())
                .m_7220_(Component.m_237113_("  "))
                .m_7220_(Component.m_237115_("globalshop.teleport.accept_button").m_130948_(accept))
                .m_7220_(Component.m_237113_("  "))
                .m_7220_(Component.m_237115_("globalshop.teleport.deny_button").m_130948_(deny)));
    }

    /**
     * The success key replaces the result's own key only when the result succeeded.
     */
    private static void report(ServerPlayer sender, TeleportResult result, String successKey) {
        sender.m_213846_(Component.m_237115_(result.isSuccess() ? successKey : result.translationKey()));
    }
}
