// Stand-in for Minecraft's PlayerList (see README): the online players, placed as the game places them.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();

	public PlayerList(MinecraftServer server) {
		this.server = server;
	}

	public List<ServerPlayer> getPlayers() {
		return players;
	}

	public void placeNewPlayer(ServerPlayer player) {
		players.add(player);
		moveTo(player, server.overworld().getSharedSpawnPos());
	}

	// Places the player at its bed or anchor, else at the world spawn, makes it alive, then posts the event.
	public void respawn(ServerPlayer player) {
		// The same player object is reused, whereas the game builds a new one on respawn.
		BlockPos bed = player.getRespawnPosition();
		moveTo(player, bed != null ? bed : server.overworld().getSharedSpawnPos());
		player.setHealth(20.0F);
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
	}

	private void moveTo(ServerPlayer player, BlockPos pos) {
		ServerLevel level = server.overworld();
		player.teleportTo(level, pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.getSharedSpawnAngle(), 0.0F);
	}
}
