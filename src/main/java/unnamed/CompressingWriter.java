/*
 * Holds the deflate state for one output stream: a ZStream, a 512-byte output buffer and the sync
 * flush mode used on each send.
 */
package unnamed;

import java.io.OutputStream;
import java.util.zip.Deflater;

/** Deflates what a ConnectionWorker sends onto out. */
class CompressingWriter {
	final OutputStream out;
	final ZStream stream = new ZStream();
	final byte[] buffer = new byte[512];

	/** zlib's sync flush, so the peer can inflate each send as it arrives. */
	final int flushMode = Deflater.SYNC_FLUSH;

	CompressingWriter(final OutputStream out) {
		this.out = out;
	}
}
