/*
 * Handles the /islandev admin command for the island world. onCommand refuses to run while a
 * regeneration is in progress, before the plugin has finished loading, or when the world named by
 * Config.WORLD_ISLE is missing. Otherwise it picks a handler by the number of arguments and the
 * first word. Every command handler first checks a permission node, validates its arguments and
 * then acts mostly through the RenveVel instance held in the plugin field, which is how the
 * island, free, delete, helping, UUID and points data are read and changed. Some handlers flip
 * static state that other parts of the plugin read, such as the Config debug, flow and PVP flags
 * or RenveVel.breakPurge, and several only schedule work on the plugin instead of doing it inline.
 * Arguments the player left out reach the handlers as null, so each handler prints its own usage
 * line when it needs more.
 */
package pl.renvevel.commands;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

import pl.renvevel.Config;
import pl.renvevel.RenveVel;
import pl.renvevel.WeApi;
import pl.renvevel.api.events.IslandCloseEvent;
import pl.renvevel.api.events.IslandOpenEvent;
import pl.renvevel.entity.MyLocation;
import pl.renvevel.entity.SimpleIsland;
import pl.renvevel.entity.ValueComparator;

/**
 * Executor for the /islandev admin subcommands. Each handler first checks its own permission node,
 * renvevel.islandev.<name> in most cases, and answers missing arguments with a usage line.
 */
public class IslandDev implements CommandExecutor {

    /**
     * Shared plugin instance that every handler delegates to; it is set once in the constructor
     * and never reassigned, so all commands act on the same island data.
     */
    private final RenveVel plugin;

    /**
     * The executor holds no other state, so one instance can serve every /islandev call for the
     * plugin's lifetime.
     */
    public IslandDev(RenveVel p) {
        this.plugin = p;
    }

    /**
     * Returns whatever the chosen handler returns. When the input matches no subcommand for its
     * argument count, showUsage runs and the method ends with true, so Bukkit does not add its own
     * usage message on top.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] split) {

        // Without the plugin nothing below can run, so the command is refused with false before
        // any message is sent.
        if (plugin == null) {
            return false;
        }
        if (sender == null) {
            return false;
        }

        // Regeneration is checked before the loaded flag, so during a regeneration the sender sees
        // only the regen error even if loading has not finished either.
        if (RenveVel.REGEN_IN_PROGRESS) {
            return plugin.showError(sender, plugin.getLoc("error-regen"));
        }

        // Two messages are sent here: the localised start error and then the generic error text;
        // the second call's result becomes the command result.
        if (!RenveVel.LOADED) {
            plugin.showError(sender, plugin.getLoc("error-start"));
            return plugin.showErrorMessage(sender);
        }

        // The island world is resolved once per command from the configured name and handed to
        // every handler. Some handlers ignore it and work on the World returned by
        // plugin.getRenveVel() instead.
        World world = plugin.getServer().getWorld(Config.WORLD_ISLE);
        if (world == null) {
            return plugin.showError(sender, plugin.getLoc("error-world"));
        }

        // A bare /islandev prints the help list and falls through to return true.
        if (split.length == 0) {
            showUsage(sender);
        } else if (split.length == 1) {
            // Subcommand names are matched with equalsIgnoreCase, so "RELOAD" and "reload" reach
            // the same handler.
            if (split[0].equalsIgnoreCase("reload")) {
                return commandReload(world, sender);
            } else if (split[0].equalsIgnoreCase("unload")) {
                return commandUnload(world, sender);
            } else if (split[0].equalsIgnoreCase("save")) {
                return commandSave(world, sender);
            } else if (split[0].equalsIgnoreCase("visitclear")) {
                return commandVisitClear(world, sender);
            } else if (split[0].equalsIgnoreCase("info")) {
                return commandInfo(world, sender, null);
            } else if (split[0].equalsIgnoreCase("delete")) {
                return commandDelete(world, sender, null);
            } else if (split[0].equalsIgnoreCase("tp")) {
                return commandTeleport(world, sender, null, null);
            } else if (split[0].equalsIgnoreCase("sethome")) {
                return commandSetHome(world, sender, null);
            } else if (split[0].equalsIgnoreCase("fixhome")) {
                return commandFixHome(world, sender, null);
            } else if (split[0].equalsIgnoreCase("purge")) {
                return commandPurge(world, sender, null);
            } else if (split[0].equalsIgnoreCase("purgebyrank")) {
                return commandPurgeByRank(world, sender, null);
            } else if (split[0].equalsIgnoreCase("purgebreak")) {
                return commandPurgeBreak(world, sender);
            } else if (split[0].equalsIgnoreCase("cleardrop")) {
                return commandClearDrop(world, sender);
            } else if (split[0].equalsIgnoreCase("create")) {
                return commandCreate(world, sender, null, null, null);
            } else if (split[0].equalsIgnoreCase("stats")) {
                return commandStats(world, sender);
            } else if (split[0].equalsIgnoreCase("setspawn")) {
                return commandSetSpawn(world, sender);
            } else if (split[0].equalsIgnoreCase("biomeshow")) {
                return commandBiomeShow(world, sender);
            } else if (split[0].equalsIgnoreCase("biomelist")) {
                return commandBiomeList(world, sender);
            } else if (split[0].equalsIgnoreCase("calc")) {
                return commandCalc(world, sender, null);
            } else if (split[0].equalsIgnoreCase("calcdebug")) {
                return commandCalcDebug(world, sender, null);
            } else if (split[0].equalsIgnoreCase("rank")) {
                return commandRank(world, sender);
            } else if (split[0].equalsIgnoreCase("rankreload")) {
                return commandRankReload(world, sender);
            } else if (split[0].equalsIgnoreCase("ranktruncate")) {
                return commandRankTruncate(world, sender);
            } else if (split[0].equalsIgnoreCase("lock")) {
                return commandLock(world, sender, null);
            } else if (split[0].equalsIgnoreCase("unlock")) {
                return commandUnLock(world, sender, null);
            } else if (split[0].equalsIgnoreCase("open")) {
                return commandOpen(world, sender, null);
            } else if (split[0].equalsIgnoreCase("openoffline")) {
                return commandOpenOffline(world, sender, null);
            } else if (split[0].equalsIgnoreCase("close")) {
                return commandClose(world, sender, null);
            } else if (split[0].equalsIgnoreCase("closeall")) {
                return commandCloseAll(world, sender);
            } else if (split[0].equalsIgnoreCase("pvpflag")) {
                return commandPvpFlag(world, sender, null);
            } else if (split[0].equalsIgnoreCase("biomeset")) {
                return commandBiomeSet(world, sender, null, null);
            } else if (split[0].equalsIgnoreCase("sendhome")) {
                return commandSendHome(world, sender, null);
            } else if (split[0].equalsIgnoreCase("sendallhome")) {
                return commandSendAllHome(world, sender, null);
            } else if (split[0].equalsIgnoreCase("add")) {
                return commandAdd(world, sender, null, null);
            } else if (split[0].equalsIgnoreCase("remove")) {
                return commandRemove(world, sender, null);
            } else if (split[0].equalsIgnoreCase("checkpos")) {
                return commandCheckPos(world, sender, null);
            } else if (split[0].equalsIgnoreCase("createspawn")) {
                return commandCreateSpawn(world, sender);
            } else if (split[0].equalsIgnoreCase("purgeprotect")) {
                return commandPurgeProtect(world, sender, null);
            } else if (split[0].equalsIgnoreCase("purgeunprotect")) {
                return commandPurgeUnProtect(world, sender, null);
            } else if (split[0].equalsIgnoreCase("visitblock")) {
                return commandVisitBlock(world, sender, null);
            } else if (split[0].equalsIgnoreCase("visitallow")) {
                return commandVisitAllow(world, sender, null);
            } else if (split[0].equalsIgnoreCase("rebuildpathway")) {
                return commandRebuildPathway(world, sender, null);
            } else if (split[0].equalsIgnoreCase("clearspacing")) {
                return commandClearSpacing(world, sender, null);
            } else if (split[0].equalsIgnoreCase("clearcreatelimit")) {
                return commandClearCreateLimit(world, sender, null);
            } else if (split[0].equalsIgnoreCase("extend")) {
                return commandExtend(world, sender, null, null);
            } else if (split[0].equalsIgnoreCase("changeowner")) {
                return commandChangeOwner(world, sender, null, null);
            } else if (split[0].equalsIgnoreCase("makebackup")) {
                return commandMakeBackup(world, sender);
            } else if (split[0].equalsIgnoreCase("removepoints")) {
                return commandRemovePoints(world, sender, null);
            } else if (split[0].equalsIgnoreCase("removeblock")) {
                return commandRemoveBlock(world, sender, null, null);
            } else if (split[0].equalsIgnoreCase("changeallrs")) {
                return commandChangeAllRegionSpacing(world, sender, null);
            } else if (split[0].equalsIgnoreCase("changers")) {
                return commandChangeRegionSpacing(world, sender, null, null);
            } else if (split[0].equalsIgnoreCase("signsremove")) {
                return commandSignsRemove(world, sender, null, null, null);
            } else if (split[0].equalsIgnoreCase("next")) {
                return commandShowNext(world, sender);
            } else if (split[0].equalsIgnoreCase("isfree")) {
                return commandIsFree(world, sender, null);
            } else if (split[0].equalsIgnoreCase("entitycount")) {
                return commandEntityCount(world, sender, null);
            } else if (split[0].equalsIgnoreCase("chunkfind")) {
                return commandChunkFind(world, sender);
            } else if (split[0].equalsIgnoreCase("toggleflow")) {
                return commandToggleFlow(world, sender);
            } else if (split[0].equalsIgnoreCase("toggledebug")) {
                return commandToggleDebug(world, sender, null);
            } else if (split[0].equalsIgnoreCase("changeallspawn")) {
                return commandChangeAllSpawn(world, sender, null);
            } else if (split[0].equalsIgnoreCase("spawndebug")) {
                return commandSpawnDebug(world, sender);
            } else if (split[0].equalsIgnoreCase("breaknow")) {
                return commandBreakNow(world, sender, null);
            } else {
                showUsage(sender);
            }
        } else if (split.length == 2) {
            if (split[0].equalsIgnoreCase("info")) {
                return commandInfo(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("delete")) {
                return commandDelete(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("tp")) {
                return commandTeleport(world, sender, split[1], null);
            } else if (split[0].equalsIgnoreCase("sethome")) {
                return commandSetHome(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("fixhome")) {
                return commandFixHome(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("purge")) {
                return commandPurge(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("purgebyrank")) {
                return commandPurgeByRank(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("create")) {
                return commandCreate(world, sender, split[1], null, null);
            } else if (split[0].equalsIgnoreCase("calc")) {
                return commandCalc(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("calcdebug")) {
                return commandCalcDebug(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("lock")) {
                return commandLock(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("unlock")) {
                return commandUnLock(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("open")) {
                return commandOpen(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("openoffline")) {
                return commandOpenOffline(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("close")) {
                return commandClose(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("pvpflag")) {
                return commandPvpFlag(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("biomeset")) {
                return commandBiomeSet(world, sender, null, null);
            } else if (split[0].equalsIgnoreCase("sendhome")) {
                return commandSendHome(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("sendallhome")) {
                return commandSendAllHome(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("add")) {
                return commandAdd(world, sender, split[1], null);
            } else if (split[0].equalsIgnoreCase("remove")) {
                return commandRemove(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("checkpos")) {
                return commandCheckPos(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("purgeprotect")) {
                return commandPurgeProtect(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("purgeunprotect")) {
                return commandPurgeUnProtect(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("visitblock")) {
                return commandVisitBlock(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("visitallow")) {
                return commandVisitAllow(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("rebuildpathway")) {
                return commandRebuildPathway(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("clearspacing")) {
                return commandClearSpacing(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("clearcreatelimit")) {
                return commandClearCreateLimit(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("extend")) {
                return commandExtend(world, sender, split[1], null);
            } else if (split[0].equalsIgnoreCase("changeowner")) {
                return commandChangeOwner(world, sender, split[1], null);
            } else if (split[0].equalsIgnoreCase("removepoints")) {
                return commandRemovePoints(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("removeblock")) {
                return commandRemoveBlock(world, sender, split[1], null);
            } else if (split[0].equalsIgnoreCase("changeallrs")) {
                return commandChangeAllRegionSpacing(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("changers")) {
                return commandChangeRegionSpacing(world, sender, split[1], null);
            } else if (split[0].equalsIgnoreCase("entitycount")) {
                return commandEntityCount(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("isfree")) {
                return commandIsFree(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("signsremove")) {
                return commandSignsRemove(world, sender, split[1], null, null);
            } else if (split[0].equalsIgnoreCase("changeallspawn")) {
                return commandChangeAllSpawn(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("toggledebug")) {
                return commandToggleDebug(world, sender, split[1]);
            } else if (split[0].equalsIgnoreCase("breaknow")) {
                return commandBreakNow(world, sender, split[1]);
            } else {
                showUsage(sender);
            }
        } else if (split.length == 3) {
            if (split[0].equalsIgnoreCase("create")) {
                return commandCreate(world, sender, split[1], split[2], null);
            } else if (split[0].equalsIgnoreCase("biomeset")) {
                return commandBiomeSet(world, sender, split[1], split[2]);
            } else if (split[0].equalsIgnoreCase("add")) {
                return commandAdd(world, sender, split[1], split[2]);
            } else if (split[0].equalsIgnoreCase("changeowner")) {
                return commandChangeOwner(world, sender, split[1], split[2]);
            } else if (split[0].equalsIgnoreCase("tp")) {
                return commandTeleport(world, sender, split[1], split[2]);
            } else if (split[0].equalsIgnoreCase("removeblock")) {
                return commandRemoveBlock(world, sender, split[1], split[2]);
            } else if (split[0].equalsIgnoreCase("signsremove")) {
                return commandSignsRemove(world, sender, split[1], split[2], null);
            } else if (split[0].equalsIgnoreCase("changers")) {
                return commandChangeRegionSpacing(world, sender, split[1], split[2]);
            } else if (split[0].equalsIgnoreCase("extend")) {
                return commandExtend(world, sender, split[1], split[2]);
            } else {
                showUsage(sender);
            }
        } else if (split.length == 4) {
            if (split[0].equalsIgnoreCase("create")) {
                return commandCreate(world, sender, split[1], split[2], split[3]);
            } else if (split[0].equalsIgnoreCase("signsremove")) {
                return commandSignsRemove(world, sender, split[1], split[2], split[3]);
            } else {
                showUsage(sender);
            }
        } else {
            showUsage(sender);
        }

        // Reached only after showUsage, because every matched branch returns the handler's own
        // result.
        return true;
    }

    /**
     * Builds a 7 by 7 stone floor at y 150 centred on x -100, z -100, so it covers x and z from
     * -103 to -97, makes the block above its centre the spawn of the World returned by
     * plugin.getRenveVel(), and moves a player sender onto it.
     */
    private boolean commandCreateSpawn(World world, CommandSender sender) {
        if(!sender.hasPermission("renvevel.islandev.createspawn")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }

        // Offsets from -3 to 3 inclusive give 7 blocks per axis, 49 blocks in all.
        for (int x=-3;x<=3;x++) {
            for (int z=-3;z<=3;z++) {
                Block nb = plugin.getRenveVel().getBlockAt(-100+x, 150, -100+z);
                // Any block the world does not hand back is skipped instead of set.
                if (nb != null) {
                    nb.setType(Material.STONE);
                }
            }
        }

        // The spawn is set one block above the stone layer, at y 151, so a player arriving there
        // stands on the floor just placed.
        plugin.getRenveVel().setSpawnLocation(-100, 151, -100);
        // A console sender gets the floor and the spawn point, but neither the teleport nor the
        // confirmation message.
        if (sender instanceof Player) {
            ((Player) sender).teleport(new Location(plugin.getRenveVel(), -100.0, 151.0, -100.0));
            ((Player) sender).sendMessage("Spawn created");
        }

        return false;
    }

    /**
     * Checks run in a fixed order: general permission, schematic name, owner name, a per-schematic
     * permission node renvevel.islandev.create.<schemName>, schematic file on disk, an online
     * owner, no existing island, not helping on another island, then a WorldEdit load when that is
     * enabled. Only after all of them is a position taken from the free list. pos is an optional
     * free-list hash; without it the first free entry is used.
     */
    private boolean commandCreate(World world, CommandSender sender, String schemName, String who, String pos) {
        if (!sender.hasPermission("renvevel.islandev.create")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        Player owner;
        if (schemName == null || schemName.isEmpty()) {
            return plugin.showError(sender, "You need provide schematic");
        } else if (who == null || who.isEmpty()) {
            return plugin.showError(sender, "You need provide owner");
        } else if (!sender.hasPermission("renvevel.islandev.create."+schemName)) {
            return plugin.showError(sender, plugin.getLoc("error-schematic").replaceAll("%name%", schemName));
        } else {
            // Either the .schematic or the .schem file in the plugin's schematics folder is enough
            // to pass the existence check.
            File schemaFile1 = new File(plugin.getDataFolder() + "/schematics/" + schemName + ".schematic");
            File schemaFile2 = new File(plugin.getDataFolder() + "/schematics/" + schemName + ".schem");
            if (!schemaFile1.exists() && !schemaFile2.exists()) {
                return plugin.showError(sender, plugin.getLoc("error-schematic-not-exists").replaceAll("%name%", schemName));
            }

            // Bukkit.getPlayer looks up online players only, so an island cannot be created for an
            // offline owner; the owner must be online to receive the notice sent after creation.
            owner = Bukkit.getPlayer(who);
            if (owner == null) {
                return plugin.showError(sender, "Invalid player");
            }
            // An owner who already has an island or already helps on one is refused, so one player
            // never ends up attached to two islands through this command.
            if (plugin.haveIsland(owner)) {
                return plugin.showError(sender, plugin.getLoc("error-have-island"));
            }
            if (plugin.isHelping(owner)) {
                return plugin.showError(sender, plugin.getLoc("error-helping"));
            }
            // With WorldEdit enabled the schematic must also load through WeApi; a file that
            // exists but fails to load is reported the same way as a missing one.
            if (Config.WORLDEDIT && WeApi.loadSchematic(plugin, schemName, sender) == null) {
                return plugin.showError(sender, plugin.getLoc("error-schematic-not-exists").replaceAll("%name%", schemName));
            }
            SimpleIsland newIsland = null;
            String newHash = null;
            // Free positions are strings in the plugin's hash format; an empty or absent free list
            // means no island can be created, whatever pos says.
            if (plugin.getFreeList() != null && !plugin.getFreeList().isEmpty()) {
                // A requested position is matched case-insensitively against the free list, and
                // the stored spelling from the list, not the sender's, is what is used afterwards.
                if (pos != null && !pos.isEmpty()) {
                    List<String> freeList = plugin.getFreeList();
                    for (String hash:freeList) {
                        if (hash.equalsIgnoreCase(pos)) {
                            newHash = hash;
                            break;
                        }
                    }
                    // When the position is not free, the delete list is checked to tell the admin
                    // whether the island is still waiting to be broken or is simply not available.
                    if (newHash == null) {
                        if (plugin.isOnDeleteList(pos)) {
                            return plugin.showError(sender, "Island on position " + pos + " is on Break List");
                        } else {
                            return plugin.showError(sender, "Island on position " + pos + " is not on free list");
                        }
                    }
                } else {
                    // Without a position the first element the free list's iterator yields is
                    // taken; commandShowNext reports the same element, so "next" predicts what a
                    // plain create will use.
                    newHash = plugin.getFreeList().iterator().next();
                }
                if (newHash != null) {
                    // islandFromHash turns the position string into an island object; onCreate
                    // then receives the island, the owner and the schematic name, and the creation
                    // is logged under the admin's name.
                    newIsland = plugin.islandFromHash(newHash);
                    if (newIsland != null) {
                        plugin.onCreate(newIsland, owner, schemName);
                        sender.sendMessage(ChatColor.YELLOW + plugin.getLoc("info-created"));
                        owner.sendMessage(ChatColor.YELLOW + sender.getName() + " make island for you.");
                        plugin.writeLog(newIsland, "Created by admin " + sender.getName());
                    } else {
                        plugin.showError(sender, "Cannot create island from hash "+newHash);
                    }
                } else {
                    sender.sendMessage(ChatColor.RED + plugin.getLoc("error-get-free"));
                }
            } else {
                sender.sendMessage(ChatColor.RED + plugin.getLoc("error-no-free"));
            }
            // Every path past the validation ends here with true, including the cases where the
            // free list was empty or the hash could not be turned into an island.
            return true;
        }
    }

    /**
     * days must pass isDigit, no other purge may be running, and the parsed value must be above
     * zero. For example "0" passes isDigit but is rejected by the check below, while "abc" gets
     * the usage line.
     */
    private boolean commandPurge(World world, CommandSender sender, String days) {
        if (!sender.hasPermission("renvevel.islandev.purge")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        int intdays = 0;
        if (!plugin.isDigit(days)) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev purge <days>"
                    + ChatColor.AQUA
                    + " - Removes islands that have not been visited in <days> days.\n");
            return false;
        } else if (RenveVel.purgeInProgress) {
            return plugin.showError(sender, "Purge in progress");
        } else {
            intdays = Integer.valueOf(days);
            if (intdays > 0) {
                // The purge itself is started by purgeIslands with the sender, so any progress
                // messages are routed to whoever started it.
                plugin.purgeIslands(sender, intdays);
                return true;
            }
            return plugin.showError(sender, "Days should be higher than 0");
        }

    }

    /**
     * Starts a purge whose filter selects islands with fewer points than the given number. With
     * 100, an island at 99 points matches and one at exactly 100 is kept; with 0 only islands
     * below zero points match.
     */
    private boolean commandPurgeByRank(World world, CommandSender sender, String points) {
        if (!sender.hasPermission("renvevel.islandev.purgebyrank")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (!plugin.isDigit(points)) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev purgebyrank <points>"
                    + ChatColor.AQUA
                    + " - Removes islands with less points than param/\n");
            return false;
        } else if (RenveVel.purgeInProgress) {
            return plugin.showError(sender, "Purge in progress");
        }
        // The parsed value is held in a final local so the filter lambda can capture it;
        // purgeIslands receives that filter instead of a day count.
        final long minPoints = Long.valueOf(points);
        plugin.purgeIslands(sender, island -> island.getPoints() < minPoints);
        return true;
    }

    /**
     * Stop running purge
     * @param world
     * @param sender
     */
    private boolean commandPurgeBreak(World world, CommandSender sender) {
        // Only meaningful while a purge runs; without one the sender is told so and breakPurge is
        // left untouched.
        if (!sender.hasPermission("renvevel.islandev.purgebreak")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (!RenveVel.purgeInProgress) {
            return plugin.showError(sender, "Purge in not in progress");
        }
        // This only sets RenveVel.breakPurge. The reply is sent at once and does not mean the
        // purge has already stopped.
        RenveVel.breakPurge = true;
        return plugin.showMessage(sender, "Trying to break purge");
    }

    /**
     * Moves the stored home of the named player's own island to the sender's current position. It
     * needs a player sender because the new home is taken from where that player stands; a helping
     * island is not looked up here.
     */
    private boolean commandSetHome(World world, CommandSender sender, String who) {
        if (!sender.hasPermission("renvevel.islandev.sethome")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }

        if (sender instanceof Player) {
            Player player = (Player) sender;

            if (who == null || who.isEmpty()) {
                plugin.showMessage(player, plugin.getLoc("com-usage"));
                player.sendMessage(ChatColor.RED + "/islandev sethome <playerName>"
                        + ChatColor.AQUA
                        + " - Change home location on player island\n");
                return false;
            }

            // The player must be known to the plugin's offline lookup before the island list is
            // searched by name.
            if (plugin.getOfflinePlayer(who)==null) {
                return plugin.showError(player, "Player " + who + " doesn't exists");
            }

            SimpleIsland isle = plugin.getPlayerIsland(who);
            if (isle == null) {
                return plugin.showError(player, "Player " + who + " doesn't have island");
            }

            // The check runs on a MyLocation wrapped around the position, while the island stores
            // the raw Location, including its yaw and pitch.
            if (plugin.isSafeToTeleport(new MyLocation(player.getLocation()))) {
                Location loc = player.getLocation();
                isle.setLocation(loc);
                player.sendMessage("Location changed.");
                // Block coordinates are logged through plugin.debug only; the sender gets the
                // plain confirmation above.
                plugin.debug("Location changed to : ["+loc.getBlockX()+"]["+loc.getBlockY()+"]["+loc.getBlockZ()+"]");
            } else {
                return plugin.showError(player, plugin.getLoc("error-sethome-loc"));
            }
        } else {
            sender.sendMessage("Cannot use that command from console!");
        }

        return true;
    }

    /**
     * Lets findIslandSpawn search the island for a usable home point instead of using the sender's
     * position, so unlike sethome it also works from the console. The boolean it returns decides
     * which message is sent; both paths return true.
     */
    private boolean commandFixHome(World world, CommandSender sender, String who) {
        if (!sender.hasPermission("renvevel.islandev.fixhome")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }

        if (who == null || who.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev fixhome <playerName>"
                    + ChatColor.AQUA
                    + " - Change home location on player island\n");
            return false;
        }

        if (plugin.getOfflinePlayer(who)==null) {
            return plugin.showError(sender, "Player " + who + " doesn't exists");
        }

        SimpleIsland isle = plugin.getPlayerIsland(who);
        if (isle == null) {
            return plugin.showError(sender, "Player " + who + " doesn't have island");
        }

        if (plugin.findIslandSpawn(isle, sender)) {
            sender.sendMessage("Fixed home coords");
        } else {
            sender.sendMessage("There is problem with coords, cannot find safe point");
        }

        return true;
    }

    /**
     * Teleports a player sender to another player's island. who may own the island or only help on
     * it, and home picks a named home, the word list, or, when null, the island's default
     * location.
     */
    private boolean commandTeleport(World world, CommandSender sender, String who, String home) {
        if (!sender.hasPermission("renvevel.islandev.tp")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }

        if (sender instanceof Player) {
            Player player = (Player) sender;

            if (who == null || who.isEmpty()) {
                plugin.showMessage(player, plugin.getLoc("com-usage"));
                player.sendMessage(ChatColor.RED + "/islandev tp <playerName> <name|list>"
                        + ChatColor.AQUA
                        + " - Teleport to player island\n");
                return false;
            }

            if (plugin.getOfflinePlayer(who)==null) {
                return plugin.showError(player, "Player " + who + " doesn't exists");
            }

            // The owned island is tried first and the helping island second, so a player who owns
            // one island is never sent to an island they only help on.
            SimpleIsland isle = plugin.getPlayerIsland(who);
            if (isle == null) {
                isle = plugin.getHelpingIsland(who);
            }

            if (isle == null) {
                return plugin.showError(player, "Player " + who + " doesn't have island");
            }

            // "list" is checked before named homes, so a home literally called list cannot be
            // reached through this command.
            if (home!=null && home.equalsIgnoreCase("list")) {
                // Home names are the keys of the island's homes map, joined with ", ".
                plugin.showMessage(player, "Available homes: "+StringUtils.join(isle.getHomes().keySet().toArray(), ", "));
                return true;
            }

            // A named home that is not set produces an error, but the method still returns true.
            if (home!=null) {
                if (isle.getHome(home)!=null) {
                    plugin.teleportPlayer(plugin.getRenveVel(), player, isle.getHome(home));
                    player.sendMessage(ChatColor.YELLOW + "Teleported to " + who + " island, "+home+" location.");
                } else {
                    plugin.showError(sender, "Player "+who+" doesnt have '"+ home +"' home set.");
                }
            } else if (isle.getLocation()!=null) {
                plugin.teleportPlayer(plugin.getRenveVel(), player, isle.getLocation());
                player.sendMessage(ChatColor.YELLOW + "Teleported to " + who + " island.");
            } else {
                plugin.showError(sender, "Player "+who+" doesnt have default home set.");
            }

        } else {
            sender.sendMessage("Cannot use that command from console!");
        }

        return true;
    }

    /**
     * Deletes the named player's own island. Online players standing inside it are sent to spawn
     * first, then onDelete runs with the reason "AdminDelete", and the deletion is logged under
     * the admin's name.
     */
    private boolean commandDelete(World world, CommandSender sender, String who) {
        if (!sender.hasPermission("renvevel.islandev.delete")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }

        if (who == null || who.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev delete <playerName>"
                    + ChatColor.AQUA
                    + " - Delete players island\n");
            return false;
        }

        if (plugin.getOfflinePlayer(who)==null) {
            return plugin.showError(sender, "Player " + who + " doesn't exists");
        }

        SimpleIsland isle = plugin.getPlayerIsland(who);
        if (isle == null) {
            return plugin.showError(sender, "Player " + who + " doesn't have island");
        }

        // The teleport has to happen before onDelete, so nobody is left standing in the area that
        // is being removed.
        List<Player> players = plugin.getOnlinePlayers();
        for (Player pl:players) {
            if (pl!=null && plugin.isInsideIsland(pl, isle)) {
                plugin.teleToSpawn(pl);
            }
        }

        plugin.onDelete(isle, who, "AdminDelete");
        sender.sendMessage(ChatColor.YELLOW + "Island deleted");
        plugin.writeLog(isle, "Deleted by admin " + sender.getName());
        return true;
    }

    /**
     * With a name, shows info for the player's owned island or, when they help on one, that
     * island. Without a name a player sender gets info for the island under their feet, plus notes
     * when that position is on the delete or free list. A console sender without a name gets
     * nothing and true.
     */
    private boolean commandInfo(World world, CommandSender sender, String who) {
        if (!sender.hasPermission("renvevel.islandev.info")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        SimpleIsland isle;
        if (who == null || who.isEmpty()) {
            if (sender instanceof Player) {
                // The sender's location is turned into the same position hash that the free and
                // delete lists use, so one string answers all three checks below.
                String pos = plugin.hashMeFromLoc(((Player) sender).getLocation());
                SimpleIsland is = plugin.getIslandAt(pos);
                if (is != null) {
                    plugin.showInfo(sender, is.getOwner(), is);
                } else {
                    plugin.showError(sender, "You are not inside any island (" + pos + ").");
                }
                // These checks run even when an island was found, so a position can be reported
                // both as an island and as on a list.
                if (plugin.isOnDeleteList(pos)) {
                    plugin.showMessage(sender, "Island " + pos + " is on ToDelete list.");
                }
                if (plugin.getFreeList().contains(pos)) {
                    plugin.showMessage(sender, "Island " + pos + " is on Free list.");
                }
                return true;
            } else {
                return true;
            }
        } else if (plugin.getOfflinePlayer(who)==null) {
            return plugin.showError(sender, "Player " + who + " doesn't exists");
        } else {
            isle = plugin.getPlayerIsland(who);
            // The helping island is only looked up when isHelping confirms that the player is
            // helping somewhere.
            if (isle == null && plugin.isHelping(who)) {
                isle = plugin.getHelpingIsland(who);
            }
            if (isle == null) {
                return plugin.showError(sender, "Player " + who + " doesn't have island or help on island.");
            } else {
                plugin.showInfo(sender, who, isle);
            }
        }

        return true;
    }

    /**
     * reloadConfig re-reads the plugin's config file through Bukkit before Config.setupDefaults
     * and loadMessages run, so both calls come after the file has been read again.
     */
    private boolean commandReload(World world, CommandSender sender) {
        if (!sender.hasPermission("renvevel.islandev.reload")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }

        plugin.reloadConfig();
        Config.setupDefaults();
        plugin.loadMessages();
        sender.sendMessage(ChatColor.YELLOW + "Configuration reloaded");

        return true;
    }

    /**
     * Shows the position that a create without a position argument would take: the first element
     * the free list's iterator yields.
     */
    private boolean commandShowNext(World world, CommandSender sender) {
        if (!sender.hasPermission("renvevel.islandev.next")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (plugin.getFreeList() == null || plugin.getFreeList().isEmpty()) {
            return plugin.showError(sender, plugin.getLoc("error-no-free"));
        }
        sender.sendMessage(ChatColor.YELLOW + "Next Free island : "+plugin.getFreeList().iterator().next());
        return true;
    }

    /**
     * Check if island is on free list
     * @param world
     * @param sender
     * @param pos
     */
    private boolean commandIsFree(World world, CommandSender sender, String pos) {
        // Checks a position string against the free list with contains, which is case-sensitive,
        // unlike the equalsIgnoreCase match in commandCreate. Without a position the error shows
        // an example made by hashMe(0, 0) so the admin sees the expected format.
        if (!sender.hasPermission("renvevel.islandev.isfree")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (pos!=null) {
            if (plugin.getFreeList().contains(pos)) {
                plugin.showOpMessage(sender, "Island " + pos + " is on free list.");
            } else {
                plugin.showOpMessage(sender, "Island " + pos + " not on free list.");
            }
        } else {
            plugin.showError(sender, "Provide island coords. eg. "+plugin.hashMe(0, 0));
        }
        return false;
    }

    /**
     * Count entites in world
     * @param world
     * @param sender
     * @param worldName
     */
    private boolean commandEntityCount(World world, CommandSender sender, String worldName) {
        // Counts entities in a world, grouped by the simple class name of each entity. Without a
        // name the sender's own world is used, so a console sender must give a world name or gets
        // the usage text.
        if (!sender.hasPermission("renvevel.islandev.entitycount")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        World w = null;
        if (worldName==null) {
            if (sender instanceof Player) {
                w = ((Player)sender).getWorld();
            }
        } else {
            w = Bukkit.getWorld(worldName);
        }
        if (w!=null) {
            // An AtomicInteger serves as a mutable counter in the map, so repeats only increment
            // instead of putting a new boxed value; for example three entities of one class give a
            // single entry with count 3.
            HashMap<String, AtomicInteger> counts = new HashMap<>();
            for (Entity e:w.getEntities()) {
                String name = e.getClass().getSimpleName();
                if (!counts.containsKey(name)) {
                    counts.put(name, new AtomicInteger(1));
                } else {
                    counts.get(name).incrementAndGet();
                }
            }
            // A HashMap has no defined order, so the lines come out in no particular order.
            for (Map.Entry<String, AtomicInteger> m : counts.entrySet()) {
                String message = m.getKey() + ", count: " + m.getValue();
                plugin.showMessage(sender, message);
            }
            return true;
        }
        return plugin.showError(sender, "/islandev entitycount world");
    }

    /**
     * Flips the static BLOCK_VERTICAL_FLOW flag in memory; nothing here writes it to the config
     * file.
     */
    private boolean commandToggleFlow(World world, CommandSender sender) {
        if (!sender.hasPermission("renvevel.islandev.toggleflow")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        Config.BLOCK_VERTICAL_FLOW = !Config.BLOCK_VERTICAL_FLOW;
        plugin.showMessage(sender, "BlockFlow is now set to " + Config.BLOCK_VERTICAL_FLOW);
        return false;
    }

    /**
     * Toggle debug on chat
     * @param world
     * @param sender
     */
    private boolean commandToggleDebug(World world, CommandSender sender, String type) {
        // type picks the flag: "island" toggles ISDEBUG, "deleter" toggles DELDEBUG, and null or
        // any other word toggles the general DEBUG flag. The switch matches case-sensitively, so
        // "Island" toggles DEBUG.
        if (!sender.hasPermission("renvevel.islandev.toggledebug")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        // printed holds the new value of whichever flag was toggled so the reply shows the
        // resulting state.
        boolean printed = false;
        if (type==null) {
            // Replacing null here keeps the switch from failing on a null string and lets the
            // reply name the default type.
            type = "default";
        }

        switch (type) {
            case "island":
                Config.ISDEBUG = !Config.ISDEBUG;
                printed = Config.ISDEBUG;
                break;
            case "deleter":
                Config.DELDEBUG = !Config.DELDEBUG;
                printed = Config.DELDEBUG;
                break;
            default:
                Config.DEBUG = !Config.DEBUG;
                printed = Config.DEBUG;
                break;
        }

        plugin.showMessage(sender, "Debug [" + type + "] is now set to " + ChatColor.AQUA + printed);
        return false;
    }

    private boolean commandChunkFind(World world, CommandSender sender) {
        if (!sender.hasPermission("renvevel.islandev.chunkfind")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        // Only schedules the chunk search on the plugin with the sender; this method itself
        // reports nothing.
        plugin.scheduleWorstChunkFind(sender);

        return false;
    }

    private boolean commandUnload(World world, CommandSender sender) {
        if (!sender.hasPermission("renvevel.islandev.unload")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        // Chunk unloading is scheduled on the plugin with the sender, not run here.
        plugin.scheduleUnloadChunks(sender);
        return true;
    }

    private boolean commandSave(World world, CommandSender sender) {
        if (!sender.hasPermission("renvevel.islandev.save")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        // The confirmation is sent right after saveDatFiles returns.
        plugin.saveDatFiles();
        sender.sendMessage(ChatColor.YELLOW + "Saved dat files");
        return true;
    }

    /**
     * Removes dropped items and arrows from the island world passed in from onCommand and reports
     * how many entities went.
     */
    private boolean commandClearDrop(World world, CommandSender sender) {
        if (!sender.hasPermission("renvevel.islandev.cleardrop")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        int count = 0;
        for (Entity i:world.getEntities()) {
            // Only these two entity types are matched; other entities such as mobs or item frames
            // are left alone.
            if (i!=null && (i.getType()==EntityType.DROPPED_ITEM || i.getType()==EntityType.ARROW)) {
                count++;
                i.remove();
            }
        }
        
        // The count is sent through showError, the same channel as other errors.
        plugin.showError(sender, "Removed "+count+" items from ground");

        return true;
    }

    private boolean commandStats(World world, CommandSender sender) {
        if (!sender.hasPermission("renvevel.islandev.stats")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        plugin.showStats(sender);
        return true;
    }

    /**
     * Makes the player's current block position the spawn of whichever world they stand in, which
     * need not be the island world. The world spawn takes only block coordinates here, so yaw and
     * pitch go to the config as spawn.yaw and spawn.pitch, and saveConfig writes them to disk.
     */
    private boolean commandSetSpawn(World world, CommandSender sender) {
        if (!sender.hasPermission("renvevel.islandev.setspawn")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }

        if (sender instanceof Player) {
            Player player = (Player) sender;
            World w = player.getWorld();
            Location l = player.getLocation();

            w.setSpawnLocation(l.getBlockX(), l.getBlockY(), l.getBlockZ());

            plugin.getConfig().set("spawn.yaw", l.getYaw());
            plugin.getConfig().set("spawn.pitch", l.getPitch());

            plugin.saveConfig();

            player.sendMessage(ChatColor.AQUA + "Changed " + w.getName() + " spawn location to: " + l.getBlockX()
                    + ", " + l.getBlockY() + ", " + l.getBlockZ());
        } else {
            sender.sendMessage("Cannot use that command from console!");
        }

        return true;
    }

    private boolean commandVisitClear(World world, CommandSender sender) {
        if (!sender.hasPermission("renvevel.islandev.visitclear")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        // The visit list is cleared in place through the list the plugin returns; no new list
        // replaces it.
        plugin.getVisitList().clear();
        sender.sendMessage(ChatColor.AQUA + "Visitlist cleared.");
        return true;
    }

    private boolean commandBiomeShow(World world, CommandSender sender) {
        if (!sender.hasPermission("renvevel.islandev.biomeshow")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (sender instanceof Player) {
            Player player = (Player) sender;
            // The biome is read by block x and z only, ignoring height.
            Biome bio = player.getWorld().getBiome(player.getLocation().getBlockX(), player.getLocation().getBlockZ());
            if (bio != null) {
                player.sendMessage(ChatColor.AQUA + "Biome at your location: " + ChatColor.YELLOW + bio.toString());
            }
        } else {
            sender.sendMessage("Cannot use that command from console!");
        }
        return true;
    }
    
    private boolean commandMakeBackup(World world, CommandSender sender) {
        if (!sender.hasPermission("renvevel.islandev.makebackup")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        plugin.saveBackupFile(sender);
        return true;
    }

    private boolean commandBiomeList(World world, CommandSender sender) {
        if (!sender.hasPermission("renvevel.islandev.biomelist")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        // Every Biome enum constant is listed, in declaration order, joined with ", "; these are
        // the names commandBiomeSet accepts.
        Biome[] bm = Biome.values();
        sender.sendMessage(ChatColor.AQUA + "Biomes:");
        sender.sendMessage(ChatColor.GREEN + StringUtils.join(bm, ", "));
        return true;
    }

    /**
     * Sets one biome on every column of the named player's island square. The biome is matched
     * case-insensitively against the Biome enum names, and the island's grid position times
     * Config.ISLE_SIZE gives its corner. Changes go through the World returned by
     * plugin.getRenveVel().
     */
    private boolean commandBiomeSet(World world, CommandSender sender, String owner, String biome) {
        if (!sender.hasPermission("renvevel.islandev.biomeset")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }

        if (owner == null || biome == null) {
            return plugin.showError(sender, "Usage: /islandev biomeset <playerName> <biome>");
        }
        if (plugin.getOfflinePlayer(owner)==null) {
            return plugin.showError(sender, "Player " + owner + " doesn't exists");
        }
        SimpleIsland isle = plugin.getPlayerIsland(owner);
        if (isle == null) {
            return plugin.showError(sender, "Player " + owner + " doesn't have island");
        }
        Biome newbiome = null;
        Biome[] bm = Biome.values();
        // Enum names are unique, so at most one constant matches even though the loop keeps going
        // after a hit.
        for (Biome b : bm) {
            if (b.toString().equalsIgnoreCase(biome)) {
                newbiome = b;
            }
        }
        if (newbiome != null) {
            int x_operate;
            int z_operate;
            // Example: island grid X 2 and Z -1 with ISLE_SIZE 400 gives x from 800 to 1199 and z
            // from -400 to -1, which is 160,000 columns.
            int x = isle.getX() * Config.ISLE_SIZE;
            int z = isle.getZ() * Config.ISLE_SIZE;
            for (x_operate = x; x_operate < (x + Config.ISLE_SIZE);
                    x_operate++) {
                for (z_operate = z; z_operate < (z + Config.ISLE_SIZE);
                        z_operate++) {
                    plugin.getRenveVel().setBiome(x_operate, z_operate, newbiome);
                }
            }

            plugin.showMessage(sender, "Biome set to " + newbiome.toString());
        } else {
            plugin.showError(sender, "Incorrect biome");
        }
        return false;
    }

    /**
     * Calc points on specific player island
     *
     * @param world
     * @param sender
     * @param who
     */
    private boolean commandCalc(World world, CommandSender sender, String who) {
        // Point calculation for an island the player owns or, failing that, helps on. Without a
        // name the sender's own name is used. The work is handed to calculateAsyncIslandPoints
        // with the sender, so results arrive later and are not part of this method's return.
        if (!sender.hasPermission("renvevel.islandev.calc")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }

        if (who == null || who.isEmpty()) {
            who = sender.getName();
        }
        if (plugin.getOfflinePlayer(who)==null) {
            return plugin.showError(sender, "Player " + who + " doesn't exists");
        } else {
            SimpleIsland isle = plugin.getPlayerIsland(who);
            if (isle == null) {
                isle = plugin.getHelpingIsland(who);
            }
            if (isle != null) {
                plugin.calculateAsyncIslandPoints(isle, sender);
            } else {
                return plugin.showError(sender, "Player " + who + " doesn't have island");
            }
        }

        return true;
    }

    /**
     * Calc points on specific player island and show them per block type
     *
     * @param world
     * @param sender
     * @param who
     */
    private boolean commandCalcDebug(World world, CommandSender sender, String who) {
        // Runs on the calling thread and scans the whole island square at every height from 256
        // down to 0, counting each block that isCorrectBlock accepts. It then prices each block
        // kind from the config and prints one line per kind plus a total. Like calc, it falls back
        // to the sender's name and to a helping island.
        if (!sender.hasPermission("renvevel.islandev.calcdebug")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (who == null || who.isEmpty()) {
            who = sender.getName();
        }
        if (plugin.getOfflinePlayer(who)==null) {
            return plugin.showError(sender, "Player " + who + " doesn't exists");
        } else {
            SimpleIsland isle = plugin.getPlayerIsland(who);
            if (isle == null) {
                isle = plugin.getHelpingIsland(who);
            }
            if (isle != null) {
                int y_operate;
                int x_operate;
                int z_operate;
                int x = isle.getX() * Config.ISLE_SIZE;
                int z = isle.getZ() * Config.ISLE_SIZE;
                HashMap<String, AtomicInteger> counts = new HashMap<>();

                // 257 layers times ISLE_SIZE squared block reads happen inside this one command;
                // for example ISLE_SIZE 100 means 2,570,000 getBlockAt calls.
                for (y_operate = 256; y_operate >= 0; y_operate--) {
                    for (x_operate = x; x_operate < (x + Config.ISLE_SIZE);
                            x_operate++) {
                        for (z_operate = z; z_operate < (z + Config.ISLE_SIZE);
                                z_operate++) {
                            Block block = world.getBlockAt(x_operate, y_operate, z_operate);
                            if (block != null && plugin.isCorrectBlock(block)) {
                                // Keys use the numeric block id, plus ":data" only when the data
                                // value is above zero, so stone with data 0 is "1" and a block
                                // with id 35 and data 14 is "35:14".
                                String key = block.getTypeId() + "";
                                if (block.getData() > 0) {
                                    key += ":" + block.getData();
                                }
                                if (!counts.containsKey(key)) {
                                    counts.put(key, new AtomicInteger(1));
                                } else {
                                    counts.get(key).incrementAndGet();
                                }
                            }
                        }
                    }
                }
                plugin.showMessage(sender, "Calculated");
                double total = 0;
                // The AtomicInteger counters are copied into plain Integers because sortMapByValue
                // takes a HashMap of String to Integer.
                HashMap<String, Integer> countMap = new HashMap<>();
                TreeMap<String, Integer> sortedMap = new TreeMap<>();
                for (Map.Entry<String, AtomicInteger> m : counts.entrySet()) {
                    countMap.put(m.getKey(), m.getValue().get());
                }
                if (countMap != null && !countMap.isEmpty()) {
                    sortedMap = sortMapByValue(countMap);
                }
                if (sortedMap != null && !sortedMap.isEmpty()) {
                    for (Map.Entry<String, Integer> m : sortedMap.entrySet()) {
                        String block = m.getKey();
                        Integer count = m.getValue();
                        int bid = 0;
                        int dat = 0;
                        // The keys were built above, so they split into an id and an optional data
                        // value. If parsing fails, the exception is dropped and bid and dat keep
                        // whatever value they had reached, starting from 0.
                        try {
                            if (block.contains(":")) {
                                String[] parts = block.split(":");
                                bid = Integer.valueOf(parts[0]);
                                dat = Integer.valueOf(parts[1]);
                            } else {
                                bid = Integer.valueOf(block);
                                dat = 0;
                            }
                        } catch (Exception e) {
                        }
                        // Bukkit's getDouble returns 0 for a missing path, so the "id:data" price
                        // is tried first, and a missing or zero value falls back to the plain "id"
                        // price and then to material-default. Example: key 35:14 with no
                        // material-points.35:14 and material-points.35 at 2.5, counted 10 times,
                        // prints 25.00 points.
                        double point = plugin.getConfig().getDouble("material-points." + bid+":"+dat);
                        if (point==0) {
                            point = plugin.getConfig().getDouble("material-points." + bid, plugin.getConfig().getDouble("material-default", 0));
                        }
                        double blockPoints = count * point;
                        // The block's name comes from the legacy numeric Material lookup, followed
                        // by the raw key in brackets.
                        String message = Material.getMaterial(bid) + "(" + block + "), count: " + count + ", points: " + String.format("%.2f", blockPoints);
                        plugin.showMessage(sender, message);
                        total += blockPoints;
                    }
                    // The sum is cut to a whole number by the long cast, so 12.75 becomes 12.0; it
                    // runs only when at least one block kind was printed.
                    total = (long) total;
                }
                plugin.showMessage(sender, "Points: " + total);
            } else {
                return plugin.showError(sender, "Player " + who + " doesn't have island");
            }
        }


        return true;
    }

    /**
     * Sort map of string, integer by value
     *
     * @param map
     * @return
     */
    public static TreeMap<String, Integer> sortMapByValue(HashMap<String, Integer> map) {
        // The order of the result comes entirely from ValueComparator, which is given the source
        // map so it can compare keys by their counts. The direction of the order, and how keys
        // with equal counts are kept, depend on that comparator.
        Comparator<String> comparator = new ValueComparator(map);
        TreeMap<String, Integer> result = new TreeMap<>(comparator);
        // putAll inserts every entry through the comparator, so the map is sorted as it fills.
        result.putAll(map);
        return result;
    }

    /**
     * Prints the points ranking, reloading it first when the cached copy is older than
     * Config.RELOAD_TIME minutes. Example: with RELOAD_TIME 5 and a last update 400,000 ms ago,
     * 400,000 is more than 300,000, so readPoints runs before the list is shown.
     */
    private boolean commandRank(World world, CommandSender sender) {
        if (!sender.hasPermission("renvevel.islandev.rank")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        long lastUpdate = plugin.getRankLastUpdate();
        if (System.currentTimeMillis() > lastUpdate + (60000 * Config.RELOAD_TIME)) {
            plugin.debug("Points readed from db");
            plugin.readPoints("DevRank");
        }
        // The time is read again after the possible reload; a value of zero or less means no load
        // has ever succeeded, so there is nothing to show.
        if (plugin.getRankLastUpdate() <= 0) {
            return plugin.showError(sender, plugin.getLoc("error-rank-not-updated"));
        }

        // The last update time is in milliseconds and is printed as year-month-day hour:minute in
        // the server's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateAsString = simpleDateFormat.format(plugin.getRankLastUpdate());

        plugin.showMessage(sender, plugin.getLoc("info-rank"));
        // Entries come back from sortByComparator with false for its flag and are numbered from 1
        // in that order.
        Map<String, Integer> sortedMapAsc = plugin.sortByComparator(plugin.getPoints(), false);
        int c = 1;
        for (Map.Entry<String, Integer> en : sortedMapAsc.entrySet()) {
            plugin.showMessage(sender, ChatColor.GRAY+"#"+c+" "+ChatColor.WHITE+en.getKey()+" : "+ChatColor.DARK_GREEN+en.getValue());
            c++;
        }
        plugin.showMessage(sender, plugin.getLoc("info-rank-last") + " " + dateAsString);

        return true;
    }

    /**
     * Load rank again
     *
     * @param sender
     */
    private boolean commandRankReload(World world, CommandSender sender) {
        if (!sender.hasPermission("renvevel.islandev.rankreload")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        // Reads the points unconditionally, without the age check commandRank applies, then
        // confirms only if a last update time exists afterwards.
        plugin.readPoints("RevReload");

        if (plugin.getRankLastUpdate() <= 0) {
            return plugin.showError(sender, plugin.getLoc("error-rank-not-updated"));
        }

        sender.sendMessage(ChatColor.YELLOW + "Rank reloaded");
        return true;
    }

    /**
     * Truncate rank and load it again
     *
     * @param world
     * @param sender
     */
    private boolean commandRankTruncate(World world, CommandSender sender) {
        if (!sender.hasPermission("renvevel.islandev.ranktruncate")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        // The points are truncated first and read back afterwards, so the cached ranking matches
        // the emptied store instead of the old data.
        plugin.truncatePoints();
        plugin.readPoints("TruncatePoints");
        sender.sendMessage(ChatColor.YELLOW + "Rank truncated");
        return true;
    }

    /**
     * Lock some players island
     *
     * @param sender
     * @param who
     */
    private boolean commandLock(World world, CommandSender sender, String who) {
        // Sets the lock flag on the named player's own island only when it is not already set.
        // Success is written only to the debug log; the sender gets a message only on errors.
        if (!sender.hasPermission("renvevel.islandev.lock")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (who == null || who.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev lock <playerName>"
                    + ChatColor.AQUA
                    + " - Lock player island\n");
            return false;
        } else if (plugin.getOfflinePlayer(who)==null) {
            return plugin.showError(sender, "Player " + who + " doesn't exists");
        } else {
            SimpleIsland isle = plugin.getPlayerIsland(who);
            if (isle != null) {
                if (!isle.isLocked()) {
                    isle.setLocked(true);
                    plugin.debug(who + "`s island is now protected.");
                    return true;
                }
                return plugin.showError(sender, who + "`s island is already protected");
            }
            return plugin.showError(sender, "Player " + who + " doesn't have island");
        }
    }

    /**
     * UnLock some players island
     *
     * @param sender
     * @param who
     */
    private boolean commandUnLock(World world, CommandSender sender, String who) {
        // Clears the lock flag on the named player's own island only when it is set; as with lock,
        // success is logged to debug only.
        if (!sender.hasPermission("renvevel.islandev.unlock")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (who == null || who.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev unlock <playerName>"
                    + ChatColor.AQUA
                    + " - Unlock player island\n");
            return false;
        } else if (plugin.getOfflinePlayer(who)==null) {
            return plugin.showError(sender, "Player " + who + " doesn't exists");
        } else {
            SimpleIsland isle = plugin.getPlayerIsland(who);
            if (isle != null) {
                if (isle.isLocked()) {
                    isle.setLocked(false);
                    plugin.debug(who + "`s island is now protected.");
                    return true;
                }
                return plugin.showError(sender, who + "`s island is not protected.");
            }
            return plugin.showError(sender, "Player " + who + " doesn't have island");
        }
    }
    
    /**
     * Open some players island
     *
     * @param sender
     * @param who
     */
    private boolean commandOpen(World world, CommandSender sender, String who) {
        // Moves the player's own island to OPENED when it is not already in that state and fires
        // IslandOpenEvent with false for its second argument after the state change, so listeners
        // see the new state.
        if (!sender.hasPermission("renvevel.islandev.open")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (who == null || who.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev open <playerName>"
                    + ChatColor.AQUA
                    + " - Open player island\n");
            return false;
        } else if (plugin.getOfflinePlayer(who)==null) {
            return plugin.showError(sender, "Player " + who + " doesn't exists");
        } else {
            SimpleIsland isle = plugin.getPlayerIsland(who);
            if (isle != null) {
                if (!isle.isStateOpened()) {
                    isle.setOpenStatus(RenveVel.OpenState.OPENED);
                    Bukkit.getServer().getPluginManager().callEvent(new IslandOpenEvent(who, false));
                    plugin.showMessage(sender, "Wyspa zostala otwarta.");
                    return true;
                }
                return plugin.showError(sender, who + "`s island is already opened");
            }
            return plugin.showError(sender, "Player " + who + " doesn't have island");
        }
    }
    
    /**
     * Open some players island offline
     *
     * @param sender
     * @param who
     */
    private boolean commandOpenOffline(World world, CommandSender sender, String who) {
        // Moves the island to OPENED_OFFLINE when it is not already in that state, so an island
        // that is plainly OPENED can still be switched; IslandOpenEvent is fired with true after
        // the change.
        if (!sender.hasPermission("renvevel.islandev.openoffline")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (who == null || who.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev openoffline <playerName>"
                    + ChatColor.AQUA
                    + " - Open player island offline\n");
            return false;
        } else if (plugin.getOfflinePlayer(who)==null) {
            return plugin.showError(sender, "Player " + who + " doesn't exists");
        } else {
            SimpleIsland isle = plugin.getPlayerIsland(who);
            if (isle != null) {
                if (!isle.isStateOpenedOffline()) {
                    isle.setOpenStatus(RenveVel.OpenState.OPENED_OFFLINE);
                    Bukkit.getServer().getPluginManager().callEvent(new IslandOpenEvent(who, true));
                    plugin.showMessage(sender, "Wyspa zostala otwarta w trybie offline.");
                    return true;
                }
                return plugin.showError(sender, "ERROR: " + who + "`s island is already opened offline");
            }
            return plugin.showError(sender, "ERROR: Player " + who + " doesn't have island");
        }
    }

    /**
     * Close some players island
     *
     * @param sender
     * @param who
     */
    private boolean commandClose(World world, CommandSender sender, String who) {
        // Closes an island that is in any opened state and fires IslandCloseEvent after setting
        // CLOSED; an island that is already closed is reported as an error.
        if (!sender.hasPermission("renvevel.islandev.close")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (who == null || who.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev close <playerName>"
                    + ChatColor.AQUA
                    + " - Close player island\n");
            return false;
        } else if (plugin.getOfflinePlayer(who)==null) {
            return plugin.showError(sender, "Player " + who + " doesn't exists");
        } else {
            SimpleIsland isle = plugin.getPlayerIsland(who);
            if (isle != null) {
                if (isle.isStateAnyOpened()) {
                    isle.setOpenStatus(RenveVel.OpenState.CLOSED);
                    plugin.debug(who + "`s island is now closed.");
                    Bukkit.getServer().getPluginManager().callEvent(new IslandCloseEvent(who));
                    return true;
                }
                return plugin.showError(sender, who + "`s island is not opened");
            }
            return plugin.showError(sender, "Player " + who + " doesn't have island");
        }
    }

    /**
     * Sets CLOSED on every island in the plugin's island list. Unlike commandClose it fires no
     * IslandCloseEvent and does not check the previous state.
     */
    private boolean commandCloseAll(World world, CommandSender sender) {
        if (!sender.hasPermission("renvevel.islandev.closeall")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        
        // The loop walks a copy of the map, so it does not iterate the live island map; the island
        // objects are shared, so the state changes still reach the real islands.
        HashMap<String, SimpleIsland> isList = new HashMap<>();
        isList.putAll(plugin.getIsleList());
        
        for(Map.Entry<String, SimpleIsland> entry:isList.entrySet()) {
            SimpleIsland is = entry.getValue();
            if (is!=null) {
                is.setOpenStatus(RenveVel.OpenState.CLOSED);
            }
        }
        
        return plugin.showMessage(sender, "All islands closed");
    }
    
    private boolean commandPvpFlag(World world, CommandSender sender, String val) {
        // pvpflag is guarded by the renvevel.islandev.unprotect node, not by a node named after
        // the command.
        if (!sender.hasPermission("renvevel.islandev.unprotect")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (val == null || val.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev pvpflag <on|off>"
                    + ChatColor.AQUA
                    + " - Change PVP Flag state\n");
            return false;
        } else {
            // FLAG_PVP is a single static setting for all islands, not a per-island flag. Any word
            // other than on or off reprints the usage but still returns true.
            if (val.equalsIgnoreCase("on")) {
                Config.FLAG_PVP = true;
                sender.sendMessage("Pvp on islands enabled.");
            } else if (val.equalsIgnoreCase("off")) {
                Config.FLAG_PVP = false;
                sender.sendMessage("Pvp on islands disabled.");
            } else {
                plugin.showMessage(sender, plugin.getLoc("com-usage"));
                sender.sendMessage(ChatColor.RED + "/islandev pvpflag <on|off>"
                        + ChatColor.AQUA
                        + " - Change PVP Flag state\n");
            }
            return true;
        }
    }

    /**
     * Teleports an online player to their own island's home or, failing that, to the home of the
     * island they help on. When that island has no home location nothing is sent to either side.
     */
    private boolean commandSendHome(World world, CommandSender sender, String val) {
        if (!sender.hasPermission("renvevel.islandev.sendhome")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (val == null || val.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev sendhome <player>"
                    + ChatColor.AQUA
                    + " - Send player to his island.\n");
            return false;
        } else {
            // Bukkit.getPlayer finds online players only; the isOnline check adds a second guard
            // on the same condition.
            Player owner = Bukkit.getPlayer(val);
            if (owner == null || !owner.isOnline()) {
                sender.sendMessage(ChatColor.RED + "Player not online");
                return true;
            }
            SimpleIsland island = plugin.getPlayerIsland(owner);
            if (island == null) {
                island = plugin.getHelpingIsland(owner);
            }
            if (island != null) {
                MyLocation dest_loc = island.getLocation();
                if (dest_loc != null) {
                    plugin.teleportPlayer(plugin.getRenveVel(), owner, dest_loc);
                    plugin.showMessage(owner, plugin.getLoc("info-admin-teleported"));
                    plugin.showMessage(sender, "Player teleported to his island");
                }
            } else {
                sender.sendMessage(ChatColor.RED + "Player doesnt have island.");
            }
            return true;
        }
    }
    
    /**
     * Teleports the named online player and every online member of that player's island to the
     * island's home, counting everyone moved. Example: the owner plus two of three members online
     * gives "Teleported 3 players to island."
     */
    private boolean commandSendAllHome(World world, CommandSender sender, String val) {
        if (!sender.hasPermission("renvevel.islandev.sendallhome")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (val == null || val.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev sendallhome <owner>"
                    + ChatColor.AQUA
                    + " - Send all players to island.\n");
            return false;
        } else {
            Player owner = Bukkit.getPlayer(val);
            if (owner == null || !owner.isOnline()) {
                sender.sendMessage(ChatColor.RED + "Player not online");
                return true;
            }
            SimpleIsland island = plugin.getPlayerIsland(owner);
            if (island == null) {
                island = plugin.getHelpingIsland(owner);
            }
            if (island != null) {
                MyLocation dest_loc = island.getLocation();
                if (dest_loc != null) {
                    int count = 0;
                    plugin.teleportPlayer(plugin.getRenveVel(), owner, dest_loc);
                    plugin.showMessage(owner, plugin.getLoc("info-admin-teleported"));
                    count++;
                    // Members are stored as names and looked up as online players one by one;
                    // offline members are skipped and not counted.
                    List<String> members = island.getMembers();
                    if (members!=null && !members.isEmpty()) {
                        for (String mem:members) {
                            Player member = Bukkit.getPlayer(mem);
                            if (member!=null && member.isOnline()) {
                                plugin.teleportPlayer(plugin.getRenveVel(), member, dest_loc);
                                plugin.showMessage(member, plugin.getLoc("info-admin-teleported"));
                                count++;
                            }
                        }
                    }
                    
                    plugin.showMessage(sender, "Teleported "+count+" players to island.");
                }
            } else {
                sender.sendMessage(ChatColor.RED + "Player doesnt have island.");
            }
            return true;
        }
    }

    /**
     * Adds player to owner's island party. With Config.STRICT_PARTY set, a player who owns an
     * island or already helps on one is refused; without it those checks are skipped. Both players
     * are told when online.
     */
    private boolean commandAdd(World world, CommandSender sender, String owner, String player) {
        if (!sender.hasPermission("renvevel.islandev.add")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (owner == null || owner.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev add <owner> <player>"
                    + ChatColor.AQUA
                    + " - Add player to owner island.\n");
            return false;
        } else if (player == null || player.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev add <owner> <player>"
                    + ChatColor.AQUA
                    + " - Add player to owner island.\n");
            return false;
        } else {
            if (Config.STRICT_PARTY && plugin.haveIsland(player)) {
                return plugin.showError(sender, "Player "+player+" have already own island.");
            }
            if (Config.STRICT_PARTY && plugin.isHelping(player)) {
                return plugin.showError(sender, "Player "+player+" is already in party.");
            }
            SimpleIsland island = plugin.getPlayerIsland(owner);
            if (island != null) {
                // The member entry and the helping entry are both stored under the lower-cased
                // name, so later lookups by any capitalisation can find them.
                island.addMember(player.toLowerCase());
                plugin.setIsHelping(player.toLowerCase(), island);
                Player np = Bukkit.getPlayer(player);
                if (np!=null) {
                    np.sendMessage(plugin.getLoc("info-party-joined-admin-player").replaceAll("%name%", owner));
                }
                Player ow = Bukkit.getPlayer(owner);
                if (ow!=null) {
                    ow.sendMessage(plugin.getLoc("info-party-joined-admin-owner").replaceAll("%name%", player));
                }
                return true;
            } else {
                return plugin.showError(sender, "Player "+owner+" doesnt have island.");
            }
        }
    }

    /**
     * Takes a player out of the party they help on. The island is found through the helping entry,
     * the player is removed from its members and helping list, the owner is told, and an online
     * player standing inside the island cuboid has their inventory cleared and is sent to spawn.
     */
    private boolean commandRemove(World world, CommandSender sender, String val) {
        if (!sender.hasPermission("renvevel.islandev.remove")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (val == null || val.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev remove <player>"
                    + ChatColor.AQUA
                    + " - Remove player from party.\n");
            return false;
        } else {
            SimpleIsland island = plugin.getHelpingIsland(val);
            if (island != null) {
                if (island.isMember(val)) {
                    // Removal uses the lower-cased name, matching how commandAdd stores members.
                    island.removeMember(val.toLowerCase());
                    plugin.removeHelping(val.toLowerCase());
                    plugin.showMessage(sender, val + " removed from " + island.getOwner() +"`s island.");
                    
                    Player owner = Bukkit.getPlayer(island.getOwner());
                    if (owner!=null) {
                        owner.sendMessage(ChatColor.YELLOW + plugin.getLoc("info-remove-admin").replaceAll("%name%", val));
                    }
                    Player friend = Bukkit.getPlayer(val);
                    if (friend!=null) {
                        // Inventory clearing and the teleport happen only when the removed player
                        // is online and inside the island cuboid at this moment; a player
                        // elsewhere keeps their inventory.
                        if (plugin.isInsideIslandCuboid(friend, island)) {
                            plugin.clearInventory(friend, RenveVel.ICA.REMOVE);
                            plugin.teleToSpawn(friend);
                            friend.sendMessage(ChatColor.YELLOW + plugin.getLoc("info-removed-admin"));
                        }
                    }
                    return true;
                } else {
                    return plugin.showError(sender, "Player "+val+" is not member of party");
                }
            } else {
                return plugin.showError(sender, "Player "+val+" is not in party");
            }
        }
    }

    /**
     * Reports whether an online player stands inside the island they own. Every outcome is a
     * message, and after the usage check the method returns true.
     */
    private boolean commandCheckPos(World world, CommandSender sender, String val) {
        if (!sender.hasPermission("renvevel.islandev.checkpos")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (val == null || val.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev checkpos <player>"
                    + ChatColor.AQUA
                    + " - Check player position.\n");
            return false;
        } else {
            Player owner = Bukkit.getPlayer(val);
            if (owner == null || !owner.isOnline()) {
                plugin.showError(sender, "Invalid player, or player not online");
            } else {
                if (plugin.haveIsland(owner)) {
                    SimpleIsland is = plugin.getPlayerIsland(owner);
                    if (is!=null) {
                        if (plugin.isInsideIsland(owner, is)) {
                            plugin.showMessage(sender, "Player is inside own island");
                        } else {
                            plugin.showError(sender, "Player is outside own island");
                        }
                    } else {
                        plugin.showError(sender, "Island null");
                    }
                } else {
                   plugin.showError(sender, "Player doesnt have own island");
                }
            }
        }
        return true;
    }

    /**
     * Sets the purge-protected flag on the player's own island when it is not already set; an
     * already protected island is reported as an error, but the method still returns true.
     */
    private boolean commandPurgeProtect(World world, CommandSender sender, String val) {
        if (!sender.hasPermission("renvevel.islandev.purgeprotect")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (val == null || val.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev purgeprotect <player>"
                    + ChatColor.AQUA
                    + " - Player island will not purged.\n");
            return false;
        } else {
            SimpleIsland is = plugin.getPlayerIsland(val);
            if (is!=null) {
                if (!is.isPurgeProtected()) {
                    is.setPurgeProtected(true);
                    plugin.showMessage(sender, "Island is now protected");
                } else {
                    plugin.showError(sender, "Error: Island is already purge protected");
                }
            } else {
                plugin.showError(sender, "Error: Invalid player, or player doesnt have island.");
            }
            return true;
        }
    }

    /**
     * Clears the purge-protected flag only when it is set, the counterpart of commandPurgeProtect.
     */
    private boolean commandPurgeUnProtect(World world, CommandSender sender, String val) {
        if (!sender.hasPermission("renvevel.islandev.purgeunprotect")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (val == null || val.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev purgeunprotect <player>"
                    + ChatColor.AQUA
                    + " - Player island will be removed by purge.\n");
            return false;
        } else {
            SimpleIsland is = plugin.getPlayerIsland(val);
            if (is!=null) {
                if (is.isPurgeProtected()) {
                    is.setPurgeProtected(false);
                    plugin.showMessage(sender, "Island is now unprotected");
                } else {
                    plugin.showError(sender, "Error: Island is already purge UNprotected");
                }
            } else {
                plugin.showError(sender, "Error: Invalid player, or player doesnt have island.");
            }
            return true;
        }
    }

    /**
     * Sets the visit-blocked flag on the player's own island when it is not already set.
     */
    private boolean commandVisitBlock(World world, CommandSender sender, String val) {
        if (!sender.hasPermission("renvevel.islandev.visitblock")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (val == null || val.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev visitblock <player>"
                    + ChatColor.AQUA
                    + " - Block visits on player island.\n");
            return false;
        } else {
            SimpleIsland is = plugin.getPlayerIsland(val);
            if (is!=null) {
                if (!is.isVisitBlocked()) {
                    is.setVisitBlocked(true);
                    plugin.showMessage(sender, "Visits are blocked now");
                } else {
                    plugin.showError(sender, "Visits are blocked already");
                }
            } else {
                plugin.showError(sender, "Invalid player, or player doesnt have island.");
            }
            return true;
        }
    }

    /**
     * Clears the visit-blocked flag on the player's own island when it is set.
     */
    private boolean commandVisitAllow(World world, CommandSender sender, String val) {
        if (!sender.hasPermission("renvevel.islandev.visitallow")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (val == null || val.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev visitallow <player>"
                    + ChatColor.AQUA
                    + " - Allow visits on player island.\n");
            return false;
        } else {
            SimpleIsland is = plugin.getPlayerIsland(val);
            if (is!=null) {
                if (is.isVisitBlocked()) {
                    is.setVisitBlocked(false);
                    plugin.showMessage(sender, "Visits are allowed now");
                } else {
                    plugin.showError(sender, "Visits are allowed already");
                }
            } else {
                plugin.showError(sender, "Invalid player, or player doesnt have island.");
            }
            return true;
        }
    }

    /**
     * Clear spacing on Player island
     *
     * @param world
     * @param sender
     * @param who
     */
    private boolean commandClearSpacing(World world, CommandSender sender, String who) {
        // Deletes every block in the border ring between the island square's edge and its region
        // spacing, from y 256 down to 1; layer 0 is left untouched. Blocks on the plugin's ignore
        // list stay.
        if (!sender.hasPermission("renvevel.islandev.clearspacing")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }

        if (who == null || who.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev clearspacing <playerName>"
                    + ChatColor.AQUA
                    + " - Clear spacing on player island\n");
            return false;
        } else if (plugin.getOfflinePlayer(who)==null) {
            return plugin.showError(sender, "Player " + who + " doesn't exists");
        } else {
            SimpleIsland isle = plugin.getPlayerIsland(who);
            if (isle != null) {
                int x = isle.getX() * Config.ISLE_SIZE;
                int z = isle.getZ() * Config.ISLE_SIZE;
                for (int y_operate = 256; y_operate > 0; y_operate--) {
                    for (int x_operate = x; x_operate < x + Config.ISLE_SIZE; x_operate++) {
                        for (int z_operate = z; z_operate < z + Config.ISLE_SIZE; z_operate++) {
                            // The inner bounds are recomputed for each block but do not change
                            // during the loop. Example: ISLE_SIZE 100, spacing 10 and island (1,
                            // 2) give x from 100 to 199 with inner x from 110 to 189; a block is
                            // removed when x is below 110 or at least 190, or z is below 210 or at
                            // least 290, which leaves a ring 10 blocks wide on each side.
                            int rs = isle.getRegionSpacing();
                            int x1 = isle.getX() * Config.ISLE_SIZE + rs;
                            int z1 = isle.getZ() * Config.ISLE_SIZE + rs;
                            int x2 = isle.getX() * Config.ISLE_SIZE + Config.ISLE_SIZE - rs;
                            int z2 = isle.getZ() * Config.ISLE_SIZE + Config.ISLE_SIZE - rs;
                            // only blocks outside the inner region, inside the spacing
                            if (x_operate < x1 || x_operate >= x2 || z_operate < z1 || z_operate >= z2) {
                                Block block = world.getBlockAt(x_operate, y_operate,
                                        z_operate);
                                if (!plugin.isOnIgnoreList(block) && block != null) {
                                    plugin.deleteBlock(block);
                                }
                            }
                        }
                    }
                }
                sender.sendMessage(ChatColor.YELLOW + "Spacing on player's island cleared.");
            } else {
                return plugin.showError(sender, "Player " + who + " doesn't have island");
            }
        }
        return true;
    }

    /**
     * Rebuild pathway on player island
     *
     * @param world
     * @param sender
     * @param who
     */
    private boolean commandRebuildPathway(World world, CommandSender sender, String who) {
        if (!sender.hasPermission("renvevel.islandev.rebuildpathway")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }

        if (who == null || who.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev rebuildpathway <playerName>"
                    + ChatColor.AQUA
                    + " - Rebuild pathway on player island\n");
            return false;
        } else if (plugin.getOfflinePlayer(who)==null) {
            return plugin.showError(sender, "Player " + who + " doesn't exists");
        } else {
            SimpleIsland isle = plugin.getPlayerIsland(who);
            if (isle != null) {
                // makePathWay does the rebuilding for the player's own island; the confirmation
                // follows once it returns.
                plugin.makePathWay(isle);
                sender.sendMessage(ChatColor.YELLOW + "Pathway on player's island rebuilded.");
            } else {
                return plugin.showError(sender, "Player " + who + " doesn't have island");
            }
        }
        return true;
    }

    /**
     * Clear create limit counter for player
     *
     * @param sender
     * @param who
     */
    private boolean commandClearCreateLimit(World world, CommandSender sender, String who) {
        // Clears a player's island creation limit, but only when getCreateLimit reports a value
        // above zero for the lower-cased name; zero is reported as having no limit.
        if (!sender.hasPermission("renvevel.islandev.clearcreatelimit")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }

        if (who == null || who.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev clearcreatelimit <playerName>"
                    + ChatColor.AQUA
                    + " - Clear player create limit\n");
            return false;
        } else {
            int limit = plugin.getCreateLimit(who.toLowerCase());
            if (limit > 0) {
                plugin.resetCreateLimit(who.toLowerCase());
                return plugin.showMessage(sender, "Create limit for player " + who + " removed.");
            } else {
                return plugin.showError(sender, "Player " + who + " doesn't have create limit.");
            }
        }
    }

    /**
     * Extend player island by lowering its region spacing
     *
     * @param sender
     * @param who
     * @param toZ
     */
    private boolean commandExtend(World world, CommandSender sender, String who, String toZ) {
        // Shrinks the island's region spacing by Config.REGION_STEP. When one more step would go
        // below zero, it sets the spacing to zero if toZ is true and the spacing is still above
        // zero. Example with step 10: 25 goes to 15 and then 5; the next call fails unless toZ is
        // true, in which case it goes to 0.
        if (!sender.hasPermission("renvevel.islandev.extend")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }

        if (who == null || who.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev extend <playerName> <toZero>"
                    + ChatColor.AQUA
                    + " - Extends player island\n");
            return false;
        }

        // Boolean.valueOf gives true only for the text true in any case, so a missing or
        // misspelled argument means no snap to zero.
        boolean toZero = Boolean.valueOf(toZ);

        // A step of zero or less disables extending altogether.
        if (Config.REGION_STEP > 0) {
            if (plugin.getOfflinePlayer(who)==null) {
                return plugin.showError(sender, "Error: Player " + who + " doesn't exists");
            } else {
                SimpleIsland isle = plugin.getPlayerIsland(who);
                if (isle == null) {
                    return plugin.showError(sender, "Error: Player " + who + " doesn't have island");
                } else {
                    int newRegionSpacing = isle.getRegionSpacing() - Config.REGION_STEP;
                    if (newRegionSpacing >= 0) {
                        isle.setRegionSpacing(newRegionSpacing);
                        return plugin.showMessage(sender, "Player " + who + "'s island extended, new region spacing value: " + newRegionSpacing);
                    } else {
                        if (toZero && isle.getRegionSpacing() > 0) {
                            isle.setRegionSpacing(0);
                            return plugin.showMessage(sender, "Player " + who + "'s island extended, new region spacing value: 0");
                        }
                        return plugin.showError(sender, "Error: You cannot extend " + who + "'s island more, current spacing: " + isle.getRegionSpacing() + ", step: " + Config.REGION_STEP);
                    }
                }
            }
        } else {
            return plugin.showError(sender, "Error: Region step = 0, extending disabled");
        }
    }

    /**
     * Change region spacing on all islands
     *
     * @param sender
     * @param newrs
     */
    private boolean commandChangeAllRegionSpacing(World world, CommandSender sender, String newrs) {
        // Sets one region spacing on every island in the plugin's island list. The value must pass
        // isDigit and be above zero, so 0 is rejected here although commandChangeRegionSpacing
        // accepts it for a single island.
        if (!sender.hasPermission("renvevel.islandev.changeallrs")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }

        if (newrs == null || newrs.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev changeallrs <count>"
                    + ChatColor.AQUA
                    + " - Change region spacing on all islands\n");
            return false;
        }
        if (plugin.isDigit(newrs)) {
            int rs = Integer.valueOf(newrs);
            if (rs>0) {
                HashMap<String, SimpleIsland> isList = new HashMap<>();
                // As in commandCloseAll, the loop runs over a copy of the map while the island
                // objects themselves are changed.
                isList.putAll(plugin.getIsleList());

                for(Map.Entry<String, SimpleIsland> entry:isList.entrySet()) {
                    SimpleIsland is = entry.getValue();
                    if (is!=null) {
                        is.setRegionSpacing(rs);
                    }
                }

                return plugin.showMessage(sender, "Region spacing changed to "+rs+" for all islands");
            } else {
                return plugin.showError(sender, "Region spacing value lower than 0");
            }
        } else {
            return plugin.showError(sender, "Invalid region spacing value");
        }
    }
    
    
    /**
     * Change mobs and animals spawn on all islands
     *
     * @param sender
     * @param state
     */
    private boolean commandChangeAllSpawn(World world, CommandSender sender, String state) {
        // Sets both animal and mob spawning on every island to one value. Boolean.valueOf turns
        // anything other than true, in any case, into false, so "yes" disables spawning; the count
        // covers only islands that are not null.
        if (!sender.hasPermission("renvevel.islandev.changeallspawn")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }

        if (state == null || state.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev changeallspawn <value>"
                    + ChatColor.AQUA
                    + " - Change mobs and animals spawn\n");
            return false;
        }

        boolean newState = Boolean.valueOf(state);

        HashMap<String, SimpleIsland> isList = new HashMap<>();
        isList.putAll(plugin.getIsleList());

        int c = 0;
        for(Map.Entry<String, SimpleIsland> entry:isList.entrySet()) {
            SimpleIsland is = entry.getValue();
            if (is!=null) {
                is.setAnimalsSpawn(newState);
                is.setMobsSpawn(newState);
                c++;
            }
        }

        return plugin.showMessage(sender, "Changed spawn to "+newState+" on "+c+" islands.");
    }

    /**
     * Break island from toBreak list now
     *
     * @param sender
     * @param isHash
     */
    private boolean commandBreakNow(World world, CommandSender sender, String isHash) {
        // Hands the position to breakIslandNow with the sender; a non-null string it returns is
        // written to the deleter debug log.
        if (!sender.hasPermission("renvevel.islandev.breaknow")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }

        if (isHash == null || isHash.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev breaknow <island-coords>"
                    + ChatColor.AQUA
                    + " - Break island from toBreak list.\n");
            return false;
        }
        
        String info = plugin.breakIslandNow(sender, isHash);
        
        if (info!=null) {
            plugin.debug_deleter(info);
        }
        
        return true;
    }
    
    
    /**
     * Toggle spawn debug
     *
     * @param sender
     */
    private boolean commandSpawnDebug(World world, CommandSender sender) {
        if (!sender.hasPermission("renvevel.islandev.spawndebug")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }

        // The plugin holds the spawn debug state; the reply reads it back after the switch so it
        // shows the value now in effect.
        plugin.switchSpawnDebug();
        sender.sendMessage(ChatColor.RED + "Spawn debug is now " + plugin.getSpawnDebug());
            
        return true;
    }

    /**
     * Change region spacing on player island
     *
     * @param sender
     * @param owner
     * @param newrs
     */
    private boolean commandChangeRegionSpacing(World world, CommandSender sender, String owner, String newrs) {
        // Sets the region spacing of one owner's island. Any value that passes isDigit and is zero
        // or more is accepted, so, unlike changeallrs, 0 removes the spacing entirely.
        if (!sender.hasPermission("renvevel.islandev.changers")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }

        if (newrs == null || newrs.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev changers <owner> <count>"
                    + ChatColor.AQUA
                    + " - Change region spacing on player island\n");
            return false;
        }
        SimpleIsland island = plugin.getPlayerIsland(owner);
        if (island!=null) {
            if (plugin.isDigit(newrs)) {
                int rs = Integer.valueOf(newrs);
                if (rs>=0) {
                    island.setRegionSpacing(rs);
                    return plugin.showMessage(sender, "Region spacing changed to "+rs+" on "+owner+" island.");
                } else {
                    return plugin.showError(sender, "Region spacing value lower than 0");
                }
            } else {
                return plugin.showError(sender, "Invalid region spacing value");
            }
        } else {
            return plugin.showError(sender, "Player doesnt have island");
        }
    }
    
    /**
     * Clear player points
     *
     * @param sender
     * @param who
     */
    private boolean commandRemovePoints(World world, CommandSender sender, String who) {
        // Removes the name's points through the plugin without first checking that the player or
        // an island exists; it confirms after the call returns.
        if (!sender.hasPermission("renvevel.islandev.removepoints")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (who == null || who.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev removepoints <playerName>"
                    + ChatColor.AQUA
                    + " - Remove player points from database\n");
            return false;
        }
        plugin.removePoints(who);
        return plugin.showMessage(sender, "Points removed");
    }

    /**
     * Remove some block from cuboid
     *
     * @param sender
     * @param who
     */
    private boolean commandRemoveBlock(World world, CommandSender sender, String who, String blockId) {
        // Hands the island and the block id to scheduleBlockRemove. In the two-word form blockId
        // is null and is passed on unchanged.
        if (!sender.hasPermission("renvevel.islandev.removeblock")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        if (who == null || who.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev removeblock <playerName> <blockId>"
                    + ChatColor.AQUA
                    + " - Remove block from island cuboid\n");
            return false;
        } else {
            SimpleIsland isle = plugin.getPlayerIsland(who);
            if (isle != null) {
                plugin.scheduleBlockRemove(sender, isle, blockId);
                return true;
            } else {
                return plugin.showError(sender, "Player " + who + " doesn't have island");
            }
        }
    }

    /**
     * Change player island owner
     *
     * @param sender
     * @param oldowner
     * @param newowner
     */
    private boolean commandChangeOwner(World world, CommandSender sender, String oldowner, String newowner) {
        // Moves the island owned by oldowner to newowner. Each step has to pass: neither player
        // banned, old owner has an island, new owner has none and helps nowhere, old owner not on
        // the delete list, and the old entry removed from the island list. Then the UUID index,
        // the owner fields and the new list entry are updated, the files are saved, the old
        // owner's signs are removed and the old owner's points are deleted.
        if (!sender.hasPermission("renvevel.islandev.changeowner")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }
        
        
        // Bukkit.getOfflinePlayer(String) returns an object even for names never seen, so null
        // here only means the argument was missing.
        OfflinePlayer oldplayer = (oldowner != null && !oldowner.isEmpty()) ? Bukkit.getOfflinePlayer(oldowner) : null;
        if (oldplayer!=null && oldplayer.isBanned()) {
            return plugin.showError(sender, "Cannot change owner, old owner is banned");
        }
        
        OfflinePlayer newplayer = (newowner != null && !newowner.isEmpty()) ? Bukkit.getOfflinePlayer(newowner) : null;
        if (newplayer!=null && newplayer.isBanned()) {
            return plugin.showError(sender, "Cannot change owner, new owner is banned");
        }
        

        // The ban checks above run before this argument check, so a banned name is refused even
        // when the second name is missing.
        if (oldowner == null || oldowner.isEmpty() || newowner == null || newowner.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev changeowner <oldOwner> <newOwner>"
                    + ChatColor.AQUA
                    + " - Change island owner to new one\n");
            return false;
        } else {
            SimpleIsland island = plugin.getPlayerIsland(oldowner);
            if (island!=null) {
                if (!plugin.haveIsland(newowner)) {
                    if (!plugin.isHelping(newowner)) {
                        if (!plugin.isOnDeleteList(oldowner)) {
                            // remove returns the previous value, so a non-null result both
                            // confirms the old entry existed and takes it out before the island is
                            // stored under the new name.
                            if (plugin.getIsleList().remove(oldowner.toLowerCase())!=null) {

                                UUID ouid = island.getOwnerUUID();
                                
                                // Bukkit.getPlayer finds only an online new owner; an offline one
                                // leaves the island without an owner UUID.
                                Player newp = Bukkit.getPlayer(newowner);

                                // The UUID index is updated only when tracking is on and the old
                                // UUID was in it; the new entry is added only for an online new
                                // owner.
                                if (Config.TRACK_UUID) {
                                    //Remove old entry
                                    if (ouid != null) {
                                        if (plugin.getUUIDList().containsKey(ouid)) {
                                            plugin.getUUIDList().remove(ouid);
                                            if (newp!=null) {
                                                plugin.getUUIDList().put(newp.getUniqueId(), island);
                                            }
                                        }
                                    }

                                }
                                
                                if (newp!=null) {
                                    island.setOwnerUUID(newp.getUniqueId());
                                } else {
                                    island.setOwnerUUID(null);
                                }
                                island.setOwner(newowner);
                                // The island is stored under the lower-cased new name, the same
                                // key form that was used to remove the old entry.
                                plugin.getIsleList().put(newowner.toLowerCase(), island);


                                // Saving happens after both map changes so the written files hold
                                // the new owner.
                                plugin.saveDatFiles();
                                // Passing true makes the sign remover match the old owner's name
                                // regardless of case.
                                plugin.runSignRemover(island, oldowner, sender, true);
                                plugin.removePoints(oldowner);
                                return plugin.showMessage(sender, "Owner changed from "+oldowner+" to "+newowner);
                            } else {
                                return plugin.showError(sender, "WARNING! Cannot remove old owner from free list.");
                            }
                        } else {
                            return plugin.showError(sender, "Island is on delete list, cannot change owner");
                        }
                    } else {
                        return plugin.showError(sender, "Player "+newowner+" is helping on some island");
                    }
                } else {
                    return plugin.showError(sender, "Player "+newowner+" have already island.");
                }
            } else {
                return plugin.showError(sender, "Player "+oldowner+" doesn't have island.");
            }
        }
    }

    /**
     * Remove signs of a former member from owner island
     *
     * @param sender
     * @param owner
     * @param friend
     * @param ignorecase
     */
    private boolean commandSignsRemove(World world, CommandSender sender, String owner, String friend, String ignorecase) {
        // Schedules removal of signs belonging to friend on owner's island. Anyone still in the
        // island's members is refused, so only former members' signs are cleared. ignorecase goes
        // through Boolean.valueOf, so leaving it out means case-sensitive matching.
        if (!sender.hasPermission("renvevel.islandev.signsremove")) {
            return plugin.showError(sender, plugin.getLoc("error-no-perms"));
        }

        if (owner == null || owner.isEmpty() || friend == null || friend.isEmpty()) {
            plugin.showMessage(sender, plugin.getLoc("com-usage"));
            sender.sendMessage(ChatColor.RED + "/islandev signsremove <owner> <toremove> [ignorecase]"
                    + ChatColor.AQUA
                    + " - Remove protection/chestshop signs from owner island.\n");
            return false;
        } else {
            SimpleIsland island = plugin.getPlayerIsland(owner);
            if (island!=null) {
                if (!island.isMember(friend)) {
                    plugin.showMessage(sender, "Scheduled Signchecker");
                    plugin.runSignRemover(island, friend, sender, Boolean.valueOf(ignorecase));
                    return true;
                } else {
                    return plugin.showError(sender, "Cannot remove signs, "+friend+" is still island member.");
                }
            } else {
                return plugin.showError(sender, "Player "+owner+" doesn't have island.");
            }
        }
    }


    /**
     * Prints the help list, headed by the plugin version from its description; it is sent whenever
     * onCommand finds no matching form for the input.
     */
    public void showUsage(CommandSender sender) {
        sender.sendMessage(ChatColor.YELLOW + "Island World v" + plugin.getDescription().getVersion());
        sender.sendMessage(ChatColor.AQUA + "Dev commands:");
        sender.sendMessage(ChatColor.RED + "/islandev reload" + ChatColor.AQUA + " - reload configuration from file");
        sender.sendMessage(ChatColor.RED + "/islandev save" + ChatColor.AQUA + " - save islands and world guard regions");
        sender.sendMessage(ChatColor.RED + "/islandev createspawn" + ChatColor.AQUA + " - creates spawn point in island world");
        sender.sendMessage(ChatColor.RED + "/islandev stats" + ChatColor.AQUA + " - show stats");
        sender.sendMessage(ChatColor.RED + "/islandev visitclear" + ChatColor.AQUA + " - clear visit list cache");
        sender.sendMessage(ChatColor.RED + "/islandev makebackup" + ChatColor.AQUA + " - make .dat file backup");
        sender.sendMessage(ChatColor.RED + "/islandev info [playerName]" + ChatColor.AQUA + " - show info about player isle");
        sender.sendMessage(ChatColor.RED + "/islandev create <schematic> <player> <pos>" + ChatColor.AQUA + " - create for player island using schematic");
        sender.sendMessage(ChatColor.RED + "/islandev delete <playerName>" + ChatColor.AQUA + " - delete player island");
        sender.sendMessage(ChatColor.RED + "/islandev tp <playerName> [homename|list]" + ChatColor.AQUA + " - teleport to player island");
        sender.sendMessage(ChatColor.RED + "/islandev sethome <playerName>" + ChatColor.AQUA + " - change home location on player island");
        sender.sendMessage(ChatColor.RED + "/islandev add <owner> <player>" + ChatColor.AQUA + " - Add player to owner island.\n");
        sender.sendMessage(ChatColor.RED + "/islandev purge <days> [mowmuch]" + ChatColor.AQUA + " - Removes islands that have not been visited in <days> days.");

        sender.sendMessage(ChatColor.RED + "/islandev setspawn" + ChatColor.AQUA + " - Change world spawn location");
        sender.sendMessage(ChatColor.RED + "/islandev cleardrop" + ChatColor.AQUA + " - Remove items dropped on ground");
        sender.sendMessage(ChatColor.RED + "/islandev biomeshow" + ChatColor.AQUA + " - Show biome at your location");
        sender.sendMessage(ChatColor.RED + "/islandev biomelist" + ChatColor.AQUA + " - List all possible biomes");
        sender.sendMessage(ChatColor.RED + "/islandev biomeset <playerName> <biome>" + ChatColor.AQUA + " - Change biome on player's island");
        sender.sendMessage(ChatColor.RED + "/islandev calc <playerName>" + ChatColor.AQUA + " - Calculate points for player");
        sender.sendMessage(ChatColor.RED + "/islandev removepoints <playerName>" + ChatColor.AQUA + " - Remove player points from database\n");
        sender.sendMessage(ChatColor.RED + "/islandev rank" + ChatColor.AQUA + " - Reload rank");
        sender.sendMessage(ChatColor.RED + "/islandev lock <playerName>" + ChatColor.AQUA + " - Lock player island\n");
        sender.sendMessage(ChatColor.RED + "/islandev unlock <playerName>" + ChatColor.AQUA + " - Unlock player island\n");
        sender.sendMessage(ChatColor.RED + "/islandev sendhome <player>" + ChatColor.AQUA + " - Send player to his island.\n");
        sender.sendMessage(ChatColor.RED + "/islandev sendallhome <owner>" + ChatColor.AQUA + " - Send all players to island.\n");
        sender.sendMessage(ChatColor.RED + "/islandev rebuildpathway <playerName>" + ChatColor.AQUA + " - Rebuild pathway on player island\n");
        sender.sendMessage(ChatColor.RED + "/islandev clearspacing <playerName>" + ChatColor.AQUA + " - Clear spacing on player island\n");
        sender.sendMessage(ChatColor.RED + "/islandev clearcreatelimit <playerName>" + ChatColor.AQUA + " - Clear player create limit\n");
        sender.sendMessage(ChatColor.RED + "/islandev purgeprotect <player>" + ChatColor.AQUA + " - Player island will not purged.\n");
        sender.sendMessage(ChatColor.RED + "/islandev purgeunprotect <player>" + ChatColor.AQUA + " - Player island will be removed by purge.\n");
        sender.sendMessage(ChatColor.RED + "/islandev changeowner <oldOwner> <newOwner>" + ChatColor.AQUA + " - Change island owner to new one\n");
        sender.sendMessage(ChatColor.RED + "/islandev signsremove <owner> <toremove>" + ChatColor.AQUA + " - Remove protection/chestshop signs from owner island.\n");
    }

}
