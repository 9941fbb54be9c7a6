// Stand-in for Minecraft's server (see README): one overworld kept in a world folder, its players and game
// rules; it posts the Forge events that the game posts when it starts and ticks.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;

public class MinecraftServer {
	private final ServerLevel overworld;
	private final PlayerList playerList = new PlayerList(this);
	private final GameRules gameRules = new GameRules();

	public MinecraftServer(Path worldFolder) {
		this.overworld = new ServerLevel(Level.OVERWORLD, new DimensionDataStorage(worldFolder.resolve("data")));
	}

	public void start() {
		MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
	}

	public void tick() {
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
		overworld.tick();
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
	}

	public void stop() {
		overworld.getDataStorage().save();
	}

	public ServerLevel overworld() {
		return overworld;
	}

	/**
	 * Only the overworld exists here, so every other dimension gives null.
	 */
	public ServerLevel getLevel(ResourceKey<Level> dimension) {
		return overworld.dimension().equals(dimension) ? overworld : null;
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public GameRules getGameRules() {
		return gameRules;
	}
}
