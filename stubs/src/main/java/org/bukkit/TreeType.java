// Stand-in for the Bukkit API (org.bukkit.TreeType): kinds of tree World.generateTree grows.
package org.bukkit;

public enum TreeType { TREE, BIG_TREE, REDWOOD, BIRCH }
