package com.example.globalshop.core.registry;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * The item form of the shop terminal block.
 */
public class ShopTerminalItem extends BlockItem {

    public ShopTerminalItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
