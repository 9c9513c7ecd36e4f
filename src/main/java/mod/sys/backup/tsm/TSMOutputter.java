/*
 * Serializes already-gathered TSM status objects into XML, using one named persistor for each kind
 * of data: database, recovery log, storage pools and tape usage. Each static method fetches its
 * persistor from the Module persistor provider and locks on it. It then writes a root element
 * built with the current time and server name, emits one child element per field that is non-empty
 * (or non-zero for tape numbers), closes the document, and calls notifyAll on that same persistor.
 * Because both the lock and the notification use the shared persistor object, writers of the same
 * kind that also lock it are serialized, and threads waiting on it wake only after a finished
 * document. The two list-based methods write nothing when given a null or empty list, while the db
 * and log methods always write a document, even one whose fields are all empty.
 */
package mod.sys.backup.tsm;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.xml.XmlPersistor;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mod.sys.backup.util.XMLUtil;

import org.apache.log4j.Logger;

/**
 * Responsible for all output of the various TSM commands
 */
public class TSMOutputter {
    public static final int DEFAULT_OUTPUT_SIZE = 1064;
    private static Logger m_Logger = Logger.getLogger(TSMOutputter.class.getName());
    /**
     * Write the DB xml file
     *
     * @param tsmDb      The TSMDb to output
     * @param serverName The server name we are monitoring
     */
    public static void writeDbXml(TSMDb tsmDb, String serverName) {

        // Captured before the lock is taken, so the time value reflects when the call started, not
        // when the monitor was acquired. It is epoch milliseconds, and the "" + time concatenation
        // below turns a value such as 1234 into the string "1234".
        long time = System.currentTimeMillis();

        // The name passed here decides which persistor receives this document. The other methods
        // use "TSMlog", "TSMstgpools" and "TSMtapeUsage", so each kind of data goes to its own
        // persistor and lock.
        XmlPersistor xmlPersistor = Module.getPersistorProvider().getXmlPersistor("TSMdb");
        // Holding this monitor keeps other threads that synchronize on the same persistor from
        // interleaving their elements between startDocument and endDocument. It is also required
        // by the notifyAll call at the end, which throws IllegalMonitorStateException if the
        // monitor is not held.
        synchronized (xmlPersistor) {

            // Hashtable rejects null values, so a null serverName makes put throw
            // NullPointerException before startDocument is called and before any output is begun.
            Map dbElementMap = new Hashtable();
            dbElementMap.put("time", "" + time);
            dbElementMap.put("serverName", serverName);

            // The document is bracketed: startDocument, then the root element given the
            // time/serverName map, then the fields, and finally the matching writeEndElement and
            // endDocument.
            xmlPersistor.startDocument();
            xmlPersistor.writeStartElement("db", dbElementMap);

            // Every field follows the same rule: an empty string counts as absent and produces no
            // element at all. For example, a capacity of "" writes no capacityMb element, while
            // "2048" writes one. The getters must return non-null strings, because equals is
            // called on the returned value. The element is named availSpaceMb regardless of the
            // getter's spelling.
            if (!(tsmDb.getAvilSpaceMb().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "availSpaceMb", tsmDb.getAvilSpaceMb());
            }
            if (!(tsmDb.getCapacityMb().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "capacityMb", tsmDb.getCapacityMb());
            }
            if (!(tsmDb.getMaxExtensionMb().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "maxExtensionMb", tsmDb.getMaxExtensionMb());
            }
            if (!(tsmDb.getMaxReductionMb().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "maxReductionMb", tsmDb.getMaxReductionMb());
            }
            if (!(tsmDb.getPageSize().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "pageSize", tsmDb.getPageSize());
            }
            if (!(tsmDb.getUsablePages().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "usablePages", tsmDb.getUsablePages());
            }
            if (!(tsmDb.getUsedPages().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "usedPages", tsmDb.getUsedPages());
            }
            if (!(tsmDb.getPctUtilized().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "pctUtilized", tsmDb.getPctUtilized());
            }
            if (!(tsmDb.getMaxPctUtilized().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "maxPctUtilized", tsmDb.getMaxPctUtilized());
            }
            if (!(tsmDb.getPhysicalVolumes().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "physicalVolumes", tsmDb.getPhysicalVolumes());
            }
            if (!(tsmDb.getBuffPoolPages().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "buffPoolPages", tsmDb.getBuffPoolPages());
            }
            if (!(tsmDb.getTotalBufferReq().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "totalBufferReq", tsmDb.getTotalBufferReq());
            }
            if (!(tsmDb.getCacheHitPct().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "cacheHitPct", tsmDb.getCacheHitPct());
            }
            if (!(tsmDb.getCacheWaitPct().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "cacheWaitPct", tsmDb.getCacheWaitPct());
            }
            // Backup fields use the same omission rule; the element order in the output is simply
            // the order of these checks.
            if (!(tsmDb.getBackupRunning().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "backupRunning", tsmDb.getBackupRunning());
            }
            if (!(tsmDb.getBackupType().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "backupType", tsmDb.getBackupType());
            }
            if (!(tsmDb.getNumBackupIncr().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "numBackupIncr", tsmDb.getNumBackupIncr());
            }
            if (!(tsmDb.getBackupChgMb().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "backupChgMb", tsmDb.getBackupChgMb());
            }
            if (!(tsmDb.getBackupChgPct().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "backupChgPct", tsmDb.getBackupChgPct());
            }
            if (!(tsmDb.getLastBackupDate().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "lastBackupDate", tsmDb.getLastBackupDate());
            }

            // Closes the root with the same name it was opened with, "db", and only then ends the
            // document.
            xmlPersistor.writeEndElement("db");
            xmlPersistor.endDocument();
            // Wakes every thread blocked in wait() on this persistor. Because this runs while the
            // lock is still held and after endDocument, a woken thread can reacquire the monitor
            // only once the complete document has been written.
            xmlPersistor.notifyAll();
        }
    }

    /**
     * Write the Log xml file
     *
     * @param tsmLog     The TSMLog to output
     * @param serverName The server name we are monitoring
     */
    public static void writeLogXml(TSMLog tsmLog, String serverName) {
        // Timestamp with the same meaning as in writeDbXml, taken before the map is built and
        // before the lock.
        long time = System.currentTimeMillis();

        // Here the map is built outside the lock, unlike writeDbXml. It is local to the call, so
        // its position relative to the lock does not change the output. A null serverName still
        // throws NullPointerException from Hashtable.
        Map logElementMap = new Hashtable();
        logElementMap.put("time", "" + time);
        logElementMap.put("serverName", serverName);

        XmlPersistor xmlPersistor = Module.getPersistorProvider().getXmlPersistor("TSMlog");
        // Same locking contract as writeDbXml, but on the "TSMlog" persistor, so a log write and a
        // db write can run at the same time.
        synchronized (xmlPersistor) {
            xmlPersistor.startDocument();
            xmlPersistor.writeStartElement("log", logElementMap);

            // Each log field is written only when its string is non-empty. As with the db fields,
            // every getter must return a non-null value.
            if (!(tsmLog.getAvailSpaceMb().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "availSpaceMb", tsmLog.getAvailSpaceMb());
            }
            if (!(tsmLog.getCapacityMb().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "capacityMb", tsmLog.getCapacityMb());
            }
            if (!(tsmLog.getMaxExtensionMb().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "maxExtensionMb", tsmLog.getMaxExtensionMb());
            }
            if (!(tsmLog.getMaxReductionMb().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "maxReductionMb", tsmLog.getMaxReductionMb());
            }
            if (!(tsmLog.getPageSize().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "pageSize", tsmLog.getPageSize());
            }
            if (!(tsmLog.getUsablePages().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "usablePages", tsmLog.getUsablePages());
            }
            if (!(tsmLog.getUsedPages().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "usedPages", tsmLog.getUsedPages());
            }
            if (!(tsmLog.getPctUtilized().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "pctUtilized", tsmLog.getPctUtilized());
            }
            if (!(tsmLog.getMaxPctUtilized().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "maxPctUtilized", tsmLog.getMaxPctUtilized());
            }
            if (!(tsmLog.getPhysicalVolumes().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "physicalVolumes", tsmLog.getPhysicalVolumes());
            }
            // Fields from here on are specific to the log; everything above mirrors the db field
            // set and names.
            if (!(tsmLog.getLogPoolPages().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "logPoolPages", tsmLog.getLogPoolPages());
            }
            if (!(tsmLog.getLogPoolPctUtil().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "logPoolPctUtil", tsmLog.getLogPoolPctUtil());
            }
            if (!(tsmLog.getLogPoolPctWait().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "logPoolPctWait", tsmLog.getLogPoolPctWait());
            }
            if (!(tsmLog.getConsumptionMb().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "consumptionMb", tsmLog.getConsumptionMb());
            }
            if (!(tsmLog.getConsumptionDate().equals(""))) {
                XMLUtil.addEmptyFieldElement(xmlPersistor, "consumptionDate", tsmLog.getConsumptionDate());
            }

            // Closing "log" must match the start element opened above before endDocument finishes
            // the document.
            xmlPersistor.writeEndElement("log");
            xmlPersistor.endDocument();
            // Notifies waiters on the log persistor only, once the log document is complete.
            xmlPersistor.notifyAll();
        }
    }

    /**
     * Write the StgPools xml file
     *
     * @param tsmStgpools The list of TSMStgPool entries
     * @param serverName  The server name we are monitoring
     */
    public static void writeStgpoolsXml(List tsmStgpools, String serverName) {

        // A null or empty list returns at once. No persistor is fetched, no document is started
        // and no notifyAll is sent, so waiters on the stgpools persistor are not woken by such a
        // call.
        if (!((tsmStgpools == null) || (tsmStgpools.size() == 0))) {
            long time = System.currentTimeMillis();
            TSMStoragePools storagePool;

            // The persistor is fetched only after the emptiness check, so an empty call touches no
            // shared state.
            XmlPersistor xmlPersistor = Module.getPersistorProvider().getXmlPersistor("TSMstgpools");
            synchronized (xmlPersistor) {
                xmlPersistor.startDocument();

                // The root map is built inside the lock, just after startDocument. A null
                // serverName therefore throws NullPointerException from Hashtable after
                // startDocument has already run.
                Map stgPoolsElementMap = new Hashtable();
                stgPoolsElementMap.put("time", "" + time);
                stgPoolsElementMap.put("serverName", serverName);
                xmlPersistor.writeStartElement("stgpools", stgPoolsElementMap);

                // The raw List is walked in order, and each element is cast to TSMStoragePools. An
                // element of any other type throws ClassCastException partway through, after the
                // root and any earlier pool elements have been written.
                Iterator iter = tsmStgpools.iterator();
                while (iter.hasNext()) {
                    storagePool = (TSMStoragePools) iter.next();

                    // Exactly one pool element is written per list entry. An entry whose fields
                    // are all empty still produces an empty pool element, so the number of pool
                    // elements always equals the list size.
                    xmlPersistor.writeStartElement("pool");

                    // The same empty-string omission rule applies to each pool field in turn, and
                    // every getter must return a non-null string.
                    if (!(storagePool.getStgpoolName().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "stgpoolName", storagePool.getStgpoolName());
                    }
                    if (!(storagePool.getPoolType().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "poolType", storagePool.getPoolType());
                    }
                    if (!(storagePool.getDevClass().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "devClass", storagePool.getDevClass());
                    }
                    if (!(storagePool.getEstCapacityMb().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "estCapacityMb", storagePool.getEstCapacityMb());
                    }
                    if (!(storagePool.getPctUtilized().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "pctUtilized", storagePool.getPctUtilized());
                    }
                    if (!(storagePool.getPctMigr().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "pctMigr", storagePool.getPctMigr());
                    }
                    if (!(storagePool.getPctLogical().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "pctLogical", storagePool.getPctLogical());
                    }
                    if (!(storagePool.getHighMig().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "highMig", storagePool.getHighMig());
                    }
                    if (!(storagePool.getLowMig().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "lowMig", storagePool.getLowMig());
                    }
                    if (!(storagePool.getMigProcess().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "migProcess", storagePool.getMigProcess());
                    }
                    if (!(storagePool.getNextStgPool().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "nextStgPool", storagePool.getNextStgPool());
                    }
                    if (!(storagePool.getMaxSize().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "maxSize", storagePool.getMaxSize());
                    }
                    if (!(storagePool.getAccess().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "access", storagePool.getAccess());
                    }
                    if (!(storagePool.getDescription().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "description", storagePool.getDescription());
                    }
                    if (!(storagePool.getOvfLocation().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "ovfLocation", storagePool.getOvfLocation());
                    }
                    if (!(storagePool.getCache().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "cache", storagePool.getCache());
                    }
                    if (!(storagePool.getCollocate().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "collocate", storagePool.getCollocate());
                    }
                    if (!(storagePool.getReclaim().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "reclaim", storagePool.getReclaim());
                    }
                    if (!(storagePool.getMaxScratch().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "maxScratch", storagePool.getMaxScratch());
                    }
                    if (!(storagePool.getReuseDelay().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "reuseDelay", storagePool.getReuseDelay());
                    }
                    if (!(storagePool.getMigrRunning().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "migrRunning", storagePool.getMigrRunning());
                    }
                    if (!(storagePool.getMigrMb().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "migrMb", storagePool.getMigrMb());
                    }
                    if (!(storagePool.getMigrSeconds().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "migrSeconds", storagePool.getMigrSeconds());
                    }
                    if (!(storagePool.getReclRunning().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "reclRunning", storagePool.getReclRunning());
                    }
                    if (!(storagePool.getReclVolume().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "reclVolume", storagePool.getReclVolume());
                    }
                    if (!(storagePool.getChgTime().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "chgTime", storagePool.getChgTime());
                    }
                    if (!(storagePool.getChgAdmin().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "chgAdmin", storagePool.getChgAdmin());
                    }
                    if (!(storagePool.getReclaimStgPool().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "reclaimStgPool", storagePool.getReclaimStgPool());
                    }
                    if (!(storagePool.getMigDelay().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "migDelay", storagePool.getMigDelay());
                    }
                    if (!(storagePool.getMigContinue().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "migContinue", storagePool.getMigContinue());
                    }
                    if (!(storagePool.getDateFormat().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "dateFormat", storagePool.getDateFormat());
                    }
                    if (!(storagePool.getCopyStgPools().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "copyStgPools", storagePool.getCopyStgPools());
                    }
                    if (!(storagePool.getCopyContinue().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "copyContinue", storagePool.getCopyContinue());
                    }
                    if (!(storagePool.getCrcData().equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "crcData", storagePool.getCrcData());
                    }

                    // Each pool element is closed before the next entry is read, which keeps the
                    // pool elements as siblings under stgpools rather than nested.
                    xmlPersistor.writeEndElement("pool");
                }
                // The root is closed only after the loop has emptied the iterator, then the
                // document is ended.
                xmlPersistor.writeEndElement("stgpools");
                xmlPersistor.endDocument();
                // As in the other methods, waiters are notified only after the whole stgpools
                // document has been written.
                xmlPersistor.notifyAll();
            }
        }
    }

    /**
     * Write the TapeUsage xml file
     *
     * @param dismountedTapes The TapeList to output
     * @param serverName      The server name we are monitoring
     */
    public static void writeTapeUsageXml(List dismountedTapes, String serverName) {
        // Taken before the emptiness check, so it is computed even when the method returns without
        // writing anything.
        long time = System.currentTimeMillis();

        TSMTapeMount tapeMount;

        // Write the tape nodes if we have some
        if (!((dismountedTapes == null) || (dismountedTapes.size() == 0))) {
            // Fetched only when there is at least one tape to report, so an empty or null list
            // leaves the tape usage persistor untouched.
            XmlPersistor xmlPersistor = Module.getPersistorProvider().getXmlPersistor("TSMtapeUsage");
            synchronized (xmlPersistor) {
                xmlPersistor.startDocument();

                // Built inside the lock after startDocument; a null serverName throws
                // NullPointerException from Hashtable at this point.
                Map tapeElementMap = new Hashtable();
                tapeElementMap.put("time", "" + time);
                tapeElementMap.put("serverName", serverName);
                xmlPersistor.writeStartElement("tape_usage", tapeElementMap);

                Iterator iter = dismountedTapes.iterator();
                while (iter.hasNext()) {
                    // The tape element is opened before the entry is cast and read, so each list
                    // entry yields exactly one tape element, closed at the end of the loop body.
                    xmlPersistor.writeStartElement("tape");

                    // Each element of the raw list must be a TSMTapeMount, or this cast throws
                    // ClassCastException.
                    tapeMount = (TSMTapeMount) iter.next();

                    // All six values are read up front. The three strings must be non-null for the
                    // equals checks below, while the three longs are tested against zero instead.
                    String volumeName = tapeMount.getVolumeName();
                    String tapeName = tapeMount.getTapeName();
                    String libraryName = tapeMount.getLibraryName();
                    long mountTime = tapeMount.getMountTime();
                    long dismountTime = tapeMount.getDismountTime();
                    long tapeUtilizedSeconds = tapeMount.getTapeUtilizedSeconds();

                    // The strings are written when non-empty in the order tapeName, volumeName,
                    // libraryName, which is not the order in which they were read.
                    if (!(tapeName.equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "tapeName", tapeName);
                    }
                    if (!(volumeName.equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "volumeName", volumeName);
                    }
                    if (!(libraryName.equals(""))) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "libraryName", libraryName);
                    }
                    // For numeric fields, zero is the absence marker. A mountTime of 0 writes
                    // nothing, while 5 is written as "5" through string concatenation, so a value
                    // of exactly zero never appears in the output.
                    if (mountTime != 0) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "mountTime", mountTime + "");
                    }
                    if (dismountTime != 0) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "dismountTime", dismountTime + "");
                    }
                    // The same zero rule applies to the utilized duration: a tape reported as used
                    // for 0 seconds gets no tapeUtilizedSeconds element.
                    if (tapeUtilizedSeconds != 0) {
                        XMLUtil.addEmptyFieldElement(xmlPersistor, "tapeUtilizedSeconds", tapeUtilizedSeconds + "");
                    }
                    // Closes this tape before moving on, so each tape is a sibling under
                    // tape_usage.
                    xmlPersistor.writeEndElement("tape");
                }
                // The root name "tape_usage" must match the one passed to writeStartElement above.
                xmlPersistor.writeEndElement("tape_usage");
                xmlPersistor.endDocument();
                // Signals threads waiting on the tape usage persistor that a complete document is
                // ready, while the monitor is still held.
                xmlPersistor.notifyAll();
            }
        }
    }

}
