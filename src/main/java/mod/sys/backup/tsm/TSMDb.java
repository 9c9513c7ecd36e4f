package mod.sys.backup.tsm;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

/**
 * Represents the state of the TSM Server Database.
 */
public class TSMDb 
{
	//*** Member Variables ***//
	private String avilSpaceMb      		= "0";   //The available space (MB) of the DB
	/**
	 * All fields are kept as the raw strings they were set with and are never parsed or checked
	 * here, so a caller reading one must parse it and handle non-numeric text itself.
	 */
	private String capacityMb       		= "0";   //The size in MB of the database.
	private String maxExtensionMb   		= "0";   //The maximum amount (MB) by which the DB can be extended
	private String maxReductionMb   		= "0";   //The maximum size of the DB that can be reduced from the DB's capacity.
	private String pageSize         		= "0";   //The size of each page
	private String usablePages      		= "0";   //The number of pages which can be used for the database.
	private String usedPages        		= "0";   //The number of used pages
	/**
	 * Each field starts as "0" so a getter returns "0" rather than null until a value is set.
	 */
	private String pctUtilized      		= "0";   //The percent of the database that's utilized (used pages / usable pages).  
	private String maxPctUtilized   		= "0";   //The maximum percentage of the DB that is used
	private String physicalVolumes  		= "0";   //The number of volumes associated with the DB
	private String buffPoolPages    		= "0";   //The TSM DB Buffer Pool Used
	private String totalBufferReq  			= "0";   //The Total Number of DB Buffer Pool Pages Requested
	private String cacheHitPct      		= "0";   //The DB Buffer Pool Hit Percentage
	private String cacheWaitPct     		= "0";   //The DB Buffer Pool Wait Percentage
	/**
	 * Only the strings "1" and "0" carry the running meaning, and nothing here enforces that.
	 */
	private String backupRunning    		= "0";   //Indicates if a DB Backup is currently running.  1=True, 0=False
	private String backupType       		= "0";   //The type of DB Backup running (Full or Incremental)
	private String numBackupIncr    		= "0";   //The number of incremental backups since the last full backup
	private String backupChgMb      		= "0";   //The number of MB that are changed over the backup life span.  
	private String backupChgPct     		= "0";   //The percent of the DB backup life span that is changed.   
	/**
	 * This field has no "0" default, because the constructor always fills it with the current
	 * time.
	 */
	private String lastBackupDate;   			   //The date of the last backup, in milliseconds (defaults to the creation time).   

	
	/**
	 * Constructor for the class
	 */
	public TSMDb()
	{
		// Stored as decimal milliseconds since the epoch in string form, so "now" counts as the
		// last backup until setLastBackupDate replaces it.
		String timeNow = String.valueOf(System.currentTimeMillis());
		this.lastBackupDate = timeNow;
	}
	
	/**
	 * Retrieves the avilSpaceMb member variable
	 * @return Returns the avilSpaceMb.
	 */
	public String getAvilSpaceMb() 
	{
		// Getters hand back the stored reference as is, which can be null or any text a setter or
		// setMemberVariable put in.
		return avilSpaceMb;
	}

	/**
	 * Retrieves the backupChgMb member variable
	 * @return Returns the backupChgMb.
	 */
	public String getBackupChgMb() 
	{
		return backupChgMb;
	}

	/**
	 * @return the backupChgPct
	 */
	public String getBackupChgPct() 
	{
		return backupChgPct;
	}

	/**
	 * @return the backupRunning
	 */
	public String getBackupRunning() 
	{
		return backupRunning;
	}

	/**
	 * @return the backupType
	 */
	public String getBackupType() 
	{
		return backupType;
	}

	/**
	 * @return the buffPoolPages
	 */
	public String getBuffPoolPages() 
	{
		return buffPoolPages;
	}

	/**
	 * @return the cacheHitPct
	 */
	public String getCacheHitPct()
	{
		return cacheHitPct;
	}

	/**
	 * @return the cacheWaitPct
	 */
	public String getCacheWaitPct() 
	{
		return cacheWaitPct;
	}

	/**
	 * @return the capacityMb
	 */
	public String getCapacityMb()   
	{
		return capacityMb;
	}

	/**
	 * @return the lastBackupDate
	 */
	public String getLastBackupDate() 
	{
		return lastBackupDate;
	}

	/**
	 * @return the maxExtensionMb
	 */
	public String getMaxExtensionMb() 
	{
		return maxExtensionMb;
	}

	/**
	 * @return the maxPctUtilized
	 */
	public String getMaxPctUtilized() 
	{
		return maxPctUtilized;
	}

	/**
	 * @return the maxReductionMb
	 */
	public String getMaxReductionMb() 
	{
		return maxReductionMb;
	}

	/**
	 * @return the numBackupIncr
	 */
	public String getNumBackupIncr() 
	{
		return numBackupIncr;
	}

	/**
	 * @return the pageSize
	 */
	public String getPageSize() 
	{
		return pageSize;
	}

	/**
	 * @return the pctUtilized
	 */
	public String getPctUtilized() 
	{
		return pctUtilized;
	}

	/**
	 * @return the physicalVolumes
	 */
	public String getPhysicalVolumes() 
	{
		return physicalVolumes;
	}

	/**
	 * @return the totalBufferReq
	 */
	public String getTotalBufferReq()  
	{
		return totalBufferReq;
	}

	/**
	 * @return the usablePages
	 */
	public String getUsablePages() 
	{
		return usablePages;
	}

	/**
	 * @return the usedPages
	 */
	public String getUsedPages() 
	{
		return usedPages;
	}

	/**
	 * Sets the avilSpaceMb member variable
	 * @param avilSpaceMb The string to which avilSpaceMb should be set.
	 */
	public void setAvilSpaceMb(String avilSpaceMb) 
	{
		// Setters accept null and any text without checks, so a value of "" or null replaces the
		// "0" default.
		this.avilSpaceMb = avilSpaceMb;
	}

	/**
	 * Sets the backupChgMb member variable
	 * @param backupChgMb The string to which backupChgMb should be set.
	 */
	public void setBackupChgMb(String backupChgMb) 
	{
		this.backupChgMb = backupChgMb;
	}

	/**
	 * @param backupChgPct The backupChgPct to set.
	 */
	public void setBackupChgPct(String backupChgPct) 
	{
		this.backupChgPct = backupChgPct;
	}

	/**
	 * @param backupRunning The backupRunning to set.
	 */
	public void setBackupRunning(String backupRunning) 
	{
		this.backupRunning = backupRunning;
	}

	/**
	 * @param backupType The backupType to set.
	 */
	public void setBackupType(String backupType) 
	{
		this.backupType = backupType;
	}

	/**
	 * @param buffPoolPages The buffPoolPages to set.
	 */
	public void setBuffPoolPages(String buffPoolPages)  
	{
		this.buffPoolPages = buffPoolPages;
	}

	/**
	 * @param cacheHitPct The cacheHitPct to set.
	 */
	public void setCacheHitPct(String cacheHitPct) 
	{
		this.cacheHitPct = cacheHitPct;
	}

	/**
	 * @param cacheWaitPct The cacheWaitPct to set.
	 */
	public void setCacheWaitPct(String cacheWaitPct)
	{
		this.cacheWaitPct = cacheWaitPct;
	}

	/**
	 * @param capacityMb The capacityMb to set.
	 */
	public void setCapacityMb(String capacityMb) 
	{
		this.capacityMb = capacityMb;
	}

	/**
	 * @param lastBackupDate The lastBackupDate to set in MILLISECONDS
	 */
	public void setLastBackupDate(String lastBackupDate)
	{
		// Callers must pass milliseconds, to match the unit the constructor uses, or readers
		// mixing both will misread the date.
		this.lastBackupDate = lastBackupDate;
	}

	/**
	 * @param maxExtensionMb The maxExtensionMb to set.
	 */
	public void setMaxExtensionMb(String maxExtensionMb)
	{
		this.maxExtensionMb = maxExtensionMb;
	}

	/**
	 * @param maxPctUtilized The maxPctUtilized to set.
	 */
	public void setMaxPctUtilized(String maxPctUtilized) 
	{
		this.maxPctUtilized = maxPctUtilized;
	}

	/**
	 * @param maxReductionMb The maxReductionMb to set.
	 */
	public void setMaxReductionMb(String maxReductionMb)
	{
		this.maxReductionMb = maxReductionMb;
	}

	/**
	 * @param numBackupIncr The numBackupIncr to set.
	 */
	public void setNumBackupIncr(String numBackupIncr) 
	{
		this.numBackupIncr = numBackupIncr;
	}

	/**
	 * @param pageSize The pageSize to set.
	 */
	public void setPageSize(String pageSize) 
	{
		this.pageSize = pageSize;
	}

	/**
	 * @param pctUtilized The pctUtilized to set.
	 */
	public void setPctUtilized(String pctUtilized) 
	{
		this.pctUtilized = pctUtilized;
	}

	/**
	 * @param physicalVolumes The physicalVolumes to set.
	 */
	public void setPhysicalVolumes(String physicalVolumes) 
	{
		this.physicalVolumes = physicalVolumes;
	}

	/**
	 * @param totalBufferReq The totalBufferReq to set.
	 */
	public void setTotalBufferReq(String totalBufferReq) 
	{
		this.totalBufferReq = totalBufferReq;
	}

	/**
	 * @param usablePages The usablePages to set.
	 */
	public void setUsablePages(String usablePages) 
	{
		this.usablePages = usablePages;
	}

	/**
	 * @param usedPages The usedPages to set.
	 */
	public void setUsedPages(String usedPages) 
	{
		this.usedPages = usedPages;
	}
	
	/**
	 * This method takes as a parameter a member variable name (x) and its desired 
	 * value (y).  It uses reflection to call the setX method of the TSMDb class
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
        // The value goes through as a String, so the target property must have a one-argument
        // String setter; every setter in this class fits.
        os[0] = memberVariableValue;
        
       //Invoke the method which sets the member variable
        pd.getWriteMethod().invoke(this, os);
    }
}
