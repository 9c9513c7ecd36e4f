package mod.sys.backup.util;

/**
 * Extends Error, so it is unchecked and is not caught by catch (Exception).
 */
public class TTDateFormatError extends Error {

	private static final long serialVersionUID = 3903628735552298907L;

	/**
	 * Constructor for TTDateFormatError.
	 */
	public TTDateFormatError() {
		super();
	}

	/**
	 * Constructor for TTDateFormatError.
	 * @param s
	 * the error message
	 */
	public TTDateFormatError( String s ) {
		super( s );
	}

}
