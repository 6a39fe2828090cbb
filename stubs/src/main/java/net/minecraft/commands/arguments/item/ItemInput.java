// Stand-in host: plays the part of Minecraft's ItemInput for GlobalShop; not Minecraft's code.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandExceptionType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** An item named in a command. */
public class ItemInput {
    private static final CommandExceptionType ERROR_STACK_TOO_BIG = new CommandExceptionType() {
    };

    private final Item item;

    public ItemInput(Item item) {
        this.item = item;
    }

    /** getItem. */
    public Item m_120979_() {
        return item;
    }

    /** createItemStack: a stack of the item; with checkSize, more than a full stack is an error. */
    public ItemStack m_120980_(int count, boolean checkSize) throws CommandSyntaxException {
        if (checkSize && count > item.getMaxStackSize()) {
            throw new CommandSyntaxException(ERROR_STACK_TOO_BIG, new LiteralMessage(
                    ForgeRegistries.ITEMS.getKey(item) + " can only stack up to " + item.getMaxStackSize()));
        }
        return new ItemStack(item, count);
    }
}
