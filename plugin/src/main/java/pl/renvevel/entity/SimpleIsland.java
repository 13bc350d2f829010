/*
 * Holds one grid cell's island: its cell coordinates, owner, home, members, flags and counters,
 * serialised as a whole. Names are lowercased when added and on every lookup, so membership checks
 * ignore case. The list and map getters hand out the live collections.
 */
package pl.renvevel.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;

import pl.renvevel.RenveVel;

/**
 * One island of the grid, kept in the dat files. Member and blocked names are stored lowercased.
 */
public class SimpleIsland implements Serializable {
	/**
	 * Java deserialisation rejects a stored island whose serialVersionUID differs from this one.
	 */
	private static final long serialVersionUID = 1L;
	private final int x, z;
	private String owner;
	private UUID ownerUUID;
	private MyLocation location;
	/**
	 * getHome lowercases the name it looks up, so keys put through getHomes must be lowercase to
	 * be found.
	 */
	private final Map<String, MyLocation> homes = new HashMap<String, MyLocation>();
	private final List<String> members = new ArrayList<String>();
	private final List<String> blocked = new ArrayList<String>();
	private boolean locked, visitBlocked, purgeProtected;
	/**
	 * Spawning of animals and mobs is allowed until it is switched off.
	 */
	private boolean animalsSpawn = true, mobsSpawn = true;
	private int regionSpacing;
	private String schematic;
	private long points, level, createTime, ownerLoginTime;
	private RenveVel.OpenState openStatus = RenveVel.OpenState.CLOSED;

	public SimpleIsland(int x, int z) {
		this.x = x;
		this.z = z;
	}

	public int getX() { return x; }
	public int getZ() { return z; }
	/**
	 * Cell key used in messages and lists, e.g. cell 0,5 gives "0-5" and cell -1,2 gives "-1-2".
	 */
	public String getHash() { return x + "-" + z; }
	public String getOwner() { return owner; }
	public void setOwner(String owner) { this.owner = owner; }
	public UUID getOwnerUUID() { return ownerUUID; }
	public void setOwnerUUID(UUID ownerUUID) { this.ownerUUID = ownerUUID; }
	public MyLocation getLocation() { return location; }
	/**
	 * Stores a MyLocation copy, so later changes to loc are not seen, and the world and the
	 * fractions are dropped.
	 */
	public void setLocation(Location loc) { this.location = new MyLocation(loc); }
	public Map<String, MyLocation> getHomes() { return homes; }
	public MyLocation getHome(String name) { return homes.get(name.toLowerCase()); }
	public List<String> getMembers() { return members; }
	/**
	 * isMember lowercases too, so adding "Bob" after "bob" leaves one entry.
	 */
	public void addMember(String name) { if (!isMember(name)) members.add(name.toLowerCase()); }
	/**
	 * ArrayList.remove drops the first matching entry; removing an absent name does nothing.
	 */
	public void removeMember(String name) { members.remove(name.toLowerCase()); }
	public boolean isMember(String name) { return members.contains(name.toLowerCase()); }
	public List<String> getBlockedPlayers() { return blocked; }
	/**
	 * Entries added through getBlockedPlayers bypass lowercasing and match only if they are
	 * already lowercase.
	 */
	public boolean isPlayerBlocked(String name) { return blocked.contains(name.toLowerCase()); }
	public boolean isLocked() { return locked; }
	public void setLocked(boolean locked) { this.locked = locked; }
	public boolean isVisitBlocked() { return visitBlocked; }
	public void setVisitBlocked(boolean visitBlocked) { this.visitBlocked = visitBlocked; }
	public boolean isPurgeProtected() { return purgeProtected; }
	public void setPurgeProtected(boolean purgeProtected) { this.purgeProtected = purgeProtected; }
	public boolean getAnimalsSpawn() { return animalsSpawn; }
	public void setAnimalsSpawn(boolean animalsSpawn) { this.animalsSpawn = animalsSpawn; }
	public boolean getMobsSpawn() { return mobsSpawn; }
	public void setMobsSpawn(boolean mobsSpawn) { this.mobsSpawn = mobsSpawn; }
	public int getRegionSpacing() { return regionSpacing; }
	public void setRegionSpacing(int regionSpacing) { this.regionSpacing = regionSpacing; }
	public String getSchematic() { return schematic; }
	public void setSchematic(String schematic) { this.schematic = schematic; }
	public long getPoints() { return points; }
	public void setPoints(long points) { this.points = points; }
	public long getLevel() { return level; }
	public void setLevel(long level) { this.level = level; }
	public long getCreateTime() { return createTime; }
	public void setCreateTime(long createTime) { this.createTime = createTime; }
	public long getOwnerLoginTime() { return ownerLoginTime; }
	public void setOwnerLoginTime(long ownerLoginTime) { this.ownerLoginTime = ownerLoginTime; }
	public RenveVel.OpenState getOpenStatus() { return openStatus; }
	public void setOpenStatus(RenveVel.OpenState openStatus) { this.openStatus = openStatus; }
	public boolean isStateOpened() { return openStatus == RenveVel.OpenState.OPENED; }
	public boolean isStateOpenedOffline() { return openStatus == RenveVel.OpenState.OPENED_OFFLINE; }
	/**
	 * True for every state other than CLOSED, so OPENED and OPENED_OFFLINE both count.
	 */
	public boolean isStateAnyOpened() { return openStatus != RenveVel.OpenState.CLOSED; }
}
