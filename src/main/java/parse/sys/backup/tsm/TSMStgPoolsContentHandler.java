/*
 * Parses a storage pool XML document with SAX and writes one database row per pool element through
 * TSMStgPoolsDatabaseHandler. The root stgpools element sets the shared time and resolves the
 * device id with TSMMetadata.getTSMDeviceId, using its serverName attribute and the collectible's
 * host. Each pool element trims the field map back to time and deviceId, its Field children fill
 * the map, and the pool's end tag inserts it. The root's end tag passes the device id to
 * updateCollectionStatus and logs how many writes were refused as duplicates. No database write
 * happens unless the device id resolved to a positive value.
 */
package parse.sys.backup.tsm;

import com.tektools.utils.Collectible;
import com.tektools.utils.DataManager;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TSMStgPoolsContentHandler extends DefaultHandler
implements BuModuleConstants{

	// Miscellaneous buffers and records for processing
     private int							highMig;
     /**
      * Each parsed Field value is also stored in its matching member. These members keep the last
      * value seen in any pool, but only insertFields is handed to the database handler.
      */
     private int							lowMig;
     private int							migProcess;
     private int							reclaim;
     private int							maxScratch;
     private int  							reuseDelay;
     private int							migDelay;
     private int							migrSeconds;
     /**
      * Read from the root element and carried into every pool row through insertFields.
      */
     private long 							time;
     private long 							chgTime;
     private double      					estCapacityMb; 
     private double      					maxSize;       

    private float 							pctUtilized;
    private float 							migrMb;
    private float 							pctMigr;      
    private float 							pctLogical;   

    /**
     * String members hold the text as returned by normalizeSQLString.
     */
    private String 							stgpoolName;             
    private String 							poolType;                  
    private String 							devClass;                
    private String							nextStgPool;             
    private String 							access;                  
    private String 							description;             
    private String 							ovfLocation;             
    private String 							cache;                   
    private String 							collocate;               
    private String 							migrRunning;             
    private String 							reclRunning;             
    private String 							reclVolume;             
    private String							chgAdmin;                
    private String 							reclaimStgPool;          
    private String 							migContinue;             
    private String 							dateFormat;               
    private String 							copyStgPools;              
    private String 							copyContinue;             
    private String 							crcData;                         
    /**
     * Taken from the root's serverName attribute, then paired with m_Collectible's host to select
     * the device.
     */
    private String 							serverName;           
    
    
    private static Logger m_Logger = Logger.getLogger(TSMStgPoolsContentHandler.class.getName());
    
	// Our DB import object
    private TSMStgPoolsDatabaseHandler		dbHandler = null;
    
    private List							licDeviceIds;


	// Miscellaneous buffers and records for processing
	private StringBuffer					accumulator		= null;
	/**
	 * Holds one row's column values, keyed by field name as written in the XML. It is created at
	 * each stgpools start, so a pool or Field element before any root element fails with a wrapped
	 * NullPointerException.
	 */
	private Map								insertFields	= null;
	/**
	 * Counts refused duplicate writes. It is never reset, so on a reused handler the logged count
	 * includes earlier documents.
	 */
	private int								duplicateEntries=0;
	/**
	 * Supplies the host used in the device lookup.
	 */
	private Collectible						m_Collectible;
	
	//parse will take place for any given device Id
	int m_DeviceId;


	/**
	 * There is only really one constructor
	 */
	 public TSMStgPoolsContentHandler(Collectible collectible) {
		 licDeviceIds=new ArrayList();
		 dbHandler	= TSMStgPoolsDatabaseHandler.getInstance();
		 accumulator = new StringBuffer();
		 m_Collectible=collectible;
	 }

	 /**
	  * Dispatches on the local name, ignoring case. Every exception stops the parse wrapped in a
	  * SAXException, including a missing or non-numeric time and a Field without a name.
	  */
	 public void startElement(String url, String localName, String qname, Attributes attributes) throws SAXException {
		 try {
			 // Clears text gathered under the previous element.
			 accumulator.setLength(0);
			 
			 if (localName.equalsIgnoreCase("stgpools")) {
				 // New file - init
				 insertFields 		= new HashMap();
				 
				 //Mandatory fields
				 time                = Long.parseLong(attributes.getValue("time"));
				 // time is put in the map here so that the per-pool trim keeps it in every row of
				 // the document.
				 insertFields.put("time",  new Long(time));
				 
				 //device id received from client                 
				 if(attributes.getValue("deviceId")!=null){

				 }

				 //server name is needed to figure out device id at server side as it is without mid concept
				 if(attributes.getValue("serverName")!=null){
					 serverName = attributes.getValue("serverName");
					 // getTSMDeviceId returns -1 when nothing matches. Without a serverName
					 // attribute, m_DeviceId keeps its earlier value, which is 0 on a new handler.
					 m_DeviceId = TSMMetadata.getTSMDeviceId(serverName, m_Collectible.getHost());
					//device id is needed to figure out if its valid or its licensed or not
					 if(m_DeviceId>0){
						 // deviceId enters the map only when positive, and endElement skips all
						 // writes otherwise, so no row is written without a deviceId key.
						 insertFields.put("deviceId",  new Integer(m_DeviceId)); 
					 }
				 }
				}
				else if(localName.equalsIgnoreCase("pool")){
					// a pool's row starts from the document's time and device id: the fields a pool
					// leaves out are empty, not the previous pool's
					insertFields.keySet().retainAll(Arrays.asList(new String[] { "time", "deviceId" }));
				}
				else if(localName.equalsIgnoreCase("Field")){
					// A name matching none of the branches is ignored, and a Field without a value
					// attribute leaves that key out of the row. Matching ignores case, but the
					// stored key is the name exactly as written, so "STGPOOLNAME" is stored under
					// that spelling.
					String fieldName = attributes.getValue("name");
					
					if(fieldName.equalsIgnoreCase("stgpoolName")){
						if(attributes.getValue("value")!=null){				        	
	 	                    // Text fields go through normalizeSQLString before storing. Numeric
	 	                    // fields are parsed, and a value that fails to parse aborts the whole
	 	                    // document.
	 	                    stgpoolName = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  stgpoolName);
	 	                 }
					}else if(fieldName.equalsIgnoreCase("poolType")){
						if(attributes.getValue("value")!=null){				        	
	 	                    poolType = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  poolType);
	 	                }
					}else if(fieldName.equalsIgnoreCase("devClass")){
						if(attributes.getValue("value")!=null){				        	
	 	                    devClass = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  devClass);
	 	                }
					}else if(fieldName.equalsIgnoreCase("estCapacityMb")){
						if(attributes.getValue("value")!=null){				        	
	 	                    estCapacityMb = Double.parseDouble(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  new Double(estCapacityMb));
	 	                }
					}else if(fieldName.equalsIgnoreCase("pctUtilized")){
						if(attributes.getValue("value")!=null){				        	
	 	                    pctUtilized = Float.parseFloat(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  new Float(pctUtilized));
	 	                }
					}else if(fieldName.equalsIgnoreCase("pctMigr")){
						if(attributes.getValue("value")!=null){				        	
	 	                    pctMigr = Float.parseFloat(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  new Float(pctMigr));
	 	                }
					}else if(fieldName.equalsIgnoreCase("pctLogical")){
						if(attributes.getValue("value")!=null){				        	
	 	                    pctLogical = Float.parseFloat(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  new Float(pctLogical));
	 	                }
					}else if(fieldName.equalsIgnoreCase("highMig")){
						if(attributes.getValue("value")!=null){				        	
	 	                    // Each numeric field is parsed with its member's type, so "12.5" is
	 	                    // accepted for estCapacityMb but makes Integer.parseInt throw for
	 	                    // highMig.
	 	                    highMig = Integer.parseInt(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  new Integer(highMig));
	 	                }
					}else if(fieldName.equalsIgnoreCase("lowMig")){
						if(attributes.getValue("value")!=null){				        	
	 	                    lowMig = Integer.parseInt(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  new Integer(lowMig));
	 	                }
					}else if(fieldName.equalsIgnoreCase("migProcess")){
						if(attributes.getValue("value")!=null){				        	
	 	                    migProcess = Integer.parseInt(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  new Integer(migProcess));
	 	                }
					}else if(fieldName.equalsIgnoreCase("nextStgPool")){
						if(attributes.getValue("value")!=null){				        	
	 	                    nextStgPool = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  nextStgPool);
	 	                }
					}else if(fieldName.equalsIgnoreCase("maxSize")){
						if(attributes.getValue("value")!=null){				        	
	 	                    maxSize = Double.parseDouble(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  new Double(maxSize));
	 	                }
					}else if(fieldName.equalsIgnoreCase("access")){
						if(attributes.getValue("value")!=null){				        	
	 	                    access = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  access);
	 	                }
					}else if(fieldName.equalsIgnoreCase("description")){
						if(attributes.getValue("value")!=null){				        	
	 	                    description = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  description);
	 	                }
					}else if(fieldName.equalsIgnoreCase("ovfLocation")){
						if(attributes.getValue("value")!=null){				        	
	 	                    ovfLocation = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  ovfLocation);
	 	                }
					}else if(fieldName.equalsIgnoreCase("cache")){
						if(attributes.getValue("value")!=null){				        	
	 	                    cache = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  cache);
	 	                }
					}else if(fieldName.equalsIgnoreCase("collocate")){
						if(attributes.getValue("value")!=null){				        	
	 	                    collocate = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  collocate);
	 	                }
					}else if(fieldName.equalsIgnoreCase("reclaim")){
						if(attributes.getValue("value")!=null){				        	
	 	                    reclaim = Integer.parseInt(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  new Integer(reclaim));
	 	                }
					}else if(fieldName.equalsIgnoreCase("maxScratch")){
						if(attributes.getValue("value")!=null){				        	
	 	                    maxScratch = Integer.parseInt(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  new Integer(maxScratch));
	 	                }
					}else if(fieldName.equalsIgnoreCase("reuseDelay")){
						if(attributes.getValue("value")!=null){				        	
	 	                    reuseDelay = Integer.parseInt(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  new Integer(reuseDelay));
	 	                }
					}else if(fieldName.equalsIgnoreCase("migrRunning")){
						if(attributes.getValue("value")!=null){				        	
	 	                    migrRunning = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  migrRunning);
	 	                }
					}else if(fieldName.equalsIgnoreCase("migrMb")){
						if(attributes.getValue("value")!=null){				        	
	 	                    migrMb = Float.parseFloat(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  new Float(migrMb));
	 	                }
					}else if(fieldName.equalsIgnoreCase("migrSeconds")){
						if(attributes.getValue("value")!=null){				        	
	 	                    migrSeconds = Integer.parseInt(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  new Integer(migrSeconds));
	 	                }
					}else if(fieldName.equalsIgnoreCase("reclRunning")){
						if(attributes.getValue("value")!=null){				        	
	 	                    reclRunning = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  reclRunning);
	 	                }
					}else if(fieldName.equalsIgnoreCase("reclVolume")){
						if(attributes.getValue("value")!=null){				        	
	 	                    reclVolume = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  reclVolume);
	 	                }
					}else if(fieldName.equalsIgnoreCase("chgTime")){
						if(attributes.getValue("value")!=null){				        	
	 	                    // chgTime is parsed as a long, unlike the int counters around it, so
	 	                    // values beyond the int range are kept.
	 	                    chgTime = Long.parseLong(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  new Long(chgTime));
	 	                }
					}else if(fieldName.equalsIgnoreCase("chgAdmin")){
						if(attributes.getValue("value")!=null){				        	
	 	                    chgAdmin = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  chgAdmin);
	 	                }
					}else if(fieldName.equalsIgnoreCase("reclaimStgPool")){
						if(attributes.getValue("value")!=null){				        	
	 	                    reclaimStgPool = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  reclaimStgPool);
	 	                }
					}else if(fieldName.equalsIgnoreCase("migDelay")){
						if(attributes.getValue("value")!=null){				        	
	 	                    migDelay = Integer.parseInt(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  new Integer(migDelay));
	 	                }
					}else if(fieldName.equalsIgnoreCase("migContinue")){
						if(attributes.getValue("value")!=null){				        	
	 	                    migContinue = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  migContinue);
	 	                }
					}else if(fieldName.equalsIgnoreCase("dateFormat")){
						if(attributes.getValue("value")!=null){				        	
	 	                    dateFormat = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  dateFormat);
	 	                }
					}else if(fieldName.equalsIgnoreCase("copyStgPools")){
						if(attributes.getValue("value")!=null){				        	
	 	                    copyStgPools = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  copyStgPools);
	 	                }
					}else if(fieldName.equalsIgnoreCase("copyContinue")){
						if(attributes.getValue("value")!=null){				        	
	 	                    copyContinue = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  copyContinue);
	 	                }
					}else if(fieldName.equalsIgnoreCase("crcData")){
						if(attributes.getValue("value")!=null){				        	
	 	                    crcData = DataManager.getInstance().normalizeSQLString(attributes.getValue("value"));
	 	                    insertFields.put(fieldName,  crcData);
	 	                }
					}
				}
		 }catch (Exception e) {
			 // Wrapping keeps the original exception as the cause of the SAXException.
			 throw new SAXException(e);
		 }
	 }// end of startElement
	 
	 /**
	  * Writes nothing while the device id is 0 or -1, so an unresolved server gives neither rows
	  * nor a call to updateCollectionStatus.
	  */
	 public void endElement(String url, String localName, String qname) throws SAXException {
	 	
		 // If it is not a valid device id no need to make entry into DB	
		 if(m_DeviceId<=0)
			return;
	 	
		 try {
			 if (localName.equalsIgnoreCase("stgpools")) {
				 // Runs once per document, after every pool in it has been inserted.
				 dbHandler.updateCollectionStatus(m_DeviceId,"tsm_stg_pools");

				 if(duplicateEntries>0)
					 m_Logger.info(duplicateEntries+" duplicate entries found."+
							 "Records were not inserted");
			 }
			 else if (localName.equalsIgnoreCase("pool")) {
				 // Inserts the map as built since this pool's start tag. Field end tags match
				 // neither branch and do nothing.
				 dbHandler.insertData(insertFields);
			 }

		 }catch (SQLException e) {
			 // Only a SQLException whose message contains "Duplicate entry" is tolerated. That
			 // write is counted and parsing continues, while any other database error aborts the
			 // parse.
			 if(e.getMessage().indexOf("Duplicate entry")==-1){
				 throw new SAXException(e);
			 }

			 duplicateEntries+=1;

		 }catch (Exception e) {
			 throw new SAXException(e);
		 }
	 }
	 
	 /**
	  * Collects text between tags into the accumulator, which startElement clears at every
	  * element.
	  */
	 public void characters(char[] buffer, int start, int length) {
		 accumulator.append(buffer, start, length);
	 }
	 
	 protected boolean doRollup(){
		 return false;
	 }	
	
}
