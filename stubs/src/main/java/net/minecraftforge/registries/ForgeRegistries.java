// Stand-in host: plays the part of Forge's ForgeRegistries for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The registries the mod reaches. Vanilla blocks and items are in them from the first access. */
public final class ForgeRegistries {
    /**
     * Holds only these four registries; Forge's ForgeRegistries has many more, such as entity
     * types.
     */
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> BY_KEY = new ConcurrentHashMap<>();

    // The vanilla entries are filled in (Blocks / Items initialised) at the first use of each
    // registry, so a lookup before any other access still finds them.
    public static final IForgeRegistry<Block> BLOCKS =
            make(Keys.BLOCKS, new ResourceLocation("air"), Blocks::bootstrap);
    public static final IForgeRegistry<Item> ITEMS =
            make(Keys.ITEMS, new ResourceLocation("air"), Items::bootstrap);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = make(Keys.MENU_TYPES, null, null);
    /** Creative tabs: a vanilla registry in the game, held here so DeferredRegister can fill it. */
    static final ForgeRegistry<CreativeModeTab> CREATIVE_MODE_TABS = make(Registries.f_279569_, null, null);

    private ForgeRegistries() {
    }

    private static <V> ForgeRegistry<V> make(ResourceKey<Registry<V>> key, @Nullable ResourceLocation defaultKey,
                                             @Nullable Runnable bootstrap) {
        ForgeRegistry<V> registry = new ForgeRegistry<>(key, defaultKey, bootstrap);
        BY_KEY.put(key, registry);
        return registry;
    }

    /** The registry with that key, or null when the stand-in has none. */
    @SuppressWarnings("unchecked")
    @Nullable
    static <V> ForgeRegistry<V> byKey(ResourceKey<? extends Registry<V>> key) {
        return (ForgeRegistry<V>) BY_KEY.get(key);
    }

    /** The keys of Forge's registries. */
    public static final class Keys {
        public static final ResourceKey<Registry<Block>> BLOCKS =
                ResourceKey.createRegistryKey(new ResourceLocation("block"));
        public static final ResourceKey<Registry<Item>> ITEMS =
                ResourceKey.createRegistryKey(new ResourceLocation("item"));
        public static final ResourceKey<Registry<MenuType<?>>> MENU_TYPES =
                ResourceKey.createRegistryKey(new ResourceLocation("menu"));

        private Keys() {
        }
    }
}
