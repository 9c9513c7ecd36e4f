/*
 * Turns the Legato group statistics held by LegatoGroups into XML reports: one exceptions report
 * and one activity report per group that has something new, plus a single report of in-progress
 * savesets. The underscore-prefixed methods and generateLEGInProgressXML build a tree of
 * LegatoXML* tag beans and write it to a timestamped file under outputDir.
 * generateLEGExceptionsXML and generateLEGActivityXML instead stream elements through an
 * XmlPersistor that the module's persistor provider returns for a base name. Exception reports
 * resume from each group's saved sequence number and store the advanced number back. Activity
 * reports clear the new-activity flags on groups and savesets, so a later call only reports
 * changes made after that point.
 */
package mod.sys.backup.legato;

import com.tektools.kernel.Module;
import com.tektools.kernel.config.ConfigurationException;
import com.tektools.kernel.persist.xml.XmlPersistor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.XMLUtil;

import org.apache.log4j.Logger;

public class LegatoGenerateXML implements LegatoXMLConstants {
	/**
	 * Created on the first getInstance call and returned to every later caller.
	 */
	static LegatoGenerateXML singleton;
	private static Logger m_logger = Logger.getLogger( LegatoGenerateXML.class
			.getName() );

	/**
	 * Base names for the reports: the file-writing methods append a timestamp and ".xml", while
	 * the persistor methods pass the base name unchanged to getXmlPersistor.
	 */
	public static final String LEG_EXCEPTIONS_XML_FILE = "lgtexceptions";
	public static final String LEG_ACTIVITY_XML_FILE = "lgtbackupactivity";
	public static final String LEG_JOB_XML_FILE = "lgtjob";
	public static final String LEG_INPROGRESS_XML_FILE = "lgtInProgressSaveSets";

	/**
	 * Registry of per-group statistics, fetched once in the constructor; each generate method
	 * walks its keys.
	 */
	LegatoGroups groups = null;
	/**
	 * The "data" directory under the module path; files are written directly into it, so it must
	 * already exist for a write to succeed.
	 */
	String outputDir = "";

	/**
	 * Stamp used in the file name currently being built; shared by all three file-writing methods.
	 */
	long timestamp;
	/**
	 * Highest stamp handed out so far, which keeps stamps strictly increasing: two files built in
	 * the same millisecond 1000 get stamps 1000 and 1001.
	 */
	long lastTimestamp = 0;

	/**
	 * Both calls can throw; refreshConfig shows that Module.getPath may raise
	 * ConfigurationException.
	 */
	public LegatoGenerateXML() throws Exception {
		groups = LegatoGroups.getInstance();
		outputDir = Module.getPath() + File.separator + "data";
	}

	/**
	 * Lazily builds the one shared instance; a constructor failure propagates and the next call
	 * tries again.
	 */
	public static LegatoGenerateXML getInstance() throws Exception {
		if ( singleton == null ) {
			singleton = new LegatoGenerateXML();
		}

		return singleton;
	}

	/**
	 * Recomputes outputDir so later files go to the current module path; files already written are
	 * not moved.
	 */
	public void refreshConfig() {

		try {
			outputDir = Module.getPath() + File.separator + "data";
		} catch ( ConfigurationException ce ) {
			m_logger
					.info( "ConfigException thrown by LegatoAgent.getAgentOutputDir(). Details: "
							+ ce.getMessage() );
		}
	}

	@SuppressWarnings({ "null", "unchecked" })
	public boolean _generateLEGExceptionsXML() {

		// Maps raw client keys to display names; a key without an entry is reported under its raw
		// name.
		LegatoClientAliases lgtClient = LegatoClientAliases.getInstance();
		HashMap clientAliases = lgtClient.getLegatoClientAliases();

		Set groupKeys = groups.getKeys();

		boolean noExceptions = true;
		boolean xmlGenerated = false;

		Iterator groupKeyIter = groupKeys.iterator();

		while ( groupKeyIter.hasNext() ) {
			String gkey = (String) groupKeyIter.next();
			LegatoGroupStats groupStats = groups.getGroupStats( gkey );
			LegatoGroupExceptions groupExceptions = groupStats
					.getGroupExceptions();

			if ( groupExceptions == null )
				continue;

			// seqNum counts the exceptions already reported for this group, so only indexes seqNum
			// to numExceptions-1 are new; with seqNum 3 and numExceptions 5, indexes 3 and 4 are
			// reported and numbered 4 and 5.
			int seqNum = groupExceptions.getSeqNum();
			int numExceptions = groupExceptions.getNumberExceptions();

			if ( numExceptions <= seqNum )
				continue;

			noExceptions = false;

			// Keep file names unique when called within the same millisecond.
			timestamp = System.currentTimeMillis();
			if ( timestamp <= lastTimestamp )
				timestamp = ++lastTimestamp;
			lastTimestamp = timestamp;

			String exceptionsXMLFilename = LEG_EXCEPTIONS_XML_FILE + timestamp
					+ ".xml";
			String exceptionsXMLPath = outputDir + File.separator
					+ exceptionsXMLFilename;

			LegatoXMLExceptionsHeader root = new LegatoXMLExceptionsHeader();

			LegatoXMLGroup group = new LegatoXMLGroup();
			group.setGroup( groupStats.getGroupID() );
			// The group ID is the start time without its last three characters, so the start time
			// needs at least three characters or substring throws.
			group.setID( groupStats.getStartTime().substring( 0,
					groupStats.getStartTime().length() - 3 ) );
			group.setStartTime( groupStats.getStartTime() );
			group.setEndTime( groupStats.getEndTime() );
			group.setStatus( groupStats.getOutcome() );

			root.addTag( group );

			// New exceptions are bucketed by client key; HashMap and HashSet iteration order is
			// unspecified, so client, saveset and exception order in the output can vary between
			// runs.
			HashMap clients = new HashMap();
			for ( int i = seqNum; i < numExceptions; i++ ) {
				LegatoException exception = groupExceptions.getException( i );
				String client = exception.getClient();

				HashSet exceptions = (HashSet) clients.get( client );
				if ( exceptions == null ) {
					exceptions = new HashSet();
					exceptions.add( exception );
					clients.put( client, exceptions );
				} else
					exceptions.add( exception );
			}

			Set clientKeys = clients.keySet();

			Iterator clientKeyIter = clientKeys.iterator();
			while ( clientKeyIter.hasNext() ) {
				String ckey = (String) clientKeyIter.next();

				LegatoXMLClient client = new LegatoXMLClient();

				String clientName = (String) clientAliases.get( ckey );
				if ( clientName == null )
					clientName = ckey;

				client.setClient( clientName );
				group.addTag( client );

				HashSet clientExceptions = (HashSet) clients.get( ckey );
				// Within one client, the exceptions are split again by saveset name, giving the
				// group > client > saveset > exceptions nesting.
				HashMap savesets = new HashMap();
				Iterator clientExceptionIter = clientExceptions.iterator();
				while ( clientExceptionIter.hasNext() ) {
					LegatoException exception = (LegatoException) clientExceptionIter
							.next();

					String saveset = exception.getSaveset();
					HashSet savesetExceptions = (HashSet) savesets.get( saveset );
					if ( savesetExceptions == null ) {
						savesetExceptions = new HashSet();
						savesetExceptions.add( exception );
						savesets.put( saveset, savesetExceptions );
					} else
						savesetExceptions.add( exception );
				}

				Set savesetKeys = savesets.keySet();

				Iterator savesetKeyIter = savesetKeys.iterator();
				while ( savesetKeyIter.hasNext() ) {
					String skey = (String) savesetKeyIter.next();

					LegatoXMLSaveset saveset = new LegatoXMLSaveset();
					saveset.setSaveset( skey );
					client.addTag( saveset );

					LegatoXMLExceptions exceptions = new LegatoXMLExceptions();
					saveset.addTag( exceptions );

					HashSet savesetExceptions = (HashSet) savesets.get( skey );
					Iterator savesetExceptionIter = savesetExceptions
							.iterator();
					while ( savesetExceptionIter.hasNext() ) {
						LegatoException savesetException = (LegatoException) savesetExceptionIter
								.next();

						LegatoXMLException exception = new LegatoXMLException();
						exception.setExceptionTime( savesetException
								.getExceptionTime() );
						// Numbers continue from the saved sequence number in the order the sets
						// are iterated, not in index order; the last number given becomes the new
						// saved value.
						exception.setNumber( new Integer( ++seqNum ).toString() );
						exception.setValue( XMLUtil
								.cleanForXML( savesetException.getMessage() ) );
						exceptions.addTag( exception );
					}
				}
			}

			// The new sequence number is saved before the file is written, so a failed write does
			// not cause these exceptions to be reported again.
			groupExceptions.saveSeqNum( seqNum );

			if ( noExceptions ) {
				continue;
			}

			// Each group gets its own file; a write failure is logged and the loop moves on, and
			// the method returns true if at least one file was written.
			BufferedWriter out = null;
			try {
				out = new BufferedWriter( new FileWriter( exceptionsXMLPath ) );
				root.write( out );
				out.flush();
				out.close();
				xmlGenerated = true;
			} catch ( IOException e ) {

				m_logger
						.info( "Exception XML: Failed to create XML file: "
								+ exceptionsXMLPath );
				m_logger.error( e, e );
			} catch ( Exception ex ) {
				m_logger.error( ex, ex );
			}

		}

		return xmlGenerated;
	}

	/**
	 * Builds the activity XML with the XML* bean classes and writes it to a
	 * file per group.
	 */
	@SuppressWarnings("unchecked")
	public boolean _generateLEGActivityXML() {

		Set groupKeys = groups.getKeys();

		boolean xmlGenerated = false;

		Iterator groupKeyIter = groupKeys.iterator();
		while ( groupKeyIter.hasNext() ) {
			String gkey = (String) groupKeyIter.next();
			LegatoGroupStats groupStats = groups.getGroupStats( gkey );
			LegatoGroupSavesets groupSavesets = groupStats.getGroupSavesets();

			// Groups without the new-activity flag produce no file at all.
			if ( groupStats.hasNewActivity() == false )
				continue;

			// A group with no saveset collection still gets a file containing just its group
			// element.
			int numSavesets = 0;
			if ( groupSavesets != null ) {
				numSavesets = groupSavesets.getNumberSavesets();
			}

			timestamp = System.currentTimeMillis();
			if ( timestamp <= lastTimestamp )
				timestamp = ++lastTimestamp;
			lastTimestamp = timestamp;

			String activityXMLFilename = LEG_ACTIVITY_XML_FILE + timestamp
					+ ".xml";
			String activityXMLPath = outputDir + File.separator
					+ activityXMLFilename;

			// Creating XML file root and set up one group per Legato group.
			LegatoXMLActivityHeader root = new LegatoXMLActivityHeader();

			LegatoXMLGroup group = new LegatoXMLGroup();
			group.setGroup( groupStats.getGroupID() );
			group.setID( groupStats.getStartTime().substring( 0,
					groupStats.getStartTime().length() - 3 ) );
			group.setStartTime( groupStats.getStartTime() );
			group.setEndTime( groupStats.getEndTime() );
			group.setStatus( groupStats.getOutcome() );

			// Stuff the identified group into the root.
			root.addTag( group );

			// The group flag is cleared before the file is written, so a failed write is not
			// retried on the next call.
			groupStats.setNewActivity( false );

			m_logger.debug( "LegatoGenerateXML.generateLEGActivityXML()"
					+ " Generating xml for Group: " + groupStats.getGroupID()
					+ " and startTime: " + groupStats.getStartTime() );

			for ( int i = 0; i < numSavesets; i++ ) {
				LegatoSaveset saveset = groupSavesets.getSaveset( i );

				// Only savesets flagged as new become saveset2 elements, but the flag is cleared
				// below for every saveset visited.
				if ( saveset.isNewActivity() ) {
					m_logger
							.debug( "LegatoGenerateXML.generateLEGActivityXML()"
									+ " Constructing XML for saveset:" );

					m_logger.debug( "                                                                 client:"
							+ saveset.getClient() );

					m_logger.debug( "                                                                 status:"
							+ saveset.getStatus() );

					m_logger.debug( "                                                                  group:"
							+ saveset.getSaveGroup() );

					m_logger.debug( "                                                                 stTime:"
							+ saveset.getStartTime() );

					LegatoXMLSaveset2 saveset2 = new LegatoXMLSaveset2();

					group.addTag( saveset2 );

					// Add the Field Tags to the saveset2, with the
					// Values got from the savesets.

					LegatoXMLField field = new LegatoXMLField();
					field.setName( "savesetName" );
					field.setValue( XMLUtil.cleanForXML( saveset.getName() ) );
					saveset2.addTag( field );

					field = new LegatoXMLField();
					field.setName( "savesetClient" );
					// Client and SSID are trimmed, so neither getter may return null here; the
					// name is passed through cleanForXML instead.
					field.setValue( saveset.getClient().trim() );
					saveset2.addTag( field );

					field = new LegatoXMLField();
					field.setName( "savesetID" );
					field.setValue( saveset.getSSID().trim() );
					saveset2.addTag( field );

					field = new LegatoXMLField();
					field.setName( "savesetStatus" );
					field.setValue( saveset.getStatus() );
					saveset2.addTag( field );

					field = new LegatoXMLField();
					field.setName( "savesetLevel" );
					field.setValue( saveset.getLevel() );
					saveset2.addTag( field );

					field = new LegatoXMLField();
					field.setName( "savesetStartTime" );
					field.setValue( saveset.getStartTime() );
					saveset2.addTag( field );

					field = new LegatoXMLField();
					field.setName( "savesetEndTime" );
					field.setValue( saveset.getEndTime() );
					saveset2.addTag( field );

					field = new LegatoXMLField();
					field.setName( "savesetTotalSize" );
					field.setValue( saveset.getTotalSize() );
					saveset2.addTag( field );

					field = new LegatoXMLField();
					field.setName( "savesetVolume" );
					field.setValue( saveset.getVolume() );
					saveset2.addTag( field );

					field = new LegatoXMLField();
					field.setName( "savesetLocation" );
					field.setValue( saveset.getLocation() );
					saveset2.addTag( field );
				}

				saveset.setNewActivity( false );
			}

			// Try to write the XML file, unless an Exception is thrown.

			BufferedWriter out = null;
			// A failure is logged and the remaining groups are still processed; xmlGenerated
			// reports whether any file was written.
			try {
				out = new BufferedWriter( new FileWriter( activityXMLPath ) );
				root.write( out );
				out.flush();
				out.close();
				xmlGenerated = true;
			} catch ( IOException e ) {
				m_logger.info( "Activity XML: Failed to create XML file: "
						+ activityXMLPath );
				m_logger.error( e, e );
			} catch ( Exception ex ) {
				m_logger.error( ex, ex );
			}

		}

		return xmlGenerated;
	}

	@SuppressWarnings("unchecked")
	public boolean generateLEGExceptionsXML() {

		XmlPersistor xPersistor = null;

		LegatoClientAliases lgtClient = LegatoClientAliases.getInstance();
		HashMap clientAliases = lgtClient.getLegatoClientAliases();

		Set groupKeys = groups.getKeys();

		boolean xmlGenerated = false;

		Iterator groupKeyIter = groupKeys.iterator();

		while ( groupKeyIter.hasNext() ) {
			String gkey = (String) groupKeyIter.next();
			LegatoGroupStats groupStats = groups.getGroupStats( gkey );
			LegatoGroupExceptions groupExceptions = groupStats
					.getGroupExceptions();

			if ( groupExceptions == null )
				continue;

			int seqNum = groupExceptions.getSeqNum();
			int numExceptions = groupExceptions.getNumberExceptions();

			if ( numExceptions <= seqNum ) {
				m_logger.debug( "No new lgtexceptions XML files to generate" );
				continue;
			}

			// A new persistor document is started for each group with new exceptions; elements
			// must be closed in reverse order of opening before endDocument.
			xPersistor = Module.getPersistorProvider().getXmlPersistor(
					LEG_EXCEPTIONS_XML_FILE );
			xPersistor.startDocument();
			xPersistor.writeStartElement( "legatoSaveGroups" );

			LegatoXMLGroup group = new LegatoXMLGroup();
			// TreeMap keeps the attribute keys sorted; the map is cleared only after
			// writeStartElement has been given it.
			Map group_atts = new TreeMap();
			group_atts.put( "name", groupStats.getGroupID() );
			group_atts.put( "ID", groupStats.getStartTime().substring( 0,
					groupStats.getStartTime().length() - 3 ) );
			group_atts.put( "startTime", groupStats.getStartTime() );
			group_atts.put( "endTime", groupStats.getEndTime() );
			group_atts.put( "status", groupStats.getOutcome() );

			xPersistor.writeStartElement( "group", group_atts );
			group_atts.clear();
			group_atts = null;

			HashMap clients = new HashMap();
			for ( int i = seqNum; i < numExceptions; i++ ) {
				LegatoException exception = groupExceptions.getException( i );
				String client = exception.getClient();

				HashSet exceptions = (HashSet) clients.get( client );
				if ( exceptions == null ) {
					exceptions = new HashSet();
					exceptions.add( exception );
					clients.put( client, exceptions );
				} else
					exceptions.add( exception );
			}

			Set clientKeys = clients.keySet();

			Iterator clientKeyIter = clientKeys.iterator();
			while ( clientKeyIter.hasNext() ) {
				String ckey = (String) clientKeyIter.next();

				LegatoXMLClient client = new LegatoXMLClient();

				String clientName = (String) clientAliases.get( ckey );
				if ( clientName == null )
					clientName = ckey;

				// The IP-appended name is only logged and set on the bean; the client element's
				// name attribute carries clientName.
				String clientNameWithIP = BackupUtil
						.appendClientIP( clientName );

				m_logger
						.debug( "LegatoGenerateXML.generateLEGExceptionsXML ClientName "
								+ "Returned from appendClientIP()-> "
								+ clientNameWithIP );

				client.setClient( clientNameWithIP );
				Map client_atts = new TreeMap();
				client_atts.put( "name", clientName );
				xPersistor.writeStartElement( "client", client_atts );
				client_atts.clear();
				client_atts = null;

				HashSet clientExceptions = (HashSet) clients.get( ckey );
				HashMap savesets = new HashMap();
				Iterator clientExceptionIter = clientExceptions.iterator();
				while ( clientExceptionIter.hasNext() ) {
					LegatoException exception = (LegatoException) clientExceptionIter
							.next();

					String saveset = exception.getSaveset();
					HashSet savesetExceptions = (HashSet) savesets.get( saveset );
					if ( savesetExceptions == null ) {
						savesetExceptions = new HashSet();
						savesetExceptions.add( exception );
						savesets.put( saveset, savesetExceptions );
					} else
						savesetExceptions.add( exception );
				}

				Set savesetKeys = savesets.keySet();

				Iterator savesetKeyIter = savesetKeys.iterator();
				while ( savesetKeyIter.hasNext() ) {
					String skey = (String) savesetKeyIter.next();

					LegatoXMLSaveset saveset = new LegatoXMLSaveset();
					saveset.setSaveset( skey );
					Map saveset_atts = new TreeMap();
					saveset_atts.put( "name", skey );
					xPersistor.writeStartElement( "saveset", saveset_atts );
					saveset_atts.clear();
					saveset_atts = null;

					xPersistor.writeStartElement( "exceptions" );

					HashSet savesetExceptions = (HashSet) savesets.get( skey );
					Iterator savesetExceptionIter = savesetExceptions
							.iterator();
					while ( savesetExceptionIter.hasNext() ) {
						LegatoException savesetException = (LegatoException) savesetExceptionIter
								.next();

						LegatoXMLException exception = new LegatoXMLException();
						Map exception_atts = new TreeMap();
						// The number attribute continues from the saved sequence number, as in the
						// file-based version.
						exception_atts
								.put( "number", new Integer( ++seqNum )
										.toString() );
						exception_atts.put( "time", savesetException
								.getExceptionTime() );
						exception_atts.put( "value", XMLUtil
								.cleanForXML( savesetException.getMessage() ) );
						xPersistor.writeStartElement( "exception", exception_atts );
						exception_atts.clear();
						exception_atts = null;
						xPersistor.writeEndElement( "exception" );
					}
					xPersistor.writeEndElement( "exceptions" );
					xPersistor.writeEndElement( "saveset" );
				}
				xPersistor.writeEndElement( "client" );
			}
			xPersistor.writeEndElement( "group" );
			xPersistor.writeEndElement( "legatoSaveGroups" );
			xPersistor.endDocument();
			xmlGenerated = true;
			// The sequence number is stored only after endDocument, so an exception thrown by the
			// persistor leaves it unchanged and the same exceptions are reported on the next call.
			groupExceptions.saveSeqNum( seqNum );
		}

		return xmlGenerated;
	}

	@SuppressWarnings("unchecked")
	public boolean generateLEGActivityXML(){

		XmlPersistor xml = null;

		Set groupKeys = groups.getKeys();

		boolean xmlGenerated = false;

		Iterator groupKeyIter = groupKeys.iterator();
		while ( groupKeyIter.hasNext() ) {
			String gkey = (String) groupKeyIter.next();
			LegatoGroupStats groupStats = groups.getGroupStats( gkey );
			LegatoGroupSavesets groupSavesets = groupStats.getGroupSavesets();

			if ( groupStats.hasNewActivity() == false )
				continue;

			// Set as soon as one group qualifies, before anything is written, since this method
			// catches no write errors.
			xmlGenerated = true;
			
			xml = Module.getPersistorProvider().getXmlPersistor(
					LEG_ACTIVITY_XML_FILE );
			xml.startDocument();

			Map legatoSavesets_atts = new TreeMap();
			// If the local host name cannot be resolved, the error is logged, a device status trap
			// is sent and the root element is written without a hostname attribute.
			try {
				legatoSavesets_atts.put( "hostname", InetAddress.getLocalHost()
						.getHostName() );

			} catch ( UnknownHostException uhe ) {
				m_logger.error( uhe, uhe );
				BackupUtil
						.sendBackupModuleDeviceStatusTrap( "LegatoGenerateXML.generateActivityXML() UnKnownHostException caught" );
			}

			xml.writeStartElement( "legatoSavesets", legatoSavesets_atts );
			legatoSavesets_atts.clear();
			legatoSavesets_atts = null;

			int numSavesets = 0;
			if ( groupSavesets != null ) {
				numSavesets = groupSavesets.getNumberSavesets();
			}
			Map group_atts = new TreeMap();
			group_atts.put( "name", groupStats.getGroupID() );
			group_atts.put( "ID", groupStats.getStartTime().substring( 0,
					groupStats.getStartTime().length() - 3 ) );
			group_atts.put( "startTime", groupStats.getStartTime() );
			group_atts.put( "endTime", groupStats.getEndTime() );
			group_atts.put( "status", groupStats.getOutcome() );
			// The flag becomes the literal string "true" or "false".
			String isClientInitiatedAttr = "false";
			if ( groupStats.isClientInitiated() ) {
				isClientInitiatedAttr = "true";
			}
			group_atts.put( "isClientInitiated", isClientInitiatedAttr );

			xml.writeStartElement( "group", group_atts );
			group_atts.clear();
			group_atts = null;

			// Cleared before the savesets are streamed, so an exception from the persistor leaves
			// this group unreported.
			groupStats.setNewActivity( false );

			m_logger.debug( "LegatoGenerateXML.generateLEGActivityXML()"
					+ " Generating xml for Group: " + groupStats.getGroupID()
					+ " and startTime: " + groupStats.getStartTime() );

			for ( int i = 0; i < numSavesets; i++ ) {
				LegatoSaveset saveset = groupSavesets.getSaveset( i );

				if ( saveset.isNewActivity() ) {
					m_logger
							.debug( "LegatoGenerateXML.generateLEGActivityXML()"
									+ " Constructing XML for saveset:" );

					m_logger.debug( "                                                                 client:"
							+ saveset.getClient() );

					m_logger.debug( "                                                                 status:"
							+ saveset.getStatus() );

					m_logger.debug( "                                                                  group:"
							+ saveset.getSaveGroup() );

					m_logger.debug( "                                                                 stTime:"
							+ saveset.getStartTime() );

					LegatoXMLSaveset2 saveset2 = new LegatoXMLSaveset2();

					// Variables to hold multiple repeating fields
					Map field_atts = new TreeMap();

					// Each saveset element holds a run of empty Field elements carrying name/value
					// attributes; field_atts is reused and cleared after each one so attributes do
					// not leak into the next field.
					xml.writeStartElement( "saveset" );

					field_atts.put( "name", "savesetName" );
					field_atts.put( "value", XMLUtil.cleanForXML( saveset
							.getName() ) );
					xml.writeStartElement( "Field", field_atts );
					xml.writeEndElement( "Field" );
					field_atts.clear();

					field_atts.put( "name", "savesetClient" );
					// The trimmed client name is passed to appendClientIP, and that result is the
					// value written here.
					String savesetClient = saveset.getClient().trim();
					String savesetNameWithIP = BackupUtil
							.appendClientIP( savesetClient );
					m_logger
							.debug( "LegatoGenerateXML.generateLEGActivityXML savesetName returned from appendClientIP()->"
									+ savesetNameWithIP );
					field_atts.put( "value", savesetNameWithIP );
					xml.writeStartElement( "Field", field_atts );
					xml.writeEndElement( "Field" );
					field_atts.clear();

					field_atts.put( "name", "savesetID" );
					// MSSQL savesets with a PssID other than "0" report the PssID as their ID; for
					// example PssID "42" is written, while PssID "0" falls back to SSID. For MSSQL
					// names, getPssID must not be null.
					if ( saveset.getName().startsWith( "MSSQL" )
							&& !saveset.getPssID().equals( "0" ) ) {
						field_atts.put( "value", saveset.getPssID().trim() );
					} else {
						field_atts.put( "value", saveset.getSSID().trim() );
					}
					xml.writeStartElement( "Field", field_atts );
					xml.writeEndElement( "Field" );
					field_atts.clear();

					field_atts.put( "name", "savesetStatus" );
					field_atts.put( "value", saveset.getStatus() );
					xml.writeStartElement( "Field", field_atts );
					xml.writeEndElement( "Field" );
					field_atts.clear();

					field_atts.put( "name", "savesetLevel" );
					field_atts.put( "value", saveset.getLevel() );
					xml.writeStartElement( "Field", field_atts );
					xml.writeEndElement( "Field" );
					field_atts.clear();

					field_atts.put( "name", "savesetStartTime" );
					field_atts.put( "value", saveset.getStartTime() );
					xml.writeStartElement( "Field", field_atts );
					xml.writeEndElement( "Field" );
					field_atts.clear();

					field_atts.put( "name", "savesetEndTime" );
					field_atts.put( "value", saveset.getEndTime() );
					xml.writeStartElement( "Field", field_atts );
					xml.writeEndElement( "Field" );
					field_atts.clear();

					field_atts.put( "name", "savesetTotalSize" );
					field_atts.put( "value", saveset.getTotalSize() );
					xml.writeStartElement( "Field", field_atts );
					xml.writeEndElement( "Field" );
					field_atts.clear();

					field_atts.put( "name", "savesetVolume" );
					field_atts.put( "value", saveset.getVolume() );
					xml.writeStartElement( "Field", field_atts );
					xml.writeEndElement( "Field" );
					field_atts.clear();

					field_atts.put( "name", "savesetLocation" );
					field_atts.put( "value", saveset.getLocation() );
					xml.writeStartElement( "Field", field_atts );
					xml.writeEndElement( "Field" );
					field_atts.clear();

					field_atts.put( "name", "savesetSsFlags" );
					field_atts.put( "value", saveset.getSsFlags() );
					xml.writeStartElement( "Field", field_atts );
					xml.writeEndElement( "Field" );
					field_atts.clear();

					field_atts.put( "name", "savesetVolFlags" );
					field_atts.put( "value", saveset.getVolFlags() );
					xml.writeStartElement( "Field", field_atts );
					xml.writeEndElement( "Field" );
					field_atts.clear();
					
					field_atts.put( "name", "savesetBrowseTime" );
					field_atts.put( "value", saveset.getBrowseTime() );
					xml.writeStartElement( "Field", field_atts );
					xml.writeEndElement( "Field" );
					field_atts.clear();
					
					field_atts.put( "name", "savesetRetentionTime" );
					field_atts.put( "value", saveset.getRetentionTime() );
					xml.writeStartElement( "Field", field_atts );
					xml.writeEndElement( "Field" );
					field_atts.clear();
					
					field_atts.put( "name", "savesetCopies" );
					field_atts.put( "value", saveset.getCopies() );
					xml.writeStartElement( "Field", field_atts );
					xml.writeEndElement( "Field" );
					field_atts.clear();
										
					field_atts.put( "name", "savesetNFiles" );
					field_atts.put( "value", saveset.getNfiles() );
					xml.writeStartElement( "Field", field_atts );
					xml.writeEndElement( "Field" );
					field_atts.clear();
					
					field_atts.put( "name", "savesetRetryAmount" );
					// With zero retry attempts the amount is forced to "0"; for example, 0
					// attempts and a backed-up number of "5" give "0", while 2 attempts give "5".
					String retryAmount = saveset.getRetrybackedupnumber();
					if (saveset.getRetryAttempts() == 0){
						retryAmount = "0";
					} 
					field_atts.put( "value", retryAmount);
					xml.writeStartElement( "Field", field_atts );
					xml.writeEndElement( "Field" );
					field_atts.clear();
					
					field_atts.put( "name", "savesetRetryAttempts" );
					// The attempt count is an int, so it is converted to text for the attribute
					// map.
					field_atts.put( "value", String.valueOf(saveset.getRetryAttempts()) );
					xml.writeStartElement( "Field", field_atts );
					xml.writeEndElement( "Field" );
					field_atts.clear();
					
					field_atts = null;

					xml.writeEndElement( "saveset" );
				}

				// Cleared for every saveset in the group, including ones that were not written
				// because they had no new activity.
				saveset.setNewActivity( false );

			}

			// These close the group and legatoSavesets elements opened above; endDocument then
			// finishes this group's document.
			xml.writeEndElement( "group" );
			xml.writeEndElement( "legatoSavesets" );
			xml.endDocument();
		}

		return xmlGenerated;
	
	}

	/**
	 * Expects a list of LegatoInProgressSaveset objects and writes them all to a single
	 * timestamped file, one saveset tag per element in list order; an empty list yields a file
	 * containing only the root.
	 */
	public boolean generateLEGInProgressXML( List inProgressSaveSets ) throws Exception {
		boolean noInProgress = true;
		
		boolean xmlGenerated = false;

		m_logger.debug( "LegatoGenerateXML.generateLEGInProgressXML() Generate InProgress xml" );

		// Same stamp scheme as the other file writers, so this file name cannot clash with an
		// exceptions or activity file created in the same millisecond.
		timestamp = System.currentTimeMillis();
		if ( timestamp <= lastTimestamp )
			timestamp = ++lastTimestamp;
		lastTimestamp = timestamp;

		String inProgressXMLFilename = LEG_INPROGRESS_XML_FILE + timestamp + ".xml";
		String inProgressXMLPath = outputDir + File.separator + inProgressXMLFilename;
		
		// Creating XML file root with one saveset tag per in-progress saveset.
		LegatoXMLInProgressHeader root = new LegatoXMLInProgressHeader();
		
		for( Iterator ssi = inProgressSaveSets.iterator(); ssi.hasNext();  ){
			LegatoInProgressSaveset saveset = (LegatoInProgressSaveset)ssi.next ();
			
			LegatoXMLSaveset xmlsaveset = new LegatoXMLSaveset();
			// Only the saveset name is passed through cleanForXML; client, group, level, start
			// time and size go into the fields unchanged.
			xmlsaveset.setSaveset( XMLUtil.cleanForXML( saveset.getName() ));
			root.addTag( xmlsaveset );
			
			LegatoXMLField field = new LegatoXMLField();
			field.setName( "client" );
			field.setValue( saveset.getClient() );
			xmlsaveset.addTag( field );
			
			field = new LegatoXMLField();
			field.setName( "group" );
			field.setValue( saveset.getGroup() );
			xmlsaveset.addTag( field );
			
			field = new LegatoXMLField();
			field.setName( "level" );
			field.setValue( saveset.getLevel() );
			xmlsaveset.addTag( field );
			
			field = new LegatoXMLField();
			field.setName( "startTime" );
			field.setValue( saveset.getStartTime() );
			xmlsaveset.addTag( field );

			field = new LegatoXMLField();
			field.setName( "totalSize" );
			field.setValue( saveset.getTotalSize() );
			xmlsaveset.addTag( field );

		}
			
		// Try to write the XML file, unless an Exception is thrown.

		BufferedWriter out = null;
		// A write failure is logged here and not rethrown, even though the method declares
		// Exception.
		try {
			out = new BufferedWriter( new FileWriter( inProgressXMLPath ) );
			root.write( out );
			out.flush();
			out.close();
			xmlGenerated = true;
		} catch ( IOException e ) {
			m_logger.info( "InProgress XML: Failed to create XML file: "
					+ inProgressXMLPath );
			m_logger.error( e, e );
		} catch ( Exception ex ) {
			m_logger.error( ex, ex );
		}

		return noInProgress;
	}
}
