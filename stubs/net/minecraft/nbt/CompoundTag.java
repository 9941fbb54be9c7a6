// Stand-in for Minecraft's CompoundTag (see README): named values that give back what was put, or a default.
package net.minecraft.nbt;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Serializable {
	private final Map<String, Object> values = new HashMap<>();

	@SuppressWarnings("unchecked")
	private <T> T get(String key, T fallback) {
		Object value = values.get(key);
		// Only a value of the fallback's exact class is returned, else the default: an int read
		// with getLong gives 0 here, where Minecraft converts between numeric tags.
		return fallback.getClass().isInstance(value) ? (T) value : fallback;
	}

	public void put(String key, ListTag value) {
		values.put(key, value);
	}

	public void putUUID(String key, UUID value) {
		values.put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		values.put(key, value);
	}

	public void putString(String key, String value) {
		values.put(key, value);
	}

	public void putInt(String key, int value) {
		values.put(key, value);
	}

	public void putFloat(String key, float value) {
		values.put(key, value);
	}

	public void putLong(String key, long value) {
		values.put(key, value);
	}

	// A list of compound tags is the only kind of list kept here.
	public ListTag getList(String key, int type) {
		return type == Tag.TAG_COMPOUND ? get(key, new ListTag()) : new ListTag();
	}

	public boolean hasUUID(String key) {
		return values.get(key) instanceof UUID;
	}

	public UUID getUUID(String key) {
		return (UUID) values.get(key);
	}

	public boolean getBoolean(String key) {
		return get(key, false);
	}

	public String getString(String key) {
		return get(key, "");
	}

	public int getInt(String key) {
		return get(key, 0);
	}

	public float getFloat(String key) {
		return get(key, 0.0F);
	}

	public long getLong(String key) {
		return get(key, 0L);
	}
}
