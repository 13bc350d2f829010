/*
 * Snapshots a Bukkit Location as whole block coordinates plus yaw and pitch, in a Serializable
 * form.
 */
package pl.renvevel.entity;

import java.io.Serializable;

import org.bukkit.Location;

/**
 * A block position with facing that can be written to the dat files, unlike a Bukkit Location.
 */
public class MyLocation implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * getBlockX floors, so x 150.5 is stored as 150; the world is not kept.
	 */
	private final int x, y, z;
	private final float yaw, pitch;

	public MyLocation(Location loc) {
		this.x = loc.getBlockX();
		this.y = loc.getBlockY();
		this.z = loc.getBlockZ();
		this.yaw = loc.getYaw();
		this.pitch = loc.getPitch();
	}

	public int getBlockX() { return x; }
	public int getBlockY() { return y; }
	public int getBlockZ() { return z; }
	public float getYaw() { return yaw; }
	public float getPitch() { return pitch; }
}
