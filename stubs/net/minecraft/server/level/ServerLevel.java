// Stand-in for Minecraft's ServerLevel (see README): a flat world, stone below y=64 and air above but where
// a block was set, with build height -64 to 320, a world border, a shared spawn, game time and a seeded random.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
	private static final int FLOOR_TOP = 64;

	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final WorldBorder worldBorder = new WorldBorder(59999968.0D);
	private final BlockPos sharedSpawnPos = new BlockPos(0, FLOOR_TOP, 0);
	/**
	 * Seeded with 0, so every run draws the same numbers, unlike the game's level random.
	 */
	private final RandomSource random = new RandomSource(0L);
	private final DimensionDataStorage dataStorage;
	private long gameTime;

	public ServerLevel(ResourceKey<Level> dimension, DimensionDataStorage dataStorage) {
		super(dimension);
		this.dataStorage = dataStorage;
	}

	public void tick() {
		gameTime++;
	}

	public long getGameTime() {
		return gameTime;
	}

	public RandomSource getRandom() {
		return random;
	}

	public DimensionDataStorage getDataStorage() {
		return dataStorage;
	}

	public WorldBorder getWorldBorder() {
		return worldBorder;
	}

	public BlockPos getSharedSpawnPos() {
		return sharedSpawnPos;
	}

	public float getSharedSpawnAngle() {
		// This is always 0 here, whereas the game returns the angle stored with the world spawn.
		return 0.0F;
	}

	public int getMinBuildHeight() {
		return -64;
	}

	public int getMaxBuildHeight() {
		return 320;
	}

	public boolean isInWorldBounds(BlockPos pos) {
		return pos.getY() >= getMinBuildHeight() && pos.getY() < getMaxBuildHeight()
			&& Math.abs(pos.getX()) < 30000000 && Math.abs(pos.getZ()) < 30000000;
	}

	public BlockState getBlockState(BlockPos pos) {
		BlockState floor = pos.getY() < FLOOR_TOP && pos.getY() >= getMinBuildHeight() ? BlockState.STONE : BlockState.AIR;
		return blocks.getOrDefault(pos, floor);
	}

	public void setBlockAndUpdate(BlockPos pos, BlockState state) {
		blocks.put(pos, state);
	}

	// The first free y above the column's top block, fluids included.
	public int getHeight(Heightmap.Types type, int x, int z) {
		int y = getMaxBuildHeight() - 1;
		while (y >= getMinBuildHeight() && getBlockState(new BlockPos(x, y, z)) == BlockState.AIR) {
			y--;
		}
		return y + 1;
	}

	public boolean noCollision(AABB box) {
		for (int x = Mth.floor(box.minX()); x < Math.ceil(box.maxX()); x++) {
			for (int y = Mth.floor(box.minY()); y < Math.ceil(box.maxY()); y++) {
				for (int z = Mth.floor(box.minZ()); z < Math.ceil(box.maxZ()); z++) {
					BlockPos pos = new BlockPos(x, y, z);
					if (!getBlockState(pos).getCollisionShape(this, pos).isEmpty()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	// The stand-in keeps the whole world loaded, so there is no chunk to load.
	public void getChunkAt(BlockPos pos) {
	}
}
