// Stand-in for WorldEdit 5's data.DataException: bad schematic data (a kind of the version 6 one).
package com.sk89q.worldedit.data;

public class DataException extends com.sk89q.worldedit.world.DataException {
	public DataException(String msg) {
		super(msg);
	}
}
