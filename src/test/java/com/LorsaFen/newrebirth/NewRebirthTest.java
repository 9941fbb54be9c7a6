package com.LorsaFen.newrebirth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

class NewRebirthTest {
	/**
	 * Far from the world spawn at 0,64,0, so landing here shows the mod moved the player; y=64 is
	 * the first air block above the stub's flat stone floor.
	 */
	private static final BlockPos MOD_SPAWN = new BlockPos(300, 64, 300);

	@TempDir
	Path world;

	@BeforeAll
	static void loadMod() throws ReflectiveOperationException {
		FMLJavaModLoadingContext.load(NewRebirthMod.class, NewRebirthEvents.class);
	}

	private MinecraftServer start() {
		MinecraftServer server = new MinecraftServer(world);
		server.start();
		return server;
	}

	private static ServerPlayer join(MinecraftServer server, String name) {
		ServerPlayer player = new ServerPlayer(server, name);
		server.getPlayerList().placeNewPlayer(player);
		return player;
	}

	private static void moveTo(ServerPlayer player, BlockPos pos) {
		// Adds 0.5 on x and z so blockPosition() floors back to pos, e.g. 300.5 gives 300.
		player.teleportTo(player.serverLevel(), pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, 0.0F, 0.0F);
	}

	// A player who stood at MOD_SPAWN on the first tick, then walked away.
	private static ServerPlayer playerWithModSpawn(MinecraftServer server) {
		ServerPlayer player = join(server, "Alex");
		moveTo(player, MOD_SPAWN);
		server.tick();
		moveTo(player, new BlockPos(-200, 64, 20));
		return player;
	}

	private static BlockPos dieAndRespawn(ServerPlayer player) {
		player.kill();
		// respawn() places the player first and posts the respawn event last, so the mod's handler
		// decides where blockPosition() ends up.
		player.server.getPlayerList().respawn(player);
		return player.blockPosition();
	}

	private static boolean rulesOn(MinecraftServer server) {
		GameRules rules = server.getGameRules();
		return rules.getRule(GameRules.RULE_KEEPINVENTORY).get() && rules.getRule(GameRules.RULE_DO_IMMEDIATE_RESPAWN).get();
	}

	@Test
	void loaderRegistersTheSoundAndPutsTheEventsOnTheForgeBus() {
		assertEquals("newrebirth:rebirth", NewRebirthMod.REBIRTH_SOUND.get().location().toString());
		assertSame(NewRebirthMod.REBIRTH_SOUND.get(), ForgeRegistries.SOUND_EVENTS.get(NewRebirthMod.id("rebirth")));
		// Never started: the event is posted by hand, so a true result comes from the handler on
		// the Forge bus, not from start().
		MinecraftServer server = new MinecraftServer(world);
		MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
		assertTrue(rulesOn(server));
	}

	@Test
	void gameRulesAreSwitchedOnAtStartAndEveryTick() {
		MinecraftServer server = start();
		assertTrue(rulesOn(server));
		server.getGameRules().getRule(GameRules.RULE_KEEPINVENTORY).set(false, server);
		server.getGameRules().getRule(GameRules.RULE_DO_IMMEDIATE_RESPAWN).set(false, server);
		// One tick must turn both rules back on after they were switched off.
		server.tick();
		assertTrue(rulesOn(server));
	}

	@Test
	void modSpawnIsRecordedOnFirstSightThenRefreshedAtTheUpdateTick() {
		MinecraftServer server = start();
		ServerPlayer player = playerWithModSpawn(server);
		NewRebirthSavedData data = NewRebirthSavedData.get(server);
		long next = data.getNextUpdateTick(player.getUUID());
		// The refresh must be due 3600 to 6000 ticks past game time 1, the time after the first
		// tick.
		assertTrue(next >= 1 + 3600 && next <= 1 + 6000, "next update " + next);
		// Until game time reaches next the record stays at MOD_SPAWN although the player stands at
		// -200,64,20; the tick that reaches it stores that place.
		while (server.overworld().getGameTime() < next) {
			assertEquals(MOD_SPAWN, data.getModSpawn(player.getUUID()).pos());
			server.tick();
		}
		assertEquals(new BlockPos(-200, 64, 20), data.getModSpawn(player.getUUID()).pos());
	}

	@Test
	void deathPlaysTheRebirthSoundToEveryOnlinePlayer() {
		MinecraftServer server = start();
		ServerPlayer dying = join(server, "Alex");
		ServerPlayer other = join(server, "Steve");
		dying.kill();
		for (ServerPlayer player : List.of(dying, other)) {
			assertEquals(List.of(NewRebirthMod.REBIRTH_SOUND.get()), player.heardSounds);
		}
	}

	@Test
	void respawnLandsOnTheModSpawnRatherThanTheWorldSpawn() {
		assertEquals(MOD_SPAWN, dieAndRespawn(playerWithModSpawn(start())));
	}

	@Test
	void stateSavedWithTheWorldDrivesTheRespawnAfterARestart() {
		MinecraftServer first = start();
		// stop() writes dirty saved data under world/data, and the second server reads the same
		// @TempDir folder, so the record outlives the first server.
		playerWithModSpawn(first).kill();
		first.stop();

		MinecraftServer second = start();
		ServerPlayer player = join(second, "Alex");
		// No kill on this server: the death made before the restart is what moves this respawn.
		second.getPlayerList().respawn(player);
		assertEquals(MOD_SPAWN, player.blockPosition());
	}

	@Test
	void parseLocationDefaultsToTheMinecraftNamespace() {
		assertEquals(Level.OVERWORLD.location(), NewRebirthMod.parseLocation("minecraft:overworld"));
		assertEquals(NewRebirthMod.location("minecraft", "stone"), NewRebirthMod.parseLocation("stone"));
		assertEquals(NewRebirthMod.location("newrebirth", "rebirth"), NewRebirthMod.parseLocation("newrebirth:rebirth"));
	}

	@Test
	void everySeventhDeathUsesTheFallbackAndABedKeepsTheGamesPlace() {
		ServerPlayer player = playerWithModSpawn(start());
		for (int death = 1; death <= 6; death++) {
			assertEquals(MOD_SPAWN, dieAndRespawn(player));
		}
		BlockPos fallback = dieAndRespawn(player);
		// The seventh death's fallback must lie within 101.5 blocks of x=0, z=0, on the floor at
		// y=64, and not be the world spawn itself.
		assertTrue(Math.hypot(fallback.getX(), fallback.getZ()) <= 101.5D && fallback.getY() == 64, "fallback " + fallback);
		assertNotEquals(player.server.overworld().getSharedSpawnPos(), fallback);

		// A sea over every column the fallback looks at, with a cave far below it: the surface is
		// unsafe, so the world spawn is used rather than the cave.
		ServerLevel level = player.server.overworld();
		// Covers every column from -101 to 101 on x and z, the square around the 101.5 radius; y
		// 20 and 21 become a two-block air gap.
		for (int x = -101; x <= 101; x++) {
			for (int z = -101; z <= 101; z++) {
				level.setBlockAndUpdate(new BlockPos(x, 64, z), BlockState.WATER);
				level.setBlockAndUpdate(new BlockPos(x, 20, z), BlockState.AIR);
				level.setBlockAndUpdate(new BlockPos(x, 21, z), BlockState.AIR);
			}
		}
		// The death count carries on, so the fourteenth death is the next fallback.
		for (int death = 1; death <= 6; death++) {
			assertEquals(MOD_SPAWN, dieAndRespawn(player));
		}
		assertEquals(level.getSharedSpawnPos(), dieAndRespawn(player));

		BlockPos bed = new BlockPos(-50, 64, 70);
		player.setRespawnPosition(bed);
		for (int death = 1; death <= 6; death++) {
			assertEquals(MOD_SPAWN, dieAndRespawn(player));
		}
		// With a bed set, the seventh death keeps the bed that PlayerList.respawn chose.
		assertEquals(bed, dieAndRespawn(player));
	}

	@Test
	void unsafeModSpawnSendsThePlayerToTheNearestSafeSpot() {
		MinecraftServer server = start();
		ServerPlayer player = playerWithModSpawn(server);
		server.overworld().setBlockAndUpdate(MOD_SPAWN, BlockState.STONE);
		// Stone fills the feet block, so the player lands one block off diagonally at 299,64,299.
		assertEquals(new BlockPos(299, 64, 299), dieAndRespawn(player));
		server.overworld().setBlockAndUpdate(MOD_SPAWN, BlockState.AIR);
		server.overworld().setBlockAndUpdate(MOD_SPAWN.above(), BlockState.WATER);
		// Water at head height is unsafe as well and gives the same nearby spot.
		assertEquals(new BlockPos(299, 64, 299), dieAndRespawn(player));
	}

	@Test
	void deadOrSpectatingPlayersPlaceIsNotRecorded() {
		MinecraftServer server = start();
		ServerPlayer dead = join(server, "Alex");
		ServerPlayer spectator = join(server, "Steve");
		dead.kill();
		// dead stays at zero health because it never respawns; spectator is alive but spectating.
		spectator.setSpectator(true);
		server.tick();
		NewRebirthSavedData data = NewRebirthSavedData.get(server);
		assertFalse(data.hasModSpawn(dead.getUUID()));
		assertFalse(data.hasModSpawn(spectator.getUUID()));
	}

	@Test
	void respawnWithNoDeathIsLeftAlone() {
		MinecraftServer server = start();
		ServerPlayer player = playerWithModSpawn(server);
		server.getPlayerList().respawn(player);
		// With no death first, the respawn stays at the world spawn PlayerList chose.
		assertEquals(server.overworld().getSharedSpawnPos(), player.blockPosition());
	}
}
