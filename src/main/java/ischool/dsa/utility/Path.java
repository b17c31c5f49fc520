/*
 * Joins segments so that exactly one separator lies between each pair.
 */
package ischool.dsa.utility;

/**
 * Joins file path or URL segments with one "/" between them.
 */
public class Path {

	public static String combine(String... segments) {
		StringBuilder sb = new StringBuilder();
		for (String segment : segments) {
			if (sb.length() > 0) {
				// Leading separators are stripped only from segments after the first, so a rooted
				// first segment keeps its root: combine("/a/", "\\b", "c") strips "\\b" to "b",
				// adds no slash after "/a/", then adds one before "c", giving "/a/b/c".
				while (segment.startsWith("/") || segment.startsWith("\\")) {
					segment = segment.substring(1);
				}
				char last = sb.charAt(sb.length() - 1);
				if (last != '/' && last != '\\') {
					sb.append('/');
				}
			}
			sb.append(segment);
		}
		return sb.toString();
	}
}
