// Stand-in for Minecraft's FluidState (see README): whether a block holds fluid.
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {
}
