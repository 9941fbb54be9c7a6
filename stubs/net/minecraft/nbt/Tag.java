// Stand-in for Minecraft's Tag (see README): the tag type id the mod reads lists by.
package net.minecraft.nbt;

public interface Tag {
	byte TAG_COMPOUND = 10;
}
