// Stand-in for the Bukkit API (org.bukkit.block.Chest): a chest block and its live 27-slot inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Chest extends BlockState implements InventoryHolder {
	Chest(Block block) { super(block); }

	public Inventory getInventory() {
		return (Inventory) block.getWorld().blockStates().computeIfAbsent(block.key(), k -> new Inventory(27));
	}
}
