/*
 * The single callback that ConsoleClient implements to print each NetworkException it is handed.
 */
package unnamed;

/** Receives the network errors of a ConnectionWorker. */
interface ErrorListener {
	void onError(NetworkException e);
}
