/*
 * Reads a fixed-width mminfo report from a local file, turns each line into a LegatoSaveset,
 * merges those savesets into per-group statistics held by a LegatoGroups object, and prints one
 * SQL INSERT statement per saveset to standard output. gatherSavesetInfo drives the flow. It feeds
 * every line to parseLine, which passes it to parseMMinfoOutput, which fills m_ParsedSavesets
 * keyed by group|client|name|startTime|ssid. It then walks those savesets in key order, ties each
 * to a job descriptor and a LegatoGroupStats, reconciles it with any saveset the group already
 * holds, and counts retries through the ssids map. Finally it builds statements with
 * generateInsertFields and buildStatement. The ssids map and the groups object stay on the
 * instance across gatherSavesetInfo calls, while m_ParsedSavesets is rebuilt on every call.
 */
package mod.sys.backup.legato;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import mod.sys.backup.BackupConstants;
import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.TTDateFormatError;

/**
 * Offline variant of the saveset gatherer: it takes its input from a saved report file rather than
 * a live command. Methods must be used on one instance, because parsing and merging share the
 * m_ParsedSavesets, ssids and groups fields.
 */
public class LegatoOfflineGatherer implements LegatoLogConstants,BackupConstants
{
	/** m_HostName is the name of the host that this object gathers for. */
	final String m_HostName = "localhost";
	
	/** m_ParsedSavesets contains LegatoSaveset objects.*/
	private TreeMap m_ParsedSavesets;
	
	/** 
	 * Job descriptors keyed by save group.  Savesets whose group has no
	 * descriptor get a new one created from the mminfo data.
	 */
	private HashMap m_ActiveJobs;
	
	// SSIDs already counted as retries, used for calculating the retry variables
	private Map ssids = new HashMap();
	/**
	 * Epoch milliseconds kept as text. Each gather resets it to the current time, and it is then
	 * lowered to the earliest start time of any saveset still "In Progress".
	 */
	private String m_NextExecutionTime = "0";

	/**
	 * Group statistics store obtained in the constructor. Every saveset is attached to a
	 * LegatoGroupStats taken from it or added to it, and the final print loop walks its keys.
	 */
	LegatoGroups groups = null;

	/**
	 * Create a new LegatoOfflineGatherer.
	 */
	public LegatoOfflineGatherer() throws Exception
	{
			// Created here so the field is never null, even though gatherSavesetInfo replaces it
			// with a fresh map on every call.
			m_ParsedSavesets = new TreeMap();
			groups = LegatoGroups.getInstance();
	}
	
	/**
	 * Test entry point that prints the offline output.
	 */
	public static void main(String[] args) throws Exception
	{ 
		// Test driver that runs one full offline gather.
		LegatoOfflineGatherer legOfflineGatherer = new LegatoOfflineGatherer();
		
		// The active-jobs map starts empty, so every saveset's group gets a new job descriptor
		// built from the mminfo data, and the map is filled in as a side effect.
		HashMap hashMapActive = new HashMap();
		
	   legOfflineGatherer.gatherSavesetInfo(hashMapActive);
	}
	
	/**
	 * Reads the mminfo output from a file, merges the parsed savesets into
	 * their groups and prints an insert statement for each saveset.
	 * @param activeJobs
	 */
	public void gatherSavesetInfo( HashMap activeJobs)
	{
		// Keeps the caller's map rather than a copy, so descriptors created below for unknown
		// groups are visible to the caller afterwards.
		m_ActiveJobs = activeJobs;
		// Clearing parsed savesets first means only lines from this call are merged. Group
		// statistics and the ssids map keep their earlier contents.
		m_ParsedSavesets = new TreeMap();
		LegatoGroupStats groupStats = new LegatoGroupStats();
		
		try
		{
				// Get the current time for searching the log files.
				m_NextExecutionTime = String.valueOf(
					System.currentTimeMillis());
			
		// The report is read from a fixed path. If the file is missing, the FileNotFoundException
		// goes to the outer catch, which logs it, sends a device status trap, and prints no
		// statements.
		BufferedReader br=new BufferedReader(new FileReader(new File("C:\\Temp\\mminfo.log")));
	
		String line = null;
			
		while((line =  br.readLine()) != null){
				parseLine(line);
			}
	
				// The sentinel line only makes parseLine log that parsing is complete; it never
				// reaches parseMMinfoOutput, so it creates no saveset.
				parseLine("TEKTOOLSDONE");
	
				// At this point all saveset objects parsed from the
				// latest information are in m_ParsedSavesets.
				// Spin through each one, look for the group to which it belongs and then
				// update the group.
				// We also need to make a note of the latest execution time.
				
				Iterator ssIter = m_ParsedSavesets.keySet().iterator();
	
				System.out.println("LegatoCommandParser.gatherSavesetInfo(): m_ParsedSavesets size: "
						+ m_ParsedSavesets.size());
				System.out.println("LegatoCommandParser.gatherSavesetInfo(): Active Job's size : "
						+ (m_ActiveJobs == null ? 0 :m_ActiveJobs.size()));
				System.out.println("LegatoCommandParser.gatherSavesetInfo(): Group's\t\t size : "
						+ (groups == null ? 0 :groups.size()));
	
				while (ssIter.hasNext())
				{
					System.out.println(
						".................................................................................................");
	
					// Keys come out in TreeMap order, so savesets of one group and client are
					// handled next to each other.
					String key = (String)ssIter.next();
					System.out.println("LegatoCommandParser.gatherSavesetInfo(): key: " + key);
					LegatoSaveset lgtSaveset = (LegatoSaveset)m_ParsedSavesets.get(key);
	
					// Each saveset has its own try, so a bad start time or a missing group affects
					// only that saveset, and the loop moves on to the next key.
					try
					{
						LegatoJobDescriptor jobDesc = null;
					
						// Job descriptors are looked up by save group name, so all savesets of a
						// group share one descriptor.
						jobDesc = (LegatoJobDescriptor)m_ActiveJobs.get(lgtSaveset.getSaveGroup());

							// With no descriptor, one is made with the group name as its job ID
							// and this saveset's start time. It is stored in the active-jobs map
							// so later savesets of the same group reuse it.
							if (jobDesc == null)
							{
								System.out.println(
									"LegatoCommandParser.gatherSavesetInfo(): Could not find Job Desc in Daemon " +
										"log file abd ..So creating new Job Descriptor from MMinfo:- ");
								System.out.println(
									"Saveset - Group: " + lgtSaveset.getSaveGroup() +
									", Client: " + lgtSaveset.getClient() +
									", Name: " + lgtSaveset.getName() +
									", Start Time: " + lgtSaveset.getStartTime());
	
								jobDesc = new LegatoJobDescriptor();
								jobDesc.setJobID(lgtSaveset.getSaveGroup());
								jobDesc.setStartTime(String.valueOf(lgtSaveset.getStartTime()));
									
								m_ActiveJobs.put(lgtSaveset.getSaveGroup(), jobDesc);
	
							}
							else
								{
									System.out.println("LegatoCommandParser.gatherSavesetInfo(): jobDesc is not null if found in daemon.log JobID: "+
														jobDesc.getJobID()+"; startTime: "+jobDesc.getStartTime());
								}
	
						//  See if this saveset is part of a job for which we have information.
							groupStats = groups.findGroupStats(jobDesc.getJobID(), lgtSaveset.getStartTime());
							// A group missing from the store is created and marked not complete.
							// It has no saveset list yet, which the null check further down
							// handles.
							if (groupStats == null)
							{
								System.out.println(
									"LegatoCommandParser.gatherSavesetInfo(): Group stats is not available, Hence adding " +
									"a new group. SaveGroup: " + lgtSaveset.getSaveGroup() +
									"; startTime: " + jobDesc.getStartTime());
								groupStats = new LegatoGroupStats();
								groupStats.setGroupCompletion(false);
							} 
							else 
								{
									System.out.println(
										"LegatoCommandParser.gatherSavesetInfo(): Group stats is already available. SaveGroup: "
										+ lgtSaveset.getSaveGroup() + "; startTime: " + jobDesc.getStartTime());
								}     
	
							// The group's ID, start time and end time are overwritten from the
							// current saveset each time. For a group holding several savesets,
							// they end up as the times of the last saveset processed in key order.
							groupStats.setGroupID(lgtSaveset.getSaveGroup());
							groupStats.setStartTime(String.valueOf(lgtSaveset.getStartTime()));
							groupStats.setEndTime(String.valueOf(lgtSaveset.getEndTime()));
							groups.addGroupStats(groupStats);
						
							System.out.println(
								"LegatoCommandParser.gatherSavesetInfo(): groupStats is not null. JobID: "
								+ groupStats.getGroupID() + "; startTime: " + groupStats.getStartTime());
	
						boolean clientInitiatedActivity = false;
	
						// See if the group has finished.  If it has, in progress savesets
						// take the group's outcome and end time.
						if (groupStats.isGroupFinished() &&
								lgtSaveset.getStatus().equals("In Progress"))
						{
							lgtSaveset.setStatus(groupStats.getOutcome());
							lgtSaveset.setEndTime(groupStats.getEndTime());
							System.out.println(
								"LegatoCommandParser.gatherSavesetInfo(): Group " + jobDesc.getJobID() + " has completed.");
							System.out.println(
								"LegatoCommandParser.gatherSavesetInfo(): Saveset status : " + lgtSaveset.getStatus());
							System.out.println(
								"LegatoCommandParser.gatherSavesetInfo(): Setting saveset status and end time to:");
							System.out.println("\t\t\t\t\t\t\t\tstatus\t: " + lgtSaveset.getStatus());
							System.out.println(
								"\t\t\t\t\t\t\t\tendTime\t: " +
								new java.util.Date(Long.parseLong(lgtSaveset.getEndTime())).toString());
						}
	
						// Add the saveset to the group's list of savesets.
	
						LegatoGroupSavesets gpSavesets = groupStats.getGroupSavesets();
	
						// A null saveset list means the LegatoGroupStats was just created or never
						// got one; attaching an empty list lets the add and update calls below
						// work the same way in both cases.
						if (gpSavesets == null)
						{
							// Must be a new group.
							System.out.println(
								"LegatoCommandParser.gatherSavesetInfo(): gpSavesets is null. Creating gpSavesets for saveset.");
							System.out.println(
								"Saveset - Group: " + lgtSaveset.getSaveGroup() +
								", Client: " + lgtSaveset.getClient() +
								", Name: " + lgtSaveset.getName() +
								", Start Time: " + lgtSaveset.getStartTime());
							gpSavesets = new LegatoGroupSavesets();
							groupStats.setGroupSavesets(gpSavesets);
						} 
						else 
							{
								System.out.println(
									"LegatoCommandParser.gatherSavesetInfo(): gpSavesets is not null. size of the gpSavesets is :" + gpSavesets.getSeqNum());
							}
	
						// Keep the earliest start time of an in progress saveset
								if ((lgtSaveset.getStatus().equals("In Progress")) &&
									(Long.parseLong(lgtSaveset.getStartTime()) < Long.parseLong(m_NextExecutionTime)))
								{
					
									m_NextExecutionTime = lgtSaveset.getStartTime();			
								}
	
						// First check to see if we have the saveset already in our list.
							LegatoSaveset oldSaveset = (LegatoSaveset)gpSavesets.getSaveset(lgtSaveset,groupStats.isClientInitiated());			
	
						// A saveset the group has not seen is added as is, with no retry
						// accounting, and is flagged as activity for the client-initiated status
						// update below.
						if (oldSaveset == null)
						{
							// Saveset is not yet in the group's saveset list.
							System.out.println(
								"Saveset - Group: " + lgtSaveset.getSaveGroup() +
								", Client: " + lgtSaveset.getClient() +
								", Name: " + lgtSaveset.getName() +
								", Start Time: " + lgtSaveset.getStartTime());
							System.out.println("LegatoCommandParser.gatherSavesetInfo(): Saveset is new. Adding saveset.");
							gpSavesets.addSaveset(lgtSaveset);
							clientInitiatedActivity = true;
						} 
						else 
							{
								System.out.println(
										"Saveset - Group: " + lgtSaveset.getSaveGroup() +
										", Client: " + lgtSaveset.getClient() +
										", Name: " + lgtSaveset.getName() +
										", Start Time: " + lgtSaveset.getStartTime());
								System.out.println(
												"LegatoCommandParser.gatherSavesetInfo(): Old save set Exists trying to update it");
					
									// A finalized earlier copy fixes the outcome: the new copy
									// takes the old status and is marked finalized too.
									// finalize(boolean) is a method of LegatoSaveset, not the
									// JVM's no-argument finalizer.
									if(oldSaveset.isFinalized())
									{
										System.out.println(
											"LegatoCommandParser.gatherSavesetInfo(): Old save finalises hence setting new save set finalize = true..");
										lgtSaveset.setStatus(oldSaveset.getStatus());
										lgtSaveset.finalize(true);								
									}								
							
								System.out.println(
													" Old      set   name :" +oldSaveset.getName() +" client:"+oldSaveset.getClient()+ "   saveGroup:"+oldSaveset.getSaveGroup()+"   status:"+oldSaveset.getStatus() +
													"  level:" + oldSaveset.getLevel() + "   startTime:" + oldSaveset.getStartTime() + "   endTime:"+ oldSaveset.getEndTime()
													+ "  totalSize" + oldSaveset.getTotalSize() + "   Volume:" + oldSaveset.getVolume() + 
													"   location:"+ oldSaveset.getLocation());
								System.out.println(
													" Compared set   name :" +lgtSaveset.getName() +" client:"+lgtSaveset.getClient()+ "   saveGroup:"+lgtSaveset.getSaveGroup()+"   status:"+lgtSaveset.getStatus() +
													"  level:" + lgtSaveset.getLevel() + "   startTime:" + lgtSaveset.getStartTime() + "   endTime:"+ lgtSaveset.getEndTime()
													+ "  totalSize" + lgtSaveset.getTotalSize() + "   Volume:" + lgtSaveset.getVolume() + 
													"   location:"+ lgtSaveset.getLocation());
	
								// An equal saveset is skipped: it is neither updated nor flagged
								// as activity, but the group is still stored again below.
								if (oldSaveset.equals(lgtSaveset))
								{
									System.out.println("LegatoCommandParser.gatherSavesetInfo(): Old save set== new Save set No change in saveset. Ignoring saveset.");
								} 
								else 
								{
									System.out.println("LegatoCommandParser.gatherSavesetInfo(): Old != lgtSaveSet...");
								
									// The retry accounting splits on the new copy's status. A
									// finished copy goes through the branch below, and an
									// in-progress copy goes through the branch after it.
									if(!lgtSaveset.getStatus().equalsIgnoreCase("In Progress") )  // to handle split end and retry scenarios
									{
										System.out.println("LegatoCommandParser.gatherSavesetInfo(): !lgtSaveset.getStatus().equalsIgnoreCase(BU_INPROGRESS):"+lgtSaveset.getStatus());
										// Retry values start from what the old copy holds; every
										// path below writes them onto the new copy before
										// updateSaveset replaces the old one.
										int retryCount = oldSaveset.getRetryAttempts();  // Get the initial values 
										String backedupno = oldSaveset.getRetrybackedupnumber();
	
										System.out.println("Initial retryCount: "+retryCount+", backedup no: "+backedupno+", ssid size: "+ssids.size());
										System.out.println("Initial lgt start time: "+lgtSaveset.getStartTime()+", old start time: "+oldSaveset.getStartTime());
										System.out.println("Initial lgt ssid: "+lgtSaveset.getSSID()+", old ssid: "+oldSaveset.getSSID());
										
										boolean isLocationSame = oldSaveset.hasLocationChanged(lgtSaveset);
										boolean isOtherParamsSame = oldSaveset.hasOtherParamsChanged(lgtSaveset);
										System.out.println("isLocationSame: "+isLocationSame+", isOtherParamsSame: "+isOtherParamsSame);
										
										// When the new SSID has not been counted and both change
										// checks return false, the location flag is forced to
										// true, which lets the retry branch below run.
										if(!ssids.containsValue(lgtSaveset.getSSID()) && !isLocationSame && !isOtherParamsSame)
										{
											isLocationSame = true;
										}
										System.out.println("After isLocationSame: "+isLocationSame);
										System.out.println(
											"LegatoCommandParser.gatherSavesetInfo(): Trying Check if the new saveset start time is greater than old saveset, then only insert record");
										// A retry is counted only if the new copy does not start
										// before the old one, its SSID is not already recorded,
										// and the location flag is true; otherwise the else branch
										// carries the old values forward unchanged.
										if (Long.parseLong(lgtSaveset.getStartTime()) >= Long.parseLong(oldSaveset.getStartTime())
											&& !ssids.containsValue(lgtSaveset.getSSID()) && isLocationSame)
										{//This code is executed when saveset has been written to another volume
											
											System.out.println(lgtSaveset.getStartTime() +" >=  "+oldSaveset.getStartTime()+"  && "+ssids+" doest not contain "+lgtSaveset.getSSID()+" && "+isLocationSame );
									
											if(retryCount != 0) // a retry has already happened at least once
											{
												System.out.println("Initial retryCount!=0... Assuming this as second time");
												
														// A further retry needs two distinct SSIDs, neither
														// already recorded. For example, with old attempts
														// 1, old amount "100.0" and old total size "50", the
														// new copy gets attempts 2 and amount "150.0", and
														// the old SSID is recorded so it is not counted
														// again.
														if(!lgtSaveset.getSSID().equals(oldSaveset.getSSID()) &&  !ssids.containsValue(oldSaveset.getSSID().trim()) && !ssids.containsValue(lgtSaveset.getSSID()))// the new saveset ssid does not exist
														{
																System.out.println(lgtSaveset.getSSID() +"!="+oldSaveset.getSSID()+"   && "+ssids+" does not contains both old SSID "+oldSaveset.getSSID()+" and new SSID:"+lgtSaveset.getSSID());
																retryCount++;
																lgtSaveset.setRetryAttempts(retryCount);
																lgtSaveset.setRetrybackedupnumber(String.valueOf((Double.parseDouble(oldSaveset.getTotalSize()) + Double.parseDouble(backedupno))));
																// remember the old ssid so it is not counted again
																if (ssids.containsKey(oldSaveset.getStartTime()))
																{
																	System.out.println("ssids contains oldSaveset.getStartTime():"+oldSaveset.getStartTime()+" putting into ssid as "+oldSaveset.getStartTime()+"|"+oldSaveset.getSSID());
																	
																	ssids.put(oldSaveset.getStartTime()+"|"+oldSaveset.getSSID(),oldSaveset.getSSID());
																}
																else
																{
																	System.out.println("ssids does not contains oldSaveset.getStartTime():"+oldSaveset.getStartTime()+" putting into ssid as "+oldSaveset.getStartTime());
																	ssids.put(oldSaveset.getStartTime(),oldSaveset.getSSID());
																}
																System.out.println("First Adding ssid: "+oldSaveset.getSSID()+" to map");
														}
														else
														{
															System.out.println(lgtSaveset.getSSID() +"!="+oldSaveset.getSSID()+"   && "+ssids+" does not contains both old SSID "
																							+oldSaveset.getSSID()+" and new SSID:"+lgtSaveset.getSSID()+" is false .setting the first retry count assuming this as first time..");
															// If either SSID is already recorded or both are the
															// same, no retry is added: the old attempts and
															// amount are copied as they are.
															lgtSaveset.setRetryAttempts(retryCount);
															lgtSaveset.setRetrybackedupnumber(backedupno);
														}
											}
	
											// This block runs only when the old copy had no
											// retries and its amount is exactly the text "0.0"; an
											// amount written as "0" would not match.
											if(retryCount == 0 && backedupno.equals("0.0") ) // no retry has been counted yet
											{
											//add the new ss total size to the retryamount field.
												System.out.println("Initial retryCount==0 and backedupno==0.0 First time add the new ss totalsize...");
												// A finished old copy counts as the first retry. For
												// example, an old total size of "100" gives attempts
												// 1 and amount "100.0", and the old SSID is
												// recorded.
												if( !oldSaveset.getStatus().equals("In Progress") )
												{
													System.out.println("!oldSaveset.getStatus().equals(BU_INPROGRESS):"+oldSaveset.getStatus());
													retryCount++;
													lgtSaveset.setRetryAttempts(retryCount);
													lgtSaveset.setRetrybackedupnumber(String.valueOf(Double.parseDouble(oldSaveset.getTotalSize())));
													if (ssids.containsKey(oldSaveset.getStartTime()))
													{
														System.out.println("ssids contains oldSaveset.getStartTime():"+oldSaveset.getStartTime()+" putting into ssid as "+oldSaveset.getStartTime()+"|"
																						+oldSaveset.getSSID());
														ssids.put(oldSaveset.getStartTime()+"|"+oldSaveset.getSSID(),oldSaveset.getSSID());
													}
													else
													{
														System.out.println("ssids does not contains oldSaveset.getStartTime():"+oldSaveset.getStartTime()+" putting into ssid as "+oldSaveset.getStartTime());
														ssids.put(oldSaveset.getStartTime(),oldSaveset.getSSID());
	
													}
													System.out.println("Second Adding ssid: "+oldSaveset.getSSID()+" to map");
												}
												else
												{
													// While the old copy was still in progress, no
													// attempt is counted; the new copy's own total size
													// becomes its retry amount.
													System.out.println("oldSaveset.getStatus().equals(BU_INPROGRESS):"+oldSaveset.getStatus()+
														" setting the the Retry backedup Amount as lgtSaveset.getTotalSize():"+lgtSaveset.getTotalSize());
													lgtSaveset.setRetrybackedupnumber(lgtSaveset.getTotalSize());
												}
											}
											System.out.println("LegatoCommandParser.gatherSavesetInfo() for nonFinal Retry Amount is "+lgtSaveset.getRetrybackedupnumber() +", Retry Attempts: "+lgtSaveset.getRetryAttempts() );
										}
										else // the same saveset is seen again, so keep the old values
										{
											System.out.println("Inside Else of retryCount!=0 and retryCount==0 and backedupno==0.0 Reset the values since this is in case the same saveset is seen again");
											lgtSaveset.setRetryAttempts(retryCount);
											lgtSaveset.setRetrybackedupnumber(backedupno);
											System.out.println("LegatoCommandParser.gatherSavesetInfo() updating with old values Final Retry Amount is "+lgtSaveset.getRetrybackedupnumber() +", Retry Attempts: "+lgtSaveset.getRetryAttempts() );
										}
	
										System.out.println("LegatoCommandParser.gatherSavesetInfo() for non-IP Final Retry Amount is "+lgtSaveset.getRetrybackedupnumber() +", Retry Attempts: "+lgtSaveset.getRetryAttempts() );
	
									}
									else if(lgtSaveset.getStatus().equalsIgnoreCase("In Progress"))
									{		System.out.println("LegatoCommandParser.gatherSavesetInfo(): lgtSaveset.getStatus().equalsIgnoreCase(BU_INPROGRESS):"+lgtSaveset.getStatus() );
										
										// add the old saveset's total size to the retry amount
											if( !lgtSaveset.getSSID().equals(oldSaveset.getSSID()) && !ssids.containsValue(oldSaveset.getSSID().trim()) )
											{
												System.out.println(lgtSaveset.getSSID() +"!="+oldSaveset.getSSID()+"   && "+ssids+" does not contains both old SSID "
																							+oldSaveset.getSSID());
												int retryCount = oldSaveset.getRetryAttempts();
												String retryAmount = oldSaveset.getRetrybackedupnumber();
												
												if(retryCount == 0)
												{
													retryAmount = "0";
													System.out.println("oldSaveset's In-Progress retry attempt is 0, so retry amount made 0");
												}
												retryCount++;
												lgtSaveset.setRetryAttempts(retryCount);
												lgtSaveset.setRetrybackedupnumber(String.valueOf((Double.parseDouble(oldSaveset.getTotalSize()) + Double.parseDouble(retryAmount))));
												if (ssids.containsKey(oldSaveset.getStartTime()))
												{
													System.out.println("ssids contains oldSaveset.getStartTime():"+oldSaveset.getStartTime()+" putting into ssid as "+oldSaveset.getStartTime()+"|"
																					+oldSaveset.getSSID());
													ssids.put(oldSaveset.getStartTime()+"|"+oldSaveset.getSSID(),oldSaveset.getSSID());
												}
												else
												{
													System.out.println("ssids does not contains oldSaveset.getStartTime():"+oldSaveset.getStartTime()+" putting into ssid as "+oldSaveset.getStartTime());
													ssids.put(oldSaveset.getStartTime(),oldSaveset.getSSID());
	
												}
												System.out.println("In-Progress SS Adding ssid: "+oldSaveset.getSSID()+" to map");
											}
											// When no retry was counted above, the old attempts
											// and amount are carried over, so an in-progress
											// update never clears retry values gathered earlier.
											if( lgtSaveset.getRetryAttempts() == 0  ) 
											{
												lgtSaveset.setRetryAttempts(oldSaveset.getRetryAttempts());	// get the retry attempt value from old ss and set it to new ss.
												System.out.println("lgtSaveset.getRetryAttempts() == 0 Get the retry attempt value from old ss and set it to new ss as:"+oldSaveset.getRetryAttempts());
											}
											if(lgtSaveset.getRetrybackedupnumber().equals("0.0")) // no retry amount yet, take the old one
											{
												lgtSaveset.setRetrybackedupnumber(oldSaveset.getRetrybackedupnumber());
												System.out.println("lgtSaveset.getRetrybackedupnumber().equals(\"0.0\") get the retry amount value from old ss and set it to new ss as:"+oldSaveset.getRetrybackedupnumber());
											}
										System.out.println("LegatoCommandParser.gatherSavesetInfo() IP saveset New Saveset value MB: "
											+ lgtSaveset.getRetrybackedupnumber()+", Attempts: "+lgtSaveset.getRetryAttempts());	
	
									}
	
									System.out.println("LegatoCommandParser.gatherSavesetInfo(): Existing saveset. Updating saveset.");
									System.out.println(
										"Saveset - Group: " + lgtSaveset.getSaveGroup() +
										", Client: " + lgtSaveset.getClient() +
										", Name: " + lgtSaveset.getName() +
										", Start Time: " + lgtSaveset.getStartTime());
									// Replaces the group's copy with the reconciled saveset, which
									// now carries the retry attempts and amount worked out above.
									gpSavesets.updateSaveset(lgtSaveset,groupStats.isClientInitiated());
									
									clientInitiatedActivity = true;
								}
								
								// The group is stored again after every existing-saveset case,
								// including the unchanged one, so the store holds the updated
								// saveset list.
								groups.addGroupStats(groupStats);
							}
														
						// For new or updated client-initiated activity, update the group
						if (groupStats.isClientInitiated() && clientInitiatedActivity && !groupStats.isGroupFinished())
						{
							groupStats.setOutcome(lgtSaveset.getStatus());
							groupStats.setEndTime(lgtSaveset.getEndTime());
							System.out.println(
								"LegatoCommandParser.gatherSavesetInfo(): Client Initiated Group Status Updated for "
								+ groupStats.getGroupID() + ", Start Time: " + groupStats.getStartTime());
						}
	
						// The flag is cleared again, though it is also re-declared as false for
						// each saveset.
						clientInitiatedActivity = false;
	
						// If the saveset failed, remove the matching "unknown" saveset
						// of the same client and group to prevent duplicates.
						if (lgtSaveset.getStatus().equalsIgnoreCase("Failed"))
						{					  
							System.out.println(
							"LegatoCommandParser.gatherSavesetInfo(): (lgtSaveset.getStatus().equalsIgnoreCase(BU_FAILED) for Client:"
								+ lgtSaveset.getClient()+"  name:"+lgtSaveset.getName()+"  Groupid:"+lgtSaveset.getSaveGroup()  );
	
							LegatoSaveset dummySaveset = null;
	
							if ((dummySaveset = (LegatoSaveset)gpSavesets.getSaveset("unknown", lgtSaveset.getClient(),lgtSaveset.getSaveGroup())) != null)
							{  
								gpSavesets.removeSaveset(dummySaveset.getName(), dummySaveset.getClient(),dummySaveset.getSaveGroup());							  
							}
						}
	
						// All four references are set by this point for any saveset that reaches
						// here, so the group is written back to the store once more.
						if ((groupStats != null) && (jobDesc != null) && (groups != null) && (lgtSaveset != null))
						{
							System.out.println(
							"LegatoCommandParser.gatherSavesetInfo(): About to Update the groupStats of "+
							groupStats.getGroupID()+"  with Start time "+ groupStats.getStartTime()+"in  the groups list....");
							
							groups.addGroupStats(groupStats);
	
	  System.out.println(
					"LegatoCommandParser.gatherSavesetInfo(): Updating completed for the groupStats of "+
						groupStats.getGroupID()+"  with Start time "+ groupStats.getStartTime()+"in  the groups list....");
						}
						else 
						{
							if (groupStats == null) 
								System.out.println("LegatoCommandParser.gatherSavesetInfo(): groupStats is null");
	
							if (jobDesc == null) 
								System.out.println("LegatoCommandParser.gatherSavesetInfo(): jobDesc is null");
	
							if (groups == null) 
								System.out.println("LegatoCommandParser.gatherSavesetInfo(): groups is null");
								if (lgtSaveset == null) 
								System.out.println("LegatoCommandParser.gatherSavesetInfo(): lgtSaveset is null");
						}	
	
						// Skips to the next saveset without further processing when either the
						// descriptor or the statistics are missing.
						if ((jobDesc == null) || (groupStats == null)) 
						{							
							System.out.println("Warning: LegatoCommandParser.gatherSavesetInfo(): Could not find Job Desc or Gp Stats for saveset.");
							System.out.println("Saveset - Group: " + lgtSaveset.getSaveGroup() +
								", Client: " + lgtSaveset.getClient() +
								", Name: " + lgtSaveset.getName() +
								", Start Time: " + lgtSaveset.getStartTime());
							System.out.println("LegatoCommandParser.gatherSavesetInfo(): Skipping saveset...");
							continue;
						}                	
					
					} // inner try
					catch (Exception e)
					{
						 System.out.println(
							"LegatoCommandParser.gatherSavesetInfo() Exception caught while parsing saveset.");
						e.printStackTrace();
						System.out.println(
							"Saveset details - Group: " + lgtSaveset.getSaveGroup() +
							", Client: " + lgtSaveset.getClient() +
							", Name: " + lgtSaveset.getName());				
					}
				}
				
				// Output stage: walks every group in the store, not only those touched by this
				// call, so groups kept from earlier calls are printed again.
				Iterator groupKeys = groups.getKeys().iterator();
	
			while (groupKeys.hasNext())
				{
					LegatoGroupStats groupStatsTemp = (LegatoGroupStats) groups.get((String) groupKeys.next());
				
					LegatoGroupSavesets gpSavesets = groupStatsTemp.getGroupSavesets();
					LegatoSaveset saveset = null;
	
					String table = "leg_save_set_summary";
					
					// Only positions from getSeqNum() up to getNumberSavesets() are printed, so
					// savesets below that index in a group's list produce no statement.
					int numSavesets = gpSavesets.getNumberSavesets();
					int seqNumber = gpSavesets.getSeqNum();
	
					for (int i = seqNumber; i < numSavesets; i++)
					{
						// Get the next saveset.
						saveset = gpSavesets.getSaveset(i);
						
						// Create the fields for the insert statement
						Map insertFields = generateInsertFields(3, saveset);
						
						// Build the insert statement for this saveset.
						StringBuffer stmt = new StringBuffer("INSERT INTO ").append(table);
						
						// Builds text of the form INSERT INTO leg_save_set_summary(col,...) VALUES
						// (val,...). The column list follows the table name with no space.
						String insertQuery = buildStatement(stmt,insertFields);
						
						// Print the statement
						System.out.println(insertQuery + ";");
							}	
							
				}
			}
		catch (Exception e)
		{
			System.out.println(
				"LegatoCommandParser.gatherSavesetInfo() Exception caught trying to gather saveset info.");
			e.printStackTrace();			
			BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoCommandParser.gatherSavesetInfo() Exception caught");
		}
	}
	
	
	/**
	 * Parses one line of the mminfo output.
	 * @param line A non-null String.  A line of text to be processed.
	 */
	public void parseLine(String line)
	{
		// Errors from one line are logged and reported through a device status trap, so a single
		// bad line does not stop gatherSavesetInfo from reading the rest.
		try
		{
			// If the done indicator is set, then we are done going through the output.
			if (line.indexOf("TEKTOOLSDONE") >= 0)
			{
				System.out.println("LegatoCommandParser.parseLine(): DONE parsing mminfo.");
			}
			else
				parseMMinfoOutput(line);
		}
		catch (Exception e)
		{
			System.out.println("LegatoCommandParser.parseLine(): Caught Exception at line: " + line);
			System.out.println(e);
			BackupUtil.sendBackupModuleDeviceStatusTrap("LegatoCommandParser.parseLine() Exception caught");
		}
	}
	
	/**
	 * parseMMinfoOutput parses one fixed-width line of the mminfo report
	 * into a LegatoSaveset stored in m_ParsedSavesets.
	*/ 
	private void parseMMinfoOutput(String line)
	{
		try
		{
			// Blank lines and the report's header row, which begins with "client", produce no
			// saveset.
			if (line == null || line.length() <= 0 || line.trim().startsWith("client"))
			{			
				return;
			}
	
			line = line.trim();
			
			// These messages come from mminfo itself or the shell rather than report rows, so they
			// are logged and dropped.
			if (line.indexOf("media database not responding") != -1)
			{
				System.out.println(
					"LegatoCommandParser.parseMMinfoOutput() media database not responding");
				return;
			}
			if (line.indexOf("no matches found for the query") != -1)
			{
				System.out.println(
					"LegatoCommandParser.parseMMinfoOutput() no matches found for the query");
				return;
			}
			if (line.indexOf("is not recognized as an internal or external command") != -1)
			{
				System.out.println("LegatoCommandParser.parseMMinfoOutput() Please check the mminfo path");
				return;
	
			}
	
			System.out.println("LegatoCommandParser.parseMMinfoOutput(): line-->"+line);
	
			// Any line shorter than 501 characters makes a substring call below throw, so the
			// inner catch logs it and no saveset is created.
			try
			{
				// The mminfo report has fixed-width columns.
				String client = line.substring(0, 50).trim();
				// Columns are fixed-width: client 0–50, group 50–100, start 100–123, end 123–146,
				// size 146–186, level 186–206, flags 206–246, ssid 246–286, pssid 286–326, volume
				// 326–376, location 376–426, then volume flags, browse, retention, copies and file
				// count, with the name from 501 to the end.
				String group = line.substring(50, 100).trim();
	
				// A blank group becomes "ttUnknown" here and then "TT-Client-Initiated" further
				// down, so blank groups and a group literally named "ttUnknown" end up under the
				// same name.
				if (group.equals("") || group.length() == 0)
				{
					group = "ttUnknown";	
				}
	
					String sscreate = line.substring(100, 123).trim();  // start time
					String sscomp = line.substring(123, 146).trim();    // end time
	
					String totalsize = line.substring(146, 186).trim();
					String level = line.substring(186, 206).trim();
					String ssflags = line.substring(206, 246).trim();
					String ssid = line.substring(246, 286).trim();    
					String pssid = line.substring(286, 326).trim();   // previous ssid for continued backups
					String volume = line.substring(326, 376).trim();
					String location = line.substring(376, 426).trim();
					// An empty location column is replaced by "localhost".
					if ((location.trim().equals("")) && ("localhost" != null)) location = "localhost"; 
					String volflags = line.substring(426, 436).trim();
					String ssbrowse = line.substring(436, 459).trim();
					String ssretent = line.substring(459, 482).trim();
					String copies = line.substring(482, 492).trim();
					String nfiles = line.substring(492, 501).trim();					
					String name = line.substring(501).trim();
	
					 // Drop a leading <...> prefix from the name
					 if(name.trim().startsWith("<"))
						 name = name.substring(name.trim().indexOf(">")+1,name.length()).trim();
					
					 // Start and end go through the strict parser, where "undefined" gives "0" and
					 // a time more than a day ahead fails. Browse and retention use the lenient
					 // form, where "forever" gives "1" and "no time" gives "0".
					 String startTime = time2Milli(sscreate);
					 String endTime = time2Milli(sscomp);
					 String browseTime = time2Milli(ssbrowse,false);
					 String retentionTime = time2Milli(ssretent,false);
	
					if (group.equalsIgnoreCase("ttUnknown"))
					{
						group = "TT-Client-Initiated";
					}
	
					// An end before the start is clamped. For example, an "undefined" end ("0")
					// with start "1000" becomes "1000".
					if (Long.parseLong(endTime) < Long.parseLong(startTime)) {
						endTime = startTime;
					}
	
					// Convert bytes to megabytes.
					totalsize = String.valueOf(Float.parseFloat(totalsize)/1.048576E06F);
	
					// Status comes from the flag letters in this order. "I" means In Progress. "F"
					// means Successful, unless both "E" and "i" are also present, which means
					// Failed. "E" with "i" but no "F" also means Failed. Any other flags are kept
					// as the status text.
					String status = ssflags;
	
					// Get the status
					if (ssflags.indexOf("I") != -1)
					{
						status = "In Progress";
					} 
					else if (ssflags.indexOf("F") != -1)
					{
						if ((ssflags.indexOf("E") != -1) && (ssflags.indexOf("i") != -1))
						{
							status = "Failed";
						}
						else
						{
							status = "Successful";
						}
					} 
					else if ((ssflags.indexOf("E") != -1)  && (ssflags.indexOf("i") != -1))
					{
							status = "Failed";					
					}
		
					LegatoSaveset lgtSaveset = null;
	
					System.out.println("LegatoCommandParser.parseMMinfoOutput(): info from line....");
					System.out.println("\t\t\t\t\t\t\t\tssid\t: " + ssid);
					System.out.println("\t\t\t\t\t\t\t\tpssid\t: " + pssid);
					System.out.println("\t\t\t\t\t\t\t\tgroup\t: " + group);
					System.out.println("\t\t\t\t\t\t\t\tname\t: " + name);
					System.out.println("\t\t\t\t\t\t\t\tclient\t: " + client);
					System.out.println("\t\t\t\t\t\t\t\tstatus\t: " + status);
					System.out.println("\t\t\t\t\t\t\t\tlevel\t: " + level);
					System.out.println("\t\t\t\t\t\t\t\tstTime\t: " + sscreate);
					System.out.println("\t\t\t\t\t\t\t\tendTime\t: " + sscomp);
					System.out.println("\t\t\t\t\t\t\t\tsize\t: " + totalsize);
					System.out.println("\t\t\t\t\t\t\t\tvolume\t: " + volume);
					System.out.println("\t\t\t\t\t\t\t\tlocn\t: " + location);
					System.out.println("\t\t\t\t\t\t\t\tssflags : " + ssflags);
					System.out.println("\t\t\t\t\t\t\t\tvolflags: " + volflags);
					System.out.println("\t\t\t\t\t\t\t\tssbrowse: " + ssbrowse);
					System.out.println("\t\t\t\t\t\t\t\tssretent: " + ssretent);
					System.out.println("\t\t\t\t\t\t\t\tcopies  : " + copies);
					System.out.println("\t\t\t\t\t\t\t\tnFiles  : " + nfiles);
					
					// If a saveset is written to multiple volumes, the continuation
					// lines carry the previous ssid as pssid.
					String key;
	
					// A pssid other than "0" marks a line that continues an earlier saveset, so
					// its size and end time are merged into the saveset already parsed rather than
					// starting a new one.
					if (!pssid.equals("0"))
					{
						System.out.println("pssid is not 0..");
						String key1 = null;
						key1 = group + "|" + client + "|" + name + "|"+ startTime+"|"+pssid;
					
				    // Takes the greatest key strictly below key1 and accepts that saveset only if
				    // its SSID equals this line's pssid; otherwise lgtSaveset is reset to null.
				    if (!( m_ParsedSavesets.headMap(key1)).isEmpty())
										{    	lgtSaveset =	(LegatoSaveset)m_ParsedSavesets.get(
												m_ParsedSavesets.headMap(key1).lastKey());
										
													    if ( (lgtSaveset != null) && (!(lgtSaveset.getSSID().equals(pssid))) )
																{
																	System.out.println(" ssid: "+lgtSaveset.getSSID()+" didnot match with pssid: "+pssid+" .So it must be a continued saveset writen to multiple volumes");  
																	lgtSaveset = null;
																}
										}
										
								if (lgtSaveset != null)
								{
										System.out.println("Got prevSSID saveset..");
														
										// This saveset was written to multiple volumes.  So the
										// totalSize and endTime are different for each line.
												lgtSaveset.setTotalSize(String.valueOf(Float.parseFloat(lgtSaveset.getTotalSize())+Float.parseFloat(totalsize)));
										
										// The merged end time moves only when this line's end is
										// after its start; a clamped end equal to the start leaves
										// it alone.
										if (Long.parseLong(endTime) > Long.parseLong(startTime))
										{
											lgtSaveset.setEndTime(endTime);
										}
										
										// The last ssid returned identifies the saveset from now on.
										lgtSaveset.setSSID(ssid);
										lgtSaveset.setPssID(pssid);		
						
										// The entry under the old key is removed before the
										// saveset is stored again under its new SSID key, so the
										// map holds one entry per merged saveset.
										m_ParsedSavesets.remove(m_ParsedSavesets.headMap(key1).lastKey());
									}
							else{
								// With no matching predecessor, the line's own key is tried, which
								// finds a saveset only if an identical line was parsed earlier.
								key1 = group + "|" + client + "|" + name + "|"+ startTime+"|"+ssid;
								
								System.out.println("Did not get prevSSID saveset..saveset "+ssid+" must be written to more than one volume..");
								lgtSaveset = (LegatoSaveset)m_ParsedSavesets.get(key1);			
							}     
					}
					else
					{		
							key = group + "|" + client + "|" + name + "|"+ startTime+"|"+ssid;
							System.out.println("pssid is 0");
							 // A pssid of "0" starts a saveset; an existing entry under the same
							 // key is reused, not replaced.
							 if ((lgtSaveset = (LegatoSaveset)m_ParsedSavesets.get(key)) == null )
							{
										System.out.println("Creating new saveset..");
										lgtSaveset = new LegatoSaveset(name, client, group, status,
												level, startTime, endTime, totalsize,
												volume, location, ssid,true,ssflags,volflags,browseTime,retentionTime,copies,nfiles);				   
						   }
					} 
									
							// Make sure the volume name is not overwritten when the saveset spans volumes
							if (lgtSaveset.getVolume().indexOf(volume)==-1)
							{
								System.out.println("Saveset "+ssid+" written to more than one volume. New volume: "+volume);
								lgtSaveset.setVolume(volume);
							}
	
								// The saveset is always stored under the key with the current
								// SSID; for a new saveset this is the first time it enters the
								// map.
								key = group + "|" + client + "|" + name + "|"+ startTime+"|"+ssid;
								// Key on the current ssid so that the latest pssid is found in the map
								m_ParsedSavesets.put(key, lgtSaveset);
								System.out.println("Added "+ssid+" to m_ParsedSavesets");
													
	}
			catch (Exception e){
				System.out.println(
								"LegatoCommandParser.parseMMinfoOutput(): Exception caught while parsing mminfo");
				System.out.println("LegatoCommandParser.parseMMinfoOutput(): at line: " + line);
				System.out.println(
								"LegatoCommandParser.parseMMinfoOutput(): Exception message: " + e.toString());
			}     
		}
		catch (Exception e)
		{
			System.out.println(
				"LegatoCommandParser.parseMMinfoOutput(): Exception caught while parsing mminfo");
			e.printStackTrace();					
		}
	}
	
	/**
	 * Convert an mminfo time string into milliseconds since the epoch.
	 * 'undefined' becomes "0"; times more than a day in the future are rejected.
	 *
	 * LFC date format is like this: 04/29/03 11:05:04 AM
	 *  All other mminfo output times are like this:  07/22/03 21:43:49
	 */
	private String time2Milli(String time)
	{ 
		// One new formatter per call, picked by the case-sensitive presence of "AM" or "PM", so
		// lowercase "am" is parsed with the 24-hour pattern.
		SimpleDateFormat dateFormat;
		// handles 12hr/24hr time
	
		if (time.indexOf("AM") != -1 || time.indexOf("PM") != -1)
			{
			dateFormat = new SimpleDateFormat("MM/dd/yy hh:mm:ss a"); 
			}
			else
				{
				   dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
				}	
	
		try
		{
			// "undefined" returns "0" only after the formatter is chosen, so it never reaches
			// parse.
			if (time.equalsIgnoreCase("undefined"))
	 			{
					return "0";
	 			}
	 			Date d = dateFormat.parse(time);
	 			long t = d.getTime();
				// 86400000 ms is 24 hours. For example, a parsed time two days after the current
				// clock throws, while one an hour ahead is accepted.
				if ((t - System.currentTimeMillis()) > 86400000L)
				{
						throw new TTDateFormatError("Invalid date format. mminfo Time : " + time
																	+ "; Current Time : "
																	+ new Date(System.currentTimeMillis()).toString());
				}
	
			return Long.toString(t);
		}
		catch (ParseException pe)
		{
			// TTDateFormatError is thrown with no throws clause on the method, so it must be an
			// unchecked type and passes up to the caller's error handling.
			throw new TTDateFormatError("Invalid dateformat: " + pe);
		}
	}
	
	
	/**
	 * Convert an mminfo time string into milliseconds since the epoch.
	 * 'forever' becomes "1"; 'undefined' and 'no time' become "0".
	 * With checkForFutureTimeStamp set, time2Milli(String) is used instead.
	 */
	private String time2Milli(String time, boolean checkForFutureTimeStamp)
	{
		// Stays "0" only for "undefined" or "no time" text; every other path overwrites it or
		// throws.
		String retTimeInMillis = "0";
		if (!checkForFutureTimeStamp)
		{
			SimpleDateFormat dateFormat;
			if (time.indexOf("AM") != -1 || time.indexOf("PM") != -1)
			{
				dateFormat = new SimpleDateFormat("MM/dd/yy hh:mm:ss a"); 
			} 
			else{  
				dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");      
			}
	
			try
			{
				
				// "forever" maps to "1", so a never-expiring time stays distinct from an undefined
				// one ("0") in the numeric columns.
				if (time.equalsIgnoreCase("forever"))
					retTimeInMillis = "1";
	
				else if (time.equalsIgnoreCase("undefined")  || (time.indexOf("no time")!=-1))
				{
					retTimeInMillis = "0";
				}
				else
				{
					Date d = dateFormat.parse(time);
					long t = d.getTime();
					retTimeInMillis = Long.toString(t);
				}
				return retTimeInMillis;
			}
			catch (ParseException pe)
			{
				throw new TTDateFormatError("Invalid dateformat: " + pe);
			}
		}
		else
		{
			// The strict path adds the future-time check but does not accept "forever" or "no
			// time", so those values would fail to parse.
			return time2Milli(time);
		}
	}
	
		/**
		 * Maps column names to boxed values for buildStatement. The numeric fields are parsed from
		 * the saveset's text here, so a non-numeric size, time, copies or file count throws
		 * NumberFormatException to the caller.
		 */
		private Map generateInsertFields(int deviceid, LegatoSaveset saveSet)
		{
			// The initial capacity of 1 only sets the starting size; the HashMap grows as fields
			// are added.
			Map insertFields = new HashMap(1);
	
   		insertFields.put("deviceId",new Integer(deviceid));
   		// The group start and end columns, and "time", are filled from this saveset's own times
   		// rather than the group's.
   		insertFields.put("groupStartTime", new Long(saveSet.getStartTime()));
   		insertFields.put("groupEndTime", new Long(saveSet.getEndTime()));
   		insertFields.put("groupId", saveSet.getSaveGroup());
		
   		insertFields.put("savesetClient",saveSet.getClient());
   		insertFields.put("savesetLevel",saveSet.getLevel());
   		insertFields.put("savesetStatus",saveSet.getStatus());
   		insertFields.put("savesetName",saveSet.getName());
	
   		insertFields.put("savesetTotalSize", new Double(saveSet.getTotalSize()));
   		insertFields.put("time", new Long(saveSet.getStartTime()));
   		insertFields.put("savesetEndTime", new Long(saveSet.getEndTime()));
   		// groupName and groupId both carry the save group string.
   		insertFields.put("groupName", saveSet.getSaveGroup());
   		insertFields.put("savesetVolume", saveSet.getVolume());
   		insertFields.put("savesetLocation", saveSet.getLocation());
   		insertFields.put("savesetID",saveSet.getSSID());
   		insertFields.put("savesetSsFlags",saveSet.getSsFlags());
   		insertFields.put("savesetVolFlags",saveSet.getVolFlags());
   		insertFields.put("savesetBrowseTime", new Long(saveSet.getBrowseTime()));
   		insertFields.put("savesetRetentionTime", new Long(saveSet.getRetentionTime()));
   		insertFields.put("savesetCopies", new Long(saveSet.getCopies()));
   		insertFields.put("savesetNFiles", new Long(saveSet.getNfiles()));
	
	// retry values for the saveset
   		insertFields.put("savesetRetryAmount", new Double(saveSet.getRetrybackedupnumber()));
   		insertFields.put("savesetRetryAttempts", new Integer(saveSet.getRetryAttempts()));
   		// The client device column is always -1 in this offline output.
   		insertFields.put("clientDevId", new Integer(-1));
	
			return insertFields;
	  }
 
	
	private String buildStatement(StringBuffer stmt, Map insertFields)
	{
	  	// Counts only the columns actually written, so commas go between emitted columns and not
	  	// before the first one.
	  	int cnt = 0;
		Set keys = insertFields.keySet();
		Iterator fieldsIter = keys.iterator();
		StringBuffer colNames = new StringBuffer("(");
		StringBuffer colValues = new StringBuffer("(");
		// HashMap iteration order is unspecified, so column order can vary. Names and values are
		// appended in the same pass, so each value stays in the position of its column.
		while (fieldsIter.hasNext())
		{
			String key = (String)fieldsIter.next();
			Object v = insertFields.get(key);
			
			// Null values are left out entirely, column and value both, rather than written as SQL
			// NULL.
			if (v == null)
				continue;
			
			if (cnt != 0)
			{
			   colNames.append(",");
			   colValues.append(",");
			}
			colNames.append(key);
			// Each value is written according to its type. Longs and integers are written as plain
			// digits, Floats go through a locale number format with grouping off, and Doubles use
			// Java's default text. Strings are quoted with any quote doubled, so "O'Brien" becomes
			// 'O''Brien'. Booleans become 1 or 0.
			if (v instanceof java.lang.Long)
			   colValues.append(((Long)v).longValue());
			else if (v instanceof java.lang.Integer)
			   colValues.append(((Integer)v).intValue());
			else if (v instanceof java.lang.Float)
			{
					// Format without exponent notation or grouping so the SQL parser accepts it.
					NumberFormat formatter = NumberFormat.getNumberInstance();
					formatter.setGroupingUsed(false);
	
					colValues.append(formatter.format(((Float)v).doubleValue()));
	
			}
			else if (v instanceof java.lang.Double)
			   colValues.append(((Double)v).doubleValue());
			else if (v instanceof java.lang.String)
			   // quotes in the value are doubled so they stay inside the literal
			   colValues.append("'").append(((String)v).replace("'", "''")).append("'");
			else if (v instanceof java.lang.Boolean)
			   colValues.append(((Boolean)v).booleanValue() ? 1 : 0);
			else
			   throw new IllegalStateException("Unknown data type (value: " + v + ") : " + v.getClass().getName());
			// Counted only after a value is appended, so a skipped null never adds a comma.
			cnt++;
		   } // while
		   
		colNames.append(")");
		colValues.append(")");
		
		// Both lists are closed, then the result looks like INSERT INTO t(a,b) VALUES (3,'x') when
		// the map holds a=3 and b="x".
		stmt.append(colNames)
		        .append(" VALUES ")
			.append(colValues);
		
		return stmt.toString();
	}

}
