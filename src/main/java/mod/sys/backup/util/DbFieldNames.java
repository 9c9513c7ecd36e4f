/*
 * Supplies the fixed string names under which collected statistics, inventory and configuration
 * values are stored as columns or read and written as tagged fields, so that every class using a
 * field spells it the same way. Each member is a String constant, implicitly public, static and
 * final because it is declared in an interface, and is read either through the interface name or
 * unqualified inside a class that implements the interface. There are no methods, no mutable state
 * and no required order of use. Because every value is a compile-time constant, the Java compiler
 * copies it into each class that reads it, so a changed value reaches a class only when that class
 * is recompiled. Values are compared as case-sensitive strings, and some constants hold the same
 * string as others.
 */
package mod.sys.backup.util;

/**
 * Implementing this interface adds no behaviour; it only puts these names in scope without
 * qualification. Nothing here checks that values are unique, so before adding a name compare its
 * value with the existing ones: two constants holding one string are indistinguishable once
 * something has been stored under it.
 */
public interface DbFieldNames {
  /***************************************************************************
   * Define database column names here so multiple locations match.
   ***************************************************************************/
  // Iostat
  public static final String READS_PER_SEC = "RdsPS";
  /**
   * String keys match case-sensitively, so a reader must use exactly this spelling; "WrsPS" and
   * "wrsps" would be two different fields, and the constant exists so that callers never retype
   * the text.
   */
  public static final String WRITES_PER_SEC = "WrsPS";
  public static final String KB_READ_PER_SEC = "KBRdPS";
  public static final String KB_WRITTEN_PER_SEC = "KBWrPS";
  public static final String WAIT = "Wait";
  /**
   * ACTIVE_SERVICE_TIME and WAIT_SERVICE_TIME hold values that differ only in their first letter,
   * so a one-character slip in either value silently points at the other field.
   */
  public static final String ACTIVE_SERVICE_TIME = "AST";
  public static final String WAIT_SERVICE_TIME = "WST";
  public static final String PERCENT_BUSY = "PB";

  // Top
  public static final String USERS = "Users";    // Process walk up

  // Vxstat
  public static final String AIX_VOLUME_GROUP = "VolumeGroup";
  /**
   * TRANSFERS_PER_SEC is all lower case while KB_READWRITE_PER_SEC beside it is mixed case, so no
   * single case convention can be inferred from neighbouring values; copy each value exactly as
   * written.
   */
  public static final String TRANSFERS_PER_SEC = "tps";
  public static final String KB_READWRITE_PER_SEC = "KbRdWrPS";


  // EMC - Mirror, Stripe, Mounts
  public static final String IP = "ip";

  // GIGABYTES USED ON ORACLE AND ASIDE FROM FS INFORMATION MB'S.
  public static final String ACTUAL_USED_MB = "ActualUsedMB";
  /**
   * The used, limit and count names are separate strings and nothing in this interface relates
   * them, so any comparison of a used figure against a soft or hard limit belongs to whatever code
   * reads both fields.
   */
  public static final String QUOTA_USED_MB   = "QuotaUsedMB";
  public static final String SOFT_MB_LIMIT = "SoftMBLimit";
  public static final String HARD_MB_LIMIT = "HardMBLimit";
  public static final String FILE_COUNT      = "FileCount";
  public static final String SOFT_FILE_LIMIT = "SoftFileLimit";
  public static final String HARD_FILE_LIMIT = "HardFileLimit";
  
  /**
   * TIME holds "time", the same value as _tag_TIME_ and _TAG_TIME_ further down, so all three name
   * one field; changing only one of them would split what is currently read as a single field.
   */
  public static final String TIME                      = "time";
  /**
   * FREE_MB and TOTAL_MB hold the same strings as _tag_FREE_MB_ and _tag_TOTAL_MB_ in the storage
   * tag section, so a column and a tag of the same name line up without any mapping, and editing
   * one side alone breaks that match.
   */
  public static final String FREE_MB = "FreeMB";
  public static final String AVAIL_MB = "AvailMB";
  public static final String TOTAL_MB = "TotalMB";
  public static final String FREE_FILES = "FreeFiles";
  public static final String USED_FILES = "UsedFiles";
  /**
   * The three PP names follow the total, free and used pattern of the MB and file names above;
   * they are independent values, and no total is derived here from free plus used.
   */
  public static final String TOTAL_PP = "TotalPP";
  public static final String FREE_PP = "FreePP";
  public static final String USED_PP = "UsedPP";


  // VmstatAIXStats
  public static final String UFS_IPF = "ufsIpf";
  public static final String ATCH_PER_SEC = "atchPS";
  /**
   * PGIN_PER_SEC holds "pginPS", which PGPGIN_PER_SEC further down also holds, so values stored
   * under either constant land in the same field; the outgoing pair differs, with "pgoPS" here and
   * "pgoutPS" for PGPGOUT_PER_SEC.
   */
  public static final String PGIN_PER_SEC = "pginPS";
  public static final String PPGIN_PER_SEC = "ppgiPS";
  public static final String PGOUT_PER_SEC = "pgoPS";
  public static final String PPGOUT_PER_SEC = "ppgoPS";
  public static final String PGFREE_PER_SEC = "pgfrPS";
  public static final String PGSCAN_PER_SEC = "pgscPS";
  public static final String PFLT_PER_SEC = "pfltPS";
  public static final String VFLT_PER_SEC = "vfltPS";
  public static final String SLOCK_PER_SEC = "slckPS";
  public static final String SWPIN_PER_SEC = "swpiPS";
  public static final String SWPOT_PER_SEC = "swpoPS";
  public static final String BSWIN_PER_SEC = "bswiPS";
  public static final String BSWOT_PER_SEC = "bswoPS";
  public static final String PSWCH_PER_SEC = "pswchPS";


  /**
   * In this block, constants named with _PERCENT or _PER_SEC pair with values ending in "PC" or
   * "PS", and the "PS" suffix also appears on per-second names elsewhere, though TRANSFERS_PER_SEC
   * uses "tps"; following the pairing keeps a new value recognisable from its constant name.
   */
  public static final String RUNQ_SZ          = "runqSz";
  public static final String RUNOCC_PERCENT   = "rnoccPC";
  public static final String USR_PERCENT      = "usrPC";
  public static final String SYS_PERCENT      = "sysPC";
  public static final String WIO_PERCENT      = "wioPC";
  public static final String IDLE_PERCENT     = "idlePC";
  /**
   * FREE_MEM ("frMem") and MEMORY_FREE ("memFr") in the VMSTAT DTO block are different strings, so
   * they are separate fields even though their names differ only in word order.
   */
  public static final String FREE_MEM         = "frMem";

  // Swap inward
  public static final String FREE_SWAP                 = "frSwap";

  // SwapQue may or may not be the same as VmstatAIXStats
  public static final String CONTEXT_SWITCHES_PER_SEC = "cswchPS";
  /**
   * The value need not resemble the constant name: FREE_PAGES is stored as "slots" and
   * KERNEL_THREADS_BLOCKED as "swpq_sz", so trace a stored field back to its constant by searching
   * for the value, not the name.
   */
  public static final String KERNEL_THREADS_BLOCKED   = "swpq_sz";
  public static final String SWAP_Q_PERCENT_OCCUPIED  = "swpocc";
  public static final String FREE_PAGES               = "slots";
  public static final String PAGE_CYCLES_PER_SEC      = "cyclePS";
  public static final String FAULTS_PER_SEC           = "faultPS";
  public static final String NONPAGING_IO_PER_SEC     = "odioPS";

  // Sar
  public static final String PROC_PER_SEC             = "procPS";
  public static final String NICE_PERCENT             = "nicePC";
  public static final String INTR_PER_SEC             = "intrPS";
  /**
   * Because this value equals PGIN_PER_SEC's, a map keyed by these strings keeps a single entry
   * for the two constants, whereas PGPGOUT_PER_SEC below stays separate from PGOUT_PER_SEC.
   */
  public static final String PGPGIN_PER_SEC = "pginPS";
  public static final String PGPGOUT_PER_SEC = "pgoutPS";
  /**
   * Each page-state name maps to a value ending in "PG", so the suffix alone tells these four
   * apart from the per-second "PS" names around them.
   */
  public static final String ACTIVE_PG = "atvPG";
  public static final String INADTY_PG = "inadPG";
  public static final String INACLN_PG = "inacPG";
  public static final String INATAR_PG = "inatPG";
  /**
   * PSWPIN_PER_SEC ("psinPS") and PSWPOUT_PER_SEC ("psoutPS") differ from SWPIN_PER_SEC ("swpiPS")
   * and SWPOT_PER_SEC ("swpoPS") earlier, so the two sets are stored apart even where the constant
   * names look alike.
   */
  public static final String PSWPIN_PER_SEC = "psinPS";
  public static final String PSWPOUT_PER_SEC = "psoutPS";
  public static final String FRMPG_PER_SEC = "frmPS";
  public static final String SHMPG_PER_SEC = "shmPS";
  public static final String BUFPG_PER_SEC = "bufPS";
  public static final String CAMPG_PER_SEC = "camPS";

  // Sar - Page out/in, Proc/s
  public static final String USED_MEM = "usMem";
  /**
   * USED_MEM, USED_SWAP and the two PERCENT_ names are separate fields and nothing here computes a
   * percentage from them; PERCENT_MEM_USED ("memPC") is also distinct from PERCENT_MEMORY
   * ("perMem") in the process block.
   */
  public static final String USED_SWAP = "usSwp";
  public static final String MEM_SHARED = "shMem";
  public static final String MEM_CACHED = "caMem";
  public static final String MEM_BUFFERS = "bufMem";
  public static final String PERCENT_MEM_USED = "memPC";
  public static final String PERCENT_SWAP_USED = "swapPC";
  public static final String PLIST_SZ = "plistSz";
  public static final String LOAD_AVG_1_MIN = "ldavg1";
  public static final String LOAD_AVG_5_MIN = "ldavg5";

  // VMSTAT DTO
  public static final String PROCS_R = "procsR";
  /**
   * PROCS_B and PROCS_W differ from PROCS_R only in their last letter, in both name and value, so
   * a one-character typo in a value silently targets a sibling field.
   */
  public static final String PROCS_B = "procsB";
  public static final String PROCS_W = "procsW";
  public static final String MEMORY_SWAP = "memSw";
  public static final String MEMORY_FREE = "memFr";
  public static final String PAGE_RE = "pgRclm";
  public static final String PAGE_MF = "pgMF";
  /**
   * PAGE_PI holds "pgIn" while PGIN_PER_SEC holds "pginPS"; besides the suffix they differ in the
   * case of the letter I, and because comparison is case-sensitive the two never match.
   */
  public static final String PAGE_PI = "pgIn";
  public static final String PAGE_PO = "pgOut";
  public static final String PAGE_FR = "pgFr";
  public static final String PAGE_DE = "pgDE";
  public static final String PAGE_SR = "pgSR";
  public static final String FAULTS_IN = "devInt";
  public static final String FAULTS_SY = "sysCall";
  public static final String FAULTS_CS = "conSw";
  public static final String THREADS_R = "threadsR";
  public static final String THREADS_WU = "threadsWU";
  public static final String THREADS_WI = "threadsWI";
  /**
   * MEMORY_CACHE ("memCa") is separate from MEM_CACHED ("caMem") in the memory block above; the
   * two values reverse the same parts and are not interchangeable.
   */
  public static final String MEMORY_CACHE = "memCa";
  public static final String SWAP_IN = "swpIn";
  public static final String SWAP_OUT = "swpOut";
  public static final String PAGE_USED = "pgUsed";
  public static final String PAGE_LIST = "pgList";
  public static final String PAGE_FA_IN = "pgFaIn";
  public static final String ADR_FAULTS = "adrFaults";
  public static final String COW_FAULTS = "cowFaults";
  public static final String ZERO_FAULTS = "zeroFaults";

  // INTEgRITY of vxpss.log
  public static final String MINF   = "minf";
  /**
   * In this block each value is its constant name in lower case, so a value can be read straight
   * off the name; that does not hold elsewhere, where for example FAULTS_IN is stored as "devInt".
   */
  public static final String MJF    = "mjf";
  public static final String XCAL   = "xcal";
  public static final String INTR   = "intr";
  public static final String ITHR   = "ithr";
  public static final String CSW    = "csw";
  public static final String ICSW   = "icsw";
  public static final String MIGR   = "migr";
  public static final String SMTX   = "smtx";
  public static final String SRW    = "srw";
  public static final String SYSCL   = "syscl";
  /**
   * USR ("usr"), USER ("user"), USERS ("Users") and _tag_USER_ ("User") are four distinct strings,
   * so which constant a caller picks decides which field is read.
   */
  public static final String USR    = "usr";
  public static final String SYS    = "sys";
  public static final String WT     = "wt";
  public static final String IDL    = "idl";

  // NetStat
  public static final String IPKTS = "ipkts";
  /**
   * IPKTS through COLLS are lower-case values equal to their names and are kept apart from the
   * per-second packet names such as PACKETS_RECEIVED_PER_SEC ("PRPS").
   */
  public static final String IERRS = "ierrs";
  public static final String OPKTS = "opkts";
  public static final String OERRS = "oerrs";
  public static final String COLLS = "colls";

  /***************************************************************************
   * Storage data.
   **************************************************************************/
  // Symmetrix TAGS
  public static final String _tag_DISK_                         = "Disk";
  /**
   * The opening tag is stored as the bare name while the closing constant below already includes
   * the angle brackets and slash, so code that wraps names in markup must treat the two
   * differently: wrapping the close value again would double its delimiters.
   */
  public static final String _tag_DISK_INVENTORY_OPEN_          = "DiskInventory";
  public static final String _tag_DISK_INVENTORY_CLOSE_         = "</DiskInventory>";
  public static final String _tag_DISK_USAGE_STATS_             = "DiskUsageStats";
  public static final String _tag_FILE_SYSTEM_                  = "FileSystem";
  public static final String _tag_FIELD_                        = "Field";
  public static final String _tag_NAME_                         = "Name";
  public static final String _tag_FREE_MB_                      = "FreeMB";
  public static final String _tag_TOTAL_MB_                     = "TotalMB";
  /**
   * _tag_VALUE_, _tag_ID_ and _tag_MB_ are lower case while the other names in this block start
   * with a capital; each is used exactly as written, and _tag_MB_ holds the same "mb" as MB in the
   * media detail block.
   */
  public static final String _tag_VALUE_                        = "value";
  public static final String _tag_ID_                           = "id";
  public static final String _tag_MB_                           = "mb";


  // Novell Server Performance stats
  public static final String _tag_SERVER_PERF_STATS_                  = "ServerPerfStats";
  /**
   * The values in this block mix capitalised words, lower camel case and words joined by
   * underscores, so the constant name is no reliable guide to the value; a new tag should be
   * copied from the text it must match rather than built from its constant name.
   */
  public static final String _tag_UTILIZATION_                        = "serverUtilization";
  public static final String _tag_ORIGINAL_CACHE_BUFFERS_             = "original_cache_buffers";
  public static final String _tag_TOTAL_CACHE_BUFFERS_                = "total_cache_buffers";
  public static final String _tag_COMPRESSED_SPACE_                   = "compressed_space";
  public static final String _tag_PURGEABLE_SPACE_                    = "purgeable_space";
  public static final String _tag_TOTALL_DIR_ENTRIES_                 = "total_dir_entries";
  public static final String _tag_UNUSED_DIR_ENTRIES_                 = "unused_dir_entries";
  public static final String _tag_VOLUME_LAST_MODIFIED_TIME_          = "volume_last_modified_time";
  public static final String _tag_STATUS_FLAG_BIT_                    = "status_flag_bit";
  public static final String _tag_VOLUME_TYPE_                        = "volume_type";
  public static final String _tag_NETWORK_PERF_                       = "NetworkPerf";
  public static final String _tag_LAN_BOARD_                          = "Lan_board";
  public static final String _tag_MAJOR_VERSION_                      = "Major_version";
  public static final String _tag_MINOR_VERSION_                      = "Minor_version";
  public static final String _tag_TOTAL_TX_PACKETS_                   = "totalTxPackets";
  public static final String _tag_TOTAL_RX_PACKETS_                   = "totalRxPackets";
  public static final String _tag_USER_                               = "User";
  public static final String _tag_USED_SIZE_MB_                       = "Used_size_mb";
  public static final String _tag_USED_DIRECTORIES_                   = "Used_directories";
  public static final String _tag_USED_FILES_                         = "Used_files";
  public static final String _tag_NCPSTAINUSECNT_                     = "NCPStaInUseCnt";
  public static final String _tag_NCPPEAKSTAINUSE_                    = "NCPPeakStaInUse";
  public static final String _tag_NUMOFNCPREQS_                       = "numOfNCPReqs";
  public static final String _tag_REPLYCANCELEDCOUNT_                 = "ReplyCanceledCount";
  public static final String _tag_WRITEHELDOFFCOUNT_                  = "WriteHeldOffCount";
  public static final String _tag_INVALIDREQUESTTYPECOUNT_            = "InvalidRequestTypeCount";
  /**
   * Each tag is matched character for character, including its internal capitalisation and
   * spelling, so editing a value renames the field it refers to rather than tidying it.
   */
  public static final String _tag_BEINGABORTEDCOUNT_                  = "BeingAbortedcount";
  public static final String _tag_ALREADYDOINGREALLOCATECOUNT_        = "AlreadyDoingReAllocateCount";
  public static final String _tag_DEALLOCATEINVALIDSLOTCOUNT_         = "DeAllocateInvalidSlotCount";
  public static final String _tag_STARTSTATIONERRORCOUNT_             = "StartStationErrorCount";
  public static final String _tag_INVALIDSLOTCOUNT_                   = "InvalidSlotCount";
  public static final String _tag_BEINGPROCESSEDCOUNT_                = "BeingProcessedCount";
  public static final String _tag_FORGEDPACKETCOUNT_                  = "ForgedPacketCount";
  public static final String _tag_STILLTRANSMITTINGCOUNT_             = "StillTransmittingCount";
  public static final String _tag_REEXECUTEREQUESTCOUNT_              = "ReExecuteRequestCount";
  public static final String _tag_INVALIDSEQUENCENUMBERCOUNT_         = "InvalidSequenceNumberCount";
  public static final String _tag_DUPLICATEISBEINGSENTALREADYCOUNT_   = "DuplicateIsBeingSentAlreadyCount";
  public static final String _tag_SENTPOSITIVEACKNOWLEDGECOUNT_       = "SentPositiveAcknowledgeCount";
  public static final String _tag_SENTADUPLICATEREPLYCOUNT_           = "SentADuplicateReplyCount";
  public static final String _tag_NOMEMORYFORSTATIONCONTROLCOUNT_     = "NoMemoryForStationControlCount";
  public static final String _tag_NOAVAILABLECONNECTIONCOUNT_         = "NoAvailableConnectionCount";
  public static final String _tag_REALLOCATESLOTCOUNT_                = "ReAllocatedSlotCount";
  public static final String _tag_REALLOCATECAMETOOSOONCOUNT_         = "ReAllocateCameTooSoonCount";
  public static final String _tag_TOOMANYHOPS_                        = "TooManyHops";
  public static final String _tag_UNKNOWNNETWORK_                     = "UnknownNetwork";
  public static final String _tag_NOSPACEFORSERVICE_                  = "NoSpaceForService";
  public static final String _tag_NORECIEVEBUFFERS_                   = "NoRecieveBuffers";
  public static final String _tag_NOMYNETWORK_                        = "NoMyNetwork";
  public static final String _tag_NETBIOSPROPAGATEDCOUNT_             = "NetBIOSPropagatedCount";
  public static final String _tag_TOTALLPACKETSSERVICED_              = "TotalPacketsServiced";
  public static final String _tag_TOTALPACKETSROUTED_                 = "TotalPacketsRouted";
  /**
   * _tag_TIME_ repeats "time" from TIME, so a tag and a column named by these two constants refer
   * to the same name.
   */
  public static final String _tag_TIME_                               = "time";
  public static final String _tag_TOTALTXPACKETCOUNT_                 = "TotalTxPacketCount";
  public static final String _tag_TOTALRXPACKETCOUNT_                 = "TotalRxPacketCount";
  public static final String _tag_PACKETTXTOOBIGCOUNT_                = "PacketTxTooBigCount";
  public static final String _tag_PACKETTXTOOSMALLCOUNT_              = "PacketTxTooSmallCount";
  public static final String _tag_PACKETRXOVERFLOWCOUNT_              = "PacketRxOverflowCount";
  public static final String _tag_PACKETRXTOOBIGCOUNT_                = "PacketRxTooBigCount";
  public static final String _tag_PACKETRXTOOSMALLCOUNT_              = "PacketRxTooSmallCount";
  public static final String _tag_PACKETTXMISCERRORCOUNT_             = "PacketTxMiscErrorCount";
  public static final String _tag_PACKETRXMISCERRORCOUNT_             = "PacketRxMiscErrorCount";
  public static final String _tag_RETRYTXCOUNT_                       = "RetryTxCount";
  public static final String _tag_CHECKSUMERRORCOUNT_                 = "CheckSumErrorCount";
  public static final String _tag_HARDWARERXMISCMATCHCOUNT_           = "HardwareRxMiscmatchCount";
  /**
   * _tag_SERVER_MEM_USG_, _tag_TOTAL_MEM_ and _tag_AVAIL_MEM_ use lower case with underscores like
   * several tags above; _tag_AVAIL_MEM_ ("avail_mem") is distinct from AVAIL_MB ("AvailMB").
   */
  public static final String _tag_SERVER_MEM_USG_                     = "srv_mem_util";
  public static final String _tag_TOTAL_MEM_                          = "total_mem";
  public static final String _tag_AVAIL_MEM_                          = "avail_mem";
  public static final String _tag_PROTO_STAT_                         = "Ptotocols_Stat";
  public static final String _tag_PROTOCOL_STACK_                     = "protocol_stack";


  //..................... Windows constants
  public static final String PERCENT_DISK_READ_TIME                    = "PDRdT";
  /**
   * These disk names stay separate from the earlier rate names even where the constant names read
   * alike: DISK_READS_PER_SEC is "DRdPS" while READS_PER_SEC is "RdsPS", so both can be stored
   * side by side.
   */
  public static final String PERCENT_DISK_TIME                         = "PDT";
  public static final String PERCENT_DISK_WRITE_TIME                   = "PDWrT";
  public static final String PERCENT_IDLE_TIME                         = "PIdlT";
  public static final String AVG_DISK_BYTES_PER_READ                   = "AvDBPRd";
  public static final String AVG_DISK_BYTES_PER_TRANSFER               = "AvDBPT";
  public static final String AVG_DISK_BYTES_PER_WRITE                  = "AvDBPWr";
  public static final String AVG_DISK_QUEUE_LENGTH                     = "AvDQL";
  public static final String AVG_DISK_READ_QUEUE_LENGTH                = "AvDRdQL";
  public static final String AVG_DISK_SEC_PER_READ                     = "AvDSPRd";
  public static final String AVG_DISK_SEC_PER_TRANSFER                 = "AvDSPT";
  public static final String AVG_DISK_SEC_PER_WRITE                    = "AvDSPWr";
  public static final String AVG_DISK_WRITE_QUEUE_LENGTH               = "AvDWQL";
  public static final String CURRENT_DISK_QUEUE_LENGTH                 = "CDQL";
  public static final String DISK_BYTES_PER_SEC                        = "DBPS";
  public static final String DISK_READS_PER_SEC                        = "DRdPS";
  public static final String DISK_READ_BYTES_PER_SEC                   = "DRdBPS";
  public static final String DISK_TRANSFER_PER_SEC                     = "DTPS";
  public static final String DISK_WRITE_BYTES_PER_SEC                  = "DWrBPS";
  public static final String DISK_WRITES_PER_SEC                       = "DWrPS";
  public static final String SPLIT_IO_PER_SEC                          = "SIOPS";

  public static final String PROCESSOR_PREFIX                          = "";
  public static final String MEMORY_PREFIX                             = "";
  /**
   * In this block PERCENT_ names map to values starting with "P" and _PER_SEC names to values
   * ending in "PS"; PERCENT_PROCESSOR_TIME ("PProcT") and PERCENT_PRIVILEGED_TIME ("PPT") show
   * that the letters after the "P" are what keeps similar names apart.
   */
  public static final String PERCENT_DPC_TIME                          = "PDPCT";
  public static final String PERCENT_INTERRUPT_TIME                    = "PIT";
  public static final String PERCENT_PRIVILEGED_TIME                   = "PPT";
  public static final String PERCENT_PROCESSOR_TIME                    = "PProcT";
  public static final String PERCENT_USER_TIME                         = "PUT";
  public static final String APC_BYPASSES_PER_SEC                      = "APCByPS";
  public static final String DPC_BYPASSES_PER_SEC                      = "DPCByPS";
  public static final String DPC_RATE                                  = "DPCRt";
  public static final String DPCS_QUEUED_PER_SEC                       = "DPCQPS";
  public static final String INTERRUPTS_PER_SEC                        = "IPS";
  public static final String PERCENT_COMMITTED_BYTES_IN_USE            = "PCBIU";
  /**
   * Available memory has one name per unit, each its own field; no value here converts between
   * bytes, kilobytes and megabytes, so a reader picks the constant whose unit it expects.
   */
  public static final String AVAILABLE_BYTES                           = "AvlB";
  public static final String AVAILABLE_KBYTES                          = "AvlKB";
  public static final String AVAILABLE_MBYTES                          = "AvlMB";
  public static final String CACHE_BYTES                               = "CB";
  public static final String CACHE_BYTES_PEAK                          = "CBPk";
  public static final String CACHE_FAULTS_PER_SEC                      = "CFPS";
  public static final String COMMIT_LIMIT                              = "CL";
  public static final String COMMITTED_BYTES                           = "CmtB";
  public static final String DEMAND_ZERO_FAULTS_PER_SEC                = "DZFPS";
  public static final String FREE_SYSTEM_PAGE_TABLE_ENTRIES            = "FSPTE";
  public static final String PAGE_FAULTS_PER_SEC                       = "PgFPS";
  public static final String PAGE_READS_PER_SEC                        = "PgRdPS";
  public static final String PAGE_WRITES_PER_SEC                       = "PgWrPS";
  public static final String PAGES_INPUT_PER_SEC                       = "PgInPS";
  public static final String PAGES_OUTPUT_PER_SEC                      = "PgOtPS";
  public static final String PAGES_PER_SEC                             = "PgPS";
  /**
   * These POOL_ names are unrelated to the volume pool names POOL_NUMBER to POOL_GROUP further
   * down, which hold lower-case values; sharing a prefix in Java gives no link between the fields.
   */
  public static final String POOL_NONPAGED_ALLOCS                      = "PNA";
  public static final String POOL_NONPAGED_BYTES                       = "PNB";
  public static final String POOL_PAGED_ALLOCS                         = "PPA";
  public static final String POOL_PAGED_BYTES                          = "PPB";
  public static final String POOL_PAGED_RESIDENT_BYTES                 = "PPRB";
  public static final String SYSTEM_CACHE_RESIDENT_BYTES               = "SCshRB";
  public static final String SYSTEM_CODE_RESIDENT_BYTES                = "SCdRB";
  public static final String SYSTEM_CODE_TOTAL_BYTES                   = "SCTB";
  public static final String SYSTEM_DRIVER_RESIDENT_BYTES              = "SDRB";
  public static final String SYSTEM_DRIVER_TOTAL_BYTES                 = "SDTB";
  public static final String TRANSITION_FAULTS_PER_SEC                 = "TFPS";
  public static final String WRITE_COPIES_PER_SEC                      = "WrCPS";
  public static final String BYTES_RECEIVED_PER_SEC                    = "BRPS";
  public static final String BYTES_SENT_PER_SEC                        = "BSPS";

  /**
   * The remaining packet names resume after the underscore-suffixed group below; declaration order
   * has no effect on any value, so the split matters only when reading the file.
   */
  public static final String PACKETS_RECEIVED_NON_UNICAST_PER_SEC      = "PRNUPS";
  public static final String PACKETS_RECEIVED_UNICAST_PER_SEC          = "PRUPS";

  //------ totviewTopasStatsDto
  public static final String AVAILABLE_MEMORY           = "avamem_";
  /**
   * The values in this group end with an underscore, for example TOTAL_MEMORY as "totalMem_",
   * which keeps them apart from similar names elsewhere.
   */
  public static final String TOTAL_MEMORY               = "totalMem_";
  public static final String SWAP_MEMORY                = "swapMem_";
  /**
   * OS_VERSION ("osVersion_") and ASSET_OS_VERSION ("osVersion") differ only in the trailing
   * underscore, so dropping or adding it moves a value between the two fields.
   */
  public static final String OS_VERSION                 = "osVersion_";
  public static final String CPU_TYPE                   = "cpuType_";
  public static final String NUMBER_OF_CPUS             = "numberOfCPUs_";
  public static final String SERVER_SERIAL_NUMBER       = "serverSerialNumber_";
  public static final String BUS_TYPE                   = "busType_";
  public static final String CONSOLE_VERSION            = "consoleVersion_";


  /**
   * PACKETS_RECEIVED_PER_SEC ("PRPS") and PACKETS_SENT_PER_SEC ("PSPS") are separate from the
   * unicast and non-unicast names; nothing here adds the parts into a total.
   */
  public static final String PACKETS_OUTBOUND_DISCARDED                = "POD";
  public static final String PACKETS_OUTBOUND_ERRORS                   = "POE";
  public static final String PACKETS_RECEIVED_DISCARDED                = "PRD";
  public static final String PACKETS_RECEIVED_ERRORS                   = "PRE";
  public static final String PACKETS_RECEIVED_UNKNOWN                  = "PRU";
  public static final String PACKETS_RECEIVED_PER_SEC                  = "PRPS";
  public static final String PACKETS_SENT_NON_UNICAST_PER_SEC          = "PSNUPS";
  public static final String PACKETS_SENT_UNICAST_PER_SEC              = "PSUPS";
  public static final String PACKETS_SENT_PER_SEC                      = "PSPS";


  /*****************************************************************************
   * EMC NetWorker Report tags
   ****************************************************************************/
  public static final String _USER_USED_FILES_                         = "USER_USED_FILES";
  /**
   * _FILE_OWNER_NAME_ is the only value in the interface that contains spaces; code that splits
   * text on whitespace would break it into three separate words, while _USER_USED_FILES_ above
   * uses underscores instead.
   */
  public static final String _FILE_OWNER_NAME_                         = "FILE OWNER NAME";

  /*****************************************************************************
   * EMC NetWorker Savesets table tags
   ****************************************************************************/
  public static final String _TAG_SAVE_SET_                            = "SaveSet";
  /**
   * These tag values are mostly lower case with underscores, and _TAG_SAVE_SET_ ("SaveSet") and
   * _TAG_SAVESETS_ ("SaveSets") differ only by the final letter.
   */
  public static final String _TAG_VOLUME_                              = "volume";
  public static final String _TAG_CLIENT_                              = "client";
  /**
   * _TAG_CREATE_TIME_ holds "start_time", so searching stored data for "create" will not find this
   * field; trace it by value.
   */
  public static final String _TAG_CREATE_TIME_                         = "start_time";
  public static final String _TAG_COMP_TIME_                           = "comp_time";
  public static final String _TAG_SIZE_MB_                             = "size_mb";
  public static final String _TAG_LEVEL_                               = "level";
  /**
   * _TAG_NAME_ holds "name" and _tag_NAME_ holds "Name"; Java identifiers and string comparison
   * are both case-sensitive, so these are two constants and two different fields.
   */
  public static final String _TAG_NAME_                                = "name";
  public static final String _TAG_SSID_                                = "ssid"; 
  public static final String _TAG_SAVESETS_                            = "SaveSets";
  /**
   * _TAG_TIME_ is the third constant holding "time", alongside TIME and _tag_TIME_.
   */
  public static final String _TAG_TIME_                                = "time";

  /*****************************************************************************
   * EMC NetWorker. diskrpt
   ****************************************************************************/
  public static final String _TAG_STATUS_                                  = "status";
  /**
   * _TAG_STATUS_ and _TAG_GROUP_ hold the same strings as STATUS and POOL_GROUP further down, so
   * each of those pairs names one field.
   */
  public static final String _TAG_GROUP_                                   = "group";
  /**
   * _TAG_MEDIA_INFO_ ("MediaInfo") and _TAG_MEDIA_INFOMATION_ ("MediaInfomation") are distinct
   * values, so the two constants are not interchangeable.
   */
  public static final String _TAG_MEDIA_INFO_                              = "MediaInfo";

  public static final String _TAG_WRITTEN_MB_                              = "written_mb";
  public static final String _TAG_READ_MB_                                 = "read_mb";
  public static final String _TAG_USED_PERCENTAGE_                         = "used_percentage";
  public static final String _TAG_EXPIRE_DATE_                             = "expire_date";
  public static final String _TAG_CAPACITY_GB_                             = "capacity_gb";
  /**
   * _TAG_MOUNTS_ and MOUNTS both hold "mounts", while MAX_MOUNTS ("maxMounts") is separate.
   */
  public static final String _TAG_MOUNTS_                                  = "mounts";
  public static final String _TAG_MEDIA_INFOMATION_                        = "MediaInfomation";
  public static final String _TAG_QUESTIONABLE_                            = "questionable";
  public static final String _DB_INDEX_                                    = "index";

  // Try to squat on db-specific column tags.
  public static final String _DB_MM_                                       = "mm";

  // Ifstat columns
  public static final String RXPCK_PER_SEC     = "rxpckPS";
  /**
   * These interface statistics values are lower case with a "PS" ending and are distinct from
   * PACKETS_RECEIVED_PER_SEC and PACKETS_SENT_PER_SEC; COLL_PER_SEC ("collPS") is also separate
   * from COLLS ("colls").
   */
  public static final String TXPCK_PER_SEC     = "txpckPS";
  public static final String RXBYT_PER_SEC     = "rxbytPS";
  public static final String TXBYT_PER_SEC     = "txbytPS";
  public static final String RXCMP_PER_SEC     = "rxcmpPS";
  public static final String TXCMP_PER_SEC     = "txcmpPS";
  public static final String RXMCST_PER_SEC    = "rxmcstPS";
  public static final String RXERR_PER_SEC     = "rxerrPS";
  public static final String TXERR_PER_SEC     = "txerrPS";
  public static final String COLL_PER_SEC      = "collPS";
  public static final String RXDROP_PER_SEC    = "rxdropPS";
  public static final String TXDROP_PER_SEC    = "txdropPS";
  public static final String TXCARR_PER_SEC    = "txcarrPS";
  public static final String RXFRAM_PER_SEC    = "rxframPS";
  public static final String RXFIFO_PER_SEC    = "rxfifoPS";
  public static final String TXFIFO_PER_SEC    = "txfifoPS";

  // Passport
  public static final String _BKUP_LEGATO_NETWORKER_ = "Legato_networker";
  
  /**
   * The unit appears only in the value "catDirMB", not in the constant name CATALOG_DIR_SIZE, and
   * CATALOG_FILE_COUNT is a separate field.
   */
  public static final String CATALOG_DIR_SIZE = "catDirMB";
  public static final String CATALOG_FILE_COUNT = "catFileCount";

  /**
   * USER holds "user", the same string as POOL_USER, so both constants name one field.
   */
  public static final String USER = "user";
  /**
   * PID and PARTNER_ID in the media detail block both hold "pid", so a value stored under one is
   * found under the other.
   */
  public static final String PID = "pid";
  public static final String PERCENT_CPU = "perCPU";
  public static final String PERCENT_MEMORY = "perMem";
  public static final String VIRTUAL_SIZE = "vsz";
  public static final String RESIDENT_SIZE   = "rss";
  /**
   * START_TIME holds "stime", not the "start_time" of _TAG_CREATE_TIME_, so the two are separate
   * fields.
   */
  public static final String START_TIME = "stime";
  public static final String CPU_TIME = "cputime";
  public static final String COMMAND = "cmd";
  public static final String TRANSACTIONS_PER_SEC       = "trPS";
  /**
   * BLOCKS_READ_PER_SEC ("BRdPS") and BLOCKS_WRITTEN_PER_SEC ("BWrPS") differ from READS_PER_SEC
   * ("RdsPS"), WRITES_PER_SEC ("WrsPS") and BYTES_RECEIVED_PER_SEC ("BRPS") by one or two letters
   * each, so these values are easy to confuse when typed by hand.
   */
  public static final String BLOCKS_READ_PER_SEC   = "BRdPS";
  public static final String BLOCKS_WRITTEN_PER_SEC = "BWrPS";
  //------------------------   asset details
  public static final String ASSET_PHYSICAL_MEMORY_MB = "physicalMemoryMB";
  /**
   * The asset values are lower camel case with any unit inside the value; ASSET_PHYSICAL_MEMORY_MB
   * is a separate field from TOTAL_MEMORY ("totalMem_").
   */
  public static final String ASSET_SWAP_SPACE_MB      = "swapSpaceMB";
  public static final String ASSET_PROCESSOR_COUNT    = "processorCount";
  public static final String ASSET_PROCESSOR_TYPE     = "processorType";
  public static final String ASSET_SYSTEM_MODEL       = "systemModel";
  public static final String ASSET_OS_VERSION         = "osVersion";

  // VAR for HBA statistics task
  public static final String HBA_ADAPTER_ATTR_MANUFACTURER        	   = "manufacturer";
  public static final String HBA_ADAPTER_ATTR_SERIAL_NUM			     = "serialNumber";
  public static final String HBA_ADAPTER_ATTR_MODEL               	   = "model";
  public static final String HBA_ADAPTER_ATTR_MODEL_DESC     		      = "modelDesc";
  /**
   * HBA_ADAPTER_ATTR_NODEWWN holds "hbaWWN", the same string as HBA_PORT_ATTR_NODEWWN below, so
   * adapter and port constants give one field name for it.
   */
  public static final String HBA_ADAPTER_ATTR_NODEWWN     		   	   = "hbaWWN";
  public static final String HBA_ADAPTER_ATTR_NODE_SYMBOLIC_NAME 	   = "symbName";
  public static final String HBA_ADAPTER_ATTR_HARDWARE_VER      	   = "hardwareVer";
  public static final String HBA_ADAPTER_ATTR_DRIVER_VER   			      = "driverVer";
  public static final String HBA_ADAPTER_ATTR_OPTION_ROM_VER		      = "optionROMVer";
  public static final String HBA_ADAPTER_ATTR_FIRMWARE_VER  		      = "firmwareVer";
  public static final String HBA_ADAPTER_ATTR_VENDOR_SPECIFIC_ID   	= "vendorSpID";
  public static final String HBA_ADAPTER_ATTR_NUMBER_OF_PORTS  		   = "numPorts";
  public static final String HBA_ADAPTER_ATTR_DRIVER_NAME  		      = "driverName";

  
  /**
   * This repeats "hbaWWN" from the adapter block, whereas the port's own WWN uses "portWWN".
   */
  public static final String HBA_PORT_ATTR_NODEWWN 			            = "hbaWWN";
  public static final String HBA_PORT_ATTR_PORTWWN 		               = "portWWN";
  public static final String HBA_PORT_ATTR_SYMBOLIC_NAME 		         = "portSymbName";
  public static final String HBA_PORT_ATTR_FCID 	   		            = "portFCId";
  public static final String HBA_PORT_ATTR_TYPE 	            		   = "portType";
  public static final String HBA_PORT_ATTR_STATE 			            = "portState";
  public static final String HBA_PORT_ATTR_SUPPORTED_CLASS_OF 		= "portSuppSvcClass";
  public static final String HBA_PORT_ATTR_SUPPORTED_FC4_TYPES 		= "portSuppFc4Types";
  public static final String HBA_PORT_ATTR_ACTIVE_FC4_TYPES 	      = "portActiveFc4Types";
  public static final String HBA_PORT_ATTR_SUPPORTED_SPEED 			= "portSuppSpeed";
  public static final String HBA_PORT_ATTR_SPEED            			   = "portSpeed";
  public static final String HBA_PORT_ATTR_MAX_FRAME_SIZE            = "portMaxFrameSize";
  /**
   * HBA_PORT_ATTR_OS_DEVICE_NAME and HBA_PORTFCP_ATTR_OS_DEVICE_NAME both hold "osDeviceName", so
   * the two constants are interchangeable.
   */
  public static final String HBA_PORT_ATTR_OS_DEVICE_NAME            = "osDeviceName";
  public static final String HBA_PORT_ATTR_NUMBER_OF_DISCOVERED_PORTS = "numDiscoverPorts";
  public static final String HBA_PORT_ATTR_FABRIC_NAME               = "fabricName";
 
  
  /**
   * The FCP-level values ("fcID", "fcNodeWWN", "fcPortWWN") are separate from the port-level
   * "portFCId" and "portWWN", so a value read under one block's constant is not found under the
   * other's.
   */
  public static final String HBA_PORTFCP_ATTR_FCID 			         = "fcID";
  public static final String HBA_PORTFCP_ATTR_FC_NODE_WWN 	               = "fcNodeWWN";
  public static final String HBA_PORTFCP_ATTR_FC_PORT_WWN 	               = "fcPortWWN";
  public static final String HBA_PORTFCP_ATTR_FCPLUN 		            = "fcpLun";
  public static final String HBA_PORTFCP_ATTR_OS_DEVICE_NAME 		 	      = "osDeviceName";
  public static final String HBA_PORTFCP_ATTR_SCSI_BUS_NUMBER 		= "scsiBusNumber";
  public static final String HBA_PORTFCP_ATTR_SCSI_TARGET_NUMBER = "scsiTargetNumber";
  public static final String HBA_PORTFCP_ATTR_SCSI_OS_LUN        = "scsiOsLun";
  /**
   * HBA_PORTFCP_ATTR_TYPE holds the plain "type" while the port block uses "portType"; generic
   * values like this are the likeliest to coincide with other names, so check existing values
   * before adding one.
   */
  public static final String HBA_PORTFCP_ATTR_TYPE               = "type";
  public static final String HBA_PORTFCP_ATTR_PERSISTENT         = "persistent";
 
  /**
   * Every value in this block ends in "PS", including counts such as HBA_PORT_STATS_LIPCOUNT
   * ("lipCountPS"), so the suffix is part of the stored name and cannot be dropped when reading.
   */
  public static final String HBA_PORT_STATS_TXFRAMES        = "txFramesPS";
  public static final String HBA_PORT_STATS_RXFRAMES        = "rxFramesPS";
  public static final String HBA_PORT_STATS_TXWORDS         = "txWordsPS";
  public static final String HBA_PORT_STATS_RXWORDS         = "rxWordsPS";
  public static final String HBA_PORT_STATS_LIPCOUNT        = "lipCountPS";
  public static final String HBA_PORT_STATS_NOSCOUNT        = "nosCountPS";
  public static final String HBA_PORT_STATS_ERROR_FRAMES    = "errorFramesPS";
  public static final String HBA_PORT_STATS_DUMPED_FRAMES   = "dumpedFramesPS";
  public static final String HBA_PORT_STATS_LINK_FAILURE_COUNT = "linkFailureCountPS";
  public static final String HBA_PORT_STATS_LOSS_OF_SYNC_COUNT = "lossOfSyncCountPS";
  public static final String HBA_PORT_STATS_LOSS_OF_SIGNAL_COUNT = "lossOfSignalCountPS";
  public static final String HBA_PORT_STATS_PRIMITIVE_SEQ_PROTOCOL_ERR_COUNT = "primSeqProtErrCountPS";
  public static final String HBA_PORT_STATS_INVALID_TXWORD_COUNT = "invalidTxWordCountPS";
  public static final String HBA_PORT_STATS_INVALID_CRC_COUNT = "invalidCRCCountPS";
  public static final String HBA_PORT_STATS_INPUT_MEGA_BYTES = "inputMegaBytesPS";
  public static final String HBA_PORT_STATS_OUTPUT_MEGA_BYTES = "outputMegaBytesPS";
  
   //vars from nbu_client_config task
 public static final String CLIENT = "client";
 /**
  * CLIENT above holds "client", the same as _TAG_CLIENT_, while CLIENT_TYPE holds the separate
  * "clientType".
  */
 public static final String CLASS = "class";
 public static final String HARDWARE = "hw";
 public static final String OS = "os";
 public static final String INCLUDE = "include";
 public static final String EXCLUDE = "exclude";
 /**
  * NETBACKUP_NULL is the literal text "*NULL*", not a Java null, so detecting it takes a string
  * equality test against this constant; a null check alone would not catch it.
  */
 public static final String NETBACKUP_NULL = "*NULL*"; 

 public static final String RCMD = "rcmd";
 public static final String BCMD = "bcmd";
 public static final String KEY = "key";
 /**
  * POOL, VOLUME_POOL and POOL_NAME all hold "pool", so these three constants name one field;
  * VOLUME_POOL2 ("vpool") is the separate one.
  */
 public static final String POOL = "pool";
 public static final String RESIDENCE = "residence";

 /**
  * The client configuration values are short lower camel case words, some only two or three
  * letters long such as "pri" for PRIORITY, so keep new ones distinct from the similar short
  * values in the media and device blocks.
  */
 public static final String CLIENT_TYPE = "clientType";
 public static final String FOLLOW_NFS_MOUNTS = "followNFS";
 public static final String CLIENT_COMPRESS = "compress";
 public static final String PRIORITY = "pri";
 public static final String PROXY_CLIENT = "proxy";
 public static final String CLIENT_ENCRYPT = "encrypt";
 public static final String DISASTER_RECOVERY = "dr";
 public static final String MAX_JOBS_PER_CLASS = "maxJobsPerClass";
 public static final String CROSS_MOUNT_POINTS = "crossMP";
 public static final String MAX_FRAG_SIZE = "maxFragSize";
 public static final String ACTIVE = "active";
 public static final String COLLECT_TIR_INFO = "TIR";
 public static final String BLOCK_INCREMENT = "blockInc";
 public static final String EXT_SEC_INFO = "secInfo";
 public static final String IND_FILE_RESTORE_FROM_RAW = "ifrfr";
 public static final String STREAMING = "stream";
 public static final String EMAIL = "email";
 public static final String WAKEUP = "wakeup";
 public static final String TIME_PERIOD = "period";
 public static final String MAX_SIM_JOBS_PER_CLIENT = "maxSim";
 public static final String TRIES_PER_PERIOD = "tries";
 public static final String KEEP_LOGS = "keepLogs";

 // vars from nbu_storage_devices task
 public static final String MAX_DRIVES = "maxD";
 /**
  * PREPROCESSING_INTERVAL ("pre") and POSTPROCESS_INTERVAL ("post") are separate fields, and
  * MEDIA_MOUNT_TIMEOUT ("mmto") and MULTI_MEDIA_MOUNT_TIMEOUT ("mmmto") differ by one letter.
  */
 public static final String COMPRESS_INTERVAL = "compI";
 public static final String MEDIA_MOUNT_TIMEOUT = "mmto";
 public static final String MULTI_MEDIA_MOUNT_TIMEOUT = "mmmto";
 public static final String POSTPROCESS_INTERVAL = "post";
 public static final String DISPLAY_REPORTS = "reports";
 public static final String KEEP_TIR_INFO = "keeptir";
 public static final String PREPROCESSING_INTERVAL = "pre";
 

/**
 * Device Detail Tags
 */
  public static final String LABEL = "label";
  /**
   * MEDIA_TYPE holds "media" while MEDIA_TYPE2 in the volume block holds "mediaType"; the two
   * constants name different fields.
   */
  public static final String MEDIA_TYPE = "media";
  /**
   * HOST and POOL_HOST both hold "host", so either constant gives the same field name.
   */
  public static final String HOST = "host";
  public static final String ROBOT_TYPE = "robot";
  public static final String ROBOT_NUM = "robotNo";
  public static final String DENSITY = "density";
  public static final String CONCURRENT_JOBS = "conjobs";
  public static final String INITIAL_MPX = "iMPX";
  public static final String PATH = "path";
  public static final String ON_DEMAND_ONLY = "onDemand";
  /**
   * MAX_MPX ("mMPX") and INITIAL_MPX ("iMPX") differ only in the first letter of the value.
   */
  public static final String MAX_MPX = "mMPX";
  public static final String NDMP_ATTACH_HOST = "ndmphost";

  /**
   * Media Detail Tags
   */
  public static final String MEDIA_ID = "mid";
  /**
   * PARTNER_ID repeats "pid" from PID in the process block.
   */
  public static final String PARTNER_ID = "pid";
  public static final String VERSION = "ver";
  public static final String TIME_ALLOCATED = "alloc";
  public static final String TIME_LAST_WRITTEN = "lw";
  public static final String TIME_EXPIRATION = "exp";
  public static final String TIME_LAST_READ = "lr";
  public static final String MB = "mb";
  public static final String NIMAGES = "ni";
  public static final String UNEXPIRED_IMAGES = "unexp";
  public static final String RETENTION_LEVEL = "ret";
  /**
   * VOLUME_POOL repeats "pool" from POOL; VOLUME_POOL2 holds the distinct "vpool".
   */
  public static final String VOLUME_POOL = "pool";
  public static final String NO_RESTORES = "res";
  public static final String H_SIZE = "hsize";
  public static final String S_SIZE = "ssize";
  public static final String L_OFFSET = "loffset";
  public static final String P_SIZE = "psize";
  /**
   * STATUS holds "status", the same string as _TAG_STATUS_, so both constants name one field.
   */
  public static final String STATUS = "status";

  /**
   * Volume Pool Details Tags
   */
  public static final String POOL_NUMBER = "num";
  /**
   * POOL_NAME, POOL_HOST, POOL_USER and POOL_GROUP reuse the values of POOL, HOST, USER and
   * _TAG_GROUP_, while POOL_NUMBER ("num") and POOL_DESCRIPTION ("descr") appear nowhere else.
   */
  public static final String POOL_NAME = "pool";
  public static final String POOL_DESCRIPTION = "descr";
  public static final String POOL_HOST = "host";
  public static final String POOL_USER = "user";
  public static final String POOL_GROUP = "group";

  /**
   * Volume Tags
   */
  public static final String VOLUME_GROUP = "vgroup";
  /**
   * MOUNTS repeats "mounts" from _TAG_MOUNTS_; FIRST_MOUNTED ("firstMount") and LAST_MOUNTED
   * ("lastMounted") do not share one word form, so copy these values exactly rather than building
   * them from a pattern.
   */
  public static final String MOUNTS = "mounts";
  public static final String FIRST_MOUNTED = "firstMount";
  public static final String LAST_MOUNTED = "lastMounted";
  public static final String MAX_MOUNTS = "maxMounts";
  /**
   * MEDIA_TYPE2 and VOLUME_POOL2 sit beside MEDIA_TYPE and VOLUME_POOL with different values, so
   * the numeric suffix marks a separate field, not an alias.
   */
  public static final String MEDIA_TYPE2 = "mediaType";
  public static final String TIME_CREATED = "created";
  public static final String TIME_ASSIGNED = "assigned";
  /**
   * TIME_EXPIRE ("expiration"), TIME_EXPIRATION ("exp") and _TAG_EXPIRE_DATE_ ("expire_date") are
   * three distinct strings and three separate fields.
   */
  public static final String TIME_EXPIRE = "expiration";
  public static final String VOLUME_POOL2 = "vpool";

  // Supervisord Fields
  public static final String RECORD_NUMBER   = "recNum";
  public static final String EVENT_ID        = "eventId";
  public static final String EVENT_TYPE      = "eventType";
  public static final String EVENT_SOURCE    = "eventSource";
  public static final String EVENT_USER      = "eventUser";
  public static final String EVENT_MESSAGE   = "eventMsg";
  public static final String TIME_GENERATED  = "timeGenerated";
  /**
   * TIME_WRITTEN ("timeWritten") is separate from TIME_LAST_WRITTEN ("lw") in the media block, and
   * TIME_GENERATED is separate from TIME, so each time-related constant names its own field.
   */
  public static final String TIME_WRITTEN    = "timeWritten";
  public static final String COMPUTER_NAME   = "computerName";

  // Exchange stats
  public static final String AVG_DELIVERY_TIME = "avgDeliveryTime";
  /**
   * These values are lower camel case with "PS" on the per-second names, except RPC_OPERATIONS_PS,
   * RPC_PACKETS_PS and RPC_REQUESTS, whose values start with a capital "RPC".
   */
  public static final String FOLDER_OPENS_PS = "folderOpensPS";
  public static final String LOCAL_DELIVERY_RATE = "localDeliveryRate";
  public static final String MSGS_OPENS_PS = "msgOpensPS";
  public static final String MSGS_DELIVERED_PS = "msgsDeliveredPS";
  public static final String MSGS_SENT_PS = "msgsSentPS";
  public static final String MSGS_SUBMITTED_PS = "msgsSubmittedPS";
  public static final String RECEIVE_QUEUE_SIZE = "rcvQueueSize";
  public static final String SEND_QUEUE_SIZE = "sendQueueSize";
  public static final String ACTIVE_USER_COUNT = "activeUserCount";
  public static final String DB_SESSION_HIT_RATE = "dbSessionHitRate";
  public static final String USER_COUNT = "userCount";
  public static final String RPC_OPERATIONS_PS = "RPCOperationsPS";
  public static final String RPC_PACKETS_PS = "RPCPacketsPS";
  public static final String RPC_REQUESTS = "RPCRequests";
  /**
   * MSG_SAVES_PER_SEC is named with _PER_SEC while its two neighbours use _PS; all three values
   * still end in "PS", so the constant's suffix does not change the stored suffix.
   */
  public static final String MSG_SAVES_PER_SEC="msgSavesPS";
  public static final String MSG_ATTCHMNT_EDITS_PS="msgAttchmntEditsPS";
  public static final String MSG_MOVES_OR_COPIES_PS="msgMovesOrCopiesPS";
  

}
