// Stand-in for Minecraft's MutableComponent (net.minecraft.network.chat): a Component with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?s");
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public String getKey() { return key; }
    public Object[] getArgs() { return args; }

    public MutableComponent append(String text) { return append(Component.literal(text)); }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent setStyle(Style style) { this.style = style; return this; }
    public MutableComponent withStyle(UnaryOperator<Style> update) { return setStyle(update.apply(style)); }
    public MutableComponent withStyle(ChatFormatting format) { return setStyle(style.applyFormat(format)); }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args.clone());
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text != null ? text : translated());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    private String translated() {
        // The key is never looked up in a language file, so the key itself serves as the text.
        // Minecraft shows the translation when one is loaded.
        if (args.length == 0) return key;
        Matcher m = FORMAT.matcher(key);
        // When there are arguments but the key holds no %s, the arguments are appended as a
        // bracketed list. Minecraft's getString would return the key, or its translation, without
        // them.
        if (!m.find()) return key + " " + Arrays.stream(args).map(MutableComponent::argString).toList();
        StringBuilder out = new StringBuilder();
        int next = 0;
        m.reset();
        while (m.find()) {
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            m.appendReplacement(out, Matcher.quoteReplacement(index >= 0 && index < args.length ? argString(args[index]) : ""));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String argString(Object arg) { return arg instanceof Component c ? c.getString() : String.valueOf(arg); }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key) && Arrays.equals(args, c.args)
                && siblings.equals(c.siblings) && style.equals(c.style);
    }

    @Override public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), siblings, style); }

    @Override public String toString() {
        return (text != null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}")
                + (siblings.isEmpty() ? "" : ", siblings=" + siblings) + (style.isEmpty() ? "" : ", style=" + style);
    }
}
