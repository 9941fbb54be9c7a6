// Stand-in for Minecraft's DataFixTypes (see README): saved data is read back as written.
package net.minecraft.util.datafix;

public enum DataFixTypes {
	LEVEL
}
