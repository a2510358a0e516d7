package com.dratabex.snap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A multipart entity that reports, while it is written, how many bytes have gone out so far.
 */
@SuppressWarnings("deprecation")
public class CustomMultiPartEntity extends MultipartEntity {
	private final ProgressListener listener;

	public CustomMultiPartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public CustomMultiPartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A fresh counter for each call, so a second writeTo, as on a retried request, reports
		// again from zero.
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	public interface ProgressListener {
		/** num: bytes written so far. */
		void transferred(long num);
	}

	private static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		/**
		 * Running total across all writes of one writeTo call.
		 */
		private long transferred;

		CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Forwarding the whole chunk keeps FilterOutputStream from writing it byte by byte.
			out.write(b, off, len);
			transferred += len;
			// Called on the writing thread after each chunk with the total so far, not the chunk
			// size. A null listener throws here.
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}
}
