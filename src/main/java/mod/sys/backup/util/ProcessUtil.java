/*
 * Runs a command as a child process and reads its standard output as text lines. Callers must call
 * open before readLine or skipToLine, because the reader is null until then, and close afterwards.
 */
package mod.sys.backup.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class ProcessUtil {

	private String cmd;
	private InputStream is = null;
	private Reader reader = null;
	private BufferedReader br = null;
	private Process process = null;

	public ProcessUtil( String cmd ) {
		if ( cmd == null ) {
			throw new IllegalArgumentException( "command cannot be null" );
		}

		this.cmd = cmd;
	}

	public void open() throws IOException {
		try {
			process = Runtime.getRuntime().exec( cmd );
			is = process.getInputStream();
			reader = new InputStreamReader( is );
			br = new BufferedReader( reader );
		} catch ( IOException ioe ) {
			throw ioe;
		}
	}

	/**
	 * Each stream is closed separately, so one failure doesn't stop the rest; the process is
	 * destroyed last.
	 */
	public void close() {
		try {
			if ( br != null ) {
				br.close();
			}
		} catch ( IOException ioe ) {
			// fall through
		}
		try {
			if ( reader != null ) {
				reader.close();
			}
		} catch ( IOException ioe ) {
			// fall through
		}
		try {
			if ( is != null ) {
				is.close();
			}
		} catch ( IOException ioe ) {
			// fall through
		}

		if ( process != null ) {
			process.destroy();
		}
	}

	public String readLine() throws IOException {
		return br.readLine();
	}

	/**
	 * Returns the num-th next line: num 3 reads three lines and returns the third; null if output
	 * ends early.
	 */
	public String skipToLine( int num ) throws IOException {
		String line = readLine();

		num--;

		for ( int i=0; i < num; i++ ) {
			line = readLine();
			if ( line == null ) {
				break;
			}
		}

		return line;
	}
}
