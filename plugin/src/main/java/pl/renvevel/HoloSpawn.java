/*
 * Places and removes floating spawn markers above islands through the HolographicDisplays API.
 * Both public methods first pass isHoloEnabled, which requires the config switch and the
 * HolographicDisplays plugin and lazily fills the shared static plugin field. makeHolo can also
 * seed that field from its own argument.
 */
package pl.renvevel;

import com.gmail.filoghost.holographicdisplays.api.Hologram;
import com.gmail.filoghost.holographicdisplays.api.HologramsAPI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

import pl.renvevel.entity.SimpleIsland;

public class HoloSpawn {
	
	/**
	 * Cached plugin instance shared by all the static methods; once it is set, it is never
	 * replaced.
	 */
	private static RenveVel plugin;

	private static boolean isHoloEnabled() {
		if (!Config.HOLO_SPAWNS || !Bukkit.getPluginManager().isPluginEnabled("HolographicDisplays")) return false;
		if (plugin == null) {
			plugin = (RenveVel) Bukkit.getPluginManager().getPlugin("RenveVel");
		}
		if (plugin == null) return false;
		return true;
	}
	
	public static boolean makeHolo(RenveVel plug, SimpleIsland island) {
		// Only the first non-null argument is kept; later calls reuse the cached instance.
		if (plug != null && plugin == null) {
			plugin = plug;
		}
		
		if (!isHoloEnabled() || island.getLocation() == null) return false;
		
		boolean line = false;
        // Centres the marker on the block, one block up, so an island at 10,64,-3 gets a marker at
        // 10.5,65,-2.5.
        Location loc = new Location(plugin.getRenveVel(), (island.getLocation().getBlockX() + 0.5), (island.getLocation().getBlockY() + 1), (island.getLocation().getBlockZ() + 0.5));
        Hologram hologram = HologramsAPI.createHologram(plugin, loc);
        String htext = plugin.getConfig().getString("holo-spawns.text", "");
        if (!htext.isEmpty()) {
        	hologram.appendTextLine(htext);
        	line = true;
        }
        Material mat = Material.getMaterial(plugin.getConfig().getString("holo-spawns.item", ""));
        if (mat != null) {
        	hologram.appendItemLine(new ItemStack(mat));
        	line = true;
        }
        // Fallback so the hologram is never left empty when neither text nor a known material is
        // configured.
        if (!line) hologram.appendTextLine("- Spawn -");
        
		return true;
	}

	public static boolean removeHolo(SimpleIsland island) {
		if (!isHoloEnabled() || island.getLocation() == null) { return false; }
		
		// Deletes the first hologram standing on the island's x/z column
        for (Hologram hologram : HologramsAPI.getHolograms(plugin)) {
            Location l = hologram.getLocation();
            // Only block x and z are compared, so the marker's height and world are ignored.
            if (l.getBlockX() == island.getLocation().getBlockX() && l.getBlockZ() == island.getLocation().getBlockZ()) {
            	hologram.delete();
            	return true;
            }
        }
		return false;
	}

}
