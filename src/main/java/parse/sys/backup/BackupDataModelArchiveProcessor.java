/*
 * Handles backup collection archives around their load into the database. isLicensed maps the
 * archive name prefix to a backup data type and checks the license for it, and preamble sets the
 * TSM type and deletes a device's old TSM node-name rows before the new archive is stored.
 * postamble branches on the collectible's data type and runs client, group and server rollups over
 * the timestamps in the collectible's object. It then records the collection status for a
 * product-specific table and sets the device row back to Normal status. The database helpers each
 * take a connection from the DataManager singleton and return it in a finally block.
 */
package parse.sys.backup;

import com.tektools.datamodel.utils.CollectionDatabaseHandler;
import com.tektools.datamodel.utils.DataModelArchiveProcessor;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;
import com.tektools.utils.license.LicenseUtils;

import data.sys.backup.BuModuleConstants;
import data.sys.backup.bakbone.NetVaultActivityContainer;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import parse.sys.backup.arcserve.ArcServeClientSummaryCalculator;
import parse.sys.backup.bakbone.NetVaultClientSummaryCalculator;
import parse.sys.backup.buexec.BEXECClientSummaryCalculator;
import parse.sys.backup.commvault.CommVaultClientSummaryCalculator;
import parse.sys.backup.esilo.ESiloClientSummaryCalculator;
import parse.sys.backup.legato.LegatoClientSummaryCalculator;
import parse.sys.backup.rollup.ClientMediaUsageSumCalculator;
import parse.sys.backup.rollup.GroupSummaryCalculator;
import parse.sys.backup.rollup.ServerSummaryCalculator;
import parse.sys.backup.tsm.TSMClientSummaryCalculator;

/**
 * Each public method takes the Collectible being processed and reads or sets its archive name,
 * data type, device id and attached object, which is how preamble, isLicensed and postamble pass
 * state to each other.
 */
public class BackupDataModelArchiveProcessor extends DataModelArchiveProcessor
																	  implements BuModuleConstants
{
	/**
	 * Logger named after this class, used by every method for progress and error output.
	 */
	private Logger m_Logger = Logger.getLogger(BackupDataModelArchiveProcessor.class.getName());
	
	/**
	 * Prefix written into the ARCserve and Backup Exec log lines of postamble so their messages
	 * show the class and method.
	 */
	private static final String CN = "BackupDataModelArchiveProcessor";
	
	/**
	 * Sets the TSM data type for TSM node name archives and
	 * deletes the old node name rows of the device.
	 */
	public void preamble(Collectible collectible){
		// A null collectible is ignored without logging, but a collectible whose archive name is
		// null would throw NullPointerException at the prefix test.
		if(collectible != null){
			String archiveName = collectible.getArchiveName();
			// For an archive named like "TSMNodeNameInfo_<rest>" the device's whole
			// tsm_node_name_info set is deleted first, so the incoming archive replaces rather
			// than adds to it.
			if(archiveName.startsWith("TSMNodeNameInfo_")){
				collectible.setDataType("TSM");
				deleteOldNodeNameInfo(collectible.getDeviceId());
			}
			else if(archiveName.startsWith("TSMUniqueNodeNames_")){
				collectible.setDataType("TSM");
				deleteOldUniqueNodeNames(collectible.getDeviceId());			
			}
		}
	} // end method preamble
	
	
	/**
	 * Performs the client, group and server rollups for the
	 * backup data type of the collectible and updates the
	 * collection status.
	 */
	public void postamble(Collectible collectible) {
		// A null collectible is only logged as an error in the final else branch; no rollup or
		// status update happens.
		if (collectible != null) {
			m_Logger.info("About to do Rollup for OS Type -> " +
					collectible.getOsType());
			m_Logger.info("Collectible.getModuleType -> " +
					collectible.getModuleType());
			m_Logger.info("Collectible.getDataType -> " +
					   collectible.getDataType());
			try {
				// This device id is used for rollups and status updates in every branch except
				// TSM, which rolls up per device id taken from the map keys.
				int deviceId = collectible.getDeviceId();
				// A null data type throws NullPointerException at the first comparison, which the
				// generic catch at the end logs.
				String collectibleDataType = collectible.getDataType();
				// Comparisons ignore case, and the strings match the data types that isLicensed
				// sets from archive name prefixes.
				if (collectibleDataType.equalsIgnoreCase("BakBone NetVault")) {
						m_Logger
								.info("Performing backup data rollup for this collectible data type:"
										+ collectibleDataType);
		
					// NetVault records its collection status before the timestamps are checked, so
					// the status is updated even when no rollup runs, and this branch never calls
					// updateDeviceFields.
					NetVaultActivityContainer.updateCollectionStatus(deviceId);
						m_Logger
								.info("Collection status updated for device: "
									+ deviceId);
						// The attached object must be a List here; any other type throws
						// ClassCastException, which the outer catch logs.
						List lst_timeStamps = (List) collectible.getObject();
		
						if (lst_timeStamps != null && lst_timeStamps.size() > 0) {
							m_Logger.info("Size of lst_timestamps -> "
									+ lst_timeStamps.size());
						// Sorts the collectible's own list in place by natural order, so the
						// elements must be mutually Comparable; the two log lines that follow then
						// show the earliest and latest entries.
						Collections.sort(lst_timeStamps);
						m_Logger.info(lst_timeStamps.get(0));
						m_Logger.info(lst_timeStamps
								.get(lst_timeStamps.size() - 1));

						m_Logger.info("*** Starting Client rollup for NetVault ***");
						// The three rollups run in the order client, group, server, each receiving
						// the same sorted list and device id.
						NetVaultClientSummaryCalculator clientRollupCalculator = new NetVaultClientSummaryCalculator();
						clientRollupCalculator.performRollup(lst_timeStamps,
								deviceId);
						m_Logger.info("*** Finished Client Rollup for NetVault ***");

						m_Logger.info("*** Starting Group rollup for NetVault ***");
						GroupSummaryCalculator groupRollupCalculator = new GroupSummaryCalculator(
								"BakBone NetVault");
						groupRollupCalculator.performRollup(lst_timeStamps,
								collectible.getDeviceId());
						m_Logger.info("*** Finished Group Rollup for NetVault ***");

						m_Logger.info("*** Starting Server Rollup for NetVault ***");
						ServerSummaryCalculator serverRollupCalculator = new ServerSummaryCalculator(
								"BakBone NetVault");
						serverRollupCalculator.performRollup(lst_timeStamps,
								collectible.getDeviceId());
						m_Logger.info("Finished Server Rollup for NetVault");
		
					} else {
						m_Logger
								.info("No timestamps found. Not performing rollup.");
					}
				} else if (collectibleDataType.equalsIgnoreCase("eSilo Backup")) {
						// eSilo follows the same client, group and server rollup sequence as
						// NetVault, but records status only after the rollups succeed.
						m_Logger
								.info("Performing backup data rollup for this collectible data type:"
										+ collectibleDataType);
		
						List lst_timeStamps = (List) collectible.getObject();
		
						if (lst_timeStamps != null && lst_timeStamps.size() > 0) {
							m_Logger.info("Size of lst_timestamps -> "
									+ lst_timeStamps.size());
						Collections.sort(lst_timeStamps);
						m_Logger.info(lst_timeStamps.get(0));
						m_Logger.info(lst_timeStamps
								.get(lst_timeStamps.size() - 1));

						m_Logger.info("*** Starting Client rollup for ESilo ***");
						ESiloClientSummaryCalculator clientRollupCalculator = new ESiloClientSummaryCalculator(
								"eSilo Backup");
						clientRollupCalculator.performRollup(lst_timeStamps,
								deviceId);
						m_Logger.info("*** Finished Client Rollup for ESilo ***");

						m_Logger.info("*** Starting Group rollup for ESilo ***");
						GroupSummaryCalculator groupRollupCalculator = new GroupSummaryCalculator(
								"eSilo Backup");
						groupRollupCalculator.performRollup(lst_timeStamps,
								collectible.getDeviceId());
						m_Logger.info("*** Finished Group Rollup for ESilo ***");

						m_Logger.info("*** Starting Server Rollup for ESilo ***");
						ServerSummaryCalculator serverRollupCalculator = new ServerSummaryCalculator(
								"eSilo Backup");
						serverRollupCalculator.performRollup(lst_timeStamps,
								collectible.getDeviceId());
						m_Logger.info("Finished Server Rollup for ESilo");
					
						// Reached only when all three rollups return normally; if one throws,
						// control jumps to the outer catch and neither the status nor the device
						// fields are updated.
						CollectionDatabaseHandler cDbHandler = new CollectionDatabaseHandler();
						cDbHandler
								.updateCollectionStatus(deviceId, "ent_bu_activity");
						m_Logger
								.info("Collection status updated for device: "
										+ deviceId);
					
						// Sets the device row back to Normal status once the collection has been
						// rolled up.
						updateDeviceFields(collectible.getDeviceId());
					} else {
						m_Logger
								.info("No timestamps found. Not performing rollup.");
					}
				} else if (collectibleDataType.equalsIgnoreCase("Legato")) {
						// Legato accepts either a plain timestamp List or a Map holding the
						// timestamps together with group and client-group name lists.
						m_Logger
								.info("Performing backup data rollup for this collectible data type:"
										+ collectibleDataType);
		
						List lst_timeStamps = null;
						List groupNamesAndIds = null;
						List clientGrpNameAndIds = null;
						List tapeClientAndGrpNames = null;
					Map rollupParam = null;
		
					
						
						if (collectible.getObject() instanceof List) {
							lst_timeStamps = (List) collectible.getObject();
							m_Logger.info("lst_timeStamps.size() ***** = "
										+ lst_timeStamps.size());
					} else if (collectible.getObject() instanceof Map) {
						rollupParam = (HashMap) collectible.getObject();

							// A key missing from the Map leaves its list null, and that null is
							// passed to the calculator constructors below.
							if (rollupParam.get("groupNamesAndIds") != null)
								groupNamesAndIds = (List) rollupParam
										.get("groupNamesAndIds");
							if (rollupParam.get("clientGrpNameAndIds") != null)
								clientGrpNameAndIds = (List) rollupParam
										.get("clientGrpNameAndIds");
							if (rollupParam.get("timeStamps") != null)
								lst_timeStamps = (List) rollupParam
										.get("timeStamps");
							// This log line shows 0 for any list whose key is missing from the
							// Map.
							m_Logger.info("lst_timeStamps.size() ***** = "
										+ (lst_timeStamps == null ? 0 : lst_timeStamps.size())
										+ "groupNamesAndIds.size()= "
										+ (groupNamesAndIds == null ? 0 : groupNamesAndIds.size())
										+ "clientGrpNameAndIds.size()= "
										+ (clientGrpNameAndIds == null ? 0 : clientGrpNameAndIds.size()));
						}
		
						// With a plain List object, the two name lists stay null, yet the rollups
						// still run as long as timestamps exist.
						if (lst_timeStamps != null && lst_timeStamps.size() > 0) {
							m_Logger.info("Size of lst_timestamps -> "
									+ lst_timeStamps.size());
						Collections.sort(lst_timeStamps);

						
						// The client calculator is given the client-to-group name and id list, and
						// the group calculator below is given the group names and ids; both may be
						// null.
						LegatoClientSummaryCalculator clientRollupCalculator = new LegatoClientSummaryCalculator(
								clientGrpNameAndIds);
						clientRollupCalculator.performRollup(lst_timeStamps,
								collectible.getDeviceId());
						m_Logger.info("Finished Client rollup for Legato");
						
						GroupSummaryCalculator groupRollupCalculator = new GroupSummaryCalculator(
								"Legato", groupNamesAndIds);
						groupRollupCalculator.performRollup(lst_timeStamps,
								collectible.getDeviceId());
						m_Logger.info("Finished Group rollup for Legato");
						
						ServerSummaryCalculator serverRollupCalculator = new ServerSummaryCalculator(
								"Legato");
						serverRollupCalculator.performRollup(lst_timeStamps,
								collectible.getDeviceId());
						m_Logger.info("Finished Server rollup for Legato");
	
						// Update Collection status after rollups succeed
						CollectionDatabaseHandler cDbHandler = new CollectionDatabaseHandler();
						// Legato records its collection status against ent_bu_exceptions, unlike
						// eSilo, which uses ent_bu_activity.
						cDbHandler.updateCollectionStatus(deviceId, "ent_bu_exceptions");
						m_Logger.info("Collection status updated for device: " + deviceId);
						updateDeviceFields(collectible.getDeviceId());
												
						
						// Setting parameters to null after performing rollups
						lst_timeStamps = null;
						groupNamesAndIds = null;
						clientGrpNameAndIds = null;
						rollupParam = null;
						// Setting the collectible's object to null drops its reference to the
						// timestamp and name lists after a successful rollup; the empty-timestamp
						// path leaves the object in place.
						collectible.setObject(rollupParam);
					} else {
						m_Logger
								.info("No timestamps found. Not performing rollup.");
					}
				} else if (collectibleDataType.equalsIgnoreCase("TSM")) {
						// For TSM the object is a Map from Integer device id to that device's
						// timestamp list, so one collectible can trigger rollups for several
						// devices.
						Map timeStampsMap = (Map) collectible.getObject();
					if (timeStampsMap != null) {
						Set keySet = timeStampsMap.keySet();
						Iterator deviceIdObjectsIter = keySet.iterator();

						while (deviceIdObjectsIter.hasNext()) {
							Object keyObject = deviceIdObjectsIter.next();
							// Each key must be an Integer, otherwise ClassCastException ends the
							// whole TSM branch through the outer catch.
							int devId = ((Integer) keyObject).intValue();
							List tsmTimeStamps = (List) timeStampsMap
									.get(keyObject);
							m_Logger.info("Size of timestamps ->"
									+ tsmTimeStamps.size());
							// A device with an empty timestamp list is skipped without any rollup
							// or status update.
							if (tsmTimeStamps != null
									&& tsmTimeStamps.size() > 0) {
								// This inner try catches SQLException per device, so one device's
								// failure is logged and the loop moves on to the next key; any
								// other exception still ends the loop.
								try {
									Collections.sort(tsmTimeStamps);
									TSMClientSummaryCalculator clientRollupCalculator = new TSMClientSummaryCalculator();
									clientRollupCalculator.performRollup(
											tsmTimeStamps, devId);

									GroupSummaryCalculator groupRollupCalculator = new GroupSummaryCalculator(
											"TSM");
									groupRollupCalculator.performRollup(
											tsmTimeStamps, devId);

									ServerSummaryCalculator serverRollupCalculator = new ServerSummaryCalculator(
											"TSM");
									serverRollupCalculator.performRollup(
											tsmTimeStamps, devId);

									// Empties the list held inside the map once all three rollups
									// for this device id have finished.
									tsmTimeStamps.clear();
									
									CollectionDatabaseHandler cDbHandler = new CollectionDatabaseHandler();
									// Status and device fields use the collectible's device id
									// rather than the loop's devId, so with keys 5 and 9 on a
									// collectible for device 3, both updates target device 3
									// twice.
									cDbHandler.updateCollectionStatus(deviceId,
											"tsm_activity");
									m_Logger.info("Collection status updated for device: "+devId);
									updateDeviceFields(collectible
											.getDeviceId());
								} catch (SQLException sqle) {
									m_Logger.error("" + devId
											+ " Exception caught during TSM rollup "
											, sqle);
			}
		}
		}
		}
				} else if (collectibleDataType.equalsIgnoreCase("ARCserve")) {
					// The log prefix becomes "BackupDataModelArchiveProcessor.postamble():" for
					// every message in this branch.
					String logPrefix = CN + ".postamble():";
					m_Logger.info(logPrefix
							+ "Performing backup data rollup for this collectible data type:"
							+ collectibleDataType);
					List timeStamps = null;
					// An object that is not a List leaves timeStamps null, so the branch only logs
					// that no timestamps were found.
					if (collectible.getObject() instanceof List) {
						timeStamps = (List) collectible.getObject();
					}
					if (timeStamps != null && timeStamps.size() > 0) {
						m_Logger.info(logPrefix + "Size of timeStamps "
								+ timeStamps.size());
						Collections.sort(timeStamps);

						m_Logger.info(logPrefix
								+ "Starting Client Rollup for Arcserve");
						ArcServeClientSummaryCalculator clientRollupCalculator = new ArcServeClientSummaryCalculator();
						clientRollupCalculator.performRollup(timeStamps,
								collectible.getDeviceId());
						m_Logger.info(logPrefix
								+ "Finished Client Rollup for Arcserve");

						m_Logger.info(logPrefix
								+ "Starting Group Rollup for Arcserve");
						GroupSummaryCalculator groupRollupCalculator = new GroupSummaryCalculator(
								"ARCserve");
						groupRollupCalculator.performRollup(timeStamps,
								collectible.getDeviceId());
						m_Logger.info(logPrefix
								+ "Finished Group Rollup for Arcserve");

						m_Logger.info(logPrefix
								+ "Starting Server Rollup  for Arcserve");
						ServerSummaryCalculator serverRollupCalculator = new ServerSummaryCalculator(
								"ARCserve");
						serverRollupCalculator.performRollup(timeStamps,
								collectible.getDeviceId());
						m_Logger.info(logPrefix
								+ "Finished Server Rollup  for Arcserve");
					
						CollectionDatabaseHandler cDbHandler = new CollectionDatabaseHandler();
						// ARCserve records its collection status against as_sessions_summary after
						// the three rollups.
						cDbHandler.updateCollectionStatus(deviceId, "as_sessions_summary");
						m_Logger.info(logPrefix + "Collection status updated for device: " + deviceId);
						updateDeviceFields(collectible.getDeviceId());
					} else {
						m_Logger
								.info(logPrefix
										+ "No timestamps found. Not performing rollup");
					}
				} else if (collectibleDataType.equalsIgnoreCase("Backup Exec")) {
					m_Logger
							.info(CN
									+ ".postamble()->Performing backup data rollup for this collectible data type:"
									+ collectibleDataType);

					// Backup Exec accepts a plain List or a Map with timeStamps and
					// tapeClientAndGrpNames keys.
					List lst_timestamps = null;
					List tapeClientAndGrpNames = null;
					Map rollupParam = null;

					if (collectible.getObject() instanceof List) {
						lst_timestamps = (List) collectible.getObject();
						m_Logger.info("lst_timeStamps.size() ***** = "
								+ lst_timestamps.size());
			} else if (collectible.getObject() instanceof Map) {
				rollupParam = (Map) collectible.getObject();

							if (rollupParam.get("timeStamps") != null)
								lst_timestamps = (List) rollupParam
										.get("timeStamps");
							if (rollupParam.get("tapeClientAndGrpNames") != null)
								tapeClientAndGrpNames = (List) rollupParam
										.get("tapeClientAndGrpNames");
							// This log shows 0 for either list whose key is missing from the Map.
							// The tape client and group list is read but not passed to any
							// calculator.
							m_Logger.info("lst_timeStamps.size() ***** = "
									+ (lst_timestamps == null ? 0 : lst_timestamps.size())
									+ "tapeClientAndGrpNames.size() = "
									+ (tapeClientAndGrpNames == null ? 0 : tapeClientAndGrpNames.size()));

		}
		
					// Only timestamps gate the rollup here; the tape client list plays no part in
					// the decision.
					if ((lst_timestamps != null) && (lst_timestamps.size() > 0)) {
						m_Logger
								.info(CN
										+ ".postamble()->Size of lst_timestamps "
										+ lst_timestamps.size());
						Collections.sort(lst_timestamps);

						// Perform Rollup
						BEXECClientSummaryCalculator clientRollupCalculator = new BEXECClientSummaryCalculator();
						// The client calculator is built before this log line, so a constructor
						// failure goes to the outer catch with no start message logged.
						m_Logger.info(CN
								+ ".postamble()->Starting Client Rollup for Backup Exec");
						clientRollupCalculator.performRollup(lst_timestamps, deviceId);
						m_Logger.info(CN
								+ ".postamble()->Finished Client Rollup for Backup Exec");

						m_Logger
								.info(CN
										+ ".postamble()->Starting Group Rollup for Backup Exec");
						GroupSummaryCalculator groupRollupCalculator = new GroupSummaryCalculator(
								"Backup Exec");
						groupRollupCalculator.performRollup(lst_timestamps, deviceId);
						m_Logger
								.info(CN
										+ ".postamble()->Finished Group Rollup for Backup Exec");

						m_Logger
								.info(CN
										+ ".postamble()->Starting Server Rollup for Backup Exec");
						ServerSummaryCalculator serverRollupCalculator = new ServerSummaryCalculator(
								"Backup Exec");
						serverRollupCalculator.performRollup(lst_timestamps, deviceId);
						m_Logger
								.info(CN
										+ ".postamble()->Finished Server Rollup for Backup Exec");

						CollectionDatabaseHandler cDbHandler = new CollectionDatabaseHandler();
						// Backup Exec records its collection status against bexec_activity, then
						// resets the device fields.
						cDbHandler
								.updateCollectionStatus(deviceId, "bexec_activity");
						m_Logger.info(CN
								+ ".postamble()->Collection status updated for device "
								+ deviceId);
					
						updateDeviceFields(collectible.getDeviceId());
					} else {
						m_Logger
								.info(CN
										+ ".postamble()->No timestamps found. Not performing rollup");
					}
				} else if (collectibleDataType.equalsIgnoreCase("CommVault Galaxy")) {
						// CommVault reads up to three lists: job timestamps, tape client and group
						// names, and media timestamps.
						List timeStamps = null;
						List tapeClientAndGrpNames = null;
						List mediaTimeStamps = null;
					Map rollupParam = null;
					m_Logger.info("collectible.getObject() = "
								+ collectible.getObject());

						if (collectible.getObject() instanceof List) {
							timeStamps = (List) collectible.getObject();
							m_Logger.info("timeStamps.size() ***** = "
										+ timeStamps.size());
					} else if (collectible.getObject() instanceof Map) {
						rollupParam = (HashMap) collectible.getObject();

							if (rollupParam.get("timeStamps") != null) {
								timeStamps = (List) rollupParam
										.get("timeStamps");
								m_Logger
										.info("else timeStamps.size() ***** = "
												+ timeStamps.size());
						}
		
							if (rollupParam.get("tapeClientAndGrpNames") != null) {
								tapeClientAndGrpNames = (List) rollupParam
									.get("tapeClientAndGrpNames");
							m_Logger.info("else tapeClientAndGrpNames.size() = "
										+ tapeClientAndGrpNames.size());
						}
	
							if (rollupParam.get("mediaTimeStamps") != null) {
								mediaTimeStamps = (List) rollupParam
										.get("mediaTimeStamps");
								m_Logger.info("mediaTimeStamps.size() ***** = "
										+ mediaTimeStamps.size());
						}
					}
		
					// if either list has entries, sort them and perform the rollups
					if (!(timeStamps == null || timeStamps.size() <= 0)
						|| !(mediaTimeStamps == null || mediaTimeStamps
								.size() <= 0)) {
							if (!(timeStamps == null || timeStamps.size() <= 0)) {
							Collections.sort(timeStamps);
						}
							if (!(mediaTimeStamps == null || mediaTimeStamps
								.size() <= 0)) {
							Collections.sort(mediaTimeStamps);
						}

						try {
								// Client, group and server rollups and the device field reset
								// happen only when job timestamps exist.
								if (!(timeStamps == null || timeStamps.size() <= 0)) {
								// Perform Rollup
								CommVaultClientSummaryCalculator clientRollupCalculator = new CommVaultClientSummaryCalculator();
								clientRollupCalculator.performRollup(
										timeStamps, deviceId);

								GroupSummaryCalculator groupRollupCalculator = new GroupSummaryCalculator(
										"CommVault Galaxy");
								groupRollupCalculator.performRollup(
										timeStamps, deviceId);

								ServerSummaryCalculator serverRollupCalculator = new ServerSummaryCalculator(
										"CommVault Galaxy");
								serverRollupCalculator.performRollup(
										timeStamps, deviceId);
								
									updateDeviceFields(
											collectible.getDeviceId());
							}

								// The media usage rollup is gated by the tape name list, not by
								// the media timestamps, and is passed mediaTimeStamps, which is
								// null when that key was absent.
								if (!(tapeClientAndGrpNames == null || tapeClientAndGrpNames
										.size() <= 0)) {
								// Perform media usage rollup
								m_Logger
											.info("Starting client rollup for commvault Media Usage");
								ClientMediaUsageSumCalculator mediaUsageRollupCalculator = new ClientMediaUsageSumCalculator(
										"CommVault Galaxy",
										tapeClientAndGrpNames);
								mediaUsageRollupCalculator.performRollup(
										mediaTimeStamps, collectible
												.getDeviceId());
								m_Logger
											.info("Finished client rollup for commvault Media Usage");
							}
		
	
								// The status update runs whenever either list had entries, even if
								// neither rollup ran because job timestamps were empty and the
								// tape list was empty.
								CollectionDatabaseHandler cDbHandler = new CollectionDatabaseHandler();
								cDbHandler.updateCollectionStatus(deviceId, "commvault_jobs");
								m_Logger.info("Collection status updated for device: "+deviceId);

							
								timeStamps = null;
								rollupParam = null;
								tapeClientAndGrpNames = null;
								mediaTimeStamps = null;
								// Clears the collectible's attached object once rollups and the
								// status update succeed; a SQLException skips this.
								collectible.setObject(rollupParam);
						} catch (SQLException sqle) {
								// A SQLException from any CommVault rollup or from the status
								// update is logged here, and the object is left attached.
								m_Logger.error("" + deviceId
									+ " Exception caught during Commvault rollup "
									, sqle);
				}
			}
						}
			else {
				// Data types set by isLicensed but not handled above, such as NetBackup and Backup
				// Express, only get this log line.
				m_Logger.info("No backup data rollup for this archive: " +collectibleDataType);
					}
			} catch (SQLException sqle) {
				// Both catches log and swallow the exception, so postamble never throws to its
				// caller.
				m_Logger.error("SQLException during Rollup. SQL Exception details -> ",
						sqle);
				
			} catch (Exception e) {
				
				m_Logger.error("Exception during Rollup. Exception details -> ",
						e);
			}
		} else {
			m_Logger.error("Collectible object null!");
		}
	} // end method postamble
	
	
	/**
	 * Deletes TSM_NODE_NAME_INFO data that are not needed anymore. 
	 * 
	 * @param deviceID Device id.
	 */
	private void deleteOldNodeNameInfo(int deviceID){

		DataManager dataManager = DataManager.getInstance();
		DataConnection connection = null;
		// Any SQLException from getting the connection or running the delete is logged and not
		// rethrown, so preamble carries on.
		try{
			connection = dataManager.getConnection();
			
			StringBuffer delete = new StringBuffer();
			// With deviceID 42 the statement is "DELETE FROM tsm_node_name_info WHERE DeviceId =
			// 42", which removes every row for that device.
			delete.append("DELETE FROM tsm_node_name_info WHERE DeviceId = " + deviceID);
			
			m_Logger.info(
					 "BackupDataModelArchiveProcessor(" + deviceID + ")" +
					 "BackupDataModelArchiveProcessor" +
					 ".deleteOldNodeNameInfo() delete query ->" +
					 delete.toString());
			
			connection.executeUpdate(delete.toString());
		}
		catch(SQLException e){
			m_Logger.error(
						"BackupDataModelArchiveProcessor(" + deviceID + ")" +
						"BackupDataModelArchiveProcessor" +
						".insertToDB() Exception caught ->"
						,e);
		} 
		finally{
			// The connection is handed back in finally whether the delete succeeded or failed.
			dataManager.releaseConnection(connection);
		}
	} // end method deleteOldNodeNameInfo(int)
	
	
	/**
	 * Deletes old TSM_UNIQUE_NODE_NAMES data that 
	 * are not needed anymore. 
	 * 
	 * @param deviceID Device id.
	 */
	private void deleteOldUniqueNodeNames(int deviceID){

		DataManager dataManager = DataManager.getInstance();
		DataConnection connection = null;
		try{
			connection = dataManager.getConnection();
			
			StringBuffer delete = new StringBuffer();
			// With deviceID 42 the statement is "DELETE FROM tsm_unique_node_names WHERE DeviceId
			// = 42"; errors are logged and the connection is released just as in
			// deleteOldNodeNameInfo.
			delete.append("DELETE FROM tsm_unique_node_names WHERE DeviceId = " + deviceID);
			
			m_Logger.info(
					 "BackupDataModelArchiveProcessor(" + deviceID + ")" +
					 "BackupDataModelArchiveProcessor" +
					 ".deleteOldNodeNameInfo() delete query ->" +
					 delete.toString());
			
			connection.executeUpdate(delete.toString());
		}
		catch(SQLException e){
			m_Logger.error(
						"BackupDataModelArchiveProcessor(" + deviceID + ")" +
						"BackupDataModelArchiveProcessor" +
						".insertToDB() Exception caught ->"
						,e);
		} 
		finally{
			dataManager.releaseConnection(connection);
		}
	} // end method deleteOldUniqueNodeNames(int)	
	
	
	/**
	 * Marks a device Normal after its rollups; with deviceId 7 it runs "update devices set
	 * statusCode = '10',statusDescription = 'Normal' where DeviceId=7 and RETIRE = 0", so a
	 * retired device row is left unchanged.
	 */
	private void updateDeviceFields(int deviceId)	{
		DataManager dataMgr = DataManager.getInstance();
		DataConnection con = null;
		
		StringBuffer sqlString = new StringBuffer();

		try	{
			con = dataMgr.getConnection();
			sqlString.append("update devices");
			sqlString.append(" set "); 
			// 10 corresponds to Normal for statusCode column in device table
			sqlString.append("statusCode   = '10',statusDescription = 'Normal' where ");
			sqlString.append("DeviceId=" + deviceId + " and RETIRE = 0");
			con.executeUpdate(sqlString.toString());
			m_Logger.info("BackupDataModelArchiveProcessorUpdate Query " + sqlString.toString() + " executed ");
		}
		catch (SQLException sqlEx){
			// Failures are only logged; callers in postamble continue as if the update had
			// succeeded.
			m_Logger.error(sqlEx);
		}
		finally {
			dataMgr.releaseConnection(con);
		}
	}
	
	
	/**
	 * Checking if the modules are licensed.
	 *
	 * @param collectible Collectible.
	 * @param object Collectible data.
	 */
	public boolean isLicensed (Collectible collectible, Object object){
		
		// Prefixes are case-sensitive and checked in order, so the first match wins; "TSM" also
		// covers the TSMNodeNameInfo_ and TSMUniqueNodeNames_ archives, and a name matching no
		// prefix keeps whatever data type the collectible already had.
		String archiveName = collectible.getArchiveName();
		
		//set the corresponding data type for future use
		if(archiveName.startsWith("NBU"))
			collectible.setDataType("NetBackup");
		else if(archiveName.startsWith("netvault_"))
			collectible.setDataType("BakBone NetVault");
		else if(archiveName.startsWith("ESilo"))
			collectible.setDataType("eSilo Backup");
		else if(archiveName.startsWith("lgt"))
			collectible.setDataType("Legato");
		else if(archiveName.startsWith("TSM"))
			collectible.setDataType("TSM");
		else if(archiveName.startsWith("buexec"))
			collectible.setDataType("Backup Exec");
		else if(archiveName.startsWith("commvault"))
			collectible.setDataType("CommVault Galaxy");
		else if(archiveName.startsWith("bex"))
			collectible.setDataType("Backup Express");
		else if(archiveName.startsWith("ARC"))
			collectible.setDataType("ARCserve");
			
		//check corresponding licensing
		return LicenseUtils.getInstance().isBackupLicensed(collectible.getDataType(),0L);
	} // end method isLicensed(Collectible collectible, Object object)
} // end class BackupDataModelArchiveProcessor
