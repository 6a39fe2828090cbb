// Stand-in host: plays the part of Minecraft's chat component for GlobalShop; not Minecraft's code.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** A piece of chat text: its own contents, a style, and siblings shown after it. */
public interface Component extends com.mojang.brigadier.Message, FormattedText {

    /** The own text of this component (literal or translatable). */
    ComponentContents getContents();

    Style getStyle();

    /** The components appended after this one, in order. */
    List<Component> getSiblings();

    /** The contents then every sibling, translations resolved, formatting left out. */
    @Override
    default String getString() {
        StringBuilder out = new StringBuilder();
        getContents().appendText(out);
        for (Component sibling : getSiblings()) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** literal: plain text. */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(new LiteralContents(text));
    }

    /** translatable: a translation key without arguments. */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(new TranslatableContents(key));
    }

    /** translatable: a translation key with arguments (Components or other objects). */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    /** empty: no text. */
    static MutableComponent m_237119_() {
        return new MutableComponent(ComponentContents.EMPTY);
    }

    /** Components to and from the game's chat JSON. */
    class Serializer {
        private static final Gson GSON = new Gson();

        private Serializer() {
        }

        /** toJson: the component as chat JSON. */
        public static String m_130703_(Component component) {
            return GSON.toJson(toTree(component));
        }

        /** fromJson: the component read from chat JSON; null for JSON null or no input. */
        @Nullable
        public static MutableComponent m_130701_(@Nullable String json) {
            if (json == null) {
                return null;
            }
            JsonElement tree;
            try {
                tree = JsonParser.parseString(json);
            } catch (com.google.gson.JsonSyntaxException e) {
                throw new JsonParseException("Bad component JSON: " + e.getMessage(), e);
            }
            return tree.isJsonNull() ? null : fromTree(tree);
        }

        private static JsonObject toTree(Component c) {
            JsonObject o = new JsonObject();
            ComponentContents contents = c.getContents();
            if (contents instanceof LiteralContents literal) {
                o.addProperty("text", literal.text());
            } else if (contents instanceof TranslatableContents tr) {
                o.addProperty("translate", tr.getKey());
                Object[] args = tr.getArgs();
                if (args.length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : args) {
                        with.add(arg instanceof Component ac ? toTree(ac) : new JsonPrimitive(String.valueOf(arg)));
                    }
                    o.add("with", with);
                }
            } else {
                throw new IllegalArgumentException("Cannot write contents " + contents);
            }
            // Only a legacy colour name, the five formats and a click event are written here; the
            // game also writes hex colours, insertion, hover events and fonts.
            Style s = c.getStyle();
            if (s.getColor() != null) {
                o.addProperty("color", s.getColor().getName());
            }
            addFlag(o, "bold", s.getBold());
            addFlag(o, "italic", s.getItalic());
            addFlag(o, "underlined", s.getUnderlined());
            addFlag(o, "strikethrough", s.getStrikethrough());
            addFlag(o, "obfuscated", s.getObfuscated());
            if (s.getClickEvent() != null) {
                JsonObject click = new JsonObject();
                click.addProperty("action", s.getClickEvent().getAction().getName());
                click.addProperty("value", s.getClickEvent().getValue());
                o.add("clickEvent", click);
            }
            if (!c.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : c.getSiblings()) {
                    extra.add(toTree(sibling));
                }
                o.add("extra", extra);
            }
            return o;
        }

        private static void addFlag(JsonObject o, String name, @Nullable Boolean value) {
            if (value != null) {
                o.addProperty(name, value);
            }
        }

        private static MutableComponent fromTree(JsonElement e) {
            if (e.isJsonPrimitive()) {
                return m_237113_(e.getAsString());
            }
            if (e.isJsonArray()) {
                JsonArray array = e.getAsJsonArray();
                if (array.isEmpty()) {
                    throw new JsonParseException("Unexpected empty array of components");
                }
                MutableComponent first = fromTree(array.get(0));
                for (int i = 1; i < array.size(); i++) {
                    first.m_7220_(fromTree(array.get(i)));
                }
                return first;
            }
            if (!e.isJsonObject()) {
                throw new JsonParseException("Don't know how to turn " + e + " into a Component");
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("text")) {
                c = m_237113_(o.get("text").getAsString());
            } else if (o.has("translate")) {
                String key = o.get("translate").getAsString();
                if (o.has("with")) {
                    JsonArray with = o.getAsJsonArray("with");
                    Object[] args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) {
                        JsonElement arg = with.get(i);
                        args[i] = arg.isJsonPrimitive() ? arg.getAsString() : fromTree(arg);
                    }
                    c = m_237110_(key, args);
                } else {
                    c = m_237115_(key);
                }
            } else {
                // Objects keyed by score, selector, keybind or nbt end here with an exception in
                // this stub, while the game reads them as those component kinds.
                throw new JsonParseException("Don't know how to turn " + e + " into a Component");
            }
            // Only clickEvent is read of the style's events; hoverEvent, insertion and font keys
            // are ignored here, which the game reads.
            ClickEvent click = null;
            if (o.has("clickEvent")) {
                JsonObject ce = o.getAsJsonObject("clickEvent");
                ClickEvent.Action action = ClickEvent.Action.getByName(ce.get("action").getAsString());
                if (action != null && ce.has("value")) {
                    click = new ClickEvent(action, ce.get("value").getAsString());
                }
            }
            // Only legacy colour names are looked up; the game also accepts a #RRGGBB hex colour.
            ChatFormatting color = o.has("color") ? ChatFormatting.getByName(o.get("color").getAsString()) : null;
            c.m_130948_(Style.of(color, flag(o, "bold"), flag(o, "italic"), flag(o, "underlined"),
                    flag(o, "strikethrough"), flag(o, "obfuscated"), click));
            if (o.has("extra")) {
                JsonArray extra = o.getAsJsonArray("extra");
                if (extra.isEmpty()) {
                    throw new JsonParseException("Unexpected empty array of components");
                }
                for (JsonElement sibling : extra) {
                    c.m_7220_(fromTree(sibling));
                }
            }
            return c;
        }

        @Nullable
        private static Boolean flag(JsonObject o, String name) {
            return o.has(name) ? o.get(name).getAsBoolean() : null;
        }
    }
}
