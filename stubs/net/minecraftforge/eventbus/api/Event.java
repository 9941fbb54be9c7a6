// Stand-in for Forge's Event (see README): the base of everything posted on a bus.
package net.minecraftforge.eventbus.api;

/**
 * Empty here; Forge's Event also carries cancellation and a result.
 */
public class Event {
}
