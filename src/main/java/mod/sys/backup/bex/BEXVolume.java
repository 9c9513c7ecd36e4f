/*
 * Holds one volume's attributes as strings, set through the setters or directly in the
 * package-private fields, and writes them to the log with dumpVolume. BEXVolumes keys each volume
 * by its volser when it is added, so volser must be set before the volume is stored.
 */
package mod.sys.backup.bex;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Holds information on a Backup Express volume.
 */

public class BEXVolume
{
	// Variables used by the parser for setting.
	String lastWrittenTime;
	String jukebox;
	String volser;
	String slot;
	String pool;
	String status;
	String state;

	private Logger m_Logger = Logger.getLogger( BEXVolume.class.getName() );

	public BEXVolume()
	{
		status = "";
		pool = "";
		volser = "";
		jukebox = "";
		// New volumes start ACTIVE, with slot -1 and last-written time 0, and every other field
		// empty rather than null.
		state = "ACTIVE";
		slot = "-1";
		lastWrittenTime = "0";
	}
	
	public void setLastWritten( String lastWrittenTime ) { this.lastWrittenTime = lastWrittenTime; }
	
	public void setVolser( String volser ) { this.volser = volser; }

	public void setJukebox( String jukebox ) { this.jukebox = jukebox; }
	
	public void setSlot( String slot ) { this.slot = slot; }

	public void setPool( String pool ) { this.pool = pool; }

	public void setStatus( String status ) { this.status = status; }

	public void setState( String state  ) { this.state = state; }
	
	public String getLastWritten() { return lastWrittenTime; }

	public String getVolser() { return volser; }

	public String getJukebox() { return jukebox; }

	public String getSlot() { return slot; }
	
	public String getPool() { return pool; }

	public String getStatus() { return status; }

	public String getState() { return state; }
	
	public void dumpVolume()
	{
		String tab = "    ";

		m_Logger.info("=> Volume for " + volser + " <=");
		m_Logger.info( tab + "Jukebox: " + jukebox );
		m_Logger.info( tab + "Slot: " + slot );
		m_Logger.info( tab + "Pool: " + pool );
		m_Logger.info( tab + "Status: " + status );
		m_Logger.info( tab + "State: " + state );
		// lastWrittenTime must be a decimal count of milliseconds, or a NumberFormatException is
		// thrown here; the value "0" is logged as 0 instead of the epoch date.
		Date date = new Date( Long.parseLong( lastWrittenTime ) );
		m_Logger.info( tab + "Last Written Time: " + ( (!"0".equals(lastWrittenTime)) ? date.toString() : "0" ) );
	}

}
