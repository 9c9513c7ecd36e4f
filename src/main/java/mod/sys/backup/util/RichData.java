package mod.sys.backup.util;

/**
 * A Data subclass whose id is written as the element's id attribute by OutputFileUtil.writeData.
 */
public class RichData extends Data {

	/**
	 * Main constructor
	 *
	 * @param name String
	 */
	public RichData( String name ) {
		super( name );
	}

	public RichData( String name, String idName ) {
		super( name, idName );
	}

}
