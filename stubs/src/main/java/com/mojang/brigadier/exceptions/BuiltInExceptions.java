// Stand-in host: plays the part of Mojang's Brigadier for GlobalShop; not Mojang's code.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;

/** The reader's and the dispatcher's own errors, each with its message format. */
public enum BuiltInExceptions implements CommandExceptionType {
    /**
     * Brigadier also defines range and reader errors for doubles and floats, which this stub
     * leaves out because its reader parses neither.
     */
    INTEGER_TOO_LOW("Integer must not be less than %s, found %s"),
    INTEGER_TOO_HIGH("Integer must not be more than %s, found %s"),
    LONG_TOO_LOW("Long must not be less than %s, found %s"),
    LONG_TOO_HIGH("Long must not be more than %s, found %s"),
    LITERAL_INCORRECT("Expected literal %s"),
    READER_EXPECTED_START_OF_QUOTE("Expected quote to start a string"),
    READER_EXPECTED_END_OF_QUOTE("Unclosed quoted string"),
    READER_INVALID_ESCAPE("Invalid escape sequence '%s' in quoted string"),
    READER_INVALID_BOOL("Invalid bool, expected true or false but found '%s'"),
    READER_EXPECTED_BOOL("Expected bool"),
    READER_INVALID_INT("Invalid integer '%s'"),
    READER_EXPECTED_INT("Expected integer"),
    READER_INVALID_LONG("Invalid long '%s'"),
    READER_EXPECTED_LONG("Expected long"),
    READER_EXPECTED_SYMBOL("Expected '%s'"),
    DISPATCHER_UNKNOWN_COMMAND("Unknown command"),
    DISPATCHER_UNKNOWN_ARGUMENT("Incorrect argument for command"),
    DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR("Expected whitespace to end one argument, but found trailing data"),
    DISPATCHER_PARSE_EXCEPTION("Could not parse command: %s");

    private final String format;

    BuiltInExceptions(String format) {
        this.format = format;
    }

    /** This error without input context. */
    public CommandSyntaxException create(Object... args) {
        return new CommandSyntaxException(this, new LiteralMessage(String.format(format, args)));
    }

    /** This error at the reader's cursor. */
    public CommandSyntaxException createWithContext(StringReader reader, Object... args) {
        return new CommandSyntaxException(this, new LiteralMessage(String.format(format, args)),
                reader.getString(), reader.getCursor());
    }
}
