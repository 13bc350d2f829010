// Stand-in for the Bukkit API (org.bukkit.inventory.Inventory): slots of item stacks, merged up to 64.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.function.Predicate;
import org.bukkit.Material;

public class Inventory {
	private final ItemStack[] slots;

	public Inventory(int size) { slots = new ItemStack[size]; }
	public void clear() { java.util.Arrays.fill(slots, null); }
	/** Empty slots are null; the stacks are the live ones. */
	public ItemStack[] getContents() { return slots.clone(); }

	public void setContents(ItemStack[] items) {
		for (int i = 0; i < slots.length; i++) slots[i] = i < items.length ? items[i] : null;
	}

	/** Fills stacks of the same type and durability first, then empty slots; returns what did not fit, by argument index. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			int n = items[i].getAmount();
			for (int s = 0; s < slots.length && n > 0; s++) {
				// Every item stacks to 64 here, while Bukkit caps each stack at its material's
				// maximum stack size, such as 1 for tools.
				if (items[i].isSimilar(slots[s]) && slots[s].getAmount() < 64) {
					int m = Math.min(n, 64 - slots[s].getAmount());
					slots[s].setAmount(slots[s].getAmount() + m);
					n -= m;
				}
			}
			for (int s = 0; s < slots.length && n > 0; s++) {
				if (slots[s] == null) {
					slots[s] = items[i].clone();
					slots[s].setAmount(Math.min(n, 64));
					n -= slots[s].getAmount();
				}
			}
			if (n > 0) left.put(i, rest(items[i], n));
		}
		return left;
	}

	/** Takes from stacks of the same type and durability; returns what was not there, by argument index. */
	public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			int n = items[i].getAmount();
			for (int s = 0; s < slots.length && n > 0; s++) {
				if (items[i].isSimilar(slots[s])) {
					int m = Math.min(n, slots[s].getAmount());
					slots[s].setAmount(slots[s].getAmount() - m);
					if (slots[s].getAmount() == 0) slots[s] = null;
					n -= m;
				}
			}
			if (n > 0) left.put(i, rest(items[i], n));
		}
		return left;
	}

	private static ItemStack rest(ItemStack item, int n) {
		ItemStack r = item.clone();
		r.setAmount(n);
		return r;
	}

	public boolean contains(Material type, int amount) { return count(s -> s.getType() == type) >= amount; }
	public boolean containsAtLeast(ItemStack item, int amount) { return count(item::isSimilar) >= amount; }

	private int count(Predicate<ItemStack> p) {
		int n = 0;
		for (ItemStack s : slots) if (s != null && p.test(s)) n += s.getAmount();
		return n;
	}
}
