// Stand-in for the Bukkit API (org.bukkit.entity.Entity): a thing at a location in a world.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
	private final EntityType type;
	private Location location;
	protected UUID uuid = UUID.randomUUID();

	public Entity(EntityType type, Location location) {
		this.type = type;
		this.location = location == null ? null : location.clone();
	}
	public EntityType getType() { return type; }
	public UUID getUniqueId() { return uuid; }
	/** A copy; null for a player who never joined. */
	public Location getLocation() { return location == null ? null : location.clone(); }
	public World getWorld() { return location == null ? null : location.getWorld(); }
	public void remove() { getWorld().removeEntity(this); }

	public boolean teleport(Location to) {
		if (to.getWorld() != getWorld()) {
			getWorld().removeEntity(this);
			to.getWorld().addEntity(this);
		}
		moveTo(to);
		return true;
	}

	/** Sets the location without events; the chunk there gets loaded. */
	public void moveTo(Location to) {
		location = to.clone();
		to.getWorld().getChunkAt(to.getBlockX() >> 4, to.getBlockZ() >> 4);
	}
}
