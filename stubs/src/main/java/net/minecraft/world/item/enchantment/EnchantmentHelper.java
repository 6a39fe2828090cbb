// Stand-in host: plays the part of Minecraft's EnchantmentHelper for GlobalShop; not Minecraft's code.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Reads and writes a stack's {@code Enchantments} list of {id, lvl}. */
public final class EnchantmentHelper {

    private EnchantmentHelper() {
    }

    /** getEnchantments: enchantment to level, in list order; unknown ids are left out. */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> result = new LinkedHashMap<>();
        ListTag list = stack.getEnchantmentTags();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            ResourceLocation id = ResourceLocation.m_135820_(entry.getString("id"));
            Enchantment enchantment = id == null ? null : Enchantment.byId(id);
            if (enchantment != null) {
                result.put(enchantment, Math.max(0, Math.min(255, entry.getInt("lvl"))));
            }
        }
        return result;
    }

    /** setEnchantments: replaces the list ({id: "ns:path", lvl: short}); an empty map removes it. */
    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            CompoundTag stored = new CompoundTag();
            stored.putString("id", entry.getKey().id().toString());
            stored.putShort("lvl", (short) (int) entry.getValue());
            list.add(stored);
        }
        if (list.isEmpty()) {
            stack.removeTagKey("Enchantments");
        } else {
            stack.getOrCreateTag().put("Enchantments", list);
        }
    }
}
