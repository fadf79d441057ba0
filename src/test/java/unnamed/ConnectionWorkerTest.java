/*
 * Runs ConsoleClient end to end against a loopback server socket. Each test starts a client,
 * accepts its connection and checks three things: what the peer reads, what the client prints to a
 * captured System.out, and the change in the shared byte counter. setUp and tearDown swap
 * System.out and open and close the server around every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.InflaterInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs ConnectionWorker through ConsoleClient against a server socket. */
public class ConnectionWorkerTest {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream console = System.out;
	private ServerSocket server;

	@Before
	public void setUp() throws Exception {
		System.setOut(new PrintStream(out, true));
		// Port 0 picks a free port, and a backlog of 1 fits the single client each test connects.
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
	}

	@After
	public void tearDown() throws Exception {
		System.setOut(console);
		server.close();
	}

	private ConsoleClient client(final String option) {
		return new ConsoleClient(new String[] {"socket://127.0.0.1:" + server.getLocalPort(), option});
	}

	private Socket accept(final ConsoleClient client) throws Exception {
		client.start();
		final Socket peer = server.accept();
		// The five-second read timeout keeps a missing send from hanging the test.
		peer.setSoTimeout(5000);
		return peer;
	}

	private static String read(final InputStream in, final int length) throws Exception {
		final byte[] data = new byte[length];
		new DataInputStream(in).readFully(data);
		return new String(data);
	}

	/** Waits up to 5 s for text on the console. */
	private void await(final String text) throws Exception {
		// Checks every 50 ms, 100 times, and on failure reports the whole console text.
		for (int i = 0; i < 100 && out.toString().indexOf(text) < 0; i++) {
			Thread.sleep(50);
		}
		assertTrue(out.toString(), out.toString().indexOf(text) >= 0);
	}

	@Test
	public void sendsInQueueOrderAndHandsOnData() throws Exception {
		final long sent = TrafficMonitor.instance().bytesSent;
		final ConsoleClient client = client(null);
		// Both lines are queued before start, so they must arrive in order once connected.
		client.enqueue("a\n");
		client.enqueue("b\n");
		final Socket peer = accept(client);
		assertEquals("a\nb\n", read(peer.getInputStream(), 4));
		peer.getOutputStream().write("hi\n".getBytes());
		await("hi\n");
		// Only the four bytes of a and b count, because the received hi adds nothing to bytesSent.
		assertEquals(4, TrafficMonitor.instance().bytesSent - sent);
		client.stop();
	}

	@Test
	public void deflatedSendsInflateBack() throws Exception {
		final long sent = TrafficMonitor.instance().bytesSent;
		final ConsoleClient client = client("deflate");
		final StringBuffer text = new StringBuffer();
		// deflates to more than one 512-byte chunk
		for (int i = 0; i < 20000; i++) {
			text.append(i);
		}
		client.enqueue(text.toString());
		client.enqueue(null);
		// readAllBytes returns when the client closes after the null marker, so raw holds the
		// whole compressed send.
		final byte[] raw = accept(client).getInputStream().readAllBytes();
		await("closed, ");
		// The counter must match the compressed bytes on the wire, not the original text length.
		assertEquals(raw.length, TrafficMonitor.instance().bytesSent - sent);
		assertEquals(text.toString(), read(new InflaterInputStream(new ByteArrayInputStream(raw)), text.length()));
	}

	@Test
	public void idleTicksFollowTheOptions() throws Exception {
		// These settings are cleared in finally so later tests see neither. Ten bytes are exactly
		// two pings.
		System.setProperty("option.128", "true");
		System.setProperty("option.13", "1");
		final ConsoleClient client = client(null);
		try {
			assertEquals("ping\nping\n", read(accept(client).getInputStream(), 10));
		} finally {
			client.stop();
			System.clearProperty("option.128");
			System.clearProperty("option.13");
		}
	}

	@Test
	public void stopClosesTheConnection() throws Exception {
		final ConsoleClient client = client(null);
		final Socket peer = accept(client);
		client.stop();
		await("closed, ");
		// -1 means the peer saw end of stream, so the socket was really closed.
		assertEquals(-1, peer.getInputStream().read());
		assertFalse(client.isRunning());
	}

	@Test
	public void openErrorsReachTheListener() throws Exception {
		// With the server closed the socket open fails. run is called directly, so each error
		// prints before the next client starts.
		server.close();
		client(null).run();
		new ConsoleClient(new String[] {"foo://x"}).run();
		new ConsoleClient(new String[] {"socket://127.0.0.1:x"}).run();
		// The refused connection, the unknown scheme and the bad port must print 120.0, 121.0 and
		// 122.0 in that order, with nothing after.
		assertTrue(out.toString(), out.toString().matches("(?s).*error 120\\.0.*error 121\\.0.*error 122\\.0\\s*"));
	}
}
