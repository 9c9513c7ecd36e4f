package data.sys.backup.bakbone;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

import java.util.StringTokenizer;

import mod.sys.backup.bakbone.NetVaultJobIncludeTO;

/**
 * Holds one include path; populateFrom rewrites includeName from "client>level>path>..." into just
 * the path part.
 */
public class NetVaultJobIncludeDO extends DataModel
{
	private static final long serialVersionUID = -51315349215190692L;
	
    private String includeName;

    // derived from includeName in populateBackupLevel()
    private String backupLevel;
    
    public String getKey() 
    {
    	return includeName;
    }
	    
    public DataModel populateFrom(final TekObject tekobj)
    {
    	if (tekobj instanceof NetVaultJobIncludeTO)
    	{ 
    		NetVaultJobIncludeTO nviTO = (NetVaultJobIncludeTO) tekobj;
    		populate(true, nviTO);
    		// Order matters: backup level must be read before populateIncludeName strips the first
    		// two tokens from includeName.
    		populateBackupLevel();
    		populateIncludeName();
    		
    		return this;
    	}
    	return null;
    }

	final public String getIncludeName()
	{
		return includeName;
	}

	final public void setIncludeName(String includeName) 
	{
		this.includeName = includeName;
	}

	final public String getBackupLevel() 
	{
		return backupLevel;
	}

	final public void setBackupLevel(String backupLevel) 
	{
		this.backupLevel = backupLevel;
	}
	
	public void populateBackupLevel()
	{
		String s = getIncludeName();
		StringTokenizer st = new StringTokenizer(s,">");
		
		if (st.hasMoreTokens())
		{
			st.nextToken();					// throw away - This is the client
			
			// A name with only one token throws NoSuchElementException here.
			String bulevel = st.nextToken();	// get the BU (copy, full, etc)
			
			// get rid of a trailing '-' character
			if (bulevel.endsWith("-"))
			{
				bulevel = bulevel.substring(0, bulevel.length() - 1);
			}
			
			setBackupLevel(bulevel);
		}
		
	}
	
	/**
	 * Needs at least three tokens, e.g. "c1>full->etc>hosts" becomes "etc->hosts"; fewer tokens
	 * throw.
	 */
	public void populateIncludeName()
	{
		String s = getIncludeName();
		StringTokenizer st = new StringTokenizer(s,">");
		st.nextToken(); // throw away client name
		st.nextToken(); // throw away Backup level name
		
		StringBuffer sb = new StringBuffer();
		sb.append(st.nextToken());
		// for the rest of them, prepend w/ "->"
		while (st.hasMoreTokens())
		{
			sb.append("->" + st.nextToken());
		}
		setIncludeName(sb.toString());
	}
}
