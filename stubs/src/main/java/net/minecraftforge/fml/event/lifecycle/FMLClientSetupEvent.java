// Stand-in host: plays the part of Forge's FMLClientSetupEvent for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.fml.event.lifecycle;

/** Client setup, posted on every mod bus after common setup when the dist is CLIENT. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
