package mod.sys.backup.tsm;

import com.tektools.kernel.config.ConfigurationException;

/**
 * This class represents a problem with the information about a TSM instance.
 * <p>
 * This class is a sub-class of ConfigurationException
 */
public class TSMInstanceInfoException extends ConfigurationException 
{
	/** Serial version UID for serialization */
	private static final long serialVersionUID = 2999331082686703074L;

	/**
	 * Constructor for the class.
	 * 
	 * @param message - a textual message describing the exception which has occurred
	 */
	public TSMInstanceInfoException(String message) 
	{
		// The message is passed to ConfigurationException unchanged, so callers catching the
		// parent type also catch this one.
		super(message);
	}
}//END TSMInstanceInfoException Class
