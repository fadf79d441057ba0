/*
 * An unchecked failure whose message joins code and detail with a dot, which is the form onError
 * prints.
 */
package unnamed;

/** A network failure; its message is "code.detail", e.g. "120.2". */
class NetworkException extends RuntimeException {
	NetworkException(final int code, final int detail, final byte extra) {
		super(code + "." + detail);
	}
}
