// Stand-in for Minecraft's DimensionDataStorage (see README): saved data by name, kept as files in a folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
	private static final HolderLookup.Provider LOOKUP = new HolderLookup.Provider() {
	};

	private final Map<String, SavedData> cache = new HashMap<>();
	private final Path folder;

	public DimensionDataStorage(Path folder) {
		this.folder = folder;
	}

	// Gives the data already loaded, else reads what an earlier save stored, else makes it new.
	@SuppressWarnings("unchecked")
	public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
		return (T) cache.computeIfAbsent(name, unused -> {
			Path file = folder.resolve(name + ".dat");
			// The factory's DataFixTypes is ignored here; Minecraft runs the data fixer on load.
			return Files.exists(file) ? factory.deserializer().apply(read(file), LOOKUP) : factory.constructor().get();
		});
	}

	public void save() {
		cache.forEach((name, data) -> {
			if (data.isDirty()) {
				write(folder.resolve(name + ".dat"), data.save(new CompoundTag(), LOOKUP));
				data.setDirty(false);
			}
		});
	}

	private static CompoundTag read(Path file) {
		try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
			return (CompoundTag) in.readObject();
		} catch (IOException | ClassNotFoundException exception) {
			// Throws here, where Minecraft logs the error and makes the data new.
			throw new IllegalStateException("Could not read " + file, exception);
		}
	}

	private static void write(Path file, CompoundTag tag) {
		try {
			Files.createDirectories(file.getParent());
			try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
				out.writeObject(tag);
			}
		} catch (IOException exception) {
			throw new IllegalStateException("Could not write " + file, exception);
		}
	}
}
