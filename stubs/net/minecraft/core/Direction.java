// Stand-in for Minecraft's Direction (see README).
package net.minecraft.core;

public enum Direction {
	UP
}
