// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryHolder): something that has an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
	Inventory getInventory();
}
