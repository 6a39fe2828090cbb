// Stand-in host: plays the part of Minecraft's ItemStack for GlobalShop; not Minecraft's code.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A number of one item with optional NBT. The custom name is {@code display.Name} (component
 * JSON), damage is {@code Damage}, enchantments {@code Enchantments}; saved as {@code id},
 * {@code Count} (a byte) and {@code tag}, as in the game.
 */
public final class ItemStack {
    /** EMPTY: no item. */
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0, null);

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    /** A stack without NBT; items with durability get {@code Damage:0}, as in the game. */
    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count, null);
        if (this.item != null && this.item.canBeDepleted()) {
            m_41721_(m_41773_());
        }
    }

    private ItemStack(@Nullable Item item, int count, @Nullable CompoundTag tag) {
        this.item = item;
        this.count = count;
        this.tag = tag;
    }

    /** of: reads {@code id}, {@code Count} and {@code tag}; an unknown id gives an empty stack. */
    public static ItemStack m_41712_(CompoundTag saved) {
        ResourceLocation id = ResourceLocation.m_135820_(saved.getString("id"));
        Item item = id == null || !ForgeRegistries.ITEMS.containsKey(id) ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(item, saved.getByte("Count"), null);
        if (saved.contains("tag", Tag.TAG_COMPOUND)) {
            stack.setTag(saved.getCompound("tag").copy());
        } else if (item.canBeDepleted()) {
            stack.m_41721_(0);
        }
        return stack;
    }

    /** save: writes {@code id}, {@code Count} (byte) and, when present, {@code tag}. */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.putString("id", id == null ? "minecraft:air" : id.toString());
        out.putByte("Count", (byte) count);
        if (tag != null) {
            out.put("tag", tag.copy());
        }
        return out;
    }

    // --- item and count ---------------------------------------------------------------------

    /** isEmpty: no item, air, or a count of 0 or less. */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    /** getItem: the item, air when empty. */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** getCount: 0 when empty. */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** setCount. */
    public void m_41764_(int count) {
        this.count = count;
    }

    /** grow: count += n. */
    public void m_41769_(int n) {
        m_41764_(count + n);
    }

    /** shrink: count -= n. */
    public void m_41774_(int n) {
        m_41769_(-n);
    }

    /** getMaxStackSize: the item's. */
    public int m_41741_() {
        return m_41720_().getMaxStackSize();
    }

    /** Takes up to {@code n} off this stack into a new one. */
    public ItemStack split(int n) {
        int taken = Math.min(n, m_41613_());
        ItemStack part = m_255036_(taken);
        m_41774_(taken);
        return part;
    }

    /** copy: deep, tag included; EMPTY for an empty stack. */
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        return new ItemStack(item, count, tag == null ? null : tag.copy());
    }

    /** copyWithCount. */
    public ItemStack m_255036_(int count) {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = m_41777_();
        copy.m_41764_(count);
        return copy;
    }

    // --- tag --------------------------------------------------------------------------------

    /** getTag: the stack's NBT, or null. */
    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    public boolean hasTag() {
        return !m_41619_() && tag != null && !tag.isEmpty();
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /** Replaces the NBT; an item with durability keeps a {@code Damage} entry, as in the game. */
    public void setTag(@Nullable CompoundTag tag) {
        this.tag = tag;
        if (m_41720_().canBeDepleted()) {
            m_41721_(m_41773_());
        }
    }

    /** Removes one entry of the NBT, and the NBT itself when nothing is left. */
    public void removeTagKey(String key) {
        if (tag != null && tag.contains(key)) {
            tag.remove(key);
            if (tag.isEmpty()) {
                tag = null;
            }
        }
    }

    // --- name -------------------------------------------------------------------------------

    /** getHoverName: the custom name ({@code display.Name}) or the item's name. */
    public Component m_41786_() {
        CompoundTag display = displayTag();
        if (display != null && display.contains("Name", Tag.TAG_STRING)) {
            try {
                MutableComponent name = Component.Serializer.m_130701_(display.getString("Name"));
                if (name != null) {
                    return name;
                }
            } catch (RuntimeException e) {
                // a broken name is dropped, as the game does
            }
            display.remove("Name");
        }
        return m_41720_().getName(this);
    }

    /** setHoverName: stores the name as component JSON; null removes it. */
    public ItemStack m_41714_(@Nullable Component name) {
        CompoundTag root = getOrCreateTag();
        if (!root.contains("display", Tag.TAG_COMPOUND)) {
            root.put("display", new CompoundTag());
        }
        CompoundTag display = root.getCompound("display");
        if (name != null) {
            display.putString("Name", Component.Serializer.m_130703_(name));
        } else {
            display.remove("Name");
        }
        return this;
    }

    public boolean hasCustomHoverName() {
        CompoundTag display = displayTag();
        return display != null && display.contains("Name", Tag.TAG_STRING);
    }

    @Nullable
    private CompoundTag displayTag() {
        return tag != null && tag.contains("display", Tag.TAG_COMPOUND) ? tag.getCompound("display") : null;
    }

    public Rarity getRarity() {
        return m_41720_().getRarity(this);
    }

    // --- damage -----------------------------------------------------------------------------

    /** isDamageableItem: has durability and is not marked Unbreakable. */
    public boolean m_41763_() {
        if (m_41619_() || m_41720_().getMaxDamage() <= 0) {
            return false;
        }
        return tag == null || !tag.getBoolean("Unbreakable");
    }

    /** getDamageValue: {@code Damage} from the tag, 0 without. */
    public int m_41773_() {
        return tag == null ? 0 : tag.getInt("Damage");
    }

    /** setDamageValue: stores {@code Damage} (never below 0). */
    public void m_41721_(int damage) {
        getOrCreateTag().putInt("Damage", Math.max(0, damage));
    }

    /** getMaxDamage: the item's durability. */
    public int m_41776_() {
        return m_41720_().getMaxDamage();
    }

    // --- enchantments -----------------------------------------------------------------------

    /** isEnchanted: the tag has a non-empty {@code Enchantments} list. */
    public boolean m_41793_() {
        return tag != null && tag.contains("Enchantments", Tag.TAG_LIST)
                && !tag.getList("Enchantments", Tag.TAG_COMPOUND).isEmpty();
    }

    /** The {@code Enchantments} list of {id, lvl} compounds (empty when none). */
    public ListTag getEnchantmentTags() {
        return tag != null ? tag.getList("Enchantments", Tag.TAG_COMPOUND) : new ListTag();
    }

    // --- tooltip ----------------------------------------------------------------------------

    /**
     * getTooltipLines: the name (in the rarity's colour, italic when custom), one line per
     * enchantment, then, for advanced tooltips on a worn item, its durability.
     */
    public List<Component> m_41651_(@Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        MutableComponent name = Component.m_237119_().m_7220_(m_41786_()).m_130940_(getRarity().color);
        if (hasCustomHoverName()) {
            name.m_130940_(ChatFormatting.ITALIC);
        }
        lines.add(name);
        for (Map.Entry<Enchantment, Integer> entry : EnchantmentHelper.m_44831_(this).entrySet()) {
            lines.add(entry.getKey().m_44700_(entry.getValue()));
        }
        if (flag.isAdvanced() && m_41763_() && m_41773_() > 0) {
            lines.add(Component.m_237113_("Durability: " + (m_41776_() - m_41773_()) + " / " + m_41776_()));
        }
        return lines;
    }

    /** getTooltipImage: none; only bundles and the like have one. */
    public Optional<TooltipComponent> m_150921_() {
        return Optional.empty();
    }

    // --- comparing --------------------------------------------------------------------------

    /** isSameItemSameTags: same item and equal NBT; the count is not compared. */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && sameTags(a, b);
    }

    /** matches: same item, count and NBT (two empty stacks match). */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) {
            return true;
        }
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    private static boolean sameTags(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) {
            return true;
        }
        return Objects.equals(a.tag, b.tag);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
