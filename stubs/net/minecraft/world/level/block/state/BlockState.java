// Stand-in for Minecraft's BlockState (see README): air, stone and water, answering as they do in the game.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public enum BlockState {
	AIR(false, false),
	STONE(true, false),
	WATER(false, true);

	private final boolean solid;
	private final boolean fluid;

	BlockState(boolean solid, boolean fluid) {
		this.solid = solid;
		this.fluid = fluid;
	}

	public boolean isFaceSturdy(Level level, BlockPos pos, Direction direction) {
		return solid;
	}

	public FluidState getFluidState() {
		return new FluidState(!fluid);
	}

	public VoxelShape getCollisionShape(Level level, BlockPos pos) {
		return new VoxelShape(!solid);
	}
}
