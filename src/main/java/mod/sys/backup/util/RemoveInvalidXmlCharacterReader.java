package mod.sys.backup.util;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

import org.apache.log4j.Logger;

public class RemoveInvalidXmlCharacterReader extends FilterReader {
	private static final String CN = "RemoveInvalidXmlCharacterReader";
	private static final Logger m_Logger = Logger.getLogger( ( RemoveInvalidXmlCharacterReader.class ).getName() );

	/**
	 * Constructs a filtered stream.
	 * 
	 * @param in
	 * the reader to filter
	 */
	public RemoveInvalidXmlCharacterReader( Reader in ) {
		super( in );
	}

	/**
	 * Repeats the read while a chunk yields no valid characters, so a run of invalid input is
	 * never reported as 0 chars read. Kept characters are shifted down toward off.
	 */
	public int read( char[] cbuf, int off, int len ) throws IOException {
		String logPrefix = CN + ".read" + "()";
		int charCounter = 0;
		while ( charCounter == 0 ) {
			charCounter = in.read( cbuf, off, len );
			if ( charCounter == -1 )
				return charCounter;
			int newoff = off;
			for ( int i = off; i < off + charCounter; i++ ) {
				// keep only characters allowed in XML 1.0 documents
				if ( cbuf[i] == 0x9 || cbuf[i] == 0xA || cbuf[i] == 0xD || ( cbuf[i] >= 0x20 && cbuf[i] <= 0xD7FF )
						|| ( cbuf[i] >= 0xE000 && cbuf[i] <= 0xFFFD )
						|| ( cbuf[i] >= 0x10000 && cbuf[i] <= 0x10FFFF ) ) {
					cbuf[newoff++] = cbuf[i];
				} else {
					m_Logger.info( logPrefix + " Invalid XML character found : 0x" + Integer.toHexString( cbuf[i] ) + " will skip this" );
				}
			}
			// The count returned is the number of kept characters, not the number read from the
			// underlying reader.
			charCounter = newoff - off;
		}
		return charCounter;
	}

	/**
	 * Goes through the bulk read so that single-character reads get the same filtering.
	 */
	public int read() throws IOException {
		char[] cbuf = new char[1];
		int result = read( cbuf, 0, 1 );
		if ( result == -1 )
			return -1;
		return (int) cbuf[0];
	}
}
