/*
 * Reads one money amount from a command line and hands it to commands as a Long. parse takes every
 * character up to the next space or the end of input, and MoneyFormat.parse turns that word into a
 * number. When MoneyFormat.parse rejects the word, parse moves the cursor back to where the word
 * began and throws. getMoney then reads the stored Long back out of the built context by the
 * argument's name.
 */
package com.example.globalshop.core.command;

import com.example.globalshop.api.economy.MoneyFormat;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.OptionalLong;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

/**
 * A money amount typed as one word and parsed by {@link MoneyFormat#parse} into minor units, so
 * {@code 12}, {@code 12.5}, {@code 1,000} and {@code 0} read as everywhere else in the mod.
 */
public final class MoneyArgumentType implements ArgumentType<Long> {
    private static final SimpleCommandExceptionType ERROR_INVALID_AMOUNT =
            new SimpleCommandExceptionType(Component.m_237115_("globalshop.result.invalid_amount"));

    private MoneyArgumentType() {
    }

    public static MoneyArgumentType money() {
        return new MoneyArgumentType();
    }

    /**
     * The name must be the one the argument was registered under with money(). The stored Long is
     * unboxed to the return value.
     */
    public static long getMoney(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        // The scan stops only at a space, not at characters that Brigadier's readUnquotedString
        // rejects. This keeps a word such as "1,000" whole. For example, with "pay 1,000 now" and
        // the cursor on '1', the word is "1,000" and the cursor ends on the following space.
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        OptionalLong amount = MoneyFormat.parse(reader.getString().substring(start, reader.getCursor()));
        if (amount.isEmpty()) {
            // Moving the cursor back makes the error's context point at the start of the rejected
            // word rather than past its end.
            reader.setCursor(start);
            throw ERROR_INVALID_AMOUNT.createWithContext(reader);
        }
        return amount.getAsLong();
    }
}
