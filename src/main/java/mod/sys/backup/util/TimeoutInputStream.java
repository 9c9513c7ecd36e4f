package mod.sys.backup.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An InputStream over another one (typically the output of a child process) whose reads wait at
 * most a given time for data: a read that gets nothing within it throws an InterruptedIOException.
 * A daemon thread reads the wrapped stream and hands the chunks over; end of stream and read
 * errors reach the reader in order.
 */
public class TimeoutInputStream extends InputStream {

	/** Marks the end of the wrapped stream in the queue. */
	private static final Object EOF = new Object();

	private final InputStream m_In;
	private final long m_TimeoutMs;

	/** Chunks read from m_In (byte[]), then EOF or the IOException that ended the reading. */
	private final BlockingQueue m_Chunks = new LinkedBlockingQueue();

	private byte[] m_Chunk = null;
	private int m_Pos = 0;
	/** EOF or an IOException once the wrapped stream has ended. */
	private Object m_End = null;

	/**
	 * @param in
	 * the stream to read
	 * @param timeoutMs
	 * how long one read waits for data, in milliseconds
	 */
	public TimeoutInputStream( InputStream in, long timeoutMs ) {
		m_In = in;
		m_TimeoutMs = timeoutMs;

		// A daemon thread, so a pump blocked on a silent stream does not keep the JVM from
		// exiting.
		Thread pump = new Thread( new Runnable() {
			public void run() {
				pump();
			}
		}, "TimeoutInputStream" );
		pump.setDaemon( true );
		pump.start();
	}

	private void pump() {
		byte[] buf = new byte[4096];
		try {
			int n;
			while ( ( n = m_In.read( buf ) ) != -1 ) {
				if ( n > 0 ) {
					// The copy is needed because buf is overwritten by the next read.
					byte[] chunk = new byte[n];
					System.arraycopy( buf, 0, chunk, 0, n );
					// The queue is unbounded: the pump never waits for the reader, and unread
					// output piles up in memory.
					m_Chunks.add( chunk );
				}
			}
			m_Chunks.add( EOF );
		} catch ( IOException ioe ) {
			m_Chunks.add( ioe );
		}
	}

	/**
	 * Makes m_Chunk hold unread bytes, waiting up to the timeout for them.
	 *
	 * @return false at the end of the stream
	 */
	private boolean fill() throws IOException {
		if ( m_Chunk != null && m_Pos < m_Chunk.length ) {
			return true;
		}
		if ( m_End == null ) {
			Object next;
			try {
				// A timeout throws but keeps the queue, so a later read still gets data that
				// arrives afterwards.
				next = m_Chunks.poll( m_TimeoutMs, TimeUnit.MILLISECONDS );
			} catch ( InterruptedException ie ) {
				Thread.currentThread().interrupt();
				throw new InterruptedIOException( "interrupted while waiting for data" );
			}
			if ( next == null ) {
				throw new InterruptedIOException( "no data within " + m_TimeoutMs + " ms" );
			}
			if ( next instanceof byte[] ) {
				m_Chunk = (byte[]) next;
				m_Pos = 0;
				return true;
			}
			// The end is remembered: every later read returns -1 or fails again at once, without
			// waiting.
			m_End = next;
		}
		if ( m_End instanceof IOException ) {
			IOException ioe = new IOException( "reading the stream failed" );
			ioe.initCause( (IOException) m_End );
			throw ioe;
		}
		return false;
	}

	public int read() throws IOException {
		if ( !fill() ) {
			return -1;
		}
		return m_Chunk[m_Pos++] & 0xff;
	}

	public int read( byte[] b, int off, int len ) throws IOException {
		if ( len == 0 ) {
			return 0;
		}
		if ( !fill() ) {
			return -1;
		}
		int n = Math.min( len, m_Chunk.length - m_Pos );
		System.arraycopy( m_Chunk, m_Pos, b, off, n );
		m_Pos += n;
		return n;
	}

	/**
	 * @return the bytes that can be read without waiting
	 */
	public int available() throws IOException {
		// Only the current chunk counts; chunks still queued are not included.
		return m_Chunk == null ? 0 : m_Chunk.length - m_Pos;
	}

	/**
	 * Closes the wrapped stream, which also ends the reading thread.
	 */
	public void close() throws IOException {
		m_In.close();
	}
}
