// Stand-in for the Bukkit API (org.bukkit.inventory.PlayerInventory): a player's 36 slots.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
	public PlayerInventory() { super(36); }
}
