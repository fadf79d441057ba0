/*
 * Runs a network session on its own thread. start launches run, which calls the subclass's
 * connect; connect must leave connection set, as open does. The loop then hands queued messages to
 * onMessage, calls onDataAvailable when input is waiting, and otherwise sleeps and may call
 * onIdle. send writes either raw bytes or deflated bytes through the holder's compressor. Failures
 * become NetworkException values that are passed to the ErrorListener, and stop ends the loop by
 * clearing the listener.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

abstract class ConnectionWorker implements Runnable {
	protected ConnectionHolder connection;

	protected ErrorListener listener;

	/** Etat de la tâche : oui/non. */
	boolean running;

	private long lastActivityTime = 0;
	private long idleInterval = 0;

	/**
	 * Shared by enqueue callers and the worker thread, so every access locks on the vector itself.
	 */
	private final Vector pending = new Vector();

	public ConnectionWorker(final ErrorListener listener) {
		this.listener = listener;
	}

	public final void start() {
		running = true;
		new Thread(this).start();
	}

	protected final void send(final byte[] data) {
		try {
			// On the compressed path, traffic is counted per deflated chunk rather than by input
			// length.
			if (connection.compressed) {
				final CompressingWriter cw = connection.compressor;

				if (data.length != 0) {
					cw.stream.nextIn = data;
					cw.stream.nextInIndex = 0;
					cw.stream.availIn = data.length;

					// deflate the whole input in chunks of 512 bytes
					do {
						cw.stream.nextOut = cw.buffer;
						cw.stream.nextOutIndex = 0;
						cw.stream.availOut = 512;

						// The loop repeats while input remains or the 512-byte buffer came back
						// full, because a full buffer may mean deflate still holds output.
						if (cw.stream.deflate(cw.flushMode) != 0) {
							throw new IOException("deflating error");
						}

						cw.out.write(cw.buffer, 0, 512 - cw.stream.availOut);
						// Records the bytes written; the return below skips the uncompressed accounting.
						TrafficMonitor.instance().record(512 - cw.stream.availOut);
					} while (cw.stream.availIn > 0 || cw.stream.availOut == 0);
				}
				connection.compressor.out.flush();
				return;
			} else {
				// envoi de la requête
				connection.outputStream.write(data);
				connection.outputStream.flush();
			}
		} catch (IOException e) {
			// Any write failure closes the connection before the error is raised.
			connection.close();
			throw new NetworkException(120, 2, (byte) 0);
		}
		TrafficMonitor.instance().record(data.length);
	}

	protected final void open(final String url) {
		try {
			// On any failure the holder is closed and the field reset to null, so callers never
			// see a half-open connection.
			connection = new ConnectionHolder();
			try {
				System.out.print("url: " + url);
				connection.streamConnection = (StreamConnection) Connector.open(url, Connector.READ_WRITE);
				connection.outputStream = connection.streamConnection.openOutputStream();
				connection.inputStream = connection.streamConnection.openInputStream();
				connection.connected = true;
			} catch (ConnectionNotFoundException e) {
				throw new NetworkException(121, 0, (byte) 0);
			} catch (IllegalArgumentException e) {
				throw new NetworkException(122, 0, (byte) 0);
			} catch (SecurityException e) {
				throw new NetworkException(120, 9, (byte) 0);
			} catch (IOException e) {
				throw new NetworkException(120, 0, (byte) 0);
			} catch (Exception e) {
				throw new NetworkException(120, 10, (byte) 0);
			}
		} catch (NetworkException e) {
			connection.close();
			connection = null;
			throw e;
		}
	}

	final boolean isRunning() {
		return running;
	}

	/**
	 * Clearing the listener ends the run loop at its next check and stops error reporting.
	 */
	public final void stop() {
		running = false;
		listener = null;
	}

	protected final int available() {
		return connection.available();
	}

	protected abstract void connect() throws NetworkException;

	protected abstract void onDataAvailable();

	protected abstract void onIdle();

	protected final void enqueue(Object o) {
		synchronized (pending) {
			pending.addElement(o);
		}
	}

	private boolean hasPending() {
		synchronized (pending) {
			return !pending.isEmpty();
		}
	}

	protected abstract void onMessage(String message);

	protected abstract void onClose();

	public final void run() {
		String message;

		// The flag's parsed value is clamped to at least 1 and then converted to milliseconds, so
		// 30 gives 30000.
		idleInterval = Math.max(NumberUtil.parseLong(FeatureFlags.getString(13), 120), 1) * 1000;

		try {
			connect();

			// Queued messages always take priority over incoming data.
			while (listener != null && connection.connected) {
				if (hasPending()) {
					 synchronized (pending) {
						 message = (String) pending.elementAt(0);
						 pending.removeElementAt(0);
					 }
					
					onMessage(message);
				} else if (available() > 0) {
					onDataAvailable();
				} else {
					try {
						Thread.sleep(200);
					} catch (Exception e) {
					}
					if (FeatureFlags.isEnabled(128)) {
						final long now = System.currentTimeMillis();

						// lastActivityTime starts at 0, so the first check after the flag is
						// enabled fires at once.
						if (now > (lastActivityTime + idleInterval)) {
							lastActivityTime = now;
							onIdle();
						}
					}
				}
			}
		} catch (NetworkException e) {
			final ErrorListener l;

			if ((l = this.listener) != null) {
				l.onError(e);
			}
		} catch (Exception e) {
		}

		// onClose runs only while the link is still marked connected, and then the holder is
		// always released.
		if (connection != null) {
			stop();
			if (connection.connected) {
				onClose();
			}
			connection.close();
			connection = null;
		}
	}
}
