// Stand-in host: plays the part of Forge's SimpleChannel for GlobalShop; not Forge's code.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ClientConnection;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A channel of indexed messages. Every message is encoded into a buffer and decoded again before
 * its handler runs on the receiving side.
 */
public class SimpleChannel {
    /** The client attached to this game, if any: where sendToServer messages come from. */
    private static volatile ClientConnection localClient;

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    /** Sets the client whose messages sendToServer carries (null: none attached). */
    public static void setLocalClient(ClientConnection client) {
        localClient = client;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (byIndex.containsKey(index) || byClass.containsKey(type)) {
            throw new IllegalArgumentException("Message " + type.getName() + " or index " + index
                    + " already registered on " + name);
        }
        Message<M> message = new Message<>(index, type, encoder, decoder, handler);
        byClass.put(type, message);
        byIndex.put(index, message);
    }

    /** Sends a message to the players of the target; a player with no client attached gets nothing. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            ClientConnection client = player.connection;
            if (client != null) {
                deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null, client::execute));
            }
        }
    }

    /** Sends a message from the attached client to the server, as that client's player. */
    public <M> void sendToServer(M message) {
        ClientConnection client = localClient;
        if (client == null) {
            throw new IllegalStateException("no client is attached to send " + message + " from");
        }
        ServerPlayer player = client.player();
        deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, player,
                player.m_20194_()::execute));
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkEvent.Context context) {
        Message<M> type = (Message<M>) byClass.get(message.getClass());
        if (type == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName()
                    + " is not registered on " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(type.index());
        type.encoder().accept(message, buf);
        Message<M> received = (Message<M>) byIndex.get(buf.m_130242_());
        M decoded = received.decoder().apply(buf);
        received.handler().accept(decoded, () -> context);
    }
}
