// Stand-in for WorldEdit 6's world.DataException: bad schematic data.
package com.sk89q.worldedit.world;

public class DataException extends Exception {
	public DataException(String msg) {
		super(msg);
	}
}
