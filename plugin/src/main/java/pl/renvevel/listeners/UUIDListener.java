/*
 * Keeps island ownership in line with player renames when a player joins. If the joining player
 * already has an island, only a missing owner UUID is filled in. Otherwise, an island registered
 * under the player's UUID means the stored owner name is stale, so the island is moved in the
 * plugin's name-keyed island map from the old name to the new lower-cased name, its owner is
 * updated and the data files are saved. The old key is found at once through an inverted BiMap
 * copy when use-bimap is set, or by checkUUID on a later tick.
 */
package pl.renvevel.listeners;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import pl.renvevel.RenveVel;
import pl.renvevel.entity.SimpleIsland;

public class UUIDListener implements Listener 
{
	private final RenveVel plugin;
	public UUIDListener(RenveVel plugin) {
		this.plugin = plugin;
	}
	
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerJoin(PlayerJoinEvent event) 
	{
		Player player = event.getPlayer();
		if(player!=null){
			final String plName = player.getName();
			UUID uuId = player.getUniqueId();
			// A non-null result means the island is already indexed under the current name, so
			// only the UUID may be missing.
			SimpleIsland island = this.plugin.getPlayerIsland(player);
			if(island!=null)
			{
				if(island.getOwnerUUID()==null) {
					island.setOwnerUUID(player.getUniqueId());
				}
			}
			else
			{
	           SimpleIsland isbyUID = this.plugin.getUUIDList().get(uuId);
               if (isbyUID != null) 
               {
            	   if(this.plugin.getConfig().getBoolean("use-bimap"))
            	   {
            	       // The copy is inverted to map the island back to its old name key;
            	       // HashBiMap.putAll throws on duplicate values, so this path needs each
            	       // island to appear under only one name.
            	       BiMap<String, SimpleIsland> isList = HashBiMap.create();
            	       isList.putAll(this.plugin.getIsleList());
                       String oldowner = isList.inverse().get(isbyUID);
                       if(oldowner!=null)
                       {
                    	   // The player is looked up again by name; if none is found, the owner
                    	   // UUID is cleared rather than kept.
                    	   Player newOwner = Bukkit.getPlayer(plName);
                    	   if(newOwner!=null) {
                                isbyUID.setOwnerUUID(newOwner.getUniqueId());
                           }else{
                                isbyUID.setOwnerUUID(null);
                           }
                           
                    	   // The old key is removed before the put so the old name no longer
                    	   // resolves to the island; the new key is lower-cased to match lookups
                    	   // by name.
                    	   this.plugin.getIsleList().remove(oldowner);
                    	   isbyUID.setOwner(plName);
                    	   this.plugin.getIsleList().put(plName.toLowerCase(), isbyUID);
                    	   this.plugin.saveDatFiles();
                    	   this.plugin.debug("Owner changed, because player name changed : [" + isbyUID.getHash() + "][" + oldowner + "][" + plName + "][" + uuId + "]");
                       }
            	   } else {
                           // With no delay given, the Bukkit scheduler runs the task on the main
                           // thread on a later tick; the island, name and UUID are captured now.
                           Bukkit.getScheduler().scheduleSyncDelayedTask(this.plugin, new checkUUID(isbyUID, plName, uuId));
            	   }
               }
			}
		}
	}
	
	
	/**
	 * Deferred form of the rename: it holds the values captured at join and, when run, repeats the
	 * rename against the island map as it is at that moment.
	 */
	public class checkUUID  implements Runnable
	{
		private SimpleIsland island = null;
		private String name = null;
		private UUID uuid = null;
		
		
		public checkUUID(SimpleIsland island, String name,UUID uuid) {
			this.island = island;
			this.name = name;
			this.uuid = uuid;
		}
		
		
		@Override
		public void run() 
		{
               String oldowner = null;
               Map<String, SimpleIsland> isList = new HashMap<String, SimpleIsland>();
               isList.putAll(UUIDListener.this.plugin.getIsleList());

               for (Map.Entry<String, SimpleIsland> e : isList.entrySet()) {
                    String owner = e.getKey();
                    SimpleIsland isTemp = e.getValue();
                    // Islands are compared by reference, so only the same object that came from
                    // the UUID map matches, and the first matching key wins.
                    if(isTemp==island) 
                    {
                    	oldowner = owner;
                    	break;
                    }
               }

               if(oldowner!=null)
               {
            	   Player newOwner = Bukkit.getPlayer(name);
            	   if(newOwner!=null) {
                        island.setOwnerUUID(newOwner.getUniqueId());
                   }else{
                        island.setOwnerUUID(null);
                   }
            	   UUIDListener.this.plugin.getIsleList().remove(oldowner);
            	   island.setOwner(this.name);
            	   UUIDListener.this.plugin.getIsleList().put(name.toLowerCase(), island);
            	   UUIDListener.this.plugin.saveDatFiles();
            	   UUIDListener.this.plugin.debug("Owner changed, because player name changed : [" + island.getHash() + "][" + oldowner + "][" + this.name + "][" + this.uuid + "]");
               }
		}
		
	}

}
