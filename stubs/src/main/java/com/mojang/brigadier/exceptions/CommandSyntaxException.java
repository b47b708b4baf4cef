// Stand-in for Mojang brigadier's CommandSyntaxException (com.mojang.brigadier.exceptions): a typed command that could not be parsed or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    public String getRawMessage() { return super.getMessage(); }
    @Override public String getMessage() { return getRawMessage() + (input == null ? "" : " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]"); }
}
