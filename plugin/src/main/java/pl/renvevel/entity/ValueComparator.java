/*
 * Comparator that ranks map keys by their Integer values, largest first.
 */
package pl.renvevel.entity;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders keys by their values in the given map, highest first. It never answers 0, so keys with
 * equal values stay separate entries in a TreeMap; such a TreeMap is for iterating, not get().
 */
public class ValueComparator implements Comparator<String> {
	private final Map<String, Integer> base;

	public ValueComparator(Map<String, Integer> base) {
		this.base = base;
	}

	@Override
	public int compare(String a, String b) {
		// Example: a=5, b=3 gives -1, so a comes first; a key missing from base fails on unboxing.
		return base.get(a) >= base.get(b) ? -1 : 1;
	}
}
