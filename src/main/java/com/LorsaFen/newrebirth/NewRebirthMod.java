/*
 * Registers the mod's one sound event through a deferred register attached to the mod event bus
 * when the mod is constructed, and provides resource-location helpers used across the mod.
 * Locations are built through a reflectively opened constructor, and the sound event is made by a
 * static factory method if one exists, otherwise by its constructor.
 */
package com.LorsaFen.newrebirth;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(NewRebirthMod.MOD_ID)
public final class NewRebirthMod {
	public static final String MOD_ID = "newrebirth";

	public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MOD_ID);
	/**
	 * Must stay below SOUND_EVENTS, because static fields initialize in order and sound()
	 * registers into it.
	 */
	public static final RegistryObject<SoundEvent> REBIRTH_SOUND = sound("rebirth");

	public NewRebirthMod() {
		IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
		// Until this register runs on the mod bus, REBIRTH_SOUND.get() has no value.
		SOUND_EVENTS.register(modBus);
	}

	public static ResourceLocation id(String path) {
		return location(MOD_ID, path);
	}

	// The constructor is accessed reflectively because its visibility differs between game versions.
	public static ResourceLocation location(String namespace, String path) {
		try {
			Constructor<ResourceLocation> constructor = ResourceLocation.class.getDeclaredConstructor(String.class, String.class);
			constructor.setAccessible(true);
			return constructor.newInstance(namespace, path);
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Could not create resource location " + namespace + ":" + path, exception);
		}
	}

	public static ResourceLocation parseLocation(String value) {
		// Splits at the first colon, so "minecraft:overworld" gives ("minecraft", "overworld"); a
		// value with no colon gets the minecraft namespace.
		int separator = value.indexOf(':');
		if (separator >= 0) {
			return location(value.substring(0, separator), value.substring(separator + 1));
		}
		return location("minecraft", value);
	}

	private static RegistryObject<SoundEvent> sound(String name) {
		ResourceLocation id = id(name);
		// The supplier defers building the event until the registry asks for it.
		return SOUND_EVENTS.register(name, () -> createSoundEvent(id));
	}

	private static SoundEvent createSoundEvent(ResourceLocation id) {
		try {
			Method factory = SoundEvent.class.getMethod("createVariableRangeEvent", ResourceLocation.class);
			// Static method, so it is invoked with a null receiver; any reflective failure falls
			// through to the constructor below.
			return (SoundEvent) factory.invoke(null, id);
		} catch (ReflectiveOperationException ignored) {
		}

		try {
			Constructor<SoundEvent> constructor = SoundEvent.class.getDeclaredConstructor(ResourceLocation.class);
			constructor.setAccessible(true);
			return constructor.newInstance(id);
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Could not create sound event " + id, exception);
		}
	}
}
