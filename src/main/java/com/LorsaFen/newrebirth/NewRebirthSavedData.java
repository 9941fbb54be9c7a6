/*
 * Stores per-player rebirth state in overworld saved data: the recorded mod spawn, a death
 * counter, the pending-respawn and fallback flags, and the next refresh tick. The event handlers
 * call markDeath on death, consumeRespawnIntent on respawn, and the spawn accessors every tick.
 * Each mutator calls setDirty so the storage writes the change, and any lookup of an unknown UUID
 * creates a default entry first. saveData and load write and read the same tag names, one compound
 * per player.
 */
package com.LorsaFen.newrebirth;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class NewRebirthSavedData extends SavedData {
	private static final String DATA_NAME = "newrebirth_players";
	private static final String PLAYERS_TAG = "Players";
	private static final String UUID_TAG = "Uuid";
	private static final String HAS_MOD_SPAWN_TAG = "HasModSpawn";
	private static final String DIMENSION_TAG = "Dimension";
	private static final String X_TAG = "X";
	private static final String Y_TAG = "Y";
	private static final String Z_TAG = "Z";
	private static final String Y_ROT_TAG = "YRot";
	private static final String DEATHS_TAG = "Deaths";
	private static final String PENDING_RESPAWN_TAG = "PendingRespawn";
	private static final String USE_FALLBACK_TAG = "UseFallback";
	private static final String NEXT_UPDATE_TICK_TAG = "NextUpdateTick";
	/**
	 * Registry key for dimensions, used to rebuild a ResourceKey<Level> from its saved string.
	 */
	private static final ResourceKey<Registry<Level>> DIMENSION_REGISTRY = ResourceKey.createRegistryKey(NewRebirthMod.location("minecraft", "dimension"));

	/**
	 * Entries are added lazily by state() and no method here removes them.
	 */
	private final Map<UUID, PlayerState> players = new HashMap<>();

	public static NewRebirthSavedData get(MinecraftServer server) {
		// Returns the instance cached in overworld storage, loading it from disk or creating an
		// empty one on first use; the loader ignores the lookup provider.
		return server.overworld().getDataStorage().computeIfAbsent(
			new Factory<>(NewRebirthSavedData::new, (tag, provider) -> load(tag), DataFixTypes.LEVEL),
			DATA_NAME
		);
	}

	public static NewRebirthSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
		return load(tag);
	}

	public static NewRebirthSavedData load(CompoundTag tag) {
		NewRebirthSavedData data = new NewRebirthSavedData();
		// Entries of any type other than a compound tag are ignored.
		ListTag playersTag = tag.getList(PLAYERS_TAG, Tag.TAG_COMPOUND);
		for (int i = 0; i < playersTag.size(); i++) {
			CompoundTag playerTag = playersTag.getCompound(i);
			// Entries without a UUID are dropped, since there is no key to store them under.
			if (!playerTag.hasUUID(UUID_TAG)) {
				continue;
			}

			UUID id = playerTag.getUUID(UUID_TAG);
			PlayerState state = new PlayerState();
			// Missing keys read as false, 0 or an empty string; an empty dimension becomes the
			// overworld.
			state.hasModSpawn = playerTag.getBoolean(HAS_MOD_SPAWN_TAG);
			state.dimension = dimensionFromString(playerTag.getString(DIMENSION_TAG));
			state.pos = new BlockPos(playerTag.getInt(X_TAG), playerTag.getInt(Y_TAG), playerTag.getInt(Z_TAG));
			state.yRot = playerTag.getFloat(Y_ROT_TAG);
			state.deaths = playerTag.getInt(DEATHS_TAG);
			state.pendingRespawn = playerTag.getBoolean(PENDING_RESPAWN_TAG);
			state.useFallback = playerTag.getBoolean(USE_FALLBACK_TAG);
			state.nextUpdateTick = playerTag.getLong(NEXT_UPDATE_TICK_TAG);
			data.players.put(id, state);
		}
		return data;
	}

	public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
		return saveData(tag);
	}

	public CompoundTag saveData(CompoundTag tag) {
		ListTag playersTag = new ListTag();
		for (Map.Entry<UUID, PlayerState> entry : this.players.entrySet()) {
			PlayerState state = entry.getValue();
			CompoundTag playerTag = new CompoundTag();
			playerTag.putUUID(UUID_TAG, entry.getKey());
			playerTag.putBoolean(HAS_MOD_SPAWN_TAG, state.hasModSpawn);
			// Written as "namespace:path", which dimensionFromString parses back.
			playerTag.putString(DIMENSION_TAG, state.dimension.location().toString());
			playerTag.putInt(X_TAG, state.pos.getX());
			playerTag.putInt(Y_TAG, state.pos.getY());
			playerTag.putInt(Z_TAG, state.pos.getZ());
			playerTag.putFloat(Y_ROT_TAG, state.yRot);
			playerTag.putInt(DEATHS_TAG, state.deaths);
			playerTag.putBoolean(PENDING_RESPAWN_TAG, state.pendingRespawn);
			playerTag.putBoolean(USE_FALLBACK_TAG, state.useFallback);
			playerTag.putLong(NEXT_UPDATE_TICK_TAG, state.nextUpdateTick);
			playersTag.add(playerTag);
		}

		tag.put(PLAYERS_TAG, playersTag);
		return tag;
	}

	public boolean hasModSpawn(UUID id) {
		// Even a read adds a default entry for an unknown id, without marking the data dirty.
		return state(id).hasModSpawn;
	}

	public SpawnPoint getModSpawn(UUID id) {
		PlayerState state = state(id);
		// Null when no position has been recorded; onPlayerRespawn then tries the fallback.
		if (!state.hasModSpawn) {
			return null;
		}
		return new SpawnPoint(state.dimension, state.pos, state.yRot);
	}

	public long getNextUpdateTick(UUID id) {
		return state(id).nextUpdateTick;
	}

	public void setNextUpdateTick(UUID id, long tick) {
		PlayerState state = state(id);
		state.nextUpdateTick = tick;
		this.setDirty();
	}

	public void updateModSpawn(ServerPlayer player, long nextUpdateTick) {
		PlayerState state = state(player.getUUID());
		state.hasModSpawn = true;
		// Snapshots the player's current dimension, block position and yaw.
		state.dimension = getPlayerDimension(player);
		state.pos = player.blockPosition();
		state.yRot = player.getYRot();
		state.nextUpdateTick = nextUpdateTick;
		this.setDirty();
	}

	// Every DEATHS_BEFORE_FALLBACK-th death respawns the player at the fallback location instead of the mod spawn.
	public void markDeath(UUID id) {
		PlayerState state = state(id);
		state.deaths++;
		state.pendingRespawn = true;

		// E.g. deaths 6 becomes 7, reaches the limit, resets to 0 and sets the fallback; the next
		// death makes it 1 and clears the fallback again.
		if (state.deaths >= NewRebirthEvents.DEATHS_BEFORE_FALLBACK) {
			state.deaths = 0;
			state.useFallback = true;
		} else {
			state.useFallback = false;
		}

		this.setDirty();
	}

	public RespawnIntent consumeRespawnIntent(UUID id) {
		PlayerState state = state(id);
		// NONE when no death has been marked since the last consume.
		if (!state.pendingRespawn) {
			return RespawnIntent.NONE;
		}

		RespawnIntent intent = state.useFallback ? RespawnIntent.FALLBACK : RespawnIntent.MOD_SPAWN;
		// One-shot: both flags are cleared so the same death is not acted on twice.
		state.pendingRespawn = false;
		state.useFallback = false;
		this.setDirty();
		return intent;
	}

	private PlayerState state(UUID id) {
		return this.players.computeIfAbsent(id, unused -> new PlayerState());
	}

	private static ResourceKey<Level> getPlayerDimension(ServerPlayer player) {
		try {
			// serverLevel is tried first; any reflective failure there moves on to getLevel.
			Method serverLevel = ServerPlayer.class.getMethod("serverLevel");
			return ((Level) serverLevel.invoke(player)).dimension();
		} catch (ReflectiveOperationException ignored) {
		}

		try {
			Method getLevel = ServerPlayer.class.getMethod("getLevel");
			return ((Level) getLevel.invoke(player)).dimension();
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Could not read player dimension", exception);
		}
	}

	private static ResourceKey<Level> dimensionFromString(String value) {
		// Null or empty falls back to the overworld, matching PlayerState's default.
		if (value == null || value.isEmpty()) {
			return Level.OVERWORLD;
		}
		return ResourceKey.create(DIMENSION_REGISTRY, NewRebirthMod.parseLocation(value));
	}

	private static final class PlayerState {
		private boolean hasModSpawn;
		private ResourceKey<Level> dimension = Level.OVERWORLD;
		private BlockPos pos = BlockPos.ZERO;
		private float yRot;
		private int deaths;
		private boolean pendingRespawn;
		private boolean useFallback;
		/**
		 * 0 means no refresh is scheduled; the tick handler treats any value at or below 0 that
		 * way.
		 */
		private long nextUpdateTick;
	}

	public enum RespawnIntent {
		NONE,
		MOD_SPAWN,
		FALLBACK
	}

	/**
	 * Read-only copy of the stored spawn, built by getModSpawn.
	 */
	public record SpawnPoint(ResourceKey<Level> dimension, BlockPos pos, float yRot) {
	}
}
