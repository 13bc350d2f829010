// Stand-in for the Bukkit API (org.bukkit.block.Sign): a sign's four lines, stored with the block on update().
package org.bukkit.block;

public class Sign extends BlockState {
	private final String[] lines;

	Sign(Block block) {
		super(block);
		String[] stored = (String[]) block.getWorld().blockStates().get(block.key());
		lines = stored == null ? new String[] {"", "", "", ""} : stored.clone();
	}
	public String getLine(int i) { return lines[i]; }
	public String[] getLines() { return lines.clone(); }
	public void setLine(int i, String text) { lines[i] = text; }

	@Override
	public boolean update() {
		if (!super.update()) return false;
		block.getWorld().blockStates().put(block.key(), lines.clone());
		return true;
	}
}
