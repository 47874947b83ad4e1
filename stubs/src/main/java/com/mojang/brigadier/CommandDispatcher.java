// Stand-in for brigadier's CommandDispatcher (com.mojang.brigadier): holds the command tree, parses input against it and runs the command.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses the input (without a leading '/') and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = parse(root, new StringReader(input), arguments);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /** Depth first: literal children before argument children; returns the node the whole input ends on, or throws the furthest error. */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, Map<String, Object> arguments)
            throws CommandSyntaxException {
        List<CommandNode<S>> candidates = new ArrayList<>();
        node.getChildren().stream().filter(c -> c instanceof LiteralCommandNode).forEach(candidates::add);
        node.getChildren().stream().filter(c -> !(c instanceof LiteralCommandNode)).forEach(candidates::add);
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        for (CommandNode<S> child : candidates) {
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                // No requirement check is made before parsing a child; brigadier skips children
                // whose requirement the source does not meet.
                child.parse(reader, childArguments);
                CommandNode<S> end = child;
                if (reader.canRead()) {
                    if (reader.peek() != ' ' || !reader.canRead(2)) {
                        throw new CommandSyntaxException("Incorrect argument for command", reader.getString(), reader.getCursor());
                    }
                    reader.skip();
                    end = parse(child, reader, childArguments);
                }
                arguments.putAll(childArguments);
                // The first candidate whose subtree consumes all of the input wins, with literals
                // tried first. Redirects and forks are not followed here as they are in brigadier.
                return end;
            } catch (CommandSyntaxException e) {
                if (error == null || e.getCursor() > error.getCursor()) {
                    error = e;
                }
            }
        }
        throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command", reader.getString(), start);
    }
}
