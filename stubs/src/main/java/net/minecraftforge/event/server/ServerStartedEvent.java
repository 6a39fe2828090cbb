// Stand-in host: plays the part of Forge's ServerStartedEvent for GlobalShop; not Forge's code.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted when the server has started. */
public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
