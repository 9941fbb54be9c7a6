// Stand-in for Minecraft's WorldBorder (see README): a square of the given size around x=0, z=0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public record WorldBorder(double size) {
	public boolean isWithinBounds(BlockPos pos) {
		double half = size / 2.0D;
		return pos.getX() >= -half && pos.getX() + 1 <= half && pos.getZ() >= -half && pos.getZ() + 1 <= half;
	}
}
