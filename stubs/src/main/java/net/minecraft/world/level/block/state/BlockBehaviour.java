// Stand-in host: plays the part of Minecraft's BlockBehaviour for GlobalShop; not Minecraft's code.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** What a block does: its properties and the hooks the world calls. */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;
    private final boolean isAir;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.isAir = properties.isAir;
    }

    /**
     * use: a player right-clicked the placed block. Nothing happens unless a block says so.
     * @deprecated as in the game: call it through the block state's owner.
     */
    @Deprecated
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    /** The shape entities collide with, asked without an entity: none without collision. */
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return hasCollision ? Shapes.block() : Shapes.empty();
    }

    /** The fluid the block holds; none unless a block says so. */
    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    /** How a block is made: map colour, hardness, sounds and the rest. */
    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        float destroyTime;
        float explosionResistance;
        SoundType soundType = SoundType.STONE;
        boolean requiresCorrectToolForDrops;
        boolean hasCollision = true;
        boolean isAir;

        protected Properties() {
        }

        /** of: default properties. */
        public static Properties m_284310_() {
            return new Properties();
        }

        /** mapColor. */
        public Properties m_284180_(MapColor color) {
            this.mapColor = color;
            return this;
        }

        /** strength: hardness and blast resistance. */
        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        /** Hardness and resistance alike. */
        public Properties strength(float strength) {
            return m_60913_(strength, strength);
        }

        /** sound. */
        public Properties m_60918_(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        /** requiresCorrectToolForDrops: drops only when mined with the right tool. */
        public Properties m_60999_() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        /** Entities pass through the block. */
        public Properties noCollission() {
            this.hasCollision = false;
            return this;
        }

        /** The block is air. */
        public Properties air() {
            this.isAir = true;
            return this;
        }
    }

    /** A block in one of its states; the stand-in's blocks have one state each. */
    public abstract static class BlockStateBase {
        private final Block owner;

        protected BlockStateBase(Block owner) {
            this.owner = owner;
        }

        protected abstract BlockState asState();

        public Block getBlock() {
            return owner;
        }

        /** is: the state belongs to that block. */
        public boolean m_60713_(Block block) {
            return owner == block;
        }

        /** isAir. */
        public boolean m_60795_() {
            return ((BlockBehaviour) owner).isAir;
        }

        /** getCollisionShape: empty for air, fire, lava and the like; the block's shape otherwise. */
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
            return ((BlockBehaviour) owner).getCollisionShape(asState(), level, pos);
        }

        /** The fluid in this state (empty for most blocks). */
        public FluidState getFluidState() {
            return ((BlockBehaviour) owner).getFluidState(asState());
        }

        @Override
        public String toString() {
            return "Block{" + owner + "}";
        }
    }
}
