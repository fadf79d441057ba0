/*
 * A command-line client built on ConnectionWorker. main starts the worker, queues each line of
 * standard input and then a null marker. The overrides open args[0] and can switch on deflate,
 * send each queued message, print incoming data, send a ping when idle and print errors, with the
 * client acting as its own listener.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Example: sends the lines of standard input to the URL in args[0] and prints what comes back. */
class ConsoleClient extends ConnectionWorker implements ErrorListener {
	private final String[] args;

	ConsoleClient(final String[] args) {
		// listener is assigned after super returns, since this cannot be passed as an argument to
		// the superclass constructor.
		super(null);
		listener = this;
		this.args = args;
	}

	public static void main(final String[] args) throws IOException {
		final ConsoleClient client = new ConsoleClient(args);
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;

		client.start();
		while ((line = in.readLine()) != null) {
			client.enqueue(line + "\n");
		}
		// stops once the lines before it are sent
		client.enqueue(null);
	}

	protected void connect() {
		open(args[0]);
		// The compressor wraps the output stream that open has just set, so it must come after
		// open. Any second argument other than deflate leaves sending plain.
		if (args.length > 1 && "deflate".equals(args[1])) {
			connection.compressor = new CompressingWriter(connection.outputStream);
			connection.compressed = true;
		}
	}

	protected void onMessage(final String message) {
		if (message == null) {
			stop();
		} else {
			send(message.getBytes());
		}
	}

	protected void onDataAvailable() {
		// available() may be 0, which gives an empty array, and read then returns 0.
		final byte[] data = new byte[available()];

		try {
			// Only the count actually read is printed, since read may fill less than the array.
			System.out.print(new String(data, 0, connection.inputStream.read(data)));
		} catch (IOException e) {
			// The connection is closed before throwing, and the error's message reads "120.2".
			connection.close();
			throw new NetworkException(120, 2, (byte) 0);
		}
	}

	protected void onIdle() {
		send("ping\n".getBytes());
	}

	protected void onClose() {
		System.out.println("closed, " + TrafficMonitor.instance().bytesSent + " bytes sent");
	}

	public void onError(final NetworkException e) {
		System.out.println("error " + e.getMessage());
	}
}
