/*
 * Fixed names the backup package uses to tell collected XML archives and structures apart, held as
 * string constants grouped by a shared leading string such as "NBU" or "lgt". Most names in a
 * group begin with that group's leading string, though a few TSM and buexec names do not. The
 * names carry no behaviour; types in this package get them by implementing the interface.
 */
package data.sys.backup;

/**
 * Declared without public, so only types in data.sys.backup can implement or name it; every
 * interface field is already public, static and final, so the modifiers below change nothing.
 */
interface BuXmlConstants
{
	/**
	 * Each of the three names below begins with exactly this text.
	 */
	public static final String XML_BACKUP_NETVAULT_PREFIX = "netvault_";
	public static final String XML_BACKUP_NETVAULT_ACTIVITY = "netvault_activity";
	public static final String XML_BACKUP_NETVAULT_EXCEPTIONS =
		"netvault_exceptions";
	public static final String XML_BACKUP_NETVAULT_MEDIA = "netvault_media";

	/**
	 * The containers in data.sys.backup.arcserve return these same two literals from
	 * getArchiveName without using the constants, which are not visible from that package, so
	 * changing a value here does not change what they report.
	 */
	public static final String XML_BACKUP_ARCSERVE_PREFIX = "ARC";
	public static final String XML_BACKUP_ARCSERVE_ACTIVITY = "ARCBackupActivity";
	public static final String XML_BACKUP_ARCSERVE_EXCEPTIONS = "ARCExceptions";

	// Bexec constants
	public static final String XML_BACKUP_BEX_PREFIX = "bex";
	/**
	 * All six names in this group begin with "bex", and neither "bex" nor "buexec" is the start of
	 * the other, so the two groups never share a leading string.
	 */
	public static final String XML_BACKUP_BEX_MEDIA = "bexmedia";
	public static final String XML_BACKUP_BEX_ACTIVITY = "bexbackupactivity";
	public static final String XML_BACKUP_BEX_EXCEPTIONS = "bexexceptions";
	public static final String XML_BACKUP_BEX_JOBSUMMARY = "bexjobsummary";

	public static final String XML_BACKUP_BEX_JOBTOVOLSER = "bexjobtotape";

	public static final String XML_BACKUP_BEX_VERSION_INFO = "bexversion";

	public static final String XML_BACKUP_BEXEC_PREFIX = "buexec";
	public static final String XML_BACKUP_BEXEC_ACTIVITY = "buexecbackupactivity";
	public static final String XML_BACKUP_BEXEC_EXCEPTIONS = "buexecexceptions";
	public static final String XM_BACKUP_BEXEC_MISSED_JOBS = "buexecmissedjobs";
	/**
	 * The value "media" does not begin with "buexec", unlike the other names in this group, so a
	 * test on the group prefix will not match it.
	 */
	public static final String XM_BACKUP_BEXEC_MEDIA = "media";

	/**
	 * "TSMActivity", "TSMexception" and the struct names below begin with "TSM", with letter case
	 * varying after it; "actlog", "nodeInfo", "ipAddress" and "nodeName" do not.
	 */
	public static final String XML_BACKUP_TSM_PREFIX = "TSM";
	public static final String XML_BACKUP_TSM_ACTLOG = "actlog";
	public static final String XML_BACKUP_TSM_ACTIVITY = "TSMActivity";
	public static final String XML_BACKUP_TSM_EXCEPTION = "TSMexception";

	public static final String XML_BACKUP_TSM_LOG = "TSMlog";

	// XML struct names
	public static final String XML_BACKUP_TSM_DB = "TSMdb";
	public static final String XML_BACKUP_TSM_STGPOOLS = "TSMstgpools";
	public static final String XML_BACKUP_TSM_TAPEUSAGE = "TSMtapeUsage";
	public static final String XML_BACKUP_TSM_FREETAPES = "TSMFreeTapes";

	public static final String XML_BACKUP_TSM_READONLYUNAVAILTAPES =
		"TSMReadOnlyUnavailableTape";
	public static final String XML_BACKUP_TSM_TAPEDRIVES = "TSMTapeDrives";
	public static final String XML_BACKUP_TSM_TAPEDRIVEPATH =
		"TSMTapeDrivePath";
	/**
	 * "TSMNodeInfo" carries the group prefix while the next three values are bare words such as
	 * "nodeInfo", so the two node-info constants hold different strings.
	 */
	public static final String XML_BACKUP_TSM_NODEINFO_TYPE = "TSMNodeInfo";
	public static final String XML_BACKUP_TSM_NODEINFO = "nodeInfo";
	public static final String XML_BACKUP_TSM_IPADDRESS = "ipAddress";
	public static final String XML_BACKUP_TSM_NODENAME = "nodeName";

	/**
	 * These five values end in an underscore and read as the leading part of a longer name rather
	 * than as whole names like those above.
	 */
	public static final String XML_BACKUP_TSM_NODENAMEINFO_ARCHIVE_PREFIX =
		"TSMNodeNameInfo_";
	public static final String XML_BACKUP_TSM_UNIQUENODENAMES_ARCHIVE_PREFIX =
		"TSMUniqueNodeNames_";
	public static final String XML_BACKUP_TSM_VOLUMEINFO_ARCHIVE_PREFIX =
		"TSMVolumeInfo_";
	public static final String XML_BACKUP_TSM_FREETAPES_ARCHIVE_PREFIX =
		"TSMFreetapes_";

	public static final String XML_BACKUP_TSM_VOLLIB_ARCHIVE_PREFIX =
		"TSMVolumeLib_";

	/**
	 * Every name in this group, down to "NBUVersionInfo", begins with "NBU", though case after the
	 * prefix varies, as in "NBUbackupactivity" against "NBUCatalog".
	 */
	public static final String XML_BACKUP_NBU_PREFIX = "NBU";
	public static final String XML_BACKUP_NBU_POLICIES = "NBUPolicies";
	public static final String XML_BACKUP_NBU_ACTIVITY = "NBUbackupactivity";
	public static final String XML_BACKUP_NBU_EXCEPTIONS = "NBUexceptions";
	public static final String XML_BACKUP_NBU_CATALOG = "NBUCatalog";

	public static final String XML_BACKUP_NBU_CLASSCLIENTS = "NBUClassClients";
	public static final String XML_BACKUP_NBU_CLASSINCLUDES =
		"NBUClassIncludes";
	public static final String XML_BACKUP_NBU_CLASSINFO = "NBUClassInfo";
	public static final String XML_BACKUP_NBU_CONFIG = "NBUConfig";
	public static final String XML_BACKUP_NBU_MEDIA = "NBUMedia";
	public static final String XML_BACKUP_NBU_STU = "NBUSTU";
	public static final String XML_BACKUP_NBU_POOL = "NBUVolPool";
	public static final String XML_BACKUP_NBU_VOLUMES = "NBUVolumes";
	public static final String XML_BACKUP_NBU_DRIVE = "NBUDrive";
	public static final String XML_BACKUP_NBU_TAPE_DRIVE_INFO =
		"NBUtapeDriveInfo";
	public static final String XML_BACKUP_NBU_VERSION_INFO = "NBUVersionInfo";

	/**
	 * These constants put the group word first and _XML last in their identifiers, unlike the
	 * groups above, yet every value still starts with "lgt".
	 */
	public static final String LEGATO_BACKUP_XML_PREFIX = "lgt";
	public static final String LEGATO_BACKUP_ACTIVITY_XML = "lgtbackupactivity";
	public static final String LEGATO_BACKUP_EXCEPTIONS_XML =
		"lgtexceptions";
	public static final String LEGATO_BACKUP_CLIENT_XML = "lgtclient";
	public static final String LEGATO_BACKUP_POOL_XML = "lgtpool";
	public static final String LEGATO_BACKUP_DEVICE_XML = "lgtdevice";
	public static final String LEGATO_BACKUP_MEDIA_XML = "lgtmedia";
	public static final String LEGATO_BACKUP_SCHEDULE_XML = "lgtschedule";
	public static final String LEGATO_BACKUP_DIRECTIVE_XML = "lgtdirective";
	public static final String LEGATO_BACKUP_BOOTSTRAP_XML = "lgtbootstrapinfo";
	public static final String LEGATO_BACKUP_BACKUPDB_XML = "lgtbackupdb";
	
	public static final String LEGATO_BACKUP_SAVEGRP_ACTIVITY_EXCEPTION = "lgtsavegrpactivityexp";

	public static final String LEGATO_BACKUP_GROUP_XML = "lgtgroup";
	public static final String LEGATO_BACKUP_VERSION_XML = "lgtversion";

	public static final String XML_ESILO_PREFIX = "ESilo";

	/**
	 * All six names after this prefix start with "commvault" and are entirely lower case.
	 */
	public static final String XML_BACKUP_COMMVAULT_PREFIX = "commvault";
	public static final String XML_BACKUP_COMMVAULT_ACTIVITY =
		"commvaultbackupactivity";
	public static final String XML_BACKUP_COMMVAULT_CLIENT =
		"commvaultclient";
	public static final String XML_BACKUP_COMMVAULT_STORAGEPOLICY =
		"commvaultstoragepolicy";
	public static final String XML_BACKUP_COMMVAULT_TAPE_USAGE =
		"commvaulttapeusage";
	public static final String XML_BACKUP_COMMVAULT_TAPE_INFO =
		"commvaulttapeinfo";
	public static final String XML_BACKUP_COMMVAULT_SERVER_VERSION =
		"commvaultserverversion";
	public static final String XML_BACKUP_COMMVAULT_EXCEPTION =
		"commvaultbackupexception";
}
