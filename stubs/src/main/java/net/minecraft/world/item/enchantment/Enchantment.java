// Stand-in host: plays the part of Minecraft's Enchantment for GlobalShop; not Minecraft's code.
package net.minecraft.world.item.enchantment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/** An enchantment, known by its id, with a highest level. */
public class Enchantment {
    private static final Map<ResourceLocation, Enchantment> BY_ID = new ConcurrentHashMap<>();
    private static final String[] NUMERALS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};

    private final ResourceLocation id;
    private final int maxLevel;

    /** Makes and registers the enchantment under its id. */
    Enchantment(ResourceLocation id, int maxLevel) {
        this.id = id;
        this.maxLevel = maxLevel;
        if (BY_ID.putIfAbsent(id, this) != null) {
            throw new IllegalStateException("Duplicate enchantment " + id);
        }
    }

    /** The enchantment with that id, or null. */
    @Nullable
    static Enchantment byId(ResourceLocation id) {
        Enchantments.bootstrap();
        return BY_ID.get(id);
    }

    ResourceLocation id() {
        return id;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /** "enchantment.&lt;namespace&gt;.&lt;path&gt;". */
    public String getDescriptionId() {
        return "enchantment." + id.m_135827_() + "." + id.m_135815_();
    }

    /** getFullname: the grey translatable name, plus the level in Roman numerals (unless a lone I). */
    public Component m_44700_(int level) {
        MutableComponent name = Component.m_237115_(getDescriptionId()).m_130940_(ChatFormatting.GRAY);
        if (level != 1 || maxLevel != 1) {
            name.m_7220_(Component.m_237113_(" " + roman(level)));
        }
        return name;
    }

    private static String roman(int level) {
        if (level <= 0 || level >= 4000) {
            return Integer.toString(level);
        }
        StringBuilder out = new StringBuilder();
        int rest = level;
        for (int i = 0; i < VALUES.length; i++) {
            while (rest >= VALUES[i]) {
                out.append(NUMERALS[i]);
                rest -= VALUES[i];
            }
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return "Enchantment{" + id + "}";
    }
}
