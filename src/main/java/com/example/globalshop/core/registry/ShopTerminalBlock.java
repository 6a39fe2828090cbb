/*
 * Defines the player-shop terminal block and its use handler. On the server, a main-hand click
 * with player.m_6144_() false passes the ServerPlayer to GlobalShop.openShop. It matches
 * ServerShopTerminalBlock except for the MapColor constant and the method it calls.
 */
package com.example.globalshop.core.registry;

import com.example.globalshop.GlobalShop;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A placeable block that opens the player's shop when right-clicked.
 */
public class ShopTerminalBlock extends Block {

    public ShopTerminalBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283927_)
                .m_60913_(3.5F, 6.0F)
                .m_60918_(SoundType.f_56743_)
                .m_60999_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hitResult) {
        // Off-hand calls and calls where m_6144_() is true return PASS, so other handling can act
        // instead.
        if (hand != InteractionHand.MAIN_HAND || player.m_6144_()) {
            return InteractionResult.PASS;
        }
        // When f_46443_ is set, SUCCESS is returned without opening anything; only the
        // ServerPlayer branch opens the shop.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            GlobalShop.openShop(serverPlayer);
            return InteractionResult.CONSUME;
        }
        // Reached only when the player is not a ServerPlayer; nothing opens.
        return InteractionResult.PASS;
    }
}
