// Stand-in host: plays the part of Forge's FMLCommonSetupEvent for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.fml.event.lifecycle;

/** Common setup, posted on every mod bus after the registries and the config are loaded. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
