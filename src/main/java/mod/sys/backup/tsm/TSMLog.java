package mod.sys.backup.tsm;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

/**
 * Represents the state of the TSM Server's log (TSMDB log).
 */
public class TSMLog 
{
	//*** Member Variables ***//
	private String availSpaceMb      = "0";   //The total amount (in MB) of space that is available for the recovery log.  
	/**
	 * Every field holds raw text and is neither parsed nor validated here, so readers must parse
	 * it and cope with bad input.
	 */
	private String capacityMb        = "0";   //The amount of space (in MB) that is used by the active and archive log. This 
	                                          //value does not include the archive failover log or the mirror.
	private String maxExtensionMb    = "0";   //The maximum amount (MB) by which the recovery log can be increased
	private String maxReductionMb    = "0";   //The maximum amount of space (MB) by which the recovery log can be decreased.
	/**
	 * Unlike the other size fields, this one is in bytes and not MB, so mixing the two needs a
	 * factor of 1048576.
	 */
	private String pageSize          = "0";   //The size of each log page, in bytes.
	/**
	 * Fields default to "0" so getters give "0" and never null before anything is set.
	 */
	private String usablePages       = "0";   //The number of pages in the recovery log that are available for use.  
    private String usedPages         = "0";   //The number of pages that are used by log records.
	private String pctUtilized       = "0";   //The percentage of the recovery log utilized.
	private String maxPctUtilized    = "0";   //The maximum percentage of the recovery log used since the TSM server was started.
	private String physicalVolumes   = "0";   //The number of physical volumes used by the active and archived log (does not
	                                          //include the failover log or the mirror log).
	private String logPoolPages      = "0";   //The number of log pool pages that have been used since the TSM server was started.
	/**
	 * With 10 pages in use out of a 100-page log, the reading is 10 / 100 * 100 = 10.
	 */
	private String logPoolPctUtil    = "0";   //The percentage of the active log part of the recovery log that is used by the active 
											  //and queued transactions.  If the number of pages used by transactions is 10 and the 
											  //log size is 100, the number shown is 10% (10 divided by 100 times 100).
	private String logPoolPctWait    = "0";   //The log pool wait percentage
	private String consumptionMb     = "0";   //The amount of the recovery log space that has been newly used by the data storage clients.  
	/**
	 * This field has no "0" default, because the constructor sets it to the creation time.
	 */
	private String consumptionDate;        	  //The time of the consumption reading (in MILLISECONDS SINCE EPOCH)
	
	/**
	 * Constructor for the class
	 */
	public TSMLog()
	{
		// Stored as decimal milliseconds since the epoch, so a new TSMLog reports its creation
		// instant until setConsumptionDate replaces it.
		String timeNow = String.valueOf(System.currentTimeMillis());
		this.consumptionDate = timeNow;
	}
	
	/**
	 * Gets the availSpaceMb member variable
	 * @return the availSpaceMb
	 */
	public String getAvailSpaceMb()
	{
		// Returns whatever was last stored, which may be null if a setter was given null.
		return availSpaceMb;
	}

	/**
	 * Gets the capacityMb member variable 
	 * @return the capacityMb
	 */
	public String getCapacityMb() 
	{
		return capacityMb;
	}

	/**
	 * Gets the consumptionDate member variable
	 * @return the consumptionDate
	 */
	public String getConsumptionDate() 
	{
		return consumptionDate;
	}

	/**
	 * Gets the consumptionMb member variable
	 * @return the consumptionMb
	 */
	public String getConsumptionMb() 
	{
		return consumptionMb;
	}

	/**
	 * Gets the logPoolPages member variable
	 * @return the logPoolPages
	 */
	public String getLogPoolPages() 
	{
		return logPoolPages;
	}

	/**
	 * Gets the logPoolPctUtil member variable
	 * @return the logPoolPctUtil
	 */
	public String getLogPoolPctUtil() 
	{
		return logPoolPctUtil;
	}

	/**
	 * Gets the logPoolPctWait member variable
	 * @return the logPoolPctWait
	 */
	public String getLogPoolPctWait() 
	{
		return logPoolPctWait;
	}

	/**
	 * Gets the maxExtensionMb member variable
	 * @return the maxExtensionMb
	 */
	public String getMaxExtensionMb() 
	{
		return maxExtensionMb;
	}

	/**
	 * Gets the maxPctUtilized member variable
	 * @return the maxPctUtilized
	 */
	public String getMaxPctUtilized()
	{
		return maxPctUtilized;
	}

	/**
	 * Gets the maxReductionMb member variable
	 * @return the maxReductionMb
	 */
	public String getMaxReductionMb()
	{
		return maxReductionMb;
	}

	/**
	 * Gets the pageSize member variable
	 * @return the pageSize
	 */
	public String getPageSize() 
	{
		return pageSize;
	}

	/**
	 * Gets the pctUtilized member variable
	 * @return the pctUtilized
	 */
	public String getPctUtilized() 
	{
		return pctUtilized;
	}

	/**
	 * Gets the physicalVolumes member variable
	 * @return the physicalVolumes
	 */
	public String getPhysicalVolumes() 
	{
		return physicalVolumes;
	}

	/**
	 * Gets the usablePages member variable
	 * @return the usablePages
	 */
	public String getUsablePages() 
	{
		return usablePages;
	}

	/**
	 * Gets the usedPages member variable
	 * @return the usedPages
	 */
	public String getUsedPages() 
	{
		return usedPages;
	}

	/**
	 * Sets the availSpaceMb member variable to the given string
	 * @param availSpaceMb the availSpaceMb to set
	 */
	public void setAvailSpaceMb(String availSpaceMb)
	{
		// Setters store their argument directly with no checks, so null or "" replace the "0"
		// default.
		this.availSpaceMb = availSpaceMb;
	}

	/**
	 * Sets the capacityMb member variable to the given string
	 * @param capacityMb the capacityMb to set
	 */
	public void setCapacityMb(String capacityMb) 
	{
		this.capacityMb = capacityMb;
	}

	/**
	 * Sets the consumptionDate member variable to the given string
	 * @param consumptionDate the consumptionDate to set
	 */
	public void setConsumptionDate(String consumptionDate)
	{
		// Pass milliseconds since the epoch here, to match the unit the constructor uses.
		this.consumptionDate = consumptionDate;
	}

	/**
	 * Sets the consumptionMb member variable to the given string
	 * @param consumptionMb the consumptionMb to set
	 */
	public void setConsumptionMb(String consumptionMb)
	{
		this.consumptionMb = consumptionMb;
	}

	/**
	 *Sets the logPoolPages member variable to the given string
	 * @param logPoolPages the logPoolPages to set
	 */
	public void setLogPoolPages(String logPoolPages)
	{
		this.logPoolPages = logPoolPages;
	}

	/**
	 * Sets the logPoolPctUtil member variable to the given string
	 * @param logPoolPctUtil the logPoolPctUtil to set
	 */
	public void setLogPoolPctUtil(String logPoolPctUtil) 
	{
		this.logPoolPctUtil = logPoolPctUtil;
	}

	/**
	 * Sets the logPoolPctWait member variable to the given string
	 * @param logPoolPctWait the logPoolPctWait to set
	 */
	public void setLogPoolPctWait(String logPoolPctWait) 
	{
		this.logPoolPctWait = logPoolPctWait;
	}

	/**
	 * Sets the maxExtensionMb member variable to the given string
	 * @param maxExtensionMb the maxExtensionMb to set
	 */
	public void setMaxExtensionMb(String maxExtensionMb)
	{
		this.maxExtensionMb = maxExtensionMb;
	}

	/**
	 * Sets the maxPctUtilized member variable to the given string
	 * @param maxPctUtilized the maxPctUtilized to set
	 */
	public void setMaxPctUtilized(String maxPctUtilized)
	{
		this.maxPctUtilized = maxPctUtilized;
	}

	/**
	 * Sets the maxReductionMb member variable to the given string
	 * @param maxReductionMb the maxReductionMb to set
	 */
	public void setMaxReductionMb(String maxReductionMb) 
	{
		this.maxReductionMb = maxReductionMb;
	}

	/**
	 * Sets the pageSize member variable to the given string
	 * @param pageSize the pageSize to set
	 */
	public void setPageSize(String pageSize)
	{
		this.pageSize = pageSize;
	}

	/**
	 * Sets the pctUtilized member variable to the string
	 * @param pctUtilized the pctUtilized to set
	 */
	public void setPctUtilized(String pctUtilized) 
	{
		this.pctUtilized = pctUtilized;
	}

	/**
	 * Sets the physicalVolumes member variable to the string
	 * @param physicalVolumes the physicalVolumes to set
	 */
	public void setPhysicalVolumes(String physicalVolumes) 
	{
		this.physicalVolumes = physicalVolumes;
	}

	/**
	 * Sets the usablePages member variable to the given string
	 * @param usablePages the usablePages to set
	 */
	public void setUsablePages(String usablePages)
	{
		this.usablePages = usablePages;
	}

	/**
	 * Sets the usedPages member variable to the given string
	 * @param usedPages the usedPages to set
	 */
	public void setUsedPages(String usedPages)
	{
		this.usedPages = usedPages;
	}
	
	/**
	 * This method takes as a parameter a member variable name (x) and its desired 
	 * value (y).  It uses reflection to call the setX method of the TSMLog class
	 * with a parameter of Y.
	 * @param memberVariableName - The name of the member variable whose corresponding
	 * 							   set method should be called
	 * @param memberVariableValue - The value that the member variable should be set to.
	 * @throws IntrospectionException - Thrown if an error occurrs while trying to manipulate
	 * 								    the Java classes
	 * @throws IllegalAccessException - Thrown if a private/protected member is to be accessed
	 * 									via reflection
	 * @throws InvocationTargetException - Thrown if a reflective method call throws an 
	 * 									   exception.
	 */
    public void setMemberVariable(String memberVariableName, String memberVariableValue) throws IntrospectionException, 
                                                                                                IllegalAccessException, 
                                                                                                InvocationTargetException
    {
    	//Setup a bean property description for the class and get the associated property method
        //for the given member variable
        PropertyDescriptor pd = new PropertyDescriptor(memberVariableName, this.getClass());

        //Setup the array of objects which will be passed to the method represented by the
        //member name passed into this method
        Object os [] = new Object[1];
        // The reflective setter receives a String, so only properties with a one-argument String
        // setter can be set; all of this class's setters qualify.
        os[0] = memberVariableValue;
        
       //Invoke the method which sets the member variable
        pd.getWriteMethod().invoke(this, os);
    }
}
