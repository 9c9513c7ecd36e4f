package mod.sys.backup.legato;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.GeneralStorageProfilerXmlSerializer;
import mod.sys.backup.util.InteractiveExternalCommand;
import mod.sys.backup.util.OutputFileBackupHelper;
import mod.sys.backup.util.OutputFileUtil;
import mod.sys.backup.util.StringUtil;
import mod.sys.backup.util.Writer;
import mod.sys.backup.util.XMLUtil;

import org.apache.log4j.Logger;

/**
 * <p> Description: NSRADMIN output parser</p>
 */
public abstract class LegatoNsradminParser extends InteractiveExternalCommand implements Legato {

    private Logger m_logger = Logger.getLogger(LegatoNsradminParser.class.getName());
    /**
     * Collector shared by every get*Info method and read by generateXml. It stays null until a
     * subclass or caller assigns it.
     */
    protected GeneralStorageProfilerXmlSerializer xs = null;

    /** The params argument is not passed on to the command. */
    public LegatoNsradminParser(String cmd, String params) {
        super(cmd, null);
    }

    /**
     * Builds a pool info object from the parsed pool attributes.
     *
     */
    public void getPoolInfo(Hashtable keyValues) {
        String name = (String) keyValues.get("name");
        String resourceId = (String) keyValues.get("resource identifier");
        // A resource without a "name" attribute produces no object. Every other attribute that is
        // absent comes back from get as null, and that null is handed straight to its setter.
        if (name != null) {

            LegatoPoolInfo poolInfo = new LegatoPoolInfo(name);
            String autoMediaVerify = (String) keyValues.get("auto media verify");
            poolInfo.setAutoMediaVerify(autoMediaVerify);

            String clients = (String) keyValues.get("clients");
            poolInfo.setClients(clients);

            String device = (String) keyValues.get("devices");
            poolInfo.setDevices(device);

            String enabled = (String) keyValues.get("enabled");
            poolInfo.setEnabled(enabled);

            String group = (String) keyValues.get("groups");
            poolInfo.setGroup(group);

            String labelTemplate = (String) keyValues.get("label template");
            poolInfo.setLabelTemplate(labelTemplate);

            String levels = (String) keyValues.get("levels");
            poolInfo.setLevels(levels);

            String poolType = (String) keyValues.get("pool type");
            poolInfo.setPoolType(poolType);

            String recycleFromOtherPools = (String) keyValues.get("recycle from other pools");
            poolInfo.setRecycleFromOtherPools(recycleFromOtherPools);

            String recycleToOtherPools = (String) keyValues.get("recycle to other pools");
            poolInfo.setRecycleToOtherPools(recycleToOtherPools);

            String saveSets = (String) keyValues.get("save set");
            poolInfo.setSaveSets(saveSets);

            String storeIndex = (String) keyValues.get("store index entries");
            poolInfo.setStoreIndexEntries(storeIndex);

            String volumeTypePreference = (String) keyValues.get("volume type preference");
            poolInfo.setVolumeTypePreference(volumeTypePreference);
            // The pool becomes part of whatever document generateXml writes next.
            xs.addObject(poolInfo);

        }

    }

    /**
     * Builds a client info object from the parsed client attributes.
     *
     * @param keyValues
     */
    public void getClientInfo(Hashtable keyValues) {
        String name = (String) keyValues.get("name");
        String resourceId = (String) keyValues.get("resource identifier");
        if (name != null) {

            // The name is rewritten here by BackupUtil.appendClientIP. The rewritten form is what
            // gets logged, what keys the LegatoClientInfo and what every alias below points to.
            name = BackupUtil.appendClientIP(name);
            m_logger.debug("LegatoNsradminParser.getClientInfo() clientName -->" + name);
            LegatoClientInfo clientInfo = new LegatoClientInfo(name);

            String value = (String) keyValues.get("aliases");
            clientInfo.setAliases(value);
            if (value != null) {
                // Each comma-separated alias is registered in the shared LegatoClientAliases
                // instance against the rewritten client name. Tokens are not trimmed, so "a, b"
                // registers "a" and " b" with its leading space.
                LegatoClientAliases lgtClient = LegatoClientAliases.getInstance();
                StringTokenizer st = new StringTokenizer(value, ",");
                while (st.hasMoreTokens()) {
                    String alias = st.nextToken();
                    lgtClient.addClientAlias(alias, name);
                }
            }
            clientInfo.setResourceId(resourceId);

            value = (String) keyValues.get("application information");
            clientInfo.setAppInfo(value);

            value = (String) keyValues.get("archive services");
            clientInfo.setArchiveServices(value);

            value = (String) keyValues.get("archive users");
            clientInfo.setArchiveUsers(value);

            value = (String) keyValues.get("backup command");
            clientInfo.setBackupCommand(value);

            value = (String) keyValues.get("browse policy");
            clientInfo.setBrowsePolicy(value);

            value = (String) keyValues.get("client OS type");
            clientInfo.setClientOSType(value);

            value = (String) keyValues.get("clone storage nodes");
            clientInfo.setCloneStorageNodes(value);

            value = (String) keyValues.get("CPUs");
            clientInfo.setCPUs(value);

            value = (String) keyValues.get("directive");
            clientInfo.setDirective(value);

            value = (String) keyValues.get("enabler in use");
            // Only the exact string "Yes" gives true. "yes", an empty value or a missing attribute
            // all give false. The same rule applies to "ndmp" below.
            clientInfo.setEnablerInUse("Yes".equals(value));

            value = (String) keyValues.get("executable path");
            clientInfo.setExecutablePath(value);

            value = (String) keyValues.get("index path");
            clientInfo.setIndexPath(value);

            value = (String) keyValues.get("licensed applications");
            clientInfo.setLicencedApplications(value);

            value = (String) keyValues.get("NetWorker version");
            clientInfo.setNetworkerVersion(value);

            value = (String) keyValues.get("owner notification");
            clientInfo.setOwnerNotify(value);

            value = (String) keyValues.get("parallelism");
            clientInfo.setParallelism(value);

            value = (String) keyValues.get("priority");
            clientInfo.setPriority(StringUtil.parseInt(value));
            String grpvalue = (String) keyValues.get("group");

            // A missing or empty group becomes "ttUnknown", so setGroup never receives null or ""
            // and the quote checks below cannot hit null.
            if (grpvalue == null || grpvalue.equals("")) {
                grpvalue = "ttUnknown";

            }
            // Surrounding quotes are stripped only when the value holds
            // a single group (no ',')
            if (grpvalue.startsWith("\"") && grpvalue.endsWith("\"")
                    && grpvalue.indexOf(",") == -1) {
                // For example, "\"Default\"" becomes Default, while "\"A\",\"B\"" is kept
                // unchanged because it contains a comma.
                grpvalue = grpvalue.substring(1, grpvalue.length() - 1);
            }

            clientInfo.setGroup(grpvalue);

            value = (String) keyValues.get("ndmp");
            clientInfo.setNdmp("Yes".equals(value));

            value = (String) keyValues.get("remote access");
            clientInfo.setRemoteAccess(value);

            value = (String) keyValues.get("remote user");
            clientInfo.setRemoteUsers(value);

            value = (String) keyValues.get("retention policy");
            clientInfo.setRetentionPolicy(value);

            String savesetName = (String) keyValues.get("save set");
            // Unlike the group, the save set loses its outer quotes even when it lists several
            // entries. For example, "/a", "/b" with outer quotes on both ends becomes /a", "/b,
            // since only the first and last characters are removed.
            if (savesetName != null && savesetName.startsWith("\"")
                    && savesetName.endsWith("\"")) {
                savesetName = savesetName.substring(1, savesetName.length() - 1);
            }
            clientInfo.setSaveSet(savesetName);

            value = (String) keyValues.get("schedule");
            clientInfo.setSchedule(value);

            value = (String) keyValues.get("server network interface");
            clientInfo.setServerNetworkInterface(value);

            value = (String) keyValues.get("storage nodes");
            clientInfo.setStorageNodes(value);

            xs.addObject(clientInfo);
        }

    }

    /**
     * Builds a LegatoDeviceInfo from one device resource's attributes and adds it to xs. Nothing
     * is built when "name" is absent. Flag attributes become true only for the exact string "Yes",
     * and numeric attributes go through StringUtil.parseInt or the size helpers.
     */
    public void getDeviceInfo(Hashtable keyValues) {
        String value = "";
        String name = "";

        name = (String) keyValues.get("name");
        String resourceId = (String) keyValues.get("resource identifier");

        if (name != null) {
            // One pair of surrounding double quotes is removed, so "\"/dev/x\"" is stored as
            // /dev/x.
            if (name.startsWith("\"") && name.endsWith("\"")) {
                name = name.substring(1, name.length() - 1);
            }

            LegatoDeviceInfo deviceInfo = new LegatoDeviceInfo(name);
            value = (String) keyValues.get("access weight");
            deviceInfo.setAccess_weight(StringUtil.parseInt(value));

            value = (String) keyValues.get("accesses");
            deviceInfo.setAccesses(StringUtil.parseInt(value));

            value = (String) keyValues.get("auto media management");
            deviceInfo.setAuto_media_management("Yes".equals(value));

            value = (String) keyValues.get("autodetect id");
            deviceInfo.setAutoDetectedId(value);

            value = (String) keyValues.get("cleaning interval");
            deviceInfo.setCleanInterval(value);

            value = (String) keyValues.get("cleaning required");
            deviceInfo.setCleanRequired("Yes".equals(value));

            value = (String) keyValues.get("connection message");
            deviceInfo.setConnectionMessage(value);

            value = (String) keyValues.get("connection process id");
            deviceInfo.setConnection_process_id(value);

            value = (String) keyValues.get("connection status");
            deviceInfo.setConnection_status(value);

            value = (String) keyValues.get("consecutive errors");
            deviceInfo.setConsecutiveErrors(StringUtil.parseInt(value));

            value = (String) keyValues.get("date last cleaned");
            // Quotes are dropped so the setter gets the bare date text.
            if (value != null && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            deviceInfo.setDateLastCleaned(value);

            value = (String) keyValues.get("description");
            deviceInfo.setDescription(value);

            value = (String) keyValues.get("event tag");
            deviceInfo.setEventTag(value);

            value = (String) keyValues.get("enabled");
            deviceInfo.setEnabled("Yes".equals(value));

            value = (String) keyValues.get("hardware id");
            deviceInfo.setHardWareId(value);

            value = (String) keyValues.get("jukebox device");
            deviceInfo.setJukeboxDevice("Yes".equals(value));

            value = (String) keyValues.get("logical family");
            deviceInfo.setLogicFamily(value);

            value = (String) keyValues.get("logical name");
            deviceInfo.setLogicName(value);

            value = (String) keyValues.get("logical type");
            deviceInfo.setLogicType(value);

            value = (String) keyValues.get("long volume id");
            deviceInfo.setLongVolumeId(value);

            value = (String) keyValues.get("max consecutive errors");
            deviceInfo.setMaxConsecutiveErr(StringUtil.parseInt(value));

            value = (String) keyValues.get("media family");
            deviceInfo.setMediaFamily(value);

            value = (String) keyValues.get("media type");
            deviceInfo.setMediaType(value);

            value = (String) keyValues.get("ndmp");
            deviceInfo.setNdmp("Yes".equals(value));

            value = (String) keyValues.get("operation arg");
            deviceInfo.setOperationArg(value);

            value = (String) keyValues.get("remote user");
            deviceInfo.setRemoteUser(value);

            value = (String) keyValues.get("save lockout");
            deviceInfo.setSaveLockout(StringUtil.parseInt(value));

            value = (String) keyValues.get("save mount timeout");
            deviceInfo.setSaveMountTimeout(StringUtil.parseInt(value));

            value = (String) keyValues.get("shared devices");
            deviceInfo.setSharedDevice(value);

            value = (String) keyValues.get("target sessions");
            deviceInfo.setTargetSession(StringUtil.parseInt(value));

            value = (String) keyValues.get("volume block size");
            // Only null is checked here, so an empty string still reaches
            // BackupLegatoImpl.byteSize. The (int) cast narrows its result, so sizes outside int
            // range are not kept as they are.
            if (value != null) {
                deviceInfo.setVolume_block_size((int)BackupLegatoImpl.byteSize(value));
            }

            value = (String) keyValues.get("volume default capacity");
            // Default capacity and volume error number are set only when the value is non-empty.
            // Otherwise the setter is never called and the object keeps its own default.
            if (value != null && value.length() > 0) {
                deviceInfo.setVolume_default_cap(BackupLegatoImpl.mbSize(value));
            }

            value = (String) keyValues.get("volume error number");
            if (value != null && value.length() > 0) {
                // The value is converted with LegatoUtil.getInteger rather than
                // StringUtil.parseInt.
                deviceInfo.setVolume_err_number(LegatoUtil.getInteger(value));
            }

            value = (String) keyValues.get("volume id");
            deviceInfo.setVolumeId(value);

            value = (String) keyValues.get("volume name");
            deviceInfo.setVolumeName(value);

            value = (String) keyValues.get("volume pool");
            deviceInfo.setVolumePool(value);

            value = (String) keyValues.get("write enabled");
            deviceInfo.setWriteEnabled("Yes".equals(value));

            value = (String) keyValues.get("comment");
            deviceInfo.setComment(value);

            value = (String) keyValues.get("parent jukebox");
            deviceInfo.setParentJukeBox(value);

            value = (String) keyValues.get("dedicated storage node");
            deviceInfo.setDedicatedStorageNode(value);

            value = (String) keyValues.get("TapeAlert Critical");
            deviceInfo.setTapeAlertCritical(value);

            value = (String) keyValues.get("TapeAlert Information");
            deviceInfo.setTapeAlertInformation(value);

            value = (String) keyValues.get("TapeAlert Warning");
            deviceInfo.setTapeAlertWarning(value);

            value = (String) keyValues.get("max sessions");
            deviceInfo.setMaxSessions(StringUtil.parseInt(value));

            value = (String) keyValues.get("hostname");
            deviceInfo.setHostName(value);

            xs.addObject(deviceInfo);

        }

    }

    /**
     * Builds a schedule info object from the parsed schedule attributes.
     *
     */
    public void getScheduleInfo(Hashtable keyValues) {

        String name = (String) keyValues.get("name");
        String period = (String) keyValues.get("period");
        String actionStr = (String) keyValues.get("action");
        String resourceId = (String) keyValues.get("resource identifier");
        // Both name and period are required. The action string may still be null and is passed to
        // assignActions unchanged.
        if (name != null && period != null) {
            LegatoScheduleInfo scheduleInfo = new LegatoScheduleInfo(name,
                    period);
            scheduleInfo.assignActions(actionStr);
            xs.addObject(scheduleInfo);

        }

    }

    /**
     * Builds a directive info object from the parsed directive attributes.
     *
     */
    public void getDirectiveInfo(Hashtable keyValues) {

        String name = (String) keyValues.get("name");
        String directive = (String) keyValues.get("directive");

        // Quotes are stripped before the presence check, so a directive of "\"...\"" is stored
        // without its outer quotes.
        if (directive != null && directive.startsWith("\"") &&
            directive.endsWith("\"")) {
            directive = directive.substring(1, directive.length() - 1);
        }
        if (name != null && directive != null) {
            LegatoDirectiveInfo directiveInfo = new LegatoDirectiveInfo(name,
                    directive);
            xs.addObject(directiveInfo);

        }

    }

    /**
     * Jukebox attributes are not processed here.
     *
     */
    public void getJukeboxInfo(Hashtable keyValues) {
    }

    /**
     *
     * @param keyValues
     */
    public void getGroupInfo(Hashtable keyValues) {
        String groupName = (String) keyValues.get("name");
        if (groupName != null) {
            // Group name, start time, comment and interval each lose one pair of surrounding
            // quotes. Autostart is stored exactly as read.
            if (groupName.startsWith("\"") && groupName.endsWith("\"")) {
                groupName = groupName.substring(1, groupName.length() - 1);
            }
            LegatoGroup group = new LegatoGroup(groupName);
            String autoStart = (String) keyValues.get("autostart");
            group.setAutoStart(autoStart);

            String startTime = (String) keyValues.get("start time");
            if (startTime != null && startTime.startsWith("\"") &&
                startTime.endsWith("\"")) {
                startTime = startTime.substring(1, startTime.length() - 1);
            }
            group.setStartTime(startTime);

            String comment = (String) keyValues.get("comment");
            if (comment != null && comment.startsWith("\"") &&
                comment.endsWith("\"")) {
                comment = comment.substring(1, comment.length() - 1);
            }
            group.setComment(comment);

            String interval = (String) keyValues.get("interval");
            if (interval != null && interval.startsWith("\"") &&
                interval.endsWith("\"")) {
                interval = interval.substring(1, interval.length() - 1);
            }
            group.setInterval(interval);

            xs.addObject(group);
        }
    }

    /**
     * Writes the collected objects as XML to the output file of the given type.
     */
    public void generateXml(String xmlType) {
        String xmlStr = "";
        OutputFileBackupHelper poolBuHelper_;
        m_logger.info("LegatoNsrAdminParser.generateXml() xmlType: " + xmlType);
        try {
            // Everything added to xs is serialized with LegatoUtil.toXmlString, and the result
            // passes through XMLUtil.removeInstruction before it is written under xmlType.
            xmlStr = XMLUtil.removeInstruction(LegatoUtil.toXmlString(xs));
            OutputFileUtil.write2Harddrive(xmlStr, xmlType);
            poolBuHelper_ = new OutputFileBackupHelper(xmlType + ".out");
            poolBuHelper_.backUpIfRequired(70L, 5);
        } catch (Exception e) {
            m_logger.info(
                    "LegatoNsrAdminParser.generateXml() Exception caught -->" +
                    e.getMessage());
            m_logger.error(e);
            BackupUtil.sendBackupModuleDeviceStatusTrap(
                    "LegatoNsrAdminParser.generateXml() Exception caught");
        }
    }

    /**
     *
     * @param volumes
     * @param jukeboxName
     * @param volumeNames
     */
    public void assignJukeboxToVolume(Map volumes, String jukeboxName,
                                      String volumeNames) {

        String volName;
        // A null or empty volume map makes this a no-op before the jukebox name is even parsed.
        if (volumes == null || volumes.size() <= 0) {
            return;
        }

        // A name holding "rd=" is cut to the text between its first ':' and its last '"'. For
        // example, "\"rd=node:jb1\"" gives substring(9, 12), which is jb1. The value must contain
        // both a colon and a closing quote after it, otherwise the substring bounds are invalid
        // and it throws.
        if (jukeboxName != null && jukeboxName.indexOf("rd=") != -1) {
            jukeboxName = jukeboxName.substring(jukeboxName.indexOf(":") + 1,
                                                jukeboxName.lastIndexOf("\""));
        }

        // volume names separated by ','
        int count = 1;
        if (volumeNames != null) {
            StringTokenizer st = new StringTokenizer(volumeNames, ",");
            while (st.hasMoreTokens()) {
                volName = st.nextToken().trim();
                // Find the keys that start with the volume name and take
                // their Media objects.
                MediaInfo media;
                String key, volumeKey = "";
                Set volumeKeys = volumes.keySet();

                for (Iterator iter = volumeKeys.iterator(); iter.hasNext(); ) {
                    key = (String) iter.next();
                    // Matching is by prefix, so every key that begins with the volume name
                    // receives this slot. For example, token "V1" also matches a key "V10...", and
                    // that entry keeps slot 1 unless a later "V10" token overwrites it.
                    if (key.startsWith(volName)) {
                        volumeKey = key;
                        if (volumeKey != null) {
                            media = (MediaInfo) volumes.get(volumeKey);
                            media.setSlot(count);
                            media.setJukeboxName(jukeboxName);
                        }
                    }
                }
                // The count advances for every token, even one that matched no key, so slots stay
                // positional. StringTokenizer skips empty tokens, so "A,,B" gives B slot 2.
                count++;

            }
        }
    }

    public void getVolumeInfo(Map volumes) {
        StringWriter strWriter = null;
        try {
            // When the map is null or empty, no file is written and no backup is attempted.
            if (volumes != null && volumes.size() != 0) {

                m_logger.debug(
                        "LegatoNsradminParser.getVolumeInfo() volumes Size -> " +
                        volumes.size());

                MediaInfoXmlSerializer mixs = new MediaInfoXmlSerializer();
                MediaInfo media;
                String key;
                Set keys = volumes.keySet();
                // Entries are serialized in the map's own key order, so a HashMap gives no fixed
                // order in the file.
                for (Iterator iter = keys.iterator(); iter.hasNext(); ) {
                    key = (String) iter.next();
                    media = (MediaInfo) volumes.get(key);
                    mixs.buildMediaInfo(media);
                }
                Writer xmlWriter = new Writer();
                strWriter = new StringWriter();
                xmlWriter.setOutput(strWriter);
                xmlWriter.write(mixs.getDocument());
                String xmlStr = XMLUtil.removeInstruction(strWriter.toString());

                OutputFileBackupHelper mediaBuHelper_ = new
                        OutputFileBackupHelper("lgtmedia.out");

                OutputFileUtil.write2Harddrive(xmlStr, "lgtmedia");
                mediaBuHelper_.backUpIfRequired(70L, 5);

            }
        } catch (Exception e) {

            m_logger.warn(
                    "LegatoNsrAdminParser.generateXml() Exception caught -->" +
                    e.getMessage());
            m_logger.error(e);

            BackupUtil.sendBackupModuleDeviceStatusTrap(
                    "LegatoNsrAdminParser.getVolumeInfo() Exception caught");
        } finally {
            // StringWriter.close has no effect, and the ignored IOException only satisfies the
            // checked signature.
            if (strWriter != null) {
                try {
                    strWriter.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * The server name is required, while the version may be null and is stored as is.
     */
    public void getVersionInfo(Hashtable keyValues) {
        String backupServerName = (String) keyValues.get("name");
        String version = (String) keyValues.get("version");

        if (backupServerName != null) {
            LegatoVersionInfo versionInfo = new LegatoVersionInfo(backupServerName);
            versionInfo.setBackupServerVersion(version);
            xs.addObject(versionInfo);

        }
    }

    /**
     * Runs the backup server client query.
     * @return key value pair for each component.
     */
    public abstract Hashtable startClientCmd();

    /**
     * Runs the backup server pool query.
     * @return key value pair for each component.
     */
    public abstract Hashtable startPoolCmd();

    /**
     * Runs the backup server device query.
     * @return key value pair for each component.
     */
    public abstract Hashtable startDeviceCmd();

    /**
     * Runs the backup server schedule query.
     * @return key value pair for each component.
     */
    public abstract Hashtable startScheduleCmd();

    /**
     * Runs the backup server directive query.
     * @return key value pair for each component.
     *
     */
    public abstract Hashtable startDirectiveCmd();

    /**
     * Runs the backup server jukebox query.
     * @return key value pair for each component.
     *
     */
    public abstract Hashtable startJukeboxCmd();

    /**
     * Query for group resources, declared for subclasses alongside the other start*Cmd methods.
     */
    public abstract Hashtable startGroupCmd();

    /**
     * Query for the backup server name and version, likewise left to subclasses.
     */
    public abstract Hashtable startVersionCmd();
}
