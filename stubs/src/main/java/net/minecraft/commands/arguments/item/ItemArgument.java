// Stand-in host: plays the part of Minecraft's ItemArgument for GlobalShop; not Minecraft's code.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandExceptionType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** An item id, "ns:path" or "path" (namespace minecraft), looked up in ForgeRegistries.ITEMS. */
public class ItemArgument implements ArgumentType<ItemInput> {
    private static final SimpleCommandExceptionType ERROR_INVALID_ID =
            new SimpleCommandExceptionType(new LiteralMessage("Invalid ID"));
    private static final CommandExceptionType ERROR_UNKNOWN_ITEM = new CommandExceptionType() {
    };

    private ItemArgument() {
    }

    /** item: the argument type. */
    public static ItemArgument m_235279_(CommandBuildContext context) {
        return new ItemArgument();
    }

    /** getItem: the parsed item argument. */
    public static <S> ItemInput m_120963_(CommandContext<S> context, String name) {
        return context.getArgument(name, ItemInput.class);
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isAllowedInId(reader.peek())) {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        ResourceLocation id = text.isEmpty() ? null : ResourceLocation.m_135820_(text);
        if (id == null) {
            reader.setCursor(start);
            throw ERROR_INVALID_ID.createWithContext(reader);
        }
        if (!ForgeRegistries.ITEMS.containsKey(id)) {
            reader.setCursor(start);
            throw new CommandSyntaxException(ERROR_UNKNOWN_ITEM, new LiteralMessage("Unknown item '" + id + "'"),
                    reader.getString(), start);
        }
        // The stub reads no NBT tag after the id, so the returned input holds only the item; the
        // game's item argument also parses a following {...} tag into the ItemInput.
        return new ItemInput(ForgeRegistries.ITEMS.getValue(id));
    }

    private static boolean isAllowedInId(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }

    @Override
    public String toString() {
        return "item()";
    }
}
