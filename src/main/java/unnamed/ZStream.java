/*
 * Gives a zlib-style stream interface over java.util.zip.Deflater. Callers set the input and
 * output arrays with their offsets and remaining lengths and call deflate. The fields then show
 * how far each side moved, so repeated calls continue where the last one stopped.
 */
package unnamed;

import java.util.zip.Deflater;

/** zlib's deflate stream, done by java.util.zip.Deflater. */
class ZStream {
	byte[] nextIn;
	int nextInIndex;
	int availIn;
	byte[] nextOut;
	int nextOutIndex;
	int availOut;

	private final Deflater deflater = new Deflater();

	/**
	 * Deflates from nextIn into nextOut and advances both; returns 0 (Z_OK).
	 * zlib's flush values 0, 2 and 3 are Deflater's too.
	 */
	int deflate(final int flush) {
		final long read = deflater.getBytesRead();
		// Only the unconsumed part from nextInIndex is handed over, so input left over from the
		// previous call is offered again.
		deflater.setInput(nextIn, nextInIndex, availIn);
		final int written = deflater.deflate(nextOut, nextOutIndex, availOut, flush);
		// Deflater counts total input read, so this call's share is the difference: 1000 before
		// and 1512 after gives 512 consumed.
		final int consumed = (int) (deflater.getBytesRead() - read);
		nextInIndex += consumed;
		availIn -= consumed;
		nextOutIndex += written;
		availOut -= written;
		return 0;
	}
}
