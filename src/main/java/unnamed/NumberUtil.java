/*
 * Parses a long with a fallback: Long.parseLong throws NumberFormatException for both null and
 * text like "1x", and both cases give def.
 */
package unnamed;

/** Number parsing with a default. */
class NumberUtil {
	/** The number in text, or def for null or text that is no number. */
	static long parseLong(final String text, final long def) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
