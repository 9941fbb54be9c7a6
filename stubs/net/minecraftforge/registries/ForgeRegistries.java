// Stand-in for Forge's ForgeRegistries (see README): each registry is a map from name to entry.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class ForgeRegistries {
	public static final Map<ResourceLocation, SoundEvent> SOUND_EVENTS = new HashMap<>();

	private ForgeRegistries() {
	}
}
