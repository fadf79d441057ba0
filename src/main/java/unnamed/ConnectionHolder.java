/*
 * Groups one connection with its input and output streams, its connected and compressed flags and
 * an optional compressor. Both methods turn failure into a quiet close: available closes and
 * reports 0 when the input fails, and close shuts everything down.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

/** The connection of a ConnectionWorker and its streams. */
class ConnectionHolder {
	StreamConnection streamConnection;
	InputStream inputStream;
	OutputStream outputStream;
	boolean connected;
	boolean compressed;
	CompressingWriter compressor;

	/** The bytes waiting on the input; a failure closes the holder and gives 0. */
	int available() {
		try {
			return inputStream.available();
		} catch (IOException e) {
			close();
			return 0;
		}
	}

	/** Closes the streams and the connection, ignoring failures and missing parts. */
	void close() {
		// The flag is cleared before the closes. Each close has its own catch, so one failing or
		// null part, whose NullPointerException is also caught, does not stop the rest.
		connected = false;
		try {
			inputStream.close();
		} catch (Exception e) {
		}
		try {
			outputStream.close();
		} catch (Exception e) {
		}
		try {
			streamConnection.close();
		} catch (Exception e) {
		}
	}
}
