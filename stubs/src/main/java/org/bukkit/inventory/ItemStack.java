// Stand-in for the Bukkit API (org.bukkit.inventory.ItemStack): an amount of one item type and durability.
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Without an equals override, stacks compare by identity here; Bukkit's ItemStack counts equal
 * amounts of similar items as equal.
 */
public class ItemStack {
	private final Material type;
	private int amount;
	private short durability;

	public ItemStack(Material type) { this(type, 1); }
	public ItemStack(Material type, int amount) { this(type, amount, (short) 0); }
	public ItemStack(Material type, int amount, short durability) {
		this.type = type;
		this.amount = amount;
		this.durability = durability;
	}
	public Material getType() { return type; }
	public int getTypeId() { return type.getId(); }
	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	public short getDurability() { return durability; }
	public void setDurability(short durability) { this.durability = durability; }
	/** Same type and durability, whatever the amount. */
	public boolean isSimilar(ItemStack o) { return o != null && o.type == type && o.durability == durability; }
	@Override
	public ItemStack clone() { return new ItemStack(type, amount, durability); }
	@Override
	public String toString() { return "ItemStack{" + type + " x " + amount + "}"; }
}
