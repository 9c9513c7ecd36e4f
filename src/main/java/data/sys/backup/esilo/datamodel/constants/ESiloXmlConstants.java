package data.sys.backup.esilo.datamodel.constants;

/**
 * Interface holding all XML file constants for the module
 */
public interface ESiloXmlConstants
{
	//---------------------------------------------------------------------
	// XML Schema relevant constants
	//---------------------------------------------------------------------
	public static final String XML_ESILO_ACTIVITY_INFO = "ESiloActivityInfo";
 
}
