// Stand-in for the Bukkit API (org.bukkit.event.block.BlockFromToEvent): a liquid flowing into the next block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockFromToEvent extends BlockEvent implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	private final Block to;
	private boolean cancelled;

	/**
	 * Keeps no direction; Bukkit's event also offers getFace, which this constructor sets to SELF.
	 */
	public BlockFromToEvent(Block block, Block to) {
		super(block);
		this.to = to;
	}
	public Block getToBlock() { return to; }
	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancel) { cancelled = cancel; }
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }
}
