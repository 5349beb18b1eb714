// Stand-in for Minecraft: a component that can be styled and extended.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

/**
 * Holds literal text or a translation key with arguments in its own fields, where the game's
 * component wraps a contents object; translate reads only English text, from the en_us.json of
 * each mod id named in a neoforge.mods.toml on the classpath, not the game's current language.
 */
public class MutableComponent implements Component {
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

    /** The literal text, or null for a translation. */
    public String text() {
        return text;
    }

    /** The translation key, or null for a literal. */
    public String key() {
        return key;
    }

    public Object[] args() {
        return args;
    }

    public List<Component> getSiblings() {
        return Collections.unmodifiableList(siblings);
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    public MutableComponent withColor(int rgb) {
        style = style.withColor(rgb);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args.clone());
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text != null ? text : translate());
        for (Component s : siblings) out.append(s.getString());
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    private String translate() {
        String pattern = Lang.get(key);
        if (pattern == null) return key;
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char d = pattern.charAt(++i);
            if (d == '%') {
                out.append('%');
            } else if (d == 's') {
                out.append(arg(next++));
            } else if (Character.isDigit(d) && pattern.startsWith("$s", i + 1)) {
                out.append(arg(d - '1'));
                i += 2;
            } else {
                out.append('%').append(d);
            }
        }
        return out.toString();
    }

    private String arg(int i) {
        if (i < 0 || i >= args.length) return "";
        return args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
    }

    /** The en_us.json files of every namespace on the classpath. */
    static final class Lang {
        private static Map<String, String> table;

        static synchronized String get(String key) {
            if (table == null) table = load();
            return table.get(key);
        }

        private static Map<String, String> load() {
            Map<String, String> out = new HashMap<>();
            try {
                var urls = MutableComponent.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
                for (var u : Collections.list(urls)) {
                    String toml = new String(u.openStream().readAllBytes(), StandardCharsets.UTF_8);
                    var m = java.util.regex.Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
                    while (m.find()) read("assets/" + m.group(1) + "/lang/en_us.json", out);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out;
        }

        private static void read(String path, Map<String, String> out) throws IOException {
            try (InputStream in = MutableComponent.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) return;
                String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // A flat object of string pairs: read quoted strings two at a time.
                List<String> strings = new ArrayList<>();
                for (int i = 0; i < json.length(); i++) {
                    if (json.charAt(i) != '"') continue;
                    StringBuilder s = new StringBuilder();
                    for (i++; json.charAt(i) != '"'; i++) {
                        char c = json.charAt(i);
                        if (c == '\\') {
                            c = json.charAt(++i);
                            switch (c) {
                                case 'n' -> s.append('\n');
                                case 't' -> s.append('\t');
                                case 'u' -> { s.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16)); i += 4; }
                                // Other escapes keep the bare character, so \r gives r rather than
                                // the carriage return JSON means.
                                default -> s.append(c);
                            }
                        } else {
                            s.append(c);
                        }
                    }
                    strings.add(s.toString());
                }
                for (int i = 0; i + 1 < strings.size(); i += 2) out.put(strings.get(i), strings.get(i + 1));
            }
        }
    }
}
