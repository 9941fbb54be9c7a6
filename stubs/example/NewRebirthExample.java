// The host's part for the start (see README): loads the mod as Forge would, runs the stand-in server with one
// player through a death and a respawn, and prints what happened.
package example;

import java.nio.file.Files;

import com.LorsaFen.newrebirth.NewRebirthEvents;
import com.LorsaFen.newrebirth.NewRebirthMod;
import com.LorsaFen.newrebirth.NewRebirthSavedData;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class NewRebirthExample {
	public static void main(String[] args) throws Exception {
		FMLJavaModLoadingContext.load(NewRebirthMod.class, NewRebirthEvents.class);
		System.out.println("registered sound " + NewRebirthMod.REBIRTH_SOUND.get().location());

		MinecraftServer server = new MinecraftServer(Files.createTempDirectory("newrebirth-world"));
		server.start();
		GameRules rules = server.getGameRules();
		System.out.println("keepInventory " + rules.getRule(GameRules.RULE_KEEPINVENTORY).get()
			+ ", doImmediateRespawn " + rules.getRule(GameRules.RULE_DO_IMMEDIATE_RESPAWN).get());

		ServerPlayer player = new ServerPlayer(server, "Alex");
		server.getPlayerList().placeNewPlayer(player);
		player.teleportTo(server.overworld(), 40.5D, 64.0D, -12.5D, 90.0F, 0.0F);
		for (int tick = 0; tick < 20; tick++) {
			server.tick();
		}
		System.out.println("mod spawn " + NewRebirthSavedData.get(server).getModSpawn(player.getUUID()));

		player.teleportTo(server.overworld(), 200.5D, 64.0D, 200.5D, 0.0F, 0.0F);
		player.kill();
		server.getPlayerList().respawn(player);
		System.out.println("world spawn " + server.overworld().getSharedSpawnPos() + ", respawned at "
			+ player.blockPosition() + " facing " + player.getYRot());
		server.stop();
	}
}
