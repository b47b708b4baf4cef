// Stand-in for Mojang brigadier's CommandDispatcher (com.mojang.brigadier): the command trees; parses, runs and completes typed lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        // Replaces any tree registered under the same literal, whereas brigadier merges the new
        // node's children into the existing one.
        roots.put(command.getLiteral(), command);
        return command;
    }

    public ParseResults<S> parse(String input, S source) {
        List<ArgumentBuilder<S, ?>> nodes = new ArrayList<>();
        List<Integer> starts = new ArrayList<>();
        Map<String, Object> args = new LinkedHashMap<>();
        Collection<? extends ArgumentBuilder<S, ?>> children = roots.values();
        int pos = 0, end = 0;
        CommandSyntaxException error = null;
        search:
        while (true) {
            // Takes the first child that parses, literals before arguments, and never backtracks;
            // brigadier parses each candidate child further and keeps the best result.
            for (int pass = 0; pass < 2; pass++) {
                for (ArgumentBuilder<S, ?> child : children) {
                    if ((child instanceof LiteralArgumentBuilder) != (pass == 0) || !child.getRequirement().test(source)) continue;
                    StringReader reader = new StringReader(input);
                    reader.setCursor(pos);
                    try {
                        Object value = null;
                        if (child instanceof LiteralArgumentBuilder<?> literal) {
                            if (!reader.getRemaining().split(" ", 2)[0].equals(literal.getLiteral())) continue;
                            reader.setCursor(pos + literal.getLiteral().length());
                        } else value = ((RequiredArgumentBuilder<S, ?>) child).getType().parse(reader);
                        if (reader.canRead() && reader.peek() != ' ')
                            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, reader.getCursor());
                        if (child instanceof RequiredArgumentBuilder<?, ?> argument) args.put(argument.getName(), value);
                    } catch (CommandSyntaxException e) {
                        error = e;
                        continue;
                    }
                    nodes.add(child);
                    starts.add(pos);
                    end = reader.getCursor();
                    error = null;
                    if (!reader.canRead(2)) break search;
                    pos = end + 1;
                    children = child.getArguments();
                    continue search;
                }
            }
            break;
        }
        return new ParseResults<>(source, input, nodes, starts, end, args, error);
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (!parse.isComplete()) {
            if (parse.error() != null) throw parse.error();
            throw new CommandSyntaxException(parse.nodes().isEmpty() ? "Unknown command" : "Incorrect argument for command", parse.input(), parse.end());
        }
        Command<S> command = parse.nodes().getLast().getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command", parse.input(), parse.end());
        return command.run(new CommandContext<>(parse.source(), parse.input(), parse.arguments()));
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        List<ArgumentBuilder<S, ?>> nodes = parse.nodes();
        boolean partial = parse.isComplete();
        int depth = nodes.size() - (partial ? 1 : 0);
        Collection<? extends ArgumentBuilder<S, ?>> children = depth == 0 ? roots.values() : nodes.get(depth - 1).getArguments();
        int start = partial ? parse.starts().getLast() : nodes.isEmpty() ? 0 : Math.min(parse.end() + 1, parse.input().length());
        String remaining = parse.input().substring(start).toLowerCase(Locale.ROOT);
        List<String> texts = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : children) {
            if (!child.getRequirement().test(parse.source())) continue;
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(remaining) && !literal.getLiteral().equals(parse.input().substring(start))) texts.add(literal.getLiteral());
            } else if (child instanceof RequiredArgumentBuilder<?, ?> node && node.getSuggestionsProvider() != null) {
                @SuppressWarnings("unchecked") RequiredArgumentBuilder<S, ?> argument = (RequiredArgumentBuilder<S, ?>) node;
                CommandContext<S> context = new CommandContext<>(parse.source(), parse.input(), parse.arguments());
                texts.addAll(argument.getSuggestionsProvider().getSuggestions(context, new SuggestionsBuilder(parse.input(), start)).join().getList());
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(start, texts));
    }
}
