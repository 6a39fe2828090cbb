// Stand-in host: plays the part of Minecraft's TooltipFlag for GlobalShop; not Minecraft's code.
package net.minecraft.world.item;

/** How much a tooltip shows: advanced (F3+H) tooltips add details. */
public interface TooltipFlag {
    /** NORMAL. */
    Default f_256752_ = new Default(false, false);
    /** ADVANCED. */
    Default f_256730_ = new Default(true, false);

    boolean isAdvanced();

    boolean isCreative();

    /** The plain flags. */
    record Default(boolean advanced, boolean creative) implements TooltipFlag {
        @Override
        public boolean isAdvanced() {
            return advanced;
        }

        @Override
        public boolean isCreative() {
            return creative;
        }
    }
}
