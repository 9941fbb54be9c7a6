// Stand-in for Minecraft's ServerPlayer (see README): a player's place, state and the sounds it hears.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public class ServerPlayer extends Player {
	public final MinecraftServer server;
	public final List<SoundEvent> heardSounds = new ArrayList<>();
	public float fallDistance;

	private final String name;
	private final UUID uuid;
	private ServerLevel level;
	private double x;
	private double y;
	private double z;
	private float yRot;
	private float xRot;
	private float health = 20.0F;
	private boolean spectator;
	private BlockPos respawnPosition;
	private Vec3 deltaMovement = Vec3.ZERO;

	public ServerPlayer(MinecraftServer server, String name) {
		this.server = server;
		this.name = name;
		// Made from the name as an offline server does, so it stays the same after a restart.
		this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		this.level = server.overworld();
	}

	public UUID getUUID() {
		return uuid;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public ServerLevel serverLevel() {
		return level;
	}

	public BlockPos blockPosition() {
		return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
	}

	public float getYRot() {
		return yRot;
	}

	public float getXRot() {
		return xRot;
	}

	public boolean isAlive() {
		return health > 0.0F;
	}

	public void setHealth(float health) {
		this.health = health;
	}

	public void kill() {
		health = 0.0F;
		MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this));
	}

	public boolean isSpectator() {
		return spectator;
	}

	public void setSpectator(boolean spectator) {
		this.spectator = spectator;
	}

	// The stand-in has no vehicles, so a player never rides.
	public boolean isPassenger() {
		return false;
	}

	public void stopRiding() {
	}

	// The bed or respawn anchor the player set, or null.
	public BlockPos getRespawnPosition() {
		return respawnPosition;
	}

	public void setRespawnPosition(BlockPos respawnPosition) {
		this.respawnPosition = respawnPosition;
	}

	public void setDeltaMovement(Vec3 deltaMovement) {
		this.deltaMovement = deltaMovement;
	}

	/**
	 * Only stores the place and facing; the game also updates the entity in its level and tells
	 * the client.
	 */
	public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
		this.level = level;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yRot = yRot;
		this.xRot = xRot;
	}

	/**
	 * Only records the sound and prints a line; Minecraft sends a sound packet to this player's
	 * client. Source, volume and pitch are ignored here.
	 */
	public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
		heardSounds.add(sound);
		System.out.println(name + " hears " + sound.location());
	}
}
