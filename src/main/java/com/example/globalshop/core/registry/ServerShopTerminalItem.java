package com.example.globalshop.core.registry;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The placeable item form of the {@link ServerShopTerminalBlock}. */
public class ServerShopTerminalItem extends BlockItem {

    /**
     * Adds no behaviour of its own; a separate type from ShopTerminalItem.
     */
    public ServerShopTerminalItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
