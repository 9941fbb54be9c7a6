// Stand-in for Minecraft's LivingEntity (see README): the type that LivingDeathEvent hands on.
package net.minecraft.world.entity;

public abstract class LivingEntity {
}
