// Stand-in for Forge's loading context and loader (see README): constructs each @Mod class with its own mod
// bus, puts each @Mod.EventBusSubscriber class on the bus it names, then fires the registration event.
package net.minecraftforge.fml.javafmlmod;

import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

public final class FMLJavaModLoadingContext {
	private static FMLJavaModLoadingContext current;

	private final IEventBus modEventBus = new EventBus();

	public static FMLJavaModLoadingContext get() {
		return current;
	}

	public IEventBus getModEventBus() {
		return modEventBus;
	}

	public static void load(Class<?>... classes) throws ReflectiveOperationException {
		Map<String, IEventBus> modBuses = new HashMap<>();
		for (Class<?> type : classes) {
			Mod mod = type.getAnnotation(Mod.class);
			if (mod != null) {
				current = new FMLJavaModLoadingContext();
				modBuses.put(mod.value(), current.modEventBus);
				type.getConstructor().newInstance();
			}
		}
		current = null;

		for (Class<?> type : classes) {
			Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
			if (subscriber != null) {
				(subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBuses.get(subscriber.modid()) : MinecraftForge.EVENT_BUS).register(type);
			}
		}
		// One RegisterEvent per mod bus; Forge posts one per registry.
		modBuses.values().forEach(bus -> bus.post(new RegisterEvent()));
	}
}
