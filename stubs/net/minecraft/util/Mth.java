// Stand-in for Minecraft's Mth (see README).
package net.minecraft.util;

public final class Mth {
	public static final float TWO_PI = (float) Math.PI * 2.0F;

	private Mth() {
	}

	public static int floor(double value) {
		return (int) Math.floor(value);
	}

	public static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
