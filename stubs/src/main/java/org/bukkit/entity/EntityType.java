// Stand-in for the Bukkit API (org.bukkit.entity.EntityType): kinds of entity.
package org.bukkit.entity;

public enum EntityType { PLAYER, DROPPED_ITEM, ARROW, COW, PIG, SHEEP, CHICKEN, SQUID, WOLF, VILLAGER, ZOMBIE, SKELETON, CREEPER, SPIDER }
