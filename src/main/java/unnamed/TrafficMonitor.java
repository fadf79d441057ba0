/*
 * A single process-wide counter of bytes sent. record adds under the lock, and the tests compare
 * it before and after a run.
 */
package unnamed;

/** Counts the bytes sent. */
class TrafficMonitor {
	private static final TrafficMonitor INSTANCE = new TrafficMonitor();

	/** The bytes sent so far. */
	long bytesSent;

	static TrafficMonitor instance() {
		return INSTANCE;
	}

	synchronized void record(final int bytes) {
		bytesSent += bytes;
	}
}
