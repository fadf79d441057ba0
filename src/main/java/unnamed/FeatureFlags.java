/*
 * Reads integer-keyed settings from system properties named option.N. A missing property reads as
 * null and as not enabled.
 */
package unnamed;

/** The settings, from the system properties option.ID, e.g. -Doption.13=30. */
class FeatureFlags {
	/** The text of setting id, or null. */
	static String getString(final int id) {
		return System.getProperty("option." + id);
	}

	/** Whether setting id is "true". */
	static boolean isEnabled(final int id) {
		return "true".equals(getString(id));
	}
}
