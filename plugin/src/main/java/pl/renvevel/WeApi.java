/*
 * Reads a named schematic from the plug-in's data folder into a WorldEdit clipboard. It stops at
 * the first failure and reports it to the command sender instead of throwing.
 */
package pl.renvevel;

import com.sk89q.worldedit.CuboidClipboard;
import com.sk89q.worldedit.data.DataException;
import com.sk89q.worldedit.schematic.SchematicFormat;

import java.io.File;
import java.io.IOException;

import org.bukkit.command.CommandSender;

public class WeApi {

	/**
	 * Loads schematics/<name>.schematic from the data folder through WorldEdit. Returns null after
	 * telling the sender why, when the file is missing or cannot be read.
	 */
	@SuppressWarnings("deprecation")
	public static CuboidClipboard loadSchematic(RenveVel plugin, String name, CommandSender sender) {
		// The name goes into the path unchanged, so "default" resolves to
		// schematics/default.schematic.
		File file = new File(plugin.getDataFolder(), "schematics/" + name + ".schematic");
		if (!file.exists()) {
			plugin.showError(sender, "Schematic file " + file.getName() + " not found");
			return null;
		}
		// A null format means none of WorldEdit's formats accepts the file.
		SchematicFormat format = SchematicFormat.getFormat(file);
		if (format == null) {
			plugin.showError(sender, "Unknown schematic format: " + file.getName());
			return null;
		}
		try {
			return format.load(file);
		} catch (IOException | DataException e) {
			plugin.showError(sender, "Cannot load schematic " + file.getName() + ": " + e.getMessage());
			return null;
		}
	}
}
