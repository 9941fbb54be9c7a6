/*
 * Keeps a per-player "mod spawn" that is re-sampled from each living, non-spectator player's
 * position every 3,600 to 6,000 ticks, and on respawn teleports the player there or to a random
 * safe spot near the world origin. Server start and every server tick force keepInventory and
 * immediate respawn on. A death is first recorded in NewRebirthSavedData and a sound is played to
 * everyone; the later respawn event consumes that record to choose a target. All target searches
 * share isSafeRespawnBlock, and the teleport goes through reflection so either teleportTo
 * signature works.
 */
package com.LorsaFen.newrebirth;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = NewRebirthMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NewRebirthEvents {
	/**
	 * Read by NewRebirthSavedData.markDeath, whose counter resets on reaching this value, so
	 * deaths 7, 14, 21 and so on use the fallback location.
	 */
	public static final int DEATHS_BEFORE_FALLBACK = 7;

	/**
	 * Bounds are inclusive; at 20 ticks per second the stored spawn is refreshed every 3 to 5
	 * minutes.
	 */
	private static final int MIN_UPDATE_DELAY_TICKS = 3600;
	private static final int MAX_UPDATE_DELAY_TICKS = 6000;
	/**
	 * Blocks from (0, 0) for random fallback points, and also the ring search radius around the
	 * shared world spawn.
	 */
	private static final int ORIGIN_FALLBACK_RADIUS = 100;
	private static final int ORIGIN_FALLBACK_ATTEMPTS = 96;
	private static final int MOD_SPAWN_SAFE_RADIUS = 8;
	/**
	 * findSafeY checks this many blocks below and above its start height, 21 heights in all.
	 */
	private static final int SAFE_VERTICAL_SCAN = 10;
	private static final double PLAYER_WIDTH = 0.6D;
	private static final double PLAYER_HEIGHT = 1.8D;

	private NewRebirthEvents() {
	}

	@SubscribeEvent
	public static void onServerStarted(ServerStartedEvent event) {
		applyRequiredGameRules(event.getServer());
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// The tick event fires in both START and END phases, so filtering on END runs this logic
		// once per tick.
		if (event.phase != TickEvent.Phase.END || event.getServer() == null) {
			return;
		}

		MinecraftServer server = event.getServer();
		// Runs every tick, so a command that turns either rule off is undone on the next tick.
		applyRequiredGameRules(server);

		NewRebirthSavedData data = NewRebirthSavedData.get(server);
		RandomSource random = server.overworld().getRandom();
		// Overworld game time is the clock that stored nextUpdateTick values are compared against.
		long now = server.overworld().getGameTime();

		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			// Dead or spectating players are skipped so no position is recorded while they are in
			// that state.
			if (!isEligibleForModSpawn(player)) {
				continue;
			}

			// A player's first eligible tick records the current position at once and schedules
			// the next refresh.
			if (!data.hasModSpawn(player.getUUID())) {
				data.updateModSpawn(player, now + nextUpdateDelay(random));
				continue;
			}

			long nextUpdateTick = data.getNextUpdateTick(player.getUUID());
			// A stored spawn with no schedule (0, as after a fresh load) is only scheduled; e.g.
			// now 1000 and delay 4000 give 5000, and at tick 5000 the position is taken again.
			if (nextUpdateTick <= 0L) {
				data.setNextUpdateTick(player.getUUID(), now + nextUpdateDelay(random));
			} else if (now >= nextUpdateTick) {
				data.updateModSpawn(player, now + nextUpdateDelay(random));
			}
		}
	}

	@SubscribeEvent
	public static void onLivingDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}

		MinecraftServer server = player.getServer();
		if (server == null) {
			return;
		}

		// markDeath sets the pending flag that onPlayerRespawn consumes; without it the respawn is
		// left to vanilla.
		NewRebirthSavedData.get(server).markDeath(player.getUUID());
		playRebirthSoundForAll(server);
	}

	@SubscribeEvent
	public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}

		MinecraftServer server = player.getServer();
		if (server == null) {
			return;
		}

		NewRebirthSavedData data = NewRebirthSavedData.get(server);
		// Consuming clears the flag, so a respawn event with no recorded death since the last one
		// returns here.
		NewRebirthSavedData.RespawnIntent intent = data.consumeRespawnIntent(player.getUUID());
		if (intent == NewRebirthSavedData.RespawnIntent.NONE) {
			return;
		}

		TeleportTarget target = intent == NewRebirthSavedData.RespawnIntent.FALLBACK
			? findBedOrOriginFallback(player)
			: findModSpawnTarget(server, data.getModSpawn(player.getUUID()), player);

		// The mod spawn gives null when none is stored or its dimension is not loaded, and then
		// the fallback is tried.
		if (target == null) {
			target = findBedOrOriginFallback(player);
		}

		// Null here means the player has a bed or anchor position, so the vanilla respawn stands.
		if (target != null) {
			teleport(player, target);
		}
	}

	private static void applyRequiredGameRules(MinecraftServer server) {
		// Each rule is written only when it is off, so the usual tick makes no change.
		GameRules.BooleanValue keepInventory = server.getGameRules().getRule(GameRules.RULE_KEEPINVENTORY);
		if (!keepInventory.get()) {
			keepInventory.set(true, server);
		}

		GameRules.BooleanValue immediateRespawn = server.getGameRules().getRule(GameRules.RULE_DO_IMMEDIATE_RESPAWN);
		if (!immediateRespawn.get()) {
			immediateRespawn.set(true, server);
		}
	}

	private static boolean isEligibleForModSpawn(ServerPlayer player) {
		return player.isAlive() && !player.isSpectator();
	}

	private static int nextUpdateDelay(RandomSource random) {
		// nextInt(2401) yields 0 to 2400, giving 3600 to 6000 inclusive.
		return MIN_UPDATE_DELAY_TICKS + random.nextInt(MAX_UPDATE_DELAY_TICKS - MIN_UPDATE_DELAY_TICKS + 1);
	}

	private static TeleportTarget findModSpawnTarget(MinecraftServer server, NewRebirthSavedData.SpawnPoint spawnPoint, ServerPlayer player) {
		if (spawnPoint == null) {
			return null;
		}

		ServerLevel level = server.getLevel(spawnPoint.dimension());
		if (level == null) {
			return null;
		}

		// When no safe block lies within 8 rings, the stored block is used as it is.
		BlockPos pos = findSafeNear(level, spawnPoint.pos(), MOD_SPAWN_SAFE_RADIUS);
		if (pos == null) {
			pos = spawnPoint.pos();
		}

		// Yaw comes from the stored spawn while pitch keeps the player's current value.
		return new TeleportTarget(level, center(pos), spawnPoint.yRot(), player.getXRot());
	}

	private static void playRebirthSoundForAll(MinecraftServer server) {
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			// Sent to each online player separately at volume 0.7 and pitch 1.0 in the MASTER
			// category.
			player.playNotifySound(NewRebirthMod.REBIRTH_SOUND.get(), SoundSource.MASTER, 0.7F, 1.0F);
		}
	}

	// Players with a bed or respawn anchor keep the vanilla respawn location.
	private static TeleportTarget findBedOrOriginFallback(ServerPlayer player) {
		if (player.getRespawnPosition() != null) {
			return null;
		}

		// Never returns null, so players without a respawn position are always moved.
		return findOriginFallback(player.server);
	}

	private static TeleportTarget findOriginFallback(MinecraftServer server) {
		ServerLevel level = server.overworld();
		RandomSource random = level.getRandom();

		for (int attempt = 0; attempt < ORIGIN_FALLBACK_ATTEMPTS; attempt++) {
			// Angle and distance are both uniform, so points cluster toward the origin; e.g. angle
			// π/2 and distance 50 give x = 0, z = 50.
			double angle = random.nextDouble() * Mth.TWO_PI;
			double distance = random.nextDouble() * ORIGIN_FALLBACK_RADIUS;
			int x = Mth.floor(Math.cos(angle) * distance);
			int z = Mth.floor(Math.sin(angle) * distance);
			BlockPos safePos = findSafeSurface(level, x, z);
			if (safePos != null) {
				// Random yaw in [0, 360) with a level pitch.
				return new TeleportTarget(level, center(safePos), random.nextFloat() * 360.0F, 0.0F);
			}
		}

		// After 96 failed surface samples, the shared spawn is searched in rings up to 100 blocks
		// and, failing that, used raw.
		BlockPos sharedSpawn = level.getSharedSpawnPos();
		BlockPos safeSpawn = findSafeNear(level, sharedSpawn, ORIGIN_FALLBACK_RADIUS);
		if (safeSpawn == null) {
			safeSpawn = sharedSpawn;
		}

		return new TeleportTarget(level, center(safeSpawn), level.getSharedSpawnAngle(), 0.0F);
	}

	// Searches square rings of growing radius around the center.
	private static BlockPos findSafeNear(ServerLevel level, BlockPos center, int radius) {
		// The center is tested at its exact height only; ring cells use findSafeY's vertical scan.
		if (isSafeRespawnBlock(level, center)) {
			return center;
		}

		for (int r = 1; r <= radius; r++) {
			for (int x = -r; x <= r; x++) {
				for (int z = -r; z <= r; z++) {
					// Only the perimeter of the r-th square is visited, 8r cells per ring; r = 1
					// gives the 8 neighbours.
					if (Math.abs(x) != r && Math.abs(z) != r) {
						continue;
					}

					// The first hit in x-then-z order is returned, which is not always the nearest
					// cell.
					BlockPos safePos = findSafeY(level, center.getX() + x, center.getY(), center.getZ() + z);
					if (safePos != null) {
						return safePos;
					}
				}
			}
		}

		return null;
	}

	private static BlockPos findSafeSurface(ServerLevel level, int x, int z) {
		int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
		int minY = minBuildY(level);
		int maxY = maxBuildY(level);

		// Starts at the heightmap top, clamped so that ground (y-1) and head (y+1) stay inside the
		// build range, and goes no lower than the surface, as all below it is under ground or water.
		for (int y = Mth.clamp(surfaceY, minY + 1, maxY - 2); y >= Math.max(minY + 1, surfaceY); y--) {
			BlockPos pos = new BlockPos(x, y, z);
			if (isSafeRespawnBlock(level, pos)) {
				return pos;
			}
		}

		return null;
	}

	private static BlockPos findSafeY(ServerLevel level, int x, int startY, int z) {
		// Order is startY, startY-1, startY+1, startY-2 and so on, so at equal distance the lower
		// block wins.
		for (int offset = 0; offset <= SAFE_VERTICAL_SCAN; offset++) {
			BlockPos lower = new BlockPos(x, startY - offset, z);
			if (isSafeRespawnBlock(level, lower)) {
				return lower;
			}

			BlockPos upper = new BlockPos(x, startY + offset, z);
			// The offset guard stops startY from being tested twice.
			if (offset > 0 && isSafeRespawnBlock(level, upper)) {
				return upper;
			}
		}

		return null;
	}

	private static boolean isSafeRespawnBlock(ServerLevel level, BlockPos feetPos) {
		// Positions outside the build height or the world border are rejected before any block is
		// read.
		if (!level.isInWorldBounds(feetPos) || !level.getWorldBorder().isWithinBounds(feetPos)) {
			return false;
		}

		BlockPos headPos = feetPos.above();
		BlockPos groundPos = feetPos.below();
		if (!level.isInWorldBounds(headPos) || !level.isInWorldBounds(groundPos)) {
			return false;
		}

		BlockState ground = level.getBlockState(groundPos);
		// The ground needs a sturdy top face to stand on.
		if (!ground.isFaceSturdy(level, groundPos, Direction.UP)) {
			return false;
		}

		BlockState feet = level.getBlockState(feetPos);
		BlockState head = level.getBlockState(headPos);
		// Any fluid, including a waterlogged block, at feet or head rejects the spot.
		if (!feet.getFluidState().isEmpty() || !head.getFluidState().isEmpty()) {
			return false;
		}

		// Both body cells must have an empty collision shape.
		if (!feet.getCollisionShape(level, feetPos).isEmpty() || !head.getCollisionShape(level, headPos).isEmpty()) {
			return false;
		}

		double halfWidth = PLAYER_WIDTH / 2.0D;
		Vec3 pos = center(feetPos);
		// A 0.6 by 1.8 box at the target also catches shapes from neighbouring blocks reaching
		// into the two body cells.
		AABB box = new AABB(pos.x - halfWidth, pos.y, pos.z - halfWidth, pos.x + halfWidth, pos.y + PLAYER_HEIGHT, pos.z + halfWidth);
		return level.noCollision(box);
	}

	private static Vec3 center(BlockPos pos) {
		// Centers horizontally and keeps the block's floor height; (3, 64, -2) becomes (3.5, 64,
		// -1.5).
		return new Vec3(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
	}

	private static int minBuildY(ServerLevel level) {
		return levelHeight(level, "getMinBuildHeight", "getMinY");
	}

	private static int maxBuildY(ServerLevel level) {
		return levelHeight(level, "getMaxBuildHeight", "getMaxY");
	}

	// Method names differ between game versions, so they are looked up reflectively.
	private static int levelHeight(ServerLevel level, String oldName, String newName) {
		// Returns the first name that exists and throws if neither does.
		Integer oldValue = tryInvokeInt(level, oldName);
		if (oldValue != null) {
			return oldValue;
		}

		Integer newValue = tryInvokeInt(level, newName);
		if (newValue != null) {
			return newValue;
		}

		throw new IllegalStateException("Could not read level height");
	}

	private static Integer tryInvokeInt(Object target, String methodName) {
		try {
			// getMethod sees only public methods, inherited ones included; a missing method gives
			// null so the caller can try the other name, and other reflective failures are
			// wrapped.
			return ((Number) target.getClass().getMethod(methodName).invoke(target)).intValue();
		} catch (NoSuchMethodException ignored) {
			return null;
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Could not invoke " + methodName, exception);
		}
	}

	private static void teleport(ServerPlayer player, TeleportTarget target) {
		if (player.isPassenger()) {
			// The player is dismounted first so the teleport moves the player alone.
			player.stopRiding();
		}

		// Loads the target chunk so the destination exists before the player is placed there.
		target.level().getChunkAt(new BlockPos(Mth.floor(target.pos().x), Mth.floor(target.pos().y), Mth.floor(target.pos().z)));

		teleportAcrossVersions(player, target);

		// Clearing velocity and fall distance stops earlier momentum or fall damage carrying over
		// to the destination.
		player.setDeltaMovement(Vec3.ZERO);
		player.fallDistance = 0.0F;
	}

	// Tries the older teleportTo signature first, then the newer one with relative-movement flags.
	private static void teleportAcrossVersions(ServerPlayer player, TeleportTarget target) {
		try {
			Method oldTeleport = ServerPlayer.class.getMethod(
				"teleportTo",
				ServerLevel.class,
				double.class,
				double.class,
				double.class,
				float.class,
				float.class
			);
			oldTeleport.invoke(
				player,
				target.level(),
				target.pos().x,
				target.pos().y,
				target.pos().z,
				target.yRot(),
				target.xRot()
			);
			return;
		} catch (NoSuchMethodException ignored) {
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Could not teleport player", exception);
		}

		try {
			Method newTeleport = ServerPlayer.class.getMethod(
				"teleportTo",
				ServerLevel.class,
				double.class,
				double.class,
				double.class,
				Set.class,
				float.class,
				float.class,
				boolean.class
			);
			newTeleport.invoke(
				player,
				target.level(),
				target.pos().x,
				target.pos().y,
				target.pos().z,
				Collections.emptySet(),
				target.yRot(),
				target.xRot(),
				false
			);
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Could not teleport player", exception);
		}
	}

	/**
	 * Target level, feet position and yaw and pitch, handed from the search methods to teleport.
	 */
	private record TeleportTarget(ServerLevel level, Vec3 pos, float yRot, float xRot) {
	}
}
