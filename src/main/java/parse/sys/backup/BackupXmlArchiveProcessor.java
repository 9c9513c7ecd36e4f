/*
 * Parses the XML archives of several backup products and rolls the parsed data up into database
 * summaries. The archive name on a Collectible drives both steps. isLicensed maps it to a product
 * data type, stores that type on the collectible and asks LicenseUtils whether that product is
 * licensed. createContentHandler maps the same name to the SAX handler that parses the archive.
 * postamble then reads the lists attached to the collectible and runs the client, group, server
 * and media usage calculators for the stored data type, followed by a device status update.
 */
package parse.sys.backup;

import com.tektools.kernel.persist.xml.SaxArchiveProcessor;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;
import com.tektools.utils.license.LicenseUtils;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;

import parse.sys.backup.arcserve.ArcServeActivityContentHandler;
import parse.sys.backup.arcserve.ArcServeClientSummaryCalculator;
import parse.sys.backup.arcserve.ArcServeExceptionsContentHandler;
import parse.sys.backup.bex.BEXActivityContentHandler;
import parse.sys.backup.bex.BEXClientSummaryCalculator;
import parse.sys.backup.bex.BEXExceptionContentHandler;
import parse.sys.backup.bex.BEXJobSummaryContentHandler;
import parse.sys.backup.bex.BEXJobtoVolserContentHandler;
import parse.sys.backup.bex.BEXMediaContentHandler;
import parse.sys.backup.buexec.BEXECClientSummaryCalculator;
import parse.sys.backup.buexec.BUEXECActivityContentHandler;
import parse.sys.backup.buexec.BUEXECExceptionContentHandler;
import parse.sys.backup.legato.LegatoBackupMediaDBInfoContentHandler;
import parse.sys.backup.legato.LegatoBootstrapInfoContentHandler;
import parse.sys.backup.legato.LegatoClientInfoContentHandler;
import parse.sys.backup.legato.LegatoClientSummaryCalculator;
import parse.sys.backup.legato.LegatoDeviceInfoContentHandler;
import parse.sys.backup.legato.LegatoDirectiveInfoContentHandler;
import parse.sys.backup.legato.LegatoExceptionsContentHandler;
import parse.sys.backup.legato.LegatoGroupInfoContentHandler;
import parse.sys.backup.legato.LegatoMediaInfoContentHandler;
import parse.sys.backup.legato.LegatoPoolInfoContentHandler;
import parse.sys.backup.legato.LegatoSavesetSummaryContentHandler;
import parse.sys.backup.legato.LegatoScheduleInfoContentHandler;
import parse.sys.backup.legato.LegatoVersionInfoContentHandler;
import parse.sys.backup.nbu.NBUActivityContentHandler;
import parse.sys.backup.nbu.NBUCatalogContentHandler;
import parse.sys.backup.nbu.NBUClassClientsContentHandler;
import parse.sys.backup.nbu.NBUClassIncludesContentHandler;
import parse.sys.backup.nbu.NBUClassInfoContentHandler;
import parse.sys.backup.nbu.NBUClientSummaryCalculator;
import parse.sys.backup.nbu.NBUConfigContentHandler;
import parse.sys.backup.nbu.NBUDriveContentHandler;
import parse.sys.backup.nbu.NBUExceptionsContentHandler;
import parse.sys.backup.nbu.NBUMediaContentHandler;
import parse.sys.backup.nbu.NBUSTUContentHandler;
import parse.sys.backup.nbu.NBUServerSummaryCalculator;
import parse.sys.backup.nbu.NBUTapeDriveInfoContentHandler;
import parse.sys.backup.nbu.NBUTapeUsageCalculator;
import parse.sys.backup.nbu.NBUVersionInfoContentHandler;
import parse.sys.backup.nbu.NBUVolPoolContentHandler;
import parse.sys.backup.nbu.NBUVolumesContentHandler;
import parse.sys.backup.rollup.ClientMediaUsageSumCalculator;
import parse.sys.backup.rollup.GroupSummaryCalculator;
import parse.sys.backup.rollup.ServerSummaryCalculator;
import parse.sys.backup.tsm.TSMActivityContentHandler;
import parse.sys.backup.tsm.TSMDbContentHandler;
import parse.sys.backup.tsm.TSMExceptionContentHandler;
import parse.sys.backup.tsm.TSMLogContentHandler;
import parse.sys.backup.tsm.TSMStgPoolsContentHandler;
import parse.sys.backup.tsm.TSMTapeDrivePathContentHandler;
import parse.sys.backup.tsm.TSMTapeDrivesContentHandler;
import parse.sys.backup.tsm.TSMTapeUsageContentHandler;

/**
 * Holds no instance fields, only the static logger, so everything a call needs comes from the
 * Collectible passed in and from the database reached through DataManager.
 */
public class BackupXmlArchiveProcessor extends SaxArchiveProcessor implements BuModuleConstants {

	 private static Logger m_Logger = Logger.getLogger(BackupXmlArchiveProcessor.class.getName());
	
	 
	 
	 /**
	  * Picks a handler by exact, case-sensitive comparison of the archive name, and each handler
	  * is built around the same collectible. Spelling varies between products ("TSMexception" but
	  * "TSMTapeDrives", "NBUtapeDriveInfo" but "NBUDrive"), so a new name has to match the
	  * collector's text exactly. Because the constant is the receiver of equals, a null archive
	  * name matches no branch and gives a null handler rather than an exception.
	  */
	 public ContentHandler createContentHandler(Collectible collectible) {
		    ContentHandler handler = null;		
		    String archiveName = collectible.getArchiveName();
		    
		    m_Logger.debug(" About to collect " + archiveName);
		
		if ("ARCBackupActivity".equals(archiveName))
        {
            handler = new ArcServeActivityContentHandler(collectible);
        }
		
        else if ("ARCExceptions".equals(archiveName))
        {
            handler = new ArcServeExceptionsContentHandler(collectible);
        }
		
		else if ("TSMActivity".equals(archiveName))
        {
            handler = new TSMActivityContentHandler(collectible);
        }
		
        else if ("TSMexception".equals(archiveName))
        {
            handler = new TSMExceptionContentHandler(collectible);
        }
		
        else if ("TSMlog".equals(archiveName))
        {
            handler = new TSMLogContentHandler(collectible);
        }
		
        else if ("TSMdb".equals(archiveName))
        {
            handler = new TSMDbContentHandler(collectible);
        }
		
        else if ("TSMstgpools".equals(archiveName))
        {
            handler = new TSMStgPoolsContentHandler(collectible);
        }
		
        else if ("TSMtapeUsage".equals(archiveName))
        {
            handler = new TSMTapeUsageContentHandler(collectible);
        }
        else if("TSMTapeDrives".equals(archiveName)){
        	 handler = new TSMTapeDrivesContentHandler(collectible);
        }
        
        else if("TSMTapeDrivePath".equals(archiveName)){
     	 handler = new TSMTapeDrivePathContentHandler(collectible);
   }
		else if("lgtbackupactivity".equals(archiveName)){
			handler = new LegatoSavesetSummaryContentHandler(collectible);
		}
		else if("lgtexceptions".equals(archiveName)){
			handler = new LegatoExceptionsContentHandler(collectible);
		}
		else if("lgtclient".equals(archiveName)){
			handler = new LegatoClientInfoContentHandler(collectible);
		}
		else if("lgtgroup".equals(archiveName)){
			handler = new LegatoGroupInfoContentHandler(collectible);
		}
		else if("lgtpool".equals(archiveName)){
			handler = new LegatoPoolInfoContentHandler(collectible);
		}
		else if("lgtdevice".equals(archiveName)){
			handler = new LegatoDeviceInfoContentHandler(collectible);
		}
		else if("lgtmedia".equals(archiveName)){
			collectible.setDataType("Legato");
			handler = new LegatoMediaInfoContentHandler(collectible);
		}
		else if("lgtschedule".equals(archiveName)){
			handler = new LegatoScheduleInfoContentHandler(collectible);
		}
		else if("lgtdirective".equals(archiveName)){
			handler = new LegatoDirectiveInfoContentHandler(collectible);
		}
		else if("lgtbootstrapinfo".equals(archiveName)){
			handler = new LegatoBootstrapInfoContentHandler(collectible);
		}
		else if("lgtbackupdb".equals(archiveName)){
			handler = new LegatoBackupMediaDBInfoContentHandler(collectible);
		}
		else if("lgtversion".equals(archiveName)){
			handler = new LegatoVersionInfoContentHandler(collectible);
		}
		
		else if("NBUbackupactivity".equals(archiveName)){
			// Each NetBackup archive name has a matching entry in isLicensed that tags it
			// "NetBackup", which is the value postamble's NetBackup branch compares against.
			handler = new NBUActivityContentHandler(collectible);
		}
		else if("NBUexceptions".equals(archiveName)){
			handler = new NBUExceptionsContentHandler(collectible);
		}
		else if("NBUCatalog".equals(archiveName)){
			handler = new NBUCatalogContentHandler(collectible);
		}
		else if("NBUClassClients".equals(archiveName)){
			handler = new NBUClassClientsContentHandler(collectible);
		}
		else if("NBUClassIncludes".equals(archiveName)){
			handler = new NBUClassIncludesContentHandler(collectible);
		}
		else if("NBUClassInfo".equals(archiveName)){
			handler = new NBUClassInfoContentHandler(collectible);
		}
		else if("NBUConfig".equals(archiveName)){
			handler = new NBUConfigContentHandler(collectible);
		}
		else if("NBUMedia".equals(archiveName)){
			handler = new NBUMediaContentHandler(collectible);
		}
		else if("NBUSTU".equals(archiveName)){
			handler = new NBUSTUContentHandler(collectible);
		}
		else if("NBUVolPool".equals(archiveName)){
			handler = new NBUVolPoolContentHandler(collectible);
		}
		else if("NBUVolumes".equals(archiveName)){
			handler = new NBUVolumesContentHandler(collectible);
		}
		else if("NBUDrive".equals(archiveName)){
			handler = new NBUDriveContentHandler(collectible);
		}
		else if("NBUtapeDriveInfo".equals(archiveName)){
			handler = new NBUTapeDriveInfoContentHandler(collectible);
		}
		else if("NBUVersionInfo".equals(archiveName)){
			handler = new NBUVersionInfoContentHandler(collectible);
		}
		
		else if ("bexmedia".equals(archiveName))
		{
			// The "bex" names belong to the "Backup Express" data type and the "buexec" names to
			// "Backup Exec". These are two separate rollup branches in postamble, so the prefixes
			// must not be merged.
			handler = new BEXMediaContentHandler(collectible);
		}	
		else if ("bexbackupactivity".equals(archiveName))
		{
			handler = new BEXActivityContentHandler(collectible);
		}	
		else if ("bexexceptions".equals(archiveName))
		{
			handler = new BEXExceptionContentHandler(collectible);
		}	
		else if ("bexjobsummary".equals(archiveName))
		{
			handler = new BEXJobSummaryContentHandler(collectible);
		}				
		else if ("bexjobtotape".equals(archiveName))
		{
			handler = new BEXJobtoVolserContentHandler(collectible);
		}	
		else if("buexecbackupactivity".equals(archiveName)){
			handler = new BUEXECActivityContentHandler(collectible);
		}
		
		else if("buexecexceptions".equals(archiveName)){
			handler = new BUEXECExceptionContentHandler(collectible);
		}
		// Null when no name matched, so callers must be ready for an archive this processor does
		// not handle.
		return handler;
	 }
	 
	 /**
	  * Runs after parsing. The collectible's object is either a plain List of timestamps or a Map
	  * of named lists. The timestamps are sorted, and one product branch runs, chosen by a
	  * case-insensitive match on the data type. At the end the object is detached from the
	  * collectible. An SQLException inside a branch is logged and not rethrown, so the cleanup at
	  * the end still runs.
	  */
	 public void postamble(Collectible collectible) {
	    	m_Logger.info("BackupXmlArchiveProcessor.postamble() About to do Rollup for OS Type -> " + collectible.getOsType());
	    	m_Logger.info("BackupXmlArchiveProcessor.postamble() Collectible.getModuleType -> " + collectible.getModuleType());
	    	m_Logger.info("BackupXmlArchiveProcessor.postamble() Collectible.getDataType -> " + collectible.getDataType());
	    	 
	    	System.out.println("Inside postamble.............................");
	    	/* TSM data is not rolled up here */
			if(collectible.getDataType().equalsIgnoreCase("TSM")) {
				return;
			}
	    	
			List timeStamps = null;
	    	List groupNamesAndIds = null;
			List clientGrpNameAndIds = null;
			List jobUniqueIds = null;
			// Unlike the other locals this one has no initial value. It is assigned only inside
			// the NetBackup branch and is read only there.
			List m_mediaTimeStamps;
			List tapeClientAndGrpNames = null;
			List mediaTimeStamps = null;
			List mediaCollectionTimestamps = null;
			Map rollupParam = null;
	    		    	
	    	m_Logger.info("collectible.getObject() = " + collectible.getObject());
	    	
	    	// A bare List is treated as the timestamp list, and every other input stays null. With
	    	// a List, only the branches that need nothing beyond timestamps can do work.
	    	if(collectible.getObject() instanceof List){
	    		timeStamps  = (List)collectible.getObject();
		    	m_Logger.info("timeStamps.size() ***** = " + timeStamps.size());
	    	} 
	    	else if(collectible.getObject() instanceof Map){
	    		// The cast needs the map to be a HashMap, so any other Map implementation throws
	    		// ClassCastException here. Each key below is optional: a missing key or a null
	    		// value leaves the matching local null.
	    		rollupParam = (HashMap) collectible.getObject();
	    		if ( rollupParam.get("groupNamesAndIds") != null) {
						groupNamesAndIds = (List) rollupParam.get("groupNamesAndIds");
						m_Logger.info("groupNamesAndIds.size()= " + groupNamesAndIds.size());
				}
				
				if ( rollupParam.get("clientGrpNameAndIds") != null) {
						clientGrpNameAndIds = (List) rollupParam.get("clientGrpNameAndIds");
						m_Logger.info("groupNamesAndIds.size()= " + clientGrpNameAndIds.size());
				 }
				
						if ( rollupParam.get("jobUniqueIds") != null) {
						jobUniqueIds =  (List)rollupParam.get("jobUniqueIds");
						m_Logger.info("jobUniqueIds.size()= " + jobUniqueIds.size());
					}
				if ( rollupParam.get("timeStamps") != null) {
					timeStamps = (List) rollupParam.get("timeStamps");
					m_Logger.info("timeStamps.size() ***** = " + timeStamps.size());
					}
				if ( rollupParam.get("tapeClientAndGrpNames") != null) {
					tapeClientAndGrpNames = (List) rollupParam.get("tapeClientAndGrpNames");
					m_Logger.info("tapeClientAndGrpNames.size() = " + tapeClientAndGrpNames.size());
					}
				if ( rollupParam.get("mediaTimeStamps") != null) {
					mediaTimeStamps = (List) rollupParam.get("mediaTimeStamps");
					m_Logger.info("mediaTimeStamps.size() ***** = " + mediaTimeStamps.size());
					}
				if( rollupParam.get("mediaCollectionTimestamps") != null){
					mediaCollectionTimestamps  = (List)rollupParam.get("mediaCollectionTimestamps");
					m_Logger.info("mediaCollectionTimestamps.size() ***** = " + mediaCollectionTimestamps.size());
				}
				
	    	}
	    	
	    	// Rollups run only when timeStamps or mediaTimeStamps is non-empty. For example, a map
	    	// holding only jobUniqueIds and an empty timeStamps list skips the NetBackup tape
	    	// usage calculation entirely, even though that step reads jobUniqueIds alone.
	    	if ((timeStamps!= null && timeStamps.size() > 0) || ((mediaTimeStamps != null && mediaTimeStamps.size() > 0) ))
		    {
			    	
			   if (timeStamps!= null && timeStamps.size() > 0) {
					// Sorts in place into natural ascending order, so the elements must be
					// mutually Comparable. The list is the same object held by the collectible's
					// map, so the caller's list is reordered too.
					Collections.sort(timeStamps);
			   }
				
			   if (mediaTimeStamps!= null && mediaTimeStamps.size() > 0) {
				   Collections.sort(mediaTimeStamps);
			   }
		    	
		    	// The calculators run in a fixed order: client, then group, then server, all over
		    	// the same sorted timestamps and device id. An SQLException from any of them jumps
		    	// to the catch block, which skips the remaining calculators and the device status
		    	// update.
		    	if ( collectible.getDataType().equalsIgnoreCase("ARCserve") ) {
		    		try {
			    	
			    		ArcServeClientSummaryCalculator clientRollupCalculator = new ArcServeClientSummaryCalculator();
					    clientRollupCalculator.performRollup(timeStamps, collectible.getDeviceId());
					    m_Logger.debug("Finished Client Rollup");
				    
					    GroupSummaryCalculator groupRollupCalculator = new GroupSummaryCalculator("ARCserve");
					    groupRollupCalculator.performRollup(timeStamps, collectible.getDeviceId());
					    m_Logger.debug("Finished Group Rollup");
				    
					    ServerSummaryCalculator serverRollupCalculator = new ServerSummaryCalculator("ARCserve");
					    serverRollupCalculator.performRollup(timeStamps, collectible.getDeviceId());
					    m_Logger.debug("Finished Server Rollup");
					    
					    
					    // Empties the shared list in place, which also empties the list still
					    // referenced by the collectible's map or object.
					    timeStamps.clear();
					    
					    // Reached only when all three rollups finished without an SQLException, so
					    // the device is marked Normal only after a complete rollup.
					    updateDeviceFields(collectible.getDeviceId());
		    		}
				   	catch(java.sql.SQLException sqle) {
						m_Logger.warn(sqle.getMessage());
						m_Logger.error(sqle,sqle);
					}				    
				}
		    	// Same client, group and server sequence as ARCserve, using the Backup Express
		    	// client calculator. The timestamp list is not cleared afterwards.
		    	if ( collectible.getDataType().equalsIgnoreCase("Backup Express") ) {
		    		try	{
		    			BEXClientSummaryCalculator clientRollupCalculator = new BEXClientSummaryCalculator();
					    clientRollupCalculator.performRollup(timeStamps, collectible.getDeviceId());
					    
					    GroupSummaryCalculator groupRollupCalculator = new GroupSummaryCalculator("Backup Express");
					    groupRollupCalculator.performRollup(timeStamps, collectible.getDeviceId());
					    
					    ServerSummaryCalculator serverRollupCalculator = new ServerSummaryCalculator("Backup Express");
					    serverRollupCalculator.performRollup(timeStamps, collectible.getDeviceId());
					    
					    updateDeviceFields(collectible.getDeviceId());
		    		}
				   	catch(java.sql.SQLException sqle) {
						m_Logger.warn(sqle.getMessage());
						m_Logger.error(sqle,sqle);
					}				    
		    	}

				// Has three independent parts: summaries over timeStamps, tape usage over
				// jobUniqueIds, and media usage over the tape usage results. Each part checks its
				// own inputs, so any of them can run without the others.
				if ( collectible.getDataType().equalsIgnoreCase("NetBackup") ) {
					try	{
						// Starts as an empty list, so the media usage rollup below stays skipped
						// unless the tape usage calculation returns at least one entry.
						m_mediaTimeStamps = new ArrayList();
					    
					    if ( timeStamps != null && timeStamps.size() > 0 ) {
					    	//Rollup code for Server Level elements.
							m_Logger.info("Starting client summary for the " + collectible.getHost());
							NBUClientSummaryCalculator clientRollupCalculator = new NBUClientSummaryCalculator();
						    clientRollupCalculator.performRollup(timeStamps, collectible.getDeviceId());
						    
						    m_Logger.info("Starting Group summary for the " + collectible.getHost());
						 
						    // Unlike ARCserve and Backup Express, the group calculator here gets
						    // the group names and ids read from the map, which may be null when
						    // that key was absent.
						    GroupSummaryCalculator groupRollupCalculator = new GroupSummaryCalculator("NetBackup",groupNamesAndIds);
						    groupRollupCalculator.performRollup(timeStamps, collectible.getDeviceId());
						    
						    
						    m_Logger.info("Starting Server summary for the " + collectible.getHost());
						    ServerSummaryCalculator serverRollupCalculator = new ServerSummaryCalculator("NetBackup");
						    serverRollupCalculator.performRollup(timeStamps, collectible.getDeviceId());
						    
						    m_Logger.info("Starting NBU Server rollup for Policy Client Final Status");
							// Runs after the generic server summary, over the same timestamps, and
							// is followed by the device status update.
							NBUServerSummaryCalculator nbuServerRollupCalculator = new NBUServerSummaryCalculator();
							nbuServerRollupCalculator.performRollup(timeStamps, collectible.getDeviceId());
							m_Logger.info("Finished Server rollup for Policy Client Final Status");
						    
						    updateDeviceFields(collectible.getDeviceId());
					    }
					    // The two static calls run in order: tape drive utilisation first, then
					    // the tape usage calculation. The list returned by the second call
					    // replaces the empty m_mediaTimeStamps.
					    if ( jobUniqueIds != null && jobUniqueIds.size() > 0 ) {
					    	//Rollup code for different elements.
					    	
					    	//For TapeUsageCalculator
					    	m_Logger.info("Starting NBUTapeUsageCalculator.performTapeDriveUtil for Tape Usage...");
					    	NBUTapeUsageCalculator.performTapeDriveUtil(jobUniqueIds);
					    	m_Logger.info("Starting NBUTapeUsageCalculator.peformTapeUsageCalc for Tape Usage...");
					    	m_mediaTimeStamps = NBUTapeUsageCalculator.peformTapeUsageCalc(jobUniqueIds);
					    	
					    }
					    
					    m_Logger.info("Starting tapeClientAndGrpNames .. :" + tapeClientAndGrpNames);
						
						// Both lists must be non-empty. The timestamps used here come from the
						// tape usage calculation, not from the map's mediaTimeStamps, which this
						// branch uses only to pass the gate above.
						if ( tapeClientAndGrpNames != null && tapeClientAndGrpNames.size() > 0 &&
							 m_mediaTimeStamps != null && m_mediaTimeStamps.size() > 0 ) {
							m_Logger.info("Starting rollup for NBU Media Usage");
						 
						    ClientMediaUsageSumCalculator mediaUsageRollupCalculator = new ClientMediaUsageSumCalculator("NetBackup",tapeClientAndGrpNames);
						    mediaUsageRollupCalculator.performRollup(m_mediaTimeStamps, collectible.getDeviceId());
							m_Logger.info("Finished rollup for NBU Media Usage");
						}
					    
					}
				   	catch(java.sql.SQLException sqle) {
						m_Logger.warn(sqle.getMessage());
						m_Logger.error(sqle,sqle);
					}				    
		    	}
		    	
		    	// Has two independent parts: client, group and server summaries over timeStamps,
		    	// and media usage over mediaTimeStamps. The client calculator gets the
		    	// client/group list and the group calculator gets the group list, and either may
		    	// be null.
		    	if ( collectible.getDataType().equalsIgnoreCase("Legato") ) {
		    		try	{
					    if ( timeStamps != null && timeStamps.size() > 0 ) {
					    	//Rollup code for different elements.
					    	
					    	m_Logger.info("Starting rollup for Legato");
					 
							LegatoClientSummaryCalculator clientRollupCalculator = new LegatoClientSummaryCalculator(clientGrpNameAndIds);
							clientRollupCalculator.performRollup(timeStamps, collectible.getDeviceId());
							m_Logger.info("Finished Client rollup for Legato");
							
							GroupSummaryCalculator groupRollupCalculator = new GroupSummaryCalculator("Legato",groupNamesAndIds);
						    groupRollupCalculator.performRollup(timeStamps, collectible.getDeviceId());
							m_Logger.info("Finished Group rollup for Legato");
							
							ServerSummaryCalculator serverRollupCalculator = new ServerSummaryCalculator("Legato");
						    serverRollupCalculator.performRollup(timeStamps, collectible.getDeviceId());
							m_Logger.info("Finished Server rollup for Legato");						
						    updateDeviceFields(collectible.getDeviceId());
					    }
					    
					    // tapeClientAndGrpNames only has to be non-null here and may be empty,
					    // while mediaTimeStamps must hold at least one entry.
					    if ( tapeClientAndGrpNames != null && mediaTimeStamps != null && mediaTimeStamps.size() > 0 ) {
					    	
						    if ( mediaCollectionTimestamps != null && mediaCollectionTimestamps.size() > 0 ) {
						    	// After the ascending sort, index 0 holds the smallest value, and
						    	// the cast requires each element to be a Long. For example, [1700,
						    	// 1500, 1600] sorts to [1500, 1600, 1700], so minTime is 1500 and
						    	// rows with time below 1500 are deleted.
						    	Collections.sort(mediaCollectionTimestamps);
						    	
						    	long minTime = ((Long) mediaCollectionTimestamps.get(0)).longValue() ;
						    	
						    	//Delete older rows from ent_media_tape_info and leg_tape_info
						    	cleanMediaInfoData(collectible.getDeviceId(),minTime);
						    }
						    m_Logger.info("Starting client rollup for Legato Media Usage");
							ClientMediaUsageSumCalculator mediaUsageRollupCalculator = new ClientMediaUsageSumCalculator("Legato",tapeClientAndGrpNames);
						    mediaUsageRollupCalculator.performRollup(mediaTimeStamps, collectible.getDeviceId());						    
							m_Logger.info("Finished client rollup for Legato Media Usage");
					    }
		    		}
				   	catch(java.sql.SQLException sqle) {
						m_Logger.warn(sqle.getMessage());
						m_Logger.error(sqle,sqle);
					}				    
		    	}
		    	
			    // Same client, group and server sequence as Backup Express, using the Backup Exec
			    // client calculator. The device status update follows only if all three succeed.
			    if (collectible.getDataType().equalsIgnoreCase("Backup Exec")) {
		    		try	{
		    			BEXECClientSummaryCalculator clientRollupCalculator = new BEXECClientSummaryCalculator();
					    clientRollupCalculator.performRollup(timeStamps, collectible.getDeviceId());
					    
					    GroupSummaryCalculator groupRollupCalculator = new GroupSummaryCalculator("Backup Exec");
					    groupRollupCalculator.performRollup(timeStamps, collectible.getDeviceId());
					    
					    ServerSummaryCalculator serverRollupCalculator = new ServerSummaryCalculator("Backup Exec");
					    serverRollupCalculator.performRollup(timeStamps, collectible.getDeviceId());
					    
					    updateDeviceFields(collectible.getDeviceId());
		    		}
				   	catch(java.sql.SQLException sqle) {
						m_Logger.warn(sqle.getMessage());
						m_Logger.error(sqle,sqle);
					}				    
		    	}
	    		
		    }
		    
	    	// Clearing the locals has no effect outside this method.
	    	timeStamps = null;
	    	mediaTimeStamps = null;
	    	groupNamesAndIds = null;
	    	clientGrpNameAndIds = null;
	    	jobUniqueIds = null;
	    	rollupParam = null;
	    	tapeClientAndGrpNames = null;
	    	mediaCollectionTimestamps = null;
	    	// rollupParam is null at this point, so this detaches the object. A later postamble on
	    	// the same collectible then finds neither a List nor a Map, every input stays null and
	    	// no rollup runs.
	    	collectible.setObject(rollupParam);
	    }
	
	    /**
	     * Deletes the device's rows whose time is strictly less than the given value from two
	     * tables, one statement per table. For deviceId 7 and time 1500 the first statement is
	     * "DELETE FROM ent_media_tape_info WHERE DeviceId=7 AND time<1500". A row with time
	     * exactly 1500 is kept. SQLException propagates to the caller, and the connection is
	     * released in finally whenever one was obtained.
	     */
	    public void cleanMediaInfoData(int deviceId,long time) throws SQLException {
	    	DataManager dataMgr = DataManager.getInstance();
	    	DataConnection con = null;
	    	String msg = "";
			try {
				con = dataMgr.getConnection();
				String deleteStmt1 = "DELETE FROM ent_media_tape_info WHERE DeviceId=" + deviceId + " AND " 
										+ "time" + "<" + time;
				msg = "DELETE stmt1 = " + deleteStmt1; 
				m_Logger.info(msg);
				m_Logger.debug(msg);
				// The two deletes are separate executeUpdate calls, so an exception from the
				// second leaves the result of the first as the connection handles it.
				con.executeUpdate(deleteStmt1);

				String deleteStmt2 = "DELETE FROM leg_tape_info WHERE DeviceId=" + deviceId + " AND " 
										+ "time" + "<" + time;
				msg = "DELETE stmt2 = " + deleteStmt2 ;
				m_Logger.debug(msg);
				m_Logger.info(msg);

				con.executeUpdate(deleteStmt2);
			}
			finally {
				if(con != null) {
					dataMgr.releaseConnection(con);
				}
			}
	    }
	    
		/**
		 * Sets statusCode to '10' and statusDescription to 'Normal' for the given device, touching
		 * only rows where RETIRE is 0. For deviceId 7 the statement ends "where DeviceId=7 and
		 * RETIRE = 0". An SQLException is logged and swallowed, so rollups that call this never
		 * see a failure here.
		 */
		private void updateDeviceFields(int deviceId) {
			
			DataManager dataMgr = DataManager.getInstance();
			DataConnection con = null;	
			
			StringBuffer sqlString = new StringBuffer();
			
			try {
					con = dataMgr.getConnection();
			
					sqlString.append("update devices");
					sqlString.append(" set statusCode   = '10',statusDescription = 'Normal' where ");
					sqlString.append("DeviceId=" + deviceId + " and RETIRE = 0");
					
					con.executeUpdate(sqlString.toString());
					
					m_Logger.info("BackupXmlArchiveProcessor.updateDeviceFields() Update Query " + sqlString.toString() + " executed ");
				
				
			} catch (SQLException sqlEx) {
				m_Logger.error(sqlEx, sqlEx);
				// The finally block still runs after this return, so the connection is released on
				// the error path as well.
				return;
			} finally {
				dataMgr.releaseConnection(con);
			}
		}

		/**
		 * Tags the collectible with its product data type, then returns the license check for that
		 * type. postamble later branches on the same stored value. An archive name not listed here
		 * leaves the data type as it was, and that existing value is what gets checked. The object
		 * parameter is not read.
		 */
		public boolean isLicensed(Collectible collectible, Object object) {
			String archiveName = collectible.getArchiveName();
			
			// Both ARCserve archives map to one data type, so postamble runs a single ARCserve
			// rollup whichever of them was parsed.
			if ("ARCBackupActivity".equals(archiveName)) {
	            collectible.setDataType("ARCserve");
	        }	
	        else if ("ARCExceptions".equals(archiveName)) {
	            collectible.setDataType("ARCserve");
	        }
			else if ("TSMActivity".equals(archiveName)) {
	            collectible.setDataType("TSM");
	        }	
	        else if ("TSMexception".equals(archiveName)) {
	            collectible.setDataType("TSM");
	        }
			else if ("TSMlog".equals(archiveName)) {
	            collectible.setDataType("TSM");
	        }	
	        else if ("TSMdb".equals(archiveName)) {
	            collectible.setDataType("TSM");
	        }
			else if ("TSMstgpools".equals(archiveName)) {
	            collectible.setDataType("TSM");
	        }	
	        else if ("TSMtapeUsage".equals(archiveName)) {
	            collectible.setDataType("TSM");
	        }
			else if ("TSMTapeDrives".equals(archiveName)) {
	            collectible.setDataType("TSM");
	        }	
	        else if ("TSMTapeDrivePath".equals(archiveName)) {
	            collectible.setDataType("TSM");
	        }
			else if ("lgtbackupactivity".equals(archiveName)) {
	            collectible.setDataType("Legato");
	        }	
	        else if ("lgtexceptions".equals(archiveName)) {
	            collectible.setDataType("Legato");
	        }
			else if ("lgtclient".equals(archiveName)) {
	            collectible.setDataType("Legato");
	        }	
	        else if ("lgtgroup".equals(archiveName)) {
	            collectible.setDataType("Legato");
	        }
			else if ("lgtpool".equals(archiveName)) {
	            collectible.setDataType("Legato");
	        }	
	        else if ("lgtdevice".equals(archiveName)) {
	            collectible.setDataType("Legato");
	        }
			else if ("lgtmedia".equals(archiveName)) {
	            collectible.setDataType("Legato");
	        }	
	        else if ("lgtschedule".equals(archiveName)) {
	            collectible.setDataType("Legato");
	        }
			else if ("lgtdirective".equals(archiveName)) {
	            collectible.setDataType("Legato");
	        }	
	        else if ("lgtbootstrapinfo".equals(archiveName)) {
	            collectible.setDataType("Legato");
	        }
			else if ("lgtbackupdb".equals(archiveName)) {
	            collectible.setDataType("Legato");
	        }	
	        else if ("lgtversion".equals(archiveName)) {
	            collectible.setDataType("Legato");
	        }
			
			else if ("NBUbackupactivity".equals(archiveName)) {
				collectible.setDataType("NetBackup");
			}
			else if ( "NBUexceptions".equals(archiveName)) {
				collectible.setDataType("NetBackup");
			}			
			else if ( "NBUCatalog".equals(archiveName)) {
				collectible.setDataType("NetBackup");
			}
			else if ( "NBUClassClients".equals(archiveName)) {
				collectible.setDataType("NetBackup");
			}
			else if ( "NBUClassIncludes".equals(archiveName)) {
				collectible.setDataType("NetBackup");
			}
			else if ( "NBUClassInfo".equals(archiveName)) {
				collectible.setDataType("NetBackup");
			}
			else if ( "NBUConfig".equals(archiveName)) {
				collectible.setDataType("NetBackup");
			}
			else if ( "NBUMedia".equals(archiveName)) {
				collectible.setDataType("NetBackup");
			}
			else if ( "NBUSTU".equals(archiveName)) {
				collectible.setDataType("NetBackup");
			}
			else if ( "NBUVolPool".equals(archiveName)) {
				collectible.setDataType("NetBackup");
			}
			else if ( "NBUVolumes".equals(archiveName)) {
				collectible.setDataType("NetBackup");
			}
			else if ( "NBUDrive".equals(archiveName)) {
				collectible.setDataType("NetBackup");
			}
			else if ( "NBUtapeDriveInfo".equals(archiveName)) {
				collectible.setDataType("NetBackup");
			}
			else if ( "NBUVersionInfo".equals(archiveName)) {
				collectible.setDataType("NetBackup");
			}
			else if ("bexmedia".equals(archiveName))
			{
				// The "bex" archives are tagged "Backup Express", distinct from the "Backup Exec"
				// type given to the "buexec" archives below.
				collectible.setDataType("Backup Express");
				
			}				
			else if ("bexbackupactivity".equals(archiveName))
			{
				collectible.setDataType("Backup Express");
				
			}				
			else if ("bexexceptions".equals(archiveName))
			{
				collectible.setDataType("Backup Express");
			}	
			else if ("bexjobsummary".equals(archiveName))
			{
				collectible.setDataType("Backup Express");
			}	
			else if ("bexjobtotape".equals(archiveName))
			{
				collectible.setDataType("Backup Express");
			}	
			else if("buexecbackupactivity".equals(archiveName)) {
				collectible.setDataType("Backup Exec");
			}
			
			else if ("buexecexceptions".equals(archiveName)) {
				collectible.setDataType("Backup Exec");
			}
	        // The license is checked for the data type now stored on the collectible, which is the
	        // value set above or, for an unlisted name, whatever was already there.
	        return LicenseUtils.getInstance().isBackupLicensed(collectible.getDataType(),0L);
		}
}
