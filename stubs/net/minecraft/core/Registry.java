// Stand-in for Minecraft's Registry (see README): only named as a registry key's type.
package net.minecraft.core;

public interface Registry<T> {
}
