// Stand-in for Minecraft's VoxelShape (see README): a block's collision shape, empty or the full block.
package net.minecraft.world.phys.shapes;

public record VoxelShape(boolean isEmpty) {
}
