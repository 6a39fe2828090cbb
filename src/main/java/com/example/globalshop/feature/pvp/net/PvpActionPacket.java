/*
 * Carries one player action from client to server, runs it on the server's work queue, then pushes
 * the player a fresh PvpDataPacket. The action code goes first on the wire, followed by a name of
 * at most MAX_NAME characters; only CHALLENGE reads the name.
 */
package com.example.globalshop.feature.pvp.net;

import com.example.globalshop.core.network.ModNetwork;
import com.example.globalshop.feature.pvp.PvpResult;
import com.example.globalshop.feature.pvp.PvpService;
import com.example.globalshop.feature.pvp.PvpServices;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * PvP 系统客户端 → 服务端：玩家的各项操作。
 * <ul>
 *   <li>{@link #OPEN}：打开窗口（仅同步一次数据）</li>
 *   <li>{@link #TOGGLE}：切换参与自由搏斗</li>
 *   <li>{@link #CHALLENGE}：与目标玩家搏斗（携带目标名）</li>
 *   <li>{@link #END}：主动结束自己的决斗</li>
 * </ul>
 */
public class PvpActionPacket {

    /**
     * Action codes on the wire. Decode accepts any other value, and handle then skips the action
     * but still resends the state.
     */
    public static final int OPEN = 0;
    public static final int TOGGLE = 1;
    public static final int CHALLENGE = 2;
    public static final int END = 3;

    /**
     * Name length limit, also used for the candidate names in PvpDataPacket.
     */
    public static final int MAX_NAME = 16;

    private final int action;
    private final String target;

    public PvpActionPacket(int action, String target) {
        this.action = action;
        // A null target becomes an empty string so encode always has a string to write.
        this.target = target == null ? "" : target;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(action);
        buf.m_130072_(target, MAX_NAME);
    }

    public static PvpActionPacket decode(FriendlyByteBuf buf) {
        // Reads the fields in the order encode wrote them; a name longer than MAX_NAME fails the
        // read.
        return new PvpActionPacket(buf.m_130242_(), buf.m_130136_(MAX_NAME));
    }

    public static void handle(PvpActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The work runs later via the context's queue, while the packet is marked handled straight
        // away.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // With no sending player, nothing happens, not even the state resend.
            if (player == null) {
                return;
            }
            PvpService pvp = PvpServices.get(player);
            switch (msg.action) {
                case TOGGLE -> {
                    // The new value is the server's stored flag inverted; the packet carries no
                    // desired state.
                    boolean want = !pvp.isWilling(player.m_20148_());
                    pvp.setWilling(player, want);
                    player.m_213846_(Component.m_237115_(want
                            ? "globalshop.pvp.turned_on" : "globalshop.pvp.turned_off"));
                }
                case CHALLENGE -> challenge(pvp, player, msg.target);
                case END -> {
                    PvpResult r = pvp.endDuel(player.m_20148_());
                    player.m_213846_(Component.m_237115_(
                            r.isSuccess() ? "globalshop.pvp.ended" : r.translationKey()));
                }
                // OPEN has no action of its own and only leads to the resend below.
                case OPEN -> { /* 仅触发下面的数据重发 */ }
                default -> { /* 未知 action —— 忽略 */ }
            }
            // 任何动作之后都把最新状态回推给自己。
            ModNetwork.sendToPlayer(player, PvpDataPacket.build(pvp, player));
        });
        context.setPacketHandled(true);
    }

    private static void challenge(PvpService pvp, ServerPlayer player, String name) {
        // Looks up an online player by the client-supplied name; a missing player gets
        // NO_SUCH_PLAYER, and the caller still resends state.
        ServerPlayer target = player.m_20194_().m_6846_().m_11255_(name);
        if (target == null) {
            player.m_213846_(Component.m_237115_(PvpResult.NO_SUCH_PLAYER.translationKey()));
            return;
        }
        PvpResult r = pvp.challenge(player, target);
        // On success and on failure alike, the target's name is passed as the message argument.
        player.m_213846_(Component.m_237110_(
                r.isSuccess() ? "globalshop.pvp.started" : r.translationKey(), target.m_36316_().getName()));
        if (r.isSuccess()) {
            target.m_213846_(Component.m_237110_(
                    "globalshop.pvp.challenged", player.m_36316_().getName()));
            // 让被搏斗方的可选列表也立刻更新。
            ModNetwork.sendToPlayer(target, PvpDataPacket.build(pvp, target));
        }
    }
}
