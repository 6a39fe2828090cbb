// Stand-in host: plays the part of Forge's NetworkEvent for GlobalShop; not Forge's code.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/** Network events; only the handler context is used. */
public class NetworkEvent {
    private static final Logger LOGGER = LogUtils.getLogger();

    private NetworkEvent() {
    }

    /** What a message handler knows: who sent it and where its work runs. */
    public static class Context {
        private final NetworkDirection direction;
        @Nullable
        private final ServerPlayer sender;
        private final Executor mainThread;
        private boolean packetHandled;

        public Context(NetworkDirection direction, @Nullable ServerPlayer sender, Executor mainThread) {
            this.direction = direction;
            this.sender = sender;
            this.mainThread = mainThread;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The player who sent a message to the server; null on the client. */
        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work on the receiving side's main thread. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = CompletableFuture.runAsync(work, mainThread);
            done.exceptionally(e -> {
                LOGGER.error("Error in the work of a network message", e);
                return null;
            });
            return done;
        }

        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}
