// Stand-in host: plays the part of Minecraft's ItemLike for GlobalShop; not Minecraft's code.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Something that stands for an item (an item, or a block by its item). */
public interface ItemLike {
    Item asItem();
}
