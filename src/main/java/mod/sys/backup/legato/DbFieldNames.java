/*
 * Holds, in one constant-only interface, the string keys that name collected metrics, inventory
 * XML elements, and backup configuration and media attributes, grouped by data source as the
 * inline comments mark. Each value is a compile-time constant, so the compiler copies it into
 * every class that references it. A changed value therefore reaches a user only after that user is
 * recompiled. Two places agree on a key only when their strings match exactly, including case.
 * Several constants in different groups hold the same text, so code that compares keys by value
 * cannot tell those constants apart.
 */
package mod.sys.backup.legato;

/**
 * Every field here is implicitly public, static and final, so the interface carries no instance
 * state and no behaviour. A class may implement it to use the names unqualified; any field that
 * class declares with the same name then hides the constant.
 */
public interface DbFieldNames {
    //something common to netbackup and legato
    String READS_PER_SEC = "RdsPS";
    /**
     * The string value, not the constant's name, is the key that ends up in data. Renaming a
     * constant leaves keys unchanged, but editing a value such as "WrsPS" changes the key for
     * every class compiled against it.
     */
    String WRITES_PER_SEC = "WrsPS";
    String KB_READ_PER_SEC = "KBRdPS";
    String KB_WRITTEN_PER_SEC = "KBWrPS";
    String WAIT = "Wait";
    String ACTIVE_SERVICE_TIME = "AST";
    String WAIT_SERVICE_TIME = "WST";
    String PERCENT_BUSY = "PB";
    String TRANSFERS_PER_SEC = "tps";
    /**
     * Differs from KB_READ_PER_SEC and KB_WRITTEN_PER_SEC in case as well as text ("Kb" against
     * "KB"), so a case-sensitive comparison keeps all three apart.
     */
    String KB_READWRITE_PER_SEC = "KbRdWrPS";
    String FREE_MB = "FreeMB";
    String AVAIL_MB = "AvailMB";
    String TOTAL_MB = "TotalMB";
    String FREE_FILES = "FreeFiles";
    String USED_FILES = "UsedFiles";
    /**
     * "VolumeGroup" is a different key from VOLUME_GROUP's "vgroup" further down, even though the
     * two constant names are alike.
     */
    String AIX_VOLUME_GROUP = "VolumeGroup";
    String TOTAL_PP = "TotalPP";
    String FREE_PP = "FreePP";
    String USED_PP = "UsedPP";
    String USERS = "Users";
    /**
     * The value is all lower case while its neighbours start with a capital. Keys compared with
     * String.equals are case-sensitive, so "ip" and "IP" would not match.
     */
    String IP = "ip";
    String ACTUAL_USED_MB = "ActualUsedMB";
    String QUOTA_USED_MB = "QuotaUsedMB";
    String SOFT_MB_LIMIT = "SoftMBLimit";
    String HARD_MB_LIMIT = "HardMBLimit";
    String FILE_COUNT = "FileCount";
    String SOFT_FILE_LIMIT = "SoftFileLimit";
    String HARD_FILE_LIMIT = "HardFileLimit";

    // sar ds
    String TIME = "time";
    /**
     * Holds the same text as _tag_TIME_ and _TAG_TIME_, so a value-based lookup resolves all three
     * to one key.
     */
    String PGOUT_PER_SEC = "pgoPS";
    String PPGOUT_PER_SEC = "ppgoPS";
    String PGFREE_PER_SEC = "pgfrPS";
    String PGSCAN_PER_SEC = "pgscPS";
    String UFS_IPF = "ufsIpf";;
    String ATCH_PER_SEC = "atchPS";
    /**
     * "pginPS" is also the value of PGPGIN_PER_SEC in the vmstat group, so these two constants
     * name one key. The outbound pair stays distinct ("pgoPS" here against "pgoutPS" there).
     */
    String PGIN_PER_SEC = "pginPS";
    String PPGIN_PER_SEC = "ppgiPS";
    String PFLT_PER_SEC = "pfltPS";
    String VFLT_PER_SEC = "vfltPS";
    String SLOCK_PER_SEC = "slckPS";

    String SWPIN_PER_SEC = "swpiPS";
    String BSWIN_PER_SEC = "bswiPS";
    String SWPOT_PER_SEC = "swpoPS";
    String BSWOT_PER_SEC = "bswoPS";
    String PSWCH_PER_SEC = "pswchPS";

    String RUNQ_SZ = "runqSz";
    String RUNOCC_PERCENT = "rnoccPC";
    /**
     * USR_PERCENT through IDLE_PERCENT end in "PC", which keeps them apart from the bare "usr",
     * "sys", "wt" and "idl" keys in the later group.
     */
    String USR_PERCENT = "usrPC";
    String SYS_PERCENT = "sysPC";
    String WIO_PERCENT = "wioPC";
    String IDLE_PERCENT = "idlePC";

    String FREE_MEM = "frMem";
    String FREE_SWAP = "frSwap";
    String CONTEXT_SWITCHES_PER_SEC = "cswchPS";
    /**
     * Unlike the camel-case keys around it, this value uses an underscore ("swpq_sz"); a writer or
     * parser must reproduce it letter for letter.
     */
    String KERNEL_THREADS_BLOCKED = "swpq_sz";
    String SWAP_Q_PERCENT_OCCUPIED = "swpocc";// tag swpocc

    String FREE_PAGES = "slots";
    String PAGE_CYCLES_PER_SEC = "cyclePS";
    String FAULTS_PER_SEC = "faultPS";
    String NONPAGING_IO_PER_SEC = "odioPS";

    String PROC_PER_SEC = "procPS";

    // mpstat ds
    String NICE_PERCENT = "nicePC";
    String INTR_PER_SEC = "intrPS";

    // vmstat ds
    String PGPGIN_PER_SEC = "pginPS";
    /**
     * "pgoutPS" is not the same key as PGOUT_PER_SEC's "pgoPS", even though the inbound
     * counterpart above shares its value with PGIN_PER_SEC.
     */
    String PGPGOUT_PER_SEC = "pgoutPS";
    String ACTIVE_PG = "atvPG";
    String INADTY_PG = "inadPG";
    String INACLN_PG = "inacPG";
    String INATAR_PG = "inatPG";
    String PSWPIN_PER_SEC = "psinPS";
    String PSWPOUT_PER_SEC = "psoutPS";
    String FRMPG_PER_SEC = "frmPS";
    String SHMPG_PER_SEC = "shmPS";
    String BUFPG_PER_SEC = "bufPS";
    String CAMPG_PER_SEC = "camPS";

    // ------------linux StatVm-------------
    String USED_MEM = "usMem";
    /**
     * USED_MEM, USED_SWAP and the percent keys below are separate entries from FREE_MEM and
     * FREE_SWAP in the earlier group ("frMem", "frSwap"). A used-plus-free pair is two keys, not
     * one.
     */
    String USED_SWAP = "usSwp";
    String MEM_SHARED = "shMem";
    String MEM_CACHED = "caMem";
    String MEM_BUFFERS = "bufMem";
    String PERCENT_MEM_USED = "memPC";
    String PERCENT_SWAP_USED = "swapPC";

    String PLIST_SZ = "plistSz";
    /**
     * Only one-minute and five-minute load averages have keys here.
     */
    String LOAD_AVG_1_MIN = "ldavg1";
    String LOAD_AVG_5_MIN = "ldavg5";
    String PROCS_R = "procsR";
    String PROCS_B = "procsB";
    String PROCS_W = "procsW";
    String MEMORY_SWAP = "memSw";
    String MEMORY_FREE = "memFr";
    String PAGE_RE = "pgRclm";
    String PAGE_MF = "pgMF";
    String PAGE_PI = "pgIn";
    String PAGE_PO = "pgOut";
    String PAGE_FR = "pgFr";
    String PAGE_DE = "pgDE";
    String PAGE_SR = "pgSR";
    /**
     * FAULTS_IN, FAULTS_SY and FAULTS_CS map to "devInt", "sysCall" and "conSw", whose text does
     * not follow the constant names. Match on the value, not on a name-derived guess.
     */
    String FAULTS_IN = "devInt";
    String FAULTS_SY = "sysCall";
    String FAULTS_CS = "conSw";
    String THREADS_R = "threadsR";
    String THREADS_WU = "threadsWU";
    String THREADS_WI = "threadsWI";
    String MEMORY_CACHE = "memCa";
    String SWAP_IN = "swpIn";
    String SWAP_OUT = "swpOut";
    String PAGE_USED = "pgUsed";
    String PAGE_LIST = "pgList";
    String PAGE_FA_IN = "pgFaIn";
    String ADR_FAULTS = "adrFaults";
    String COW_FAULTS = "cowFaults";
    String ZERO_FAULTS = "zeroFaults";

    // hpux
    String MINF = "minf";
    /**
     * These lower-case keys are distinct from the similarly named per-second and percent keys
     * elsewhere. For example, INTR is "intr" while INTR_PER_SEC is "intrPS", and USR is "usr"
     * while USR_PERCENT is "usrPC".
     */
    String MJF = "mjf";
    String XCAL = "xcal";
    String INTR = "intr";
    String ITHR = "ithr";
    String CSW = "csw";
    String ICSW = "icsw";
    String MIGR = "migr";
    String SMTX = "smtx";
    String SRW = "srw";
    String SYSCL = "syscl";
    String USR = "usr";
    String SYS = "sys";
    String WT = "wt";
    String IDL = "idl";

    /**
     * IPKTS through COLLS are bare lower-case counter names with no per-second suffix, unlike the
     * "rxpckPS" style keys in the later network group.
     */
    String IPKTS = "ipkts";
    String IERRS = "ierrs";
    String OPKTS = "opkts";
    String OERRS = "oerrs";
    String COLLS = "colls";

    // ---------------------------------------------------------
    // identifiers for tags in inventory xml
    // ---------------------------------------------------------
    String _tag_DISK_ = "Disk";
    /**
     * The opening constant holds only the element name, with no angle brackets.
     */
    String _tag_DISK_INVENTORY_OPEN_ = "DiskInventory";
    /**
     * Unlike its opening counterpart and the neighbouring tag names, this value is a complete
     * closing-tag literal with brackets and slash, so it is not interchangeable with a bare
     * element name.
     */
    String _tag_DISK_INVENTORY_CLOSE_ = "</DiskInventory>";
    String _tag_DISK_USAGE_STATS_ = "DiskUsageStats";
    String _tag_FILE_SYSTEM_ = "FileSystem";
    String _tag_FIELD_ = "Field";
    String _tag_NAME_ = "Name";
    /**
     * Same text as FREE_MB and TOTAL_MB near the top. Tag and field lookups by value therefore
     * meet on one key.
     */
    String _tag_FREE_MB_ = "FreeMB";
    String _tag_TOTAL_MB_ = "TotalMB";
    String _tag_VALUE_ = "value";
    String _tag_ID_ = "id";
    String _tag_MB_ = "mb";

    String _tag_SERVER_PERF_STATS_ = "ServerPerfStats";
    String _tag_UTILIZATION_ = "serverUtilization";
    /**
     * The values in this group use lower snake_case, unlike the camel-case disk tags above; each
     * must be written exactly as given.
     */
    String _tag_ORIGINAL_CACHE_BUFFERS_ = "original_cache_buffers";
    String _tag_TOTAL_CACHE_BUFFERS_ = "total_cache_buffers";
    String _tag_COMPRESSED_SPACE_ = "compressed_space";
    String _tag_PURGEABLE_SPACE_ = "purgeable_space";
    /**
     * The constant name is spelled with a double L, and referring code must use that spelling,
     * while the value itself is "total_dir_entries".
     */
    String _tag_TOTALL_DIR_ENTRIES_ = "total_dir_entries";
    String _tag_UNUSED_DIR_ENTRIES_ = "unused_dir_entries";
    String _tag_VOLUME_LAST_MODIFIED_TIME_ = "volume_last_modified_time";
    String _tag_STATUS_FLAG_BIT_ = "status_flag_bit";
    String _tag_VOLUME_TYPE_ = "volume_type";

    String _tag_NETWORK_PERF_ = "NetworkPerf";
    String _tag_LAN_BOARD_ = "Lan_board";
    String _tag_MAJOR_VERSION_ = "Major_version";
    String _tag_MINOR_VERSION_ = "Minor_version";
    String _tag_TOTAL_TX_PACKETS_ = "totalTxPackets";
    String _tag_TOTAL_RX_PACKETS_ = "totalRxPackets";

    String _tag_USER_ = "User";
    String _tag_USED_SIZE_MB_ = "Used_size_mb";
    String _tag_USED_DIRECTORIES_ = "Used_directories";
    String _tag_USED_FILES_ = "Used_files";

    /**
     * The tags from here to the end of the group carry mixed capitalisation (for example
     * "BeingAbortedcount" against "BeingProcessedCount"). Any case-sensitive match must follow
     * each value as written.
     */
    String _tag_NCPSTAINUSECNT_ = "NCPStaInUseCnt";
    String _tag_NCPPEAKSTAINUSE_ = "NCPPeakStaInUse";
    String _tag_NUMOFNCPREQS_ = "numOfNCPReqs";
    String _tag_REPLYCANCELEDCOUNT_ = "ReplyCanceledCount";
    String _tag_WRITEHELDOFFCOUNT_ = "WriteHeldOffCount";
    String _tag_INVALIDREQUESTTYPECOUNT_ = "InvalidRequestTypeCount";
    String _tag_BEINGABORTEDCOUNT_ = "BeingAbortedcount";
    String _tag_ALREADYDOINGREALLOCATECOUNT_ = "AlreadyDoingReAllocateCount";
    String _tag_DEALLOCATEINVALIDSLOTCOUNT_ = "DeAllocateInvalidSlotCount";
    String _tag_STARTSTATIONERRORCOUNT_ = "StartStationErrorCount";
    String _tag_INVALIDSLOTCOUNT_ = "InvalidSlotCount";
    String _tag_BEINGPROCESSEDCOUNT_ = "BeingProcessedCount";
    String _tag_FORGEDPACKETCOUNT_ = "ForgedPacketCount";
    String _tag_STILLTRANSMITTINGCOUNT_ = "StillTransmittingCount";
    String _tag_REEXECUTEREQUESTCOUNT_ = "ReExecuteRequestCount";
    String _tag_INVALIDSEQUENCENUMBERCOUNT_ = "InvalidSequenceNumberCount";
    String _tag_DUPLICATEISBEINGSENTALREADYCOUNT_ = "DuplicateIsBeingSentAlreadyCount";
    String _tag_SENTPOSITIVEACKNOWLEDGECOUNT_ = "SentPositiveAcknowledgeCount";
    String _tag_SENTADUPLICATEREPLYCOUNT_ = "SentADuplicateReplyCount";
    String _tag_NOMEMORYFORSTATIONCONTROLCOUNT_ = "NoMemoryForStationControlCount";
    String _tag_NOAVAILABLECONNECTIONCOUNT_ = "NoAvailableConnectionCount";
    String _tag_REALLOCATESLOTCOUNT_ = "ReAllocatedSlotCount";
    String _tag_REALLOCATECAMETOOSOONCOUNT_ = "ReAllocateCameTooSoonCount";

    String _tag_TOOMANYHOPS_ = "TooManyHops";
    String _tag_UNKNOWNNETWORK_ = "UnknownNetwork";
    String _tag_NOSPACEFORSERVICE_ = "NoSpaceForService";
    String _tag_NORECIEVEBUFFERS_ = "NoRecieveBuffers";
    String _tag_NOMYNETWORK_ = "NoMyNetwork";
    String _tag_NETBIOSPROPAGATEDCOUNT_ = "NetBIOSPropagatedCount";
    String _tag_TOTALLPACKETSSERVICED_ = "TotalPacketsServiced";
    String _tag_TOTALPACKETSROUTED_ = "TotalPacketsRouted";
    /**
     * Shares its value "time" with TIME and _TAG_TIME_.
     */
    String _tag_TIME_ = "time";

    /**
     * These packet-count tags start with an upper-case letter, whereas _tag_TOTAL_TX_PACKETS_ and
     * _tag_TOTAL_RX_PACKETS_ above use "totalTxPackets" and "totalRxPackets". The two sets are
     * different keys.
     */
    String _tag_TOTALTXPACKETCOUNT_ = "TotalTxPacketCount";
    String _tag_TOTALRXPACKETCOUNT_ = "TotalRxPacketCount";
    String _tag_PACKETTXTOOBIGCOUNT_ = "PacketTxTooBigCount";
    String _tag_PACKETTXTOOSMALLCOUNT_ = "PacketTxTooSmallCount";
    String _tag_PACKETRXOVERFLOWCOUNT_ = "PacketRxOverflowCount";
    String _tag_PACKETRXTOOBIGCOUNT_ = "PacketRxTooBigCount";
    String _tag_PACKETRXTOOSMALLCOUNT_ = "PacketRxTooSmallCount";
    String _tag_PACKETTXMISCERRORCOUNT_ = "PacketTxMiscErrorCount";
    String _tag_PACKETRXMISCERRORCOUNT_ = "PacketRxMiscErrorCount";
    String _tag_RETRYTXCOUNT_ = "RetryTxCount";
    String _tag_CHECKSUMERRORCOUNT_ = "CheckSumErrorCount";
    String _tag_HARDWARERXMISCMATCHCOUNT_ = "HardwareRxMiscmatchCount";

    String _tag_SERVER_MEM_USG_ = "srv_mem_util";
    /**
     * total_mem and avail_mem pair with _tag_SERVER_MEM_USG_ as its parent name in the lower
     * snake_case style.
     */
    String _tag_TOTAL_MEM_ = "total_mem";
    String _tag_AVAIL_MEM_ = "avail_mem";

    String _tag_PROTO_STAT_ = "Ptotocols_Stat";
    String _tag_PROTOCOL_STACK_ = "protocol_stack";

    // ----windows fields ---------------------------------------------
    String PERCENT_DISK_READ_TIME = "PDRdT";
    /**
     * The keys in this group are short abbreviations whose capital letters follow the words of the
     * constant name, such as "PDT" for PERCENT_DISK_TIME. Two constants that abbreviate to the
     * same letters would collide, so check a new key against the whole interface.
     */
    String PERCENT_DISK_TIME = "PDT";
    String PERCENT_DISK_WRITE_TIME = "PDWrT";
    String PERCENT_IDLE_TIME = "PIdlT";

    String AVG_DISK_BYTES_PER_READ = "AvDBPRd";
    String AVG_DISK_BYTES_PER_TRANSFER = "AvDBPT";
    String AVG_DISK_BYTES_PER_WRITE = "AvDBPWr";
    String AVG_DISK_QUEUE_LENGTH = "AvDQL";
    String AVG_DISK_READ_QUEUE_LENGTH = "AvDRdQL";
    String AVG_DISK_SEC_PER_READ = "AvDSPRd";
    String AVG_DISK_SEC_PER_TRANSFER = "AvDSPT";
    String AVG_DISK_SEC_PER_WRITE = "AvDSPWr";
    String AVG_DISK_WRITE_QUEUE_LENGTH = "AvDWQL";

    String CURRENT_DISK_QUEUE_LENGTH = "CDQL";
    String DISK_BYTES_PER_SEC = "DBPS";
    String DISK_READS_PER_SEC = "DRdPS";
    String DISK_READ_BYTES_PER_SEC = "DRdBPS";
    String DISK_TRANSFER_PER_SEC = "DTPS";
    String DISK_WRITE_BYTES_PER_SEC = "DWrBPS";
    String DISK_WRITES_PER_SEC = "DWrPS";
    String SPLIT_IO_PER_SEC = "SIOPS";
    String PROCESSOR_PREFIX = "";

    String PERCENT_DPC_TIME = "PDPCT";
    String PERCENT_INTERRUPT_TIME = "PIT";
    String PERCENT_PRIVILEGED_TIME = "PPT";
    String PERCENT_PROCESSOR_TIME = "PProcT";
    String PERCENT_USER_TIME = "PUT";
    String APC_BYPASSES_PER_SEC = "APCByPS";
    String DPC_BYPASSES_PER_SEC = "DPCByPS";
    String DPC_RATE = "DPCRt";
    String DPCS_QUEUED_PER_SEC = "DPCQPS";
    String INTERRUPTS_PER_SEC = "IPS";
    
    String MEMORY_PREFIX = "";
    String PERCENT_COMMITTED_BYTES_IN_USE = "PCBIU";
    /**
     * AVAILABLE_BYTES, AVAILABLE_KBYTES and AVAILABLE_MBYTES are three separate keys, one per
     * unit; none is derived from another here.
     */
    String AVAILABLE_BYTES = "AvlB";
    String AVAILABLE_KBYTES = "AvlKB";
    String AVAILABLE_MBYTES = "AvlMB";
    String CACHE_BYTES = "CB";
    String CACHE_BYTES_PEAK = "CBPk";
    String CACHE_FAULTS_PER_SEC = "CFPS";
    String COMMIT_LIMIT = "CL";
    String COMMITTED_BYTES = "CmtB";
    String DEMAND_ZERO_FAULTS_PER_SEC = "DZFPS";
    String FREE_SYSTEM_PAGE_TABLE_ENTRIES = "FSPTE";
    String PAGE_FAULTS_PER_SEC = "PgFPS";
    String PAGE_READS_PER_SEC = "PgRdPS";
    String PAGE_WRITES_PER_SEC = "PgWrPS";
    String PAGES_INPUT_PER_SEC = "PgInPS";
    String PAGES_OUTPUT_PER_SEC = "PgOtPS";
    String PAGES_PER_SEC = "PgPS";
    String POOL_NONPAGED_ALLOCS = "PNA";
    String POOL_NONPAGED_BYTES = "PNB";
    String POOL_PAGED_ALLOCS = "PPA";
    String POOL_PAGED_BYTES = "PPB";
    String POOL_PAGED_RESIDENT_BYTES = "PPRB";
    String SYSTEM_CACHE_RESIDENT_BYTES = "SCshRB";
    String SYSTEM_CODE_RESIDENT_BYTES = "SCdRB";
    String SYSTEM_CODE_TOTAL_BYTES = "SCTB";
    String SYSTEM_DRIVER_RESIDENT_BYTES = "SDRB";
    String SYSTEM_DRIVER_TOTAL_BYTES = "SDTB";
    String TRANSITION_FAULTS_PER_SEC = "TFPS";
    String WRITE_COPIES_PER_SEC = "WrCPS";

    /**
     * "BRPS" differs from BLOCKS_READ_PER_SEC's "BRdPS" further down by two letters only, so a
     * typo between them silently changes which key is used.
     */
    String BYTES_RECEIVED_PER_SEC = "BRPS";
    String BYTES_SENT_PER_SEC = "BSPS";
    String PACKETS_RECEIVED_NON_UNICAST_PER_SEC = "PRNUPS";
    String PACKETS_RECEIVED_UNICAST_PER_SEC = "PRUPS";

    // fields for physmem netstat ds
    String AVAILABLE_MEMORY = "avamem_";
    /**
     * Each value in this run ends with an underscore, so "osVersion_" here and ASSET_OS_VERSION's
     * "osVersion" are two different keys.
     */
    String TOTAL_MEMORY = "totalMem_";
    String SWAP_MEMORY = "swapMem_";
    String OS_VERSION = "osVersion_";
    String CPU_TYPE = "cpuType_";
    String NUMBER_OF_CPUS = "numberOfCPUs_";
    String SERVER_SERIAL_NUMBER = "serverSerialNumber_";
    String BUS_TYPE = "busType_";
    String CONSOLE_VERSION = "consoleVersion_";
    /**
     * From here the packet keys drop the trailing underscore used by the memory and hardware
     * entries just above.
     */
    String PACKETS_OUTBOUND_DISCARDED = "POD";
    String PACKETS_OUTBOUND_ERRORS = "POE";
    String PACKETS_RECEIVED_DISCARDED = "PRD";
    String PACKETS_RECEIVED_ERRORS = "PRE";
    String PACKETS_RECEIVED_UNKNOWN = "PRU";
    String PACKETS_RECEIVED_PER_SEC = "PRPS";
    String PACKETS_SENT_NON_UNICAST_PER_SEC = "PSNUPS";
    String PACKETS_SENT_UNICAST_PER_SEC = "PSUPS";
    String PACKETS_SENT_PER_SEC = "PSPS";

    //networker dbfields
    String _USER_USED_FILES_ = "USER_USED_FILES";
    /**
     * This value contains spaces, unlike every other key in the interface.
     */
    String _FILE_OWNER_NAME_ = "FILE OWNER NAME";
    String _TAG_SAVE_SET_ = "SaveSet";
    String _TAG_VOLUME_ = "volume";
    String _TAG_CLIENT_ = "client";
    /**
     * _TAG_CREATE_TIME_ holds "start_time" and _TAG_CREATION_TIME_ holds "creationTime"; despite
     * the similar names they are not the same key.
     */
    String _TAG_CREATE_TIME_ = "start_time";
    String _TAG_COMP_TIME_ = "comp_time";
    String _TAG_SIZE_MB_ = "size_mb";
    String _TAG_LEVEL_ = "level";
    String _TAG_NAME_ = "name";
    String _TAG_SSID_ = "ssid";
    String _TAG_SAVESETS_ = "SaveSets";
    String _TAG_TIME_ = "time";
    String _TAG_STATUS_ = "status";
    String _TAG_GROUP_ = "group";
    String _TAG_MEDIA_INFO_ = "MediaInfo";
    /**
     * Megabyte and byte variants are separate keys: "Wr_mb", "Rd_mb" and "cap_gb" here, and
     * "Wr_bytes", "Rd_bytes" and "cap_bytes" at the end of the group.
     */
    String _TAG_WRITTEN_MB_ = "Wr_mb";
    String _TAG_READ_MB_ = "Rd_mb";
    String _TAG_USED_PERCENTAGE_ = "us_pc";
    /**
     * "expiration" is also the value of _TAG_EXPIRATION_ and TIME_EXPIRE, so all three constants
     * name one key.
     */
    String _TAG_EXPIRE_DATE_ = "expiration";
    String _TAG_CAPACITY_GB_ = "cap_gb";
    String _TAG_MOUNTS_ = "mounts";
    String _TAG_MEDIA_INFOMATION_ = "MediaInfomation";
    String _TAG_QUESTIONABLE_ = "questionable";
    /**
     * "media" is also the value of MEDIA_TYPE in the storage-unit group.
     */
    String _TAG_MEDIA_ = "media";
    String _TAG_MEDIAID_ = "mediaId";
    String _TAG_BARCODE_ = "barcode";
    String _TAG_MEDIA_FAMILY_ = "mediaFamily";
    String _TAG_VENDOR_ = "vendor";
    String _TAG_MEDIA_TYPE_ = "mediaType";
    String _TAG_JUKEBOX_ = "jukebox";
    String _TAG_POOL_ = "pool";
    String _TAG_CREATION_TIME_ = "creationTime";
    String _TAG_FIRST_MOUNT_ = "firstMount";
    String _TAG_LAST_MOUNT_ = "lastMount";
    String _TAG_NUMBER_MOUNTS_ = "numberMounts";
    String _TAG_MAX_MOUNTS_ = "maxMounts";
    /**
     * _TAG_STATE_ holds "status", the same text as _TAG_STATUS_ and STATUS, so state and status
     * cannot be told apart by key.
     */
    String _TAG_STATE_ = "status";
    String _TAG_LAST_WRITTEN_ = "lastWritten";
    String _TAG_LAST_READ_ = "lastRead";
    String _TAG_LOCATION_TYPE_ = "locationType";
    String _TAG_LOCATION_ = "location";
    String _TAG_MOVE_DATE_ = "moveDate";
    String _TAG_RETURN_DATE_ = "returnDate";
    String _TAG_CONTAINER_ID_ = "containerID";
    /**
     * _TAG_SLOT_ and _TAG_PARTITIONS_ end the per-media attribute list that begins at _TAG_MEDIA_.
     */
    String _TAG_SLOT_ = "slot";
    String _TAG_PARTITIONS_ = "partitions";
    String _TAG_EXPIRATION_ = "expiration";
    String _TAG_SECTION_ = "SaveSetSection";
    String _TAG_SECTION_SIZE_ = "SaveSetSectionSize";
    String _TAG_WRITTEN_BYTES_ = "Wr_bytes";
    String _TAG_READ_BYTES_ = "Rd_bytes";
    String _TAG_CAPACITY_BYTES_ = "cap_bytes";

    String _DB_INDEX_ = "index";
    String _DB_MM_ = "mm";

    // ---- networkStats netstats ---
    String RXPCK_PER_SEC = "rxpckPS";
    /**
     * Every key in this group ends in "PS", with direction shown by an "rx" or "tx" prefix.
     * COLL_PER_SEC has neither prefix.
     */
    String TXPCK_PER_SEC = "txpckPS";
    String RXBYT_PER_SEC = "rxbytPS";
    String TXBYT_PER_SEC = "txbytPS";
    String RXCMP_PER_SEC = "rxcmpPS";
    String TXCMP_PER_SEC = "txcmpPS";
    String RXMCST_PER_SEC = "rxmcstPS";
    String RXERR_PER_SEC = "rxerrPS";
    String TXERR_PER_SEC = "txerrPS";
    String COLL_PER_SEC = "collPS";
    String RXDROP_PER_SEC = "rxdropPS";
    String TXDROP_PER_SEC = "txdropPS";
    String TXCARR_PER_SEC = "txcarrPS";
    String RXFRAM_PER_SEC = "rxframPS";
    String RXFIFO_PER_SEC = "rxfifoPS";
    String TXFIFO_PER_SEC = "txfifoPS";

    // ------- legato stats
    String _BKUP_LEGATO_NETWORKER_ = "Legato_networker";
    /**
     * The unit is part of the key text ("catDirMB"), so a value in another unit needs its own key
     * rather than reuse of this one.
     */
    String CATALOG_DIR_SIZE = "catDirMB";
    String CATALOG_FILE_COUNT = "catFileCount";

    // --ps ds fields

    String USER = "user";
    /**
     * "pid" is also PARTNER_ID's value in the media inventory group, and USER's "user" matches
     * POOL_USER. Value-based lookups merge each pair.
     */
    String PID = "pid";
    String PERCENT_CPU = "perCPU";
    String PERCENT_MEMORY = "perMem";
    String VIRTUAL_SIZE = "vsz";
    String RESIDENT_SIZE = "rss";
    String START_TIME = "stime";
    String CPU_TIME = "cputime";
    String COMMAND = "cmd";

    // db2ds
    String TRANSACTIONS_PER_SEC = "trPS";
    /**
     * "BWrPS" and "BRdPS" are distinct from the kilobyte keys "KBWrPS" and "KBRdPS" near the top
     * of the interface.
     */
    String BLOCKS_READ_PER_SEC = "BRdPS";
    String BLOCKS_WRITTEN_PER_SEC = "BWrPS";
    
        // fields for physmem assetmgt ds        
	String ASSET_PHYSICAL_MEMORY_MB =  "physicalMemoryMB";
	/**
	 * The asset keys carry no trailing underscore, unlike the physmem keys in the earlier group
	 * that name similar quantities.
	 */
	String ASSET_SWAP_SPACE_MB = "swapSpaceMB";
	String ASSET_PROCESSOR_COUNT = "processorCount";
	String ASSET_PROCESSOR_TYPE = "processorType";
	String ASSET_SYSTEM_MODEL = "systemModel";
	String ASSET_OS_VERSION = "osVersion";
	
        // fields for physmem HBA ds
        String HBA_ADAPTER_ATTR_MANUFACTURER = "manufacturer";
        /**
         * Adapter attribute keys come first; port attributes, port FCP mapping attributes and port
         * statistics follow as separate groups.
         */
        String HBA_ADAPTER_ATTR_SERIAL_NUM = "serialNumber";
        String HBA_ADAPTER_ATTR_MODEL = "model";
        String HBA_ADAPTER_ATTR_MODEL_DESC = "modelDesc";
        String HBA_ADAPTER_ATTR_NODEWWN = "hbaWWN";
        String HBA_ADAPTER_ATTR_NODE_SYMBOLIC_NAME = "symbName";
        String HBA_ADAPTER_ATTR_HARDWARE_VER = "hardwareVer";
        String HBA_ADAPTER_ATTR_DRIVER_VER = "driverVer";
        String HBA_ADAPTER_ATTR_OPTION_ROM_VER = "optionROMVer";
        String HBA_ADAPTER_ATTR_FIRMWARE_VER = "firmwareVer";
        String HBA_ADAPTER_ATTR_VENDOR_SPECIFIC_ID = "vendorSpID";
        String HBA_ADAPTER_ATTR_NUMBER_OF_PORTS = "numPorts";
        String HBA_ADAPTER_ATTR_DRIVER_NAME = "driverName";

        /**
         * "hbaWWN" is the value of both HBA_ADAPTER_ATTR_NODEWWN and this constant, so adapter and
         * port node WWN use one key.
         */
        String HBA_PORT_ATTR_NODEWWN = "hbaWWN";
        String HBA_PORT_ATTR_PORTWWN = "portWWN";
        String HBA_PORT_ATTR_SYMBOLIC_NAME = "portSymbName";
        String HBA_PORT_ATTR_FCID = "portFCId";
        String HBA_PORT_ATTR_TYPE = "portType";
        String HBA_PORT_ATTR_STATE = "portState";
        String HBA_PORT_ATTR_SUPPORTED_CLASS_OF = "portSuppSvcClass";
        String HBA_PORT_ATTR_SUPPORTED_FC4_TYPES = "portSuppFc4Types";
        String HBA_PORT_ATTR_ACTIVE_FC4_TYPES = "portActiveFc4Types";
        String HBA_PORT_ATTR_SUPPORTED_SPEED = "portSuppSpeed";
        String HBA_PORT_ATTR_SPEED = "portSpeed";
        String HBA_PORT_ATTR_MAX_FRAME_SIZE = "portMaxFrameSize";
        String HBA_PORT_ATTR_OS_DEVICE_NAME = "osDeviceName";
        String HBA_PORT_ATTR_NUMBER_OF_DISCOVERED_PORTS = "numDiscoverPorts";
        String HBA_PORT_ATTR_FABRIC_NAME = "fabricName";

        String HBA_PORTFCP_ATTR_FCID = "fcID";
        String HBA_PORTFCP_ATTR_FC_NODE_WWN = "fcNodeWWN";
        String HBA_PORTFCP_ATTR_FC_PORT_WWN = "fcPortWWN";
        String HBA_PORTFCP_ATTR_FCPLUN = "fcpLun";
        /**
         * "osDeviceName" is shared with HBA_PORT_ATTR_OS_DEVICE_NAME, so port and FCP-mapping
         * records use the same key for that attribute.
         */
        String HBA_PORTFCP_ATTR_OS_DEVICE_NAME = "osDeviceName";
        String HBA_PORTFCP_ATTR_SCSI_BUS_NUMBER = "scsiBusNumber";
        String HBA_PORTFCP_ATTR_SCSI_TARGET_NUMBER = "scsiTargetNumber";
        String HBA_PORTFCP_ATTR_SCSI_OS_LUN = "scsiOsLun";
        String HBA_PORTFCP_ATTR_TYPE = "type";
        String HBA_PORTFCP_ATTR_PERSISTENT = "persistent";

        /**
         * Each statistic key ends in "PS", including the megabyte counters at the end of the
         * group.
         */
        String HBA_PORT_STATS_TXFRAMES = "txFramesPS";
        String HBA_PORT_STATS_RXFRAMES = "rxFramesPS";
        String HBA_PORT_STATS_TXWORDS = "txWordsPS";
        String HBA_PORT_STATS_RXWORDS = "rxWordsPS";
        String HBA_PORT_STATS_LIPCOUNT = "lipCountPS";
        String HBA_PORT_STATS_NOSCOUNT = "nosCountPS";
        String HBA_PORT_STATS_ERROR_FRAMES = "errorFramesPS";
        String HBA_PORT_STATS_DUMPED_FRAMES = "dumpedFramesPS";
        String HBA_PORT_STATS_LINK_FAILURE_COUNT = "linkFailureCountPS";
        String HBA_PORT_STATS_LOSS_OF_SYNC_COUNT = "lossOfSyncCountPS";
        String HBA_PORT_STATS_LOSS_OF_SIGNAL_COUNT = "lossOfSignalCountPS";
        String HBA_PORT_STATS_PRIMITIVE_SEQ_PROTOCOL_ERR_COUNT = "primSeqProtErrCountPS";
        String HBA_PORT_STATS_INVALID_TXWORD_COUNT = "invalidTxWordCountPS";
        String HBA_PORT_STATS_INVALID_CRC_COUNT = "invalidCRCCountPS";
        String HBA_PORT_STATS_INPUT_MEGA_BYTES = "inputMegaBytesPS";
        String HBA_PORT_STATS_OUTPUT_MEGA_BYTES = "outputMegaBytesPS";

    // ---Backup
    // Main Attributes
    String CLIENT = "client";
    /**
     * CLIENT's "client" is the same text as _TAG_CLIENT_, and "class" is an ordinary string value,
     * not the Java keyword.
     */
    String CLASS = "class";
    String HARDWARE = "hw";
    String OS = "os";
    String INCLUDE = "include";
    String EXCLUDE = "exclude";
    /**
     * Holds the literal text "*NULL*", not a Java null reference, so a comparison against it goes
     * through String.equals, not a null check.
     */
    String NETBACKUP_NULL = "*NULL*";

    // RCMD
    String RCMD = "rcmd";
    String BCMD = "bcmd";
    String KEY = "key";
    /**
     * "pool" is also the value of POOL_NAME, VOLUME_POOL and _TAG_POOL_, so four constants share
     * one key.
     */
    String POOL = "pool";
    String RESIDENCE = "residence";
    String CLIENT_TYPE = "clientType";
    String FOLLOW_NFS_MOUNTS = "followNFS";
    String CLIENT_COMPRESS = "compress";
    String PRIORITY = "pri";
    String PROXY_CLIENT = "proxy";
    String CLIENT_ENCRYPT = "encrypt";
    String DISASTER_RECOVERY = "dr";
    String MAX_JOBS_PER_CLASS = "maxJobsPerClass";
    String CROSS_MOUNT_POINTS = "crossMP";
    String MAX_FRAG_SIZE = "maxFragSize";
    String ACTIVE = "active";
    String COLLECT_TIR_INFO = "TIR";
    String BLOCK_INCREMENT = "blockInc";
    String EXT_SEC_INFO = "secInfo";
    String IND_FILE_RESTORE_FROM_RAW = "ifrfr";
    String STREAMING = "stream";

    // WAKEUP
    String EMAIL = "email";
    String WAKEUP = "wakeup";
    String TIME_PERIOD = "period";
    String MAX_SIM_JOBS_PER_CLIENT = "maxSim";
    String TRIES_PER_PERIOD = "tries";

    // BACKUP ATTRS
    String KEEP_LOGS = "keepLogs";
    String MAX_DRIVES = "maxD";
    String COMPRESS_INTERVAL = "compI";
    String MEDIA_MOUNT_TIMEOUT = "mmto";
    String MULTI_MEDIA_MOUNT_TIMEOUT = "mmmto";
    String POSTPROCESS_INTERVAL = "post";
    String DISPLAY_REPORTS = "reports";
    String KEEP_TIR_INFO = "keeptir";
    String PREPROCESSING_INTERVAL = "pre";

    // STORAGE UNIT
    String LABEL = "label";
    /**
     * MEDIA_TYPE holds "media" while MEDIA_TYPE2 below holds "mediaType"; the suffix 2 marks a
     * second, different key.
     */
    String MEDIA_TYPE = "media";
    String HOST = "host";
    String ROBOT_TYPE = "robot";
    String ROBOT_NUM = "robotNo";
    String DENSITY = "density";
    String CONCURRENT_JOBS = "conjobs";
    String INITIAL_MPX = "iMPX";
    String PATH = "path";
    String ON_DEMAND_ONLY = "onDemand";
    String MAX_MPX = "mMPX";
    String NDMP_ATTACH_HOST = "ndmphost";

    // MEDIA INV
    String MEDIA_ID = "mid";
    String PARTNER_ID = "pid";
    /**
     * The media inventory keys are short lower-case abbreviations; "mb" here also equals _tag_MB_.
     */
    String VERSION = "ver";
    String TIME_ALLOCATED = "alloc";
    String TIME_LAST_WRITTEN = "lw";
    String TIME_EXPIRATION = "exp";
    String TIME_LAST_READ = "lr";
    String MB = "mb";
    String NIMAGES = "ni";
    String UNEXPIRED_IMAGES = "unexp";
    String RETENTION_LEVEL = "ret";
    /**
     * VOLUME_POOL ("pool") and VOLUME_POOL2 ("vpool") are different keys.
     */
    String VOLUME_POOL = "pool";
    String NO_RESTORES = "res";
    String H_SIZE = "hsize";
    String S_SIZE = "ssize";
    String L_OFFSET = "loffset";
    String P_SIZE = "psize";
    /**
     * Same text as _TAG_STATUS_ and _TAG_STATE_.
     */
    String STATUS = "status";

    // POOLS
    String POOL_NUMBER = "num";
    /**
     * POOL_NAME's "pool" is also POOL's value, and POOL_HOST's "host" is also HOST's.
     */
    String POOL_NAME = "pool";
    String POOL_DESCRIPTION = "descr";
    String POOL_HOST = "host";
    String POOL_USER = "user";
    /**
     * "group" is also _TAG_GROUP_'s value.
     */
    String POOL_GROUP = "group";

    // Media Volume Index Items
    String VOLUME_GROUP = "vgroup";
    String MOUNTS = "mounts";
    /**
     * FIRST_MOUNTED equals _TAG_FIRST_MOUNT_ ("firstMount"), but LAST_MOUNTED ("lastMounted")
     * differs from _TAG_LAST_MOUNT_ ("lastMount").
     */
    String FIRST_MOUNTED = "firstMount";
    String LAST_MOUNTED = "lastMounted";
    String MAX_MOUNTS = "maxMounts";
    String MEDIA_TYPE2 = "mediaType";
    String TIME_CREATED = "created";
    String TIME_ASSIGNED = "assigned";
    /**
     * "expiration" again, shared with _TAG_EXPIRE_DATE_ and _TAG_EXPIRATION_.
     */
    String TIME_EXPIRE = "expiration";
    String VOLUME_POOL2 = "vpool";

    // ---windowsEventLog
    String RECORD_NUMBER = "recNum";
    /**
     * The event log keys are camel case and keep generation time and write time as two separate
     * keys.
     */
    String EVENT_ID = "eventId";
    String EVENT_TYPE = "eventType";
    String EVENT_SOURCE = "eventSource";
    String EVENT_USER = "eventUser";
    String EVENT_MESSAGE = "eventMsg";
    String TIME_GENERATED = "timeGenerated";
    String TIME_WRITTEN = "timeWritten";
    String COMPUTER_NAME = "computerName";
    
    //DS17
    String AVG_DELIVERY_TIME = "avgDeliveryTime";
    /**
     * Per-second keys in this group end in "PS", while the delivery rate and queue sizes carry no
     * suffix.
     */
    String FOLDER_OPENS_PS = "folderOpensPS";
    String LOCAL_DELIVERY_RATE = "localDeliveryRate";
    String MSGS_OPENS_PS = "msgOpensPS";
    String MSGS_DELIVERED_PS = "msgsDeliveredPS";
    String MSGS_SENT_PS = "msgsSentPS";
    String MSGS_SUBMITTED_PS = "msgsSubmittedPS";
    String RECEIVE_QUEUE_SIZE = "rcvQueueSize";
    String SEND_QUEUE_SIZE = "sendQueueSize";
    
    //DS19
    String ACTIVE_USER_COUNT = "activeUserCount";
    /**
     * DB_SESSION_HIT_RATE holds a rate, and ACTIVE_USER_COUNT and USER_COUNT are distinct counts.
     */
    String DB_SESSION_HIT_RATE = "dbSessionHitRate";
    String USER_COUNT = "userCount";
    
    /**
     * These three keys begin with an upper-case "RPC", unlike the camel-case keys above them.
     */
    String RPC_OPERATIONS_PS = "RPCOperationsPS";
    String RPC_PACKETS_PS = "RPCPacketsPS";
    String RPC_REQUESTS = "RPCRequests";
    
    //DS21
    String MSG_SAVES_PER_SEC = "msgSavesPS";
    /**
     * The group's keys abbreviate words inside the value ("Attchmnt"); referring code must match
     * that text exactly.
     */
    String MSG_ATTCHMNT_EDITS_PS = "msgAttchmntEditsPS";
    String MSG_MOVES_OR_COPIES_PS = "msgMovesOrCopiesPS";

}
