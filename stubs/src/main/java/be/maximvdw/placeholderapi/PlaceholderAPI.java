// Stand-in for MVdWPlaceholderAPI's PlaceholderAPI: registered placeholders and {name} replacement.
package be.maximvdw.placeholderapi;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PlaceholderAPI {
	private static final Map<String, PlaceholderReplacer> REPLACERS = new HashMap<>();
	private static final Pattern NAME = Pattern.compile("\\{([^{}]+)\\}");

	/** False when the name is already taken; the first replacer stays. */
	public static boolean registerPlaceholder(Plugin plugin, String name, PlaceholderReplacer replacer) {
		return REPLACERS.putIfAbsent(name, replacer) == null;
	}

	/** Replaces each registered {name} with its replacer's answer; unknown names stay. */
	public static String replacePlaceholders(Player player, String text) {
		return NAME.matcher(text).replaceAll(m -> {
			PlaceholderReplacer r = REPLACERS.get(m.group(1));
			return Matcher.quoteReplacement(r == null ? m.group() : r.onPlaceholderReplace(new PlaceholderReplaceEvent(player, m.group(1))));
		});
	}
}
