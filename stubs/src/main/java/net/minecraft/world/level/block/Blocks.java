// Stand-in host: plays the part of Minecraft's Blocks for GlobalShop; not Minecraft's code.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The vanilla blocks the mod names (SRG names) and those the host's terrain and the vanilla
 * block items need (plain names); each is registered under its id when this class initialises.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.m_284310_().noCollission().air()));
    public static final Block STONE = register("stone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F).m_60999_()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.m_284310_().strength(0.6F)));
    public static final Block DIRT = register("dirt", new Block(Properties.m_284310_().strength(0.5F)));
    public static final Block COBBLESTONE = register("cobblestone",
            new Block(Properties.m_284310_().m_60913_(2.0F, 6.0F).m_60999_()));
    public static final Block SAND = register("sand", new Block(Properties.m_284310_().strength(0.5F)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.m_284310_().strength(0.6F)));
    public static final Block OAK_LOG = register("oak_log", new Block(Properties.m_284310_().strength(2.0F)));
    /** LAVA. */
    public static final Block f_49991_ = register("lava", new LiquidBlock(Fluids.LAVA, Properties.m_284310_().strength(100.0F)));
    /** FIRE. */
    public static final Block f_50083_ = register("fire", new Block(Properties.m_284310_().noCollission()));
    /** SOUL_FIRE. */
    public static final Block f_50084_ = register("soul_fire", new Block(Properties.m_284310_().noCollission()));
    /** CACTUS: a little narrower and lower than a full block. */
    public static final Block f_50128_ = register("cactus",
            shaped(Properties.m_284310_().strength(0.4F), Shapes.box(1 / 16.0, 0, 1 / 16.0, 15 / 16.0, 15 / 16.0, 15 / 16.0)));
    /** MAGMA_BLOCK. */
    public static final Block f_50450_ = register("magma_block", new Block(Properties.m_284310_().strength(0.5F).m_60999_()));
    /** CAMPFIRE: a slab-high shape. */
    public static final Block f_50683_ = register("campfire",
            shaped(Properties.m_284310_().strength(2.0F), Shapes.box(0, 0, 0, 1, 7 / 16.0, 1)));
    /** POWDER_SNOW: asked without an entity (as here), it has no collision shape, as in the game. */
    public static final Block f_152499_ = register("powder_snow",
            shaped(Properties.m_284310_().strength(0.25F), Shapes.empty()));

    private Blocks() {
    }

    /** Makes sure the vanilla blocks are registered (initialises this class). */
    public static void bootstrap() {
    }

    private static Block register(String path, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation(path), block);
        return block;
    }

    /** A block whose collision shape is the given one. */
    private static Block shaped(Properties properties, VoxelShape shape) {
        return new Block(properties) {
            @Override
            protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
                return shape;
            }
        };
    }
}
