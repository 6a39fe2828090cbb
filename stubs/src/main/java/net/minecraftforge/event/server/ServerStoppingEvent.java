// Stand-in host: plays the part of Forge's ServerStoppingEvent for GlobalShop; not Forge's code.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted when the server has begun to stop. */
public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
