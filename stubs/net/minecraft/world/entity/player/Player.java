// Stand-in for Minecraft's Player (see README): the type that PlayerEvent hands on.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
}
