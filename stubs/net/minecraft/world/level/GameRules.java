// Stand-in for Minecraft's GameRules (see README): the two boolean rules the mod forces, off in a new world.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class GameRules {
	public static final Key<BooleanValue> RULE_KEEPINVENTORY = new Key<>("keepInventory");
	public static final Key<BooleanValue> RULE_DO_IMMEDIATE_RESPAWN = new Key<>("doImmediateRespawn");

	private final Map<Key<?>, BooleanValue> rules = new HashMap<>();

	@SuppressWarnings("unchecked")
	public <T> T getRule(Key<T> key) {
		return (T) rules.computeIfAbsent(key, unused -> new BooleanValue());
	}

	public record Key<T>(String id) {
	}

	public static class BooleanValue {
		private boolean value;

		public boolean get() {
			return value;
		}

		/**
		 * The server is ignored here, whereas the game notifies it of the change.
		 */
		public void set(boolean value, MinecraftServer server) {
			this.value = value;
		}
	}
}
