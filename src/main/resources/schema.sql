-- MariaDB schema of the tables every backup product shares: devices and server settings, data keys,
-- collection status, client registration, exceptions, media, and the client, group, server and
-- media usage rollups. Each product's own tables (nbu_*, leg_*, tsm_*, ...) are added by its backend.
-- Times are milliseconds since 1970 (BIGINT). Column names follow the code (MariaDB matches them
-- without regard to case). UNIQUE keys stand where the code relies on "Duplicate entry" errors or
-- ON DUPLICATE KEY UPDATE.
-- Load: mysql backup < src/main/resources/schema.sql

-- Monitored devices: backup servers, and the backup clients registered from their data.
CREATE TABLE IF NOT EXISTS devices (
  DeviceId INT NOT NULL AUTO_INCREMENT,
  deviceIPAddress VARCHAR(255),
  DeviceHostName VARCHAR(255),
  HostOS VARCHAR(64),
  Active INT NOT NULL DEFAULT 0,
  PollFlag INT NOT NULL DEFAULT 0,
  Retire INT NOT NULL DEFAULT 0,
  vendorVersion VARCHAR(255),
  statusCode VARCHAR(16),
  statusDescription VARCHAR(255),
  -- the backup window of the device: a Java time zone id and the hour (0-23) a backup day starts;
  -- NULL means the server's zone and the server setting backupStartTime
  backupServerTimeZoneId VARCHAR(64) NULL,
  backupWindowStartTime VARCHAR(8) NULL,
  PRIMARY KEY (DeviceId)
);

-- Server settings (CollectionDatabaseHandler.getSSPValue).
CREATE TABLE IF NOT EXISTS server_setup (
  ssName VARCHAR(64) NOT NULL,
  ssValue VARCHAR(255),
  PRIMARY KEY (ssName)
);

INSERT IGNORE INTO server_setup (ssName, ssValue) VALUES
  -- hour (0-23) at which a backup day starts
  ('backupStartTime', '0'),
  -- 1: match clients by their short host name (the part before the first dot)
  ('buClientMapping', '0'),
  -- grouping of new backup clients: 0 off, 1 the backup server's group, 2 by buGroupRegEx
  ('buAutogroupClients', '0'),
  -- regular expression whose first group gives the group name of a client's host name
  ('buGroupRegEx', ''),
  -- 1: NetBackup exit code 1 (partially successful) counts as Successful, else as Warning
  ('nbuJobStatusFlag', '0'),
  -- 1: NetBackup exit code 71 counts as Successful, else as Failed
  ('nbuJobStatusFlag71', '0'),
  -- further NetBackup exit codes, comma separated, that count as Successful
  ('nbuExcludeExitcode', '');

-- Agent parameters per device (paramId 2103: the TSM server name).
CREATE TABLE IF NOT EXISTS sp_agent_values (
  deviceId INT NOT NULL,
  paramId VARCHAR(32) NOT NULL,
  deviceValue VARCHAR(255),
  PRIMARY KEY (deviceId, paramId)
);

-- Time of the latest rollup write, for the backup monitors (one row).
CREATE TABLE IF NOT EXISTS server_refresh_times (
  backup_monitor_refresh_time BIGINT NOT NULL DEFAULT 0
);

INSERT INTO server_refresh_times (backup_monitor_refresh_time)
  SELECT 0 FROM DUAL WHERE NOT EXISTS (SELECT * FROM server_refresh_times);

-- Data keys: a column whose name starts with "dk" holds the dkId of its value in sys_dk_values,
-- of the type whose dkName is the column name.
CREATE TABLE IF NOT EXISTS sys_dk_types (
  dkTypeId INT NOT NULL,
  dkName VARCHAR(64) NOT NULL,
  PRIMARY KEY (dkTypeId),
  UNIQUE KEY uk_sys_dk_types_name (dkName)
);

INSERT IGNORE INTO sys_dk_types (dkTypeId, dkName) VALUES
  (17, 'dkClient'),
  (18, 'dkPolicy'),
  (19, 'dkClientSchedule'),
  (20, 'dkScheduleType'),
  (21, 'dkTapeName'),
  (22, 'dkMediaServer'),
  (23, 'dkDriveName'),
  (24, 'dkStorageUnit');

CREATE TABLE IF NOT EXISTS sys_dk_values (
  dkId BIGINT NOT NULL AUTO_INCREMENT,
  dkTypeId INT NOT NULL,
  dkValue VARCHAR(255) CHARACTER SET utf8mb4 COLLATE utf8mb4_bin NOT NULL,
  PRIMARY KEY (dkId),
  UNIQUE KEY uk_sys_dk_values (dkTypeId, dkValue)
);

-- Last collection time per device and table (CollectionDatabaseHandler.updateCollectionStatus).
CREATE TABLE IF NOT EXISTS collection_status (
  DeviceId INT NOT NULL,
  tableName VARCHAR(64) NOT NULL,
  lastCollectionTime BIGINT NOT NULL,
  PRIMARY KEY (DeviceId, tableName)
);

-- Registration of backup clients: the names and addresses a client device is known by, and its
-- groups (group 4 holds new backup clients).
CREATE TABLE IF NOT EXISTS device_to_hostidentity (
  DeviceId INT NOT NULL,
  HostIdentity VARCHAR(255) NOT NULL,
  PRIMARY KEY (DeviceId, HostIdentity)
);

CREATE TABLE IF NOT EXISTS device_to_backupgroups (
  DeviceId INT NOT NULL,
  GroupId INT NOT NULL,
  PRIMARY KEY (DeviceId, GroupId)
);

CREATE TABLE IF NOT EXISTS devicetogroups (
  DeviceId INT NOT NULL,
  GroupId INT NOT NULL,
  PRIMARY KEY (DeviceId, GroupId)
);

-- Groups, users and their links, used when new clients are grouped by regular expression.
CREATE TABLE IF NOT EXISTS groups (
  GroupId INT NOT NULL AUTO_INCREMENT,
  GroupName VARCHAR(255) NOT NULL,
  UserDefined INT NOT NULL DEFAULT 0,
  SuperGroupId INT NOT NULL DEFAULT 0,
  chargeBack BIGINT NOT NULL DEFAULT 0,
  serverBackupFrequency BIGINT NOT NULL DEFAULT 0,
  clientBackupFrequency BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (GroupId)
);

CREATE TABLE IF NOT EXISTS user (
  UserID INT NOT NULL AUTO_INCREMENT,
  IsAdmin INT NOT NULL DEFAULT 0,
  PRIMARY KEY (UserID)
);

CREATE TABLE IF NOT EXISTS usertogroups (
  UserId INT NOT NULL,
  GroupId INT NOT NULL,
  PRIMARY KEY (UserId, GroupId)
);

-- Exceptions (errors and warnings) of backup jobs, of every product.
CREATE TABLE IF NOT EXISTS ent_bu_exceptions (
  DeviceId INT NOT NULL,
  time BIGINT,
  clientName VARCHAR(255),
  clientDevId INT,
  groupName VARCHAR(255),
  groupId VARCHAR(255),
  taskName VARCHAR(255),
  exceptionNum BIGINT,
  exceptionId VARCHAR(255),
  exceptionMessage TEXT,
  exceptionLevel VARCHAR(255),
  exceptionType VARCHAR(255),
  severity VARCHAR(255),
  exceptionSource TEXT,
  UNIQUE KEY uk_ent_bu_exceptions (DeviceId, time, clientName, groupName, exceptionNum),
  KEY idx_ent_bu_exceptions_group (DeviceId, groupName)
);

-- Client rollup: one row per backup day (Time), device, software (os), client and group.
CREATE TABLE IF NOT EXISTS ent_bu_client_summary (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  os VARCHAR(64),
  clientGroup VARCHAR(255),
  clientName VARCHAR(255),
  clientDevId INT,
  jobGroupID VARCHAR(255) NOT NULL DEFAULT '',
  clientStartTime BIGINT NOT NULL DEFAULT 0,
  clientEndTime BIGINT NOT NULL DEFAULT 0,
  totalDuration BIGINT NOT NULL DEFAULT 0,
  successfulDuration BIGINT NOT NULL DEFAULT 0,
  backupWindow TEXT,
  backedupAmount DOUBLE NOT NULL DEFAULT 0,
  backupType VARCHAR(64),
  totalExceptions INT NOT NULL DEFAULT 0,
  finalStatus VARCHAR(32),
  exitCode INT NOT NULL DEFAULT 0,
  restoredMB DOUBLE NOT NULL DEFAULT 0,
  copiedMB DOUBLE NOT NULL DEFAULT 0,
  duplicatedMB DOUBLE NOT NULL DEFAULT 0,
  migratedMB DOUBLE NOT NULL DEFAULT 0,
  includeDirectory_Succeeded MEDIUMTEXT,
  includeDirectory_Failed MEDIUMTEXT,
  lastSuccFull INT NOT NULL DEFAULT 0,
  lastSuccFullOfMonth INT NOT NULL DEFAULT 0,
  KEY idx_ent_bu_client_summary (DeviceId, Time),
  KEY idx_ent_bu_client_summary_client (DeviceId, clientDevId, clientGroup)
);

-- Group rollup: one row per backup day (time), device, group and job id.
CREATE TABLE IF NOT EXISTS ent_bu_group_summary (
  DeviceId INT NOT NULL,
  time BIGINT NOT NULL,
  os VARCHAR(64),
  groupName VARCHAR(255) NOT NULL,
  jobID VARCHAR(255) NOT NULL DEFAULT '',
  groupStartTime BIGINT NOT NULL DEFAULT 0,
  groupEndTime BIGINT NOT NULL DEFAULT 0,
  groupDuration BIGINT NOT NULL DEFAULT 0,
  backupWindow TEXT,
  backedupAmount DOUBLE NOT NULL DEFAULT 0,
  backupType VARCHAR(64),
  clientsSuccessful INT NOT NULL DEFAULT 0,
  clientsFailed INT NOT NULL DEFAULT 0,
  clientsInProgress INT NOT NULL DEFAULT 0,
  clientsInactive INT NOT NULL DEFAULT 0,
  clientsUnknown INT NOT NULL DEFAULT 0,
  clientsWithWarning INT NOT NULL DEFAULT 0,
  clientsMissed INT NOT NULL DEFAULT 0,
  restoredMB DOUBLE NOT NULL DEFAULT 0,
  copiedMB DOUBLE NOT NULL DEFAULT 0,
  duplicatedMB DOUBLE NOT NULL DEFAULT 0,
  migratedMB DOUBLE NOT NULL DEFAULT 0,
  groupStatus VARCHAR(64),
  UNIQUE KEY uk_ent_bu_group_summary (DeviceId, time, groupName, jobID)
);

-- Latest status of each group run (backup job) of a device.
CREATE TABLE IF NOT EXISTS ent_bu_group_status (
  DeviceId INT NOT NULL,
  groupId VARCHAR(255),
  groupName VARCHAR(255),
  groupStartTime BIGINT NOT NULL DEFAULT 0,
  groupEndTime BIGINT NOT NULL DEFAULT 0,
  groupStatus VARCHAR(64),
  KEY idx_ent_bu_group_status (DeviceId, groupName, groupId)
);

-- Server rollup: one row per period (time, SummaryUnit), device and software (os).
CREATE TABLE IF NOT EXISTS ent_bu_server_summary (
  DeviceId INT NOT NULL,
  time BIGINT NOT NULL,
  SummaryUnit VARCHAR(16) NOT NULL,
  os VARCHAR(64),
  backupStartTime BIGINT NOT NULL DEFAULT 0,
  backupEndTime BIGINT NOT NULL DEFAULT 0,
  backupDuration BIGINT NOT NULL DEFAULT 0,
  backupWindow TEXT,
  backedupAmount DOUBLE NOT NULL DEFAULT 0,
  backupType VARCHAR(64),
  uniqueClients INT NOT NULL DEFAULT 0,
  clientsSuccessful INT NOT NULL DEFAULT 0,
  clientsFailed INT NOT NULL DEFAULT 0,
  clientsInProgress INT NOT NULL DEFAULT 0,
  clientsInactive INT NOT NULL DEFAULT 0,
  clientsUnknown INT NOT NULL DEFAULT 0,
  clientsWithWarning INT NOT NULL DEFAULT 0,
  clientsMissed INT NOT NULL DEFAULT 0,
  restoredMB DOUBLE NOT NULL DEFAULT 0,
  copiedMB DOUBLE NOT NULL DEFAULT 0,
  duplicatedMB DOUBLE NOT NULL DEFAULT 0,
  migratedMB DOUBLE NOT NULL DEFAULT 0,
  KEY idx_ent_bu_server_summary (DeviceId, time, SummaryUnit)
);

-- Tapes (media) of a backup server: one row per device and tape.
CREATE TABLE IF NOT EXISTS ent_media_tape_info (
  DeviceId INT NOT NULL,
  time BIGINT,
  tapeName VARCHAR(255),
  tapeId VARCHAR(255),
  tapeDriveName VARCHAR(255),
  tapeLibraryName VARCHAR(255),
  barcode VARCHAR(255),
  mediaType VARCHAR(255),
  pool VARCHAR(255),
  mounts BIGINT,
  creationTime BIGINT,
  lastWrittenTime BIGINT,
  expirationTime BIGINT,
  slot INT,
  location VARCHAR(255),
  status VARCHAR(255),
  writtenBytes DOUBLE,
  UNIQUE KEY uk_ent_media_tape_info (DeviceId, tapeName)
);

-- What each backup job (jobId) wrote to each tape.
CREATE TABLE IF NOT EXISTS ent_media_tape_usage (
  DeviceId INT NOT NULL,
  Time BIGINT,
  tapeName VARCHAR(255),
  barcode VARCHAR(255),
  tapeLibraryName VARCHAR(255),
  clientName VARCHAR(255),
  clientDevId INT,
  groupName VARCHAR(255),
  jobId VARCHAR(255),
  jobName VARCHAR(255),
  writtenBytes DOUBLE,
  lastWrittenTime BIGINT NULL,
  UNIQUE KEY uk_ent_media_tape_usage (DeviceId, tapeName, jobId),
  KEY idx_ent_media_tape_usage_time (DeviceId, lastWrittenTime)
);

-- Media usage rollup: bytes written per backup day (time), device, tape, client and group.
CREATE TABLE IF NOT EXISTS ent_media_tape_usage_sum (
  DeviceId INT NOT NULL,
  time BIGINT NOT NULL,
  tapeName VARCHAR(255) NOT NULL,
  clientDevId INT NOT NULL,
  groupName VARCHAR(255) NOT NULL,
  clientName VARCHAR(255),
  tapeLibraryName VARCHAR(255),
  barcode VARCHAR(255),
  writtenBytes BIGINT NOT NULL DEFAULT 0,
  UNIQUE KEY uk_ent_media_tape_usage_sum (DeviceId, time, tapeName, clientDevId, groupName)
);

-- bex: Backup Express tasks (bex_task_summary, written by BEXActivityDatabaseHandler and read by the client
-- rollup through BEXMetadata), the tapes each task wrote to (bex_job_to_volser) and the volumes (bex_media).
-- "partition" is a reserved word in MariaDB, so it is quoted here (the statements built from column maps
-- quote their columns).
CREATE TABLE IF NOT EXISTS bex_task_summary (
  DeviceId INT NOT NULL,
  jobID VARCHAR(64) NOT NULL,
  jobName VARCHAR(255),
  taskID INT NOT NULL,
  time BIGINT NOT NULL,
  endTime BIGINT NOT NULL DEFAULT 0,
  runTime BIGINT NOT NULL DEFAULT 0,
  client VARCHAR(255),
  clientDevId INT,
  source VARCHAR(1024),
  volser VARCHAR(255),
  `partition` VARCHAR(255),
  drive VARCHAR(255),
  totalFiles BIGINT NOT NULL DEFAULT 0,
  totalSize DOUBLE NOT NULL DEFAULT 0,
  filesFailed BIGINT NOT NULL DEFAULT 0,
  taskStatus VARCHAR(32),
  backupType VARCHAR(64),
  destinationClient VARCHAR(255),
  destination VARCHAR(1024),
  destinationVolser VARCHAR(255),
  migratedMB DOUBLE NOT NULL DEFAULT 0,
  duplicatedMB DOUBLE NOT NULL DEFAULT 0,
  UNIQUE KEY uk_bex_task_summary (DeviceId, jobID, taskID, client, time),
  KEY idx_bex_task_summary_end (DeviceId, endTime)
);

CREATE TABLE IF NOT EXISTS bex_job_to_volser (
  DeviceId INT NOT NULL,
  time BIGINT,
  jobID VARCHAR(64),
  jobName VARCHAR(255),
  client VARCHAR(255),
  filesystem VARCHAR(1024),
  taskID INT,
  datewritten BIGINT,
  daystoexpiration VARCHAR(64),
  volser VARCHAR(64),
  `partition` VARCHAR(64),
  UNIQUE KEY uk_bex_job_to_volser (DeviceId, jobID, taskID, volser, `partition`)
);

CREATE TABLE IF NOT EXISTS bex_media (
  DeviceId INT NOT NULL,
  time BIGINT,
  volser VARCHAR(64) NOT NULL,
  jukebox VARCHAR(255),
  slot INT,
  pool VARCHAR(255),
  last_written BIGINT,
  status VARCHAR(64),
  state VARCHAR(64),
  PRIMARY KEY (DeviceId, volser)
);

-- netvault (and esilo): backup jobs, their runs (activity) and the media of a NetVault server.
-- Jobs of a backup server; jobPolicy names the job run (NetVault: "title-->job id-->instance").
CREATE TABLE IF NOT EXISTS ent_bu_jobs (
  iJobId INT NOT NULL AUTO_INCREMENT,
  deviceId INT NOT NULL,
  jobName VARCHAR(255),
  jobPolicy VARCHAR(255),
  jobReferenceId VARCHAR(255),
  jobStartTime BIGINT,
  jobEndTime BIGINT,
  jobLevel VARCHAR(64),
  jobType VARCHAR(64),
  jobStatus VARCHAR(64),
  PRIMARY KEY (iJobId),
  KEY idx_ent_bu_jobs_policy (jobPolicy)
);

-- One row per backup run of a client (NetVault job instance, eSilo report).
CREATE TABLE IF NOT EXISTS ent_bu_activity (
  iJobId INT,
  deviceId INT NOT NULL,
  time BIGINT,
  clientDevId INT,
  actReferenceId VARCHAR(255),
  actReferenceName VARCHAR(255),
  actClientName VARCHAR(255),
  actStartTime BIGINT,
  actEndTime BIGINT,
  actLevel VARCHAR(64),
  actType VARCHAR(64),
  actSize DOUBLE,
  actStatus VARCHAR(64),
  actSource TEXT,
  actDestPath VARCHAR(255),
  actDirectoryCount BIGINT,
  actFileCount BIGINT,
  actDuration BIGINT,
  actThroughput DOUBLE,
  actSkippedFiles BIGINT,
  actRetries INT,
  KEY idx_ent_bu_activity (deviceId, actEndTime),
  KEY idx_ent_bu_activity_ref (actReferenceName)
);

-- Media (tapes) of a NetVault server: one row per media label; sizes in MB, times in ms (-1: never).
CREATE TABLE IF NOT EXISTS ent_media_master (
  deviceId INT NOT NULL,
  media VARCHAR(255),
  time BIGINT,
  mediaId VARCHAR(255),
  barcode VARCHAR(255),
  vendor VARCHAR(255),
  mediaType VARCHAR(255),
  mediaGroup VARCHAR(255),
  format VARCHAR(255),
  Wr_mb DOUBLE,
  Rd_mb DOUBLE,
  spaceUsed DOUBLE,
  spaceLeft DOUBLE,
  status VARCHAR(255),
  expiration BIGINT,
  lastWritten BIGINT,
  lastRead BIGINT,
  lastCleaned BIGINT,
  offsiteLocation VARCHAR(255),
  reUse VARCHAR(8),
  readOnly VARCHAR(8),
  writeProtected VARCHAR(8),
  needsRecovery VARCHAR(8),
  unusable VARCHAR(8),
  libraryId VARCHAR(255),
  libraryName VARCHAR(255),
  libraryProduct VARCHAR(255),
  libraryStatus VARCHAR(255),
  controlServer VARCHAR(255),
  driveId VARCHAR(255),
  driveName VARCHAR(255),
  slot INT,
  slotStatus VARCHAR(255),
  logicalSlotPosition VARCHAR(255),
  blockSize BIGINT,
  compression VARCHAR(64),
  dataSinceCleanMB DOUBLE,
  errorsSinceClean INT,
  writeErrors INT,
  jobId VARCHAR(255),
  jobInstance VARCHAR(255),
  KEY idx_ent_media_master (media)
);

-- commvault: clients, storage policies and jobs of a CommServe, and its disk media (CommVault*Container).
CREATE TABLE IF NOT EXISTS commvault_clients (
  DeviceId INT NOT NULL,
  Time BIGINT,
  clientName VARCHAR(255),
  clientDevId INT,
  os VARCHAR(255),
  active VARCHAR(8),
  KEY idx_commvault_clients (DeviceId, clientName)
);

CREATE TABLE IF NOT EXISTS commvault_storagepolicy (
  DeviceId INT NOT NULL,
  Time BIGINT,
  spName VARCHAR(255),
  KEY idx_commvault_storagepolicy (DeviceId, spName)
);

-- One row per device and job: time and endTime in ms, size in MB.
CREATE TABLE IF NOT EXISTS commvault_jobs (
  DeviceId INT NOT NULL,
  jobid VARCHAR(64) NOT NULL,
  time BIGINT,
  endTime BIGINT,
  clientName VARCHAR(255),
  clientDevId INT,
  agent VARCHAR(255),
  backupSet VARCHAR(255),
  subclient VARCHAR(255),
  storagePolicy VARCHAR(255),
  type VARCHAR(64),
  status VARCHAR(32),
  size DOUBLE,
  objects BIGINT,
  failed BIGINT,
  UNIQUE KEY uk_commvault_jobs (DeviceId, jobid),
  KEY idx_commvault_jobs_time (DeviceId, endTime)
);

-- Disk media (names starting CV_), one row per poll; the columns of ent_media_tape_info.
CREATE TABLE IF NOT EXISTS commvault_disk_media_info (
  fkDeviceId INT NOT NULL,
  time BIGINT,
  tapeName VARCHAR(255),
  barcode VARCHAR(255),
  tapeDriveName VARCHAR(255),
  tapeLibraryName VARCHAR(255),
  mediaType VARCHAR(255),
  mounts BIGINT,
  creationTime BIGINT,
  lastWrittenTime BIGINT,
  expirationTime BIGINT,
  slot INT,
  location VARCHAR(255),
  writtenBytes DOUBLE,
  KEY idx_commvault_disk_media_info (fkDeviceId, tapeName)
);

-- buexec: Backup Exec's backup sets (one row per device, job run start, job, set and client; missed jobs
-- come as set "0") and the directory names of the sets of the current backup cycle.
CREATE TABLE IF NOT EXISTS bexec_activity (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  endTime BIGINT NOT NULL DEFAULT 0,
  jobName VARCHAR(255) NOT NULL,
  setID VARCHAR(64) NOT NULL,
  setName VARCHAR(255),
  setSource VARCHAR(255),
  setDescription VARCHAR(255),
  client VARCHAR(255) NOT NULL,
  clientDevId INT,
  status VARCHAR(32),
  Level VARCHAR(32),
  files BIGINT,
  directories BIGINT,
  totalSizeMB DOUBLE,
  drive VARCHAR(255),
  mediaLabel VARCHAR(255),
  DeduplicationRatio VARCHAR(32),
  UNIQUE KEY uk_bexec_activity (DeviceId, Time, jobName, setID, client),
  KEY idx_bexec_activity_end (DeviceId, endTime)
);

CREATE TABLE IF NOT EXISTS bexec_directory_info_current (
  DeviceId INT NOT NULL,
  time BIGINT NOT NULL,
  endTime BIGINT NOT NULL,
  jobName VARCHAR(255) NOT NULL,
  setID VARCHAR(64) NOT NULL,
  directoryName VARCHAR(1024) NOT NULL,
  KEY idx_bexec_directory_info_current (DeviceId, endTime)
);

-- nbu: NetBackup jobs, fragments and configuration (archives NBU*), the NetBackup status codes and
-- policy types, and the NetBackup server rollup.
-- A job (bperror -all) as last reported: one row per device and job id, holding its latest attempt;
-- dk* columns are data keys (sys_dk_values).
CREATE TABLE IF NOT EXISTS nbu_job (
  ID BIGINT NOT NULL AUTO_INCREMENT,
  fkdeviceId INT NOT NULL,
  jobID INT NOT NULL,
  jobType INT,
  jobGroupID VARCHAR(64),
  dkClient BIGINT,
  dkPolicy BIGINT,
  dkClientSchedule BIGINT,
  dkScheduleType BIGINT,
  dkStorageUnit BIGINT,
  clientDevID INT,
  attempt INT,
  time BIGINT,
  jobEndTime BIGINT,
  exitCode INT,
  amount DOUBLE NOT NULL DEFAULT 0,
  successful_Directories MEDIUMTEXT,
  failed_Directories MEDIUMTEXT,
  PRIMARY KEY (ID),
  UNIQUE KEY uk_nbu_job (fkdeviceId, jobID),
  KEY idx_nbu_job_end (fkdeviceId, jobEndTime)
);

-- The fragments a job wrote (amount in MB, throughput in MB/s), on tape (media, drive) or disk.
CREATE TABLE IF NOT EXISTS nbu_job_fragment (
  ID BIGINT NOT NULL AUTO_INCREMENT,
  fkNbuJobId BIGINT NOT NULL,
  copyId INT,
  fragmentId INT,
  time BIGINT,
  fragmentEndTime BIGINT,
  amount DOUBLE,
  fragmentThroughput DOUBLE,
  driveThroughput DOUBLE,
  dkTapeName BIGINT,
  dkMediaServer BIGINT,
  dkDriveName BIGINT,
  driveIndex INT,
  PRIMARY KEY (ID),
  UNIQUE KEY uk_nbu_job_fragment (fkNbuJobId, copyId, fragmentId)
);

-- NetBackup status codes (the exit code of a job) and their messages.
CREATE TABLE IF NOT EXISTS nbu_status_codes (
  exitCode INT NOT NULL,
  message VARCHAR(255),
  PRIMARY KEY (exitCode)
);

INSERT IGNORE INTO nbu_status_codes (exitCode, message) VALUES
  (0, 'the requested operation was successfully completed'),
  (1, 'the requested operation was partially successful'),
  (2, 'none of the requested files were backed up'),
  (6, 'the backup failed to back up the requested files'),
  (13, 'file read failed'),
  (24, 'socket write failed'),
  (25, 'cannot connect on socket'),
  (41, 'network connection timed out'),
  (42, 'network read failed'),
  (50, 'client process aborted'),
  (54, 'timed out connecting to client'),
  (58, 'can''t connect to client'),
  (59, 'access to the client was not allowed'),
  (63, 'process was killed by a signal'),
  (71, 'none of the files in the file list exist'),
  (84, 'media write error'),
  (96, 'unable to allocate new media for backup, storage unit has none available'),
  (150, 'termination requested by administrator'),
  (156, 'snapshot error encountered'),
  (196, 'client backup was not attempted because backup window closed'),
  (219, 'the required storage unit is unavailable');

-- Policy types (the client type of bpplinfo); category Database marks database policies.
CREATE TABLE IF NOT EXISTS nbu_policy_types (
  PolicyKey INT NOT NULL,
  PolicyName VARCHAR(64),
  PolicyCategory VARCHAR(64),
  PRIMARY KEY (PolicyKey)
);

INSERT IGNORE INTO nbu_policy_types (PolicyKey, PolicyName, PolicyCategory) VALUES
  (0, 'Standard', 'File System'),
  (4, 'Oracle', 'Database'),
  (6, 'Informix-On-BAR', 'Database'),
  (7, 'Sybase', 'Database'),
  (13, 'MS-Windows', 'File System'),
  (15, 'MS-SQL-Server', 'Database'),
  (16, 'MS-Exchange-Server', 'Database'),
  (17, 'SAP', 'Database'),
  (18, 'DB2', 'Database'),
  (19, 'NDMP', 'NDMP'),
  (20, 'FlashBackup', 'File System'),
  (25, 'Lotus-Notes', 'Database'),
  (35, 'NBU-Catalog', 'Catalog'),
  (40, 'VMware', 'Virtual Machine');

-- Daily NetBackup server rollup (NBUServerSummaryCalculator).
CREATE TABLE IF NOT EXISTS nbu_server_summary (
  fkDeviceID INT NOT NULL,
  time BIGINT NOT NULL,
  policyClientsSuccessful INT NOT NULL DEFAULT 0,
  policyClientsFailed INT NOT NULL DEFAULT 0,
  uniqueJobIDs INT NOT NULL DEFAULT 0,
  uniquePolicies INT NOT NULL DEFAULT 0,
  uniqueClients INT NOT NULL DEFAULT 0,
  firstJobStartTime BIGINT NOT NULL DEFAULT 0,
  lastJobEndTime BIGINT NOT NULL DEFAULT 0,
  finalAttemptAmount DOUBLE NOT NULL DEFAULT 0,
  PRIMARY KEY (fkDeviceID, time)
);

-- Tape drive status (vmoprcmd -xdraw) over time, and the drives' busy times from the job fragments.
CREATE TABLE IF NOT EXISTS nbu_tape_drive_info (
  deviceId INT NOT NULL,
  starttime BIGINT,
  endtime BIGINT,
  Version VARCHAR(64),
  DriveIndex INT,
  MediaServer VARCHAR(255),
  DriveName VARCHAR(255),
  DriveType VARCHAR(64),
  Status VARCHAR(16),
  Jobs TEXT,
  KEY idx_nbu_tape_drive_info (deviceId, DriveName, MediaServer)
);

-- Configuration, one row per collection time (time) and device: catalog size, master server
-- settings (bpconfig), policies (includes, attributes, clients), storage units, volume pools,
-- media (bpmedialist), volumes (vmquery) and drives (tpconfig, tpclean).
CREATE TABLE IF NOT EXISTS nbu_catalog_size (
  DeviceId INT NOT NULL,
  time BIGINT NOT NULL,
  path VARCHAR(255),
  FreeMB BIGINT,
  TotalMB BIGINT,
  AvailMB BIGINT,
  catDirMB BIGINT,
  catFileCount BIGINT
);

CREATE TABLE IF NOT EXISTS nbu_config (
  DeviceId INT NOT NULL,
  time BIGINT NOT NULL,
  Email VARCHAR(255),
  wakeup INT,
  period INT,
  maxSim INT,
  tries INT,
  keepLogs INT,
  maxD INT,
  compI VARCHAR(64),
  mmto VARCHAR(64),
  mmmto VARCHAR(64),
  post VARCHAR(64),
  reports INT,
  keeptir INT,
  pre INT
);

CREATE TABLE IF NOT EXISTS nbu_class_includes (
  DeviceId INT NOT NULL,
  time BIGINT NOT NULL,
  className VARCHAR(255),
  include TEXT,
  exclude TEXT
);

CREATE TABLE IF NOT EXISTS nbu_class_info (
  DeviceId INT NOT NULL,
  time BIGINT NOT NULL,
  className VARCHAR(255),
  clientType VARCHAR(16),
  followNFS INT,
  compress INT,
  pri INT,
  proxy VARCHAR(255),
  encrypt INT,
  dr INT,
  maxJobsPerClass BIGINT,
  crossMP INT,
  maxFragSize VARCHAR(64),
  isActive INT,
  TIR INT,
  blockInc INT,
  secInfo INT,
  ifrfr INT,
  stream INT,
  classKey VARCHAR(255),
  bcmd VARCHAR(255),
  rcmd VARCHAR(255),
  residence VARCHAR(255),
  pool VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS nbu_class_clients (
  DeviceId INT NOT NULL,
  time BIGINT NOT NULL,
  client VARCHAR(255),
  hw VARCHAR(64),
  os VARCHAR(255),
  ver VARCHAR(64),
  policy TEXT
);

CREATE TABLE IF NOT EXISTS nbu_storage_tape_units (
  DeviceId INT NOT NULL,
  time BIGINT NOT NULL,
  label VARCHAR(255),
  media VARCHAR(64),
  host VARCHAR(255),
  robot VARCHAR(64),
  robotNo INT,
  density VARCHAR(64),
  conjobs INT,
  iMPX INT,
  path VARCHAR(255),
  onDemand INT,
  mMPX INT,
  maxFragSize VARCHAR(64),
  ndmp VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS nbu_pool (
  DeviceId INT NOT NULL,
  time BIGINT NOT NULL,
  num VARCHAR(16),
  pool VARCHAR(255),
  descr VARCHAR(255),
  host VARCHAR(255),
  user VARCHAR(255),
  poolGroup VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS nbu_media (
  DeviceId INT NOT NULL,
  time BIGINT NOT NULL,
  mid VARCHAR(64) NOT NULL,
  pid VARCHAR(64),
  ver VARCHAR(16),
  density VARCHAR(64),
  alloc BIGINT,
  lw BIGINT,
  exp BIGINT,
  lr BIGINT,
  mb BIGINT,
  ni INT,
  unexp INT,
  ret VARCHAR(16),
  pool VARCHAR(255),
  res INT,
  status VARCHAR(64),
  hsize VARCHAR(32),
  ssize VARCHAR(32),
  loffset VARCHAR(32),
  psize VARCHAR(32),
  KEY idx_nbu_media (DeviceId, mid)
);

CREATE TABLE IF NOT EXISTS nbu_volumes (
  DeviceId INT NOT NULL,
  time BIGINT NOT NULL,
  mid VARCHAR(64) NOT NULL,
  mediaType VARCHAR(64),
  vpool VARCHAR(255),
  mounts INT,
  firstMount BIGINT,
  lastMounted BIGINT,
  maxMounts BIGINT,
  vgroup VARCHAR(255),
  created BIGINT,
  assigned BIGINT,
  expiration BIGINT,
  robotType VARCHAR(64),
  robotNumber BIGINT,
  robotSlot BIGINT,
  robotControlHost VARCHAR(255),
  KEY idx_nbu_volumes (DeviceId, mid)
);

CREATE TABLE IF NOT EXISTS nbu_drive (
  DeviceId INT NOT NULL,
  time BIGINT NOT NULL,
  driveName VARCHAR(255),
  driveIndex INT,
  nonRewindDrivePath VARCHAR(255),
  type VARCHAR(64),
  status VARCHAR(64),
  sharedAccess VARCHAR(16),
  definition VARCHAR(255),
  mountTime DOUBLE,
  frequency INT,
  lastCleaned VARCHAR(64),
  comment VARCHAR(255)
);

-- Tapes that jobs wrote to, from the media list and volumes (NBUTapeUsageCalculator).
CREATE TABLE IF NOT EXISTS nbu_tape_info (
  DeviceId INT NOT NULL,
  time BIGINT,
  tapeName VARCHAR(255),
  tapeDriveName VARCHAR(255),
  tapeLibraryName VARCHAR(255),
  density VARCHAR(64),
  firstMount BIGINT,
  lastMounted BIGINT,
  maxMounts BIGINT,
  vgroup VARCHAR(255),
  assignedTime BIGINT,
  lastReadTime BIGINT,
  numImages BIGINT,
  numUnexpiredImages BIGINT,
  robotType VARCHAR(64),
  robotControlHost VARCHAR(255),
  retention VARCHAR(16),
  partnerId VARCHAR(64)
);

-- tsm: the TSM backend's tables. Configuration (nodes, schedules, node addresses, nodes with active
-- backups), activity (summary, actlog and event rows, failed and missed schedules), media (volumes,
-- scratch counts per library and media type, drives, paths, storage pools, recovery log and database)
-- and occupancy. Times are milliseconds since 1970 unless the server's text is kept.
CREATE TABLE IF NOT EXISTS tsm_nodes (
  DeviceId INT NOT NULL,
  nodeName VARCHAR(255), clientDevId INT, platform VARCHAR(255), domainName VARCHAR(255),
  pwsetTime VARCHAR(64), invalidPwCount INT, contact VARCHAR(255), compression VARCHAR(32),
  archDelete VARCHAR(16), backDelete VARCHAR(16), locked VARCHAR(16), lastAccTime VARCHAR(64),
  regTime VARCHAR(64), regAdmin VARCHAR(255), lastSessCom VARCHAR(64), lastSessRec BIGINT,
  lastSessSent BIGINT, lastSessDur VARCHAR(64), lastSessIdWa VARCHAR(64), lastSuccComm VARCHAR(64),
  lastSessMdWa VARCHAR(64), clientVersion VARCHAR(16), clientRelease VARCHAR(16), clientLevel VARCHAR(16),
  clientSubLevel VARCHAR(16), clientOSLevel VARCHAR(64), optionSet VARCHAR(255), agg VARCHAR(16),
  url VARCHAR(255), nodeType VARCHAR(32), passExp VARCHAR(64), keepMP VARCHAR(16), maxMPAllowed VARCHAR(16),
  autoFsRena VARCHAR(16), validPro VARCHAR(16), tcpName VARCHAR(255), tcpAddress VARCHAR(255),
  guid VARCHAR(255), txnGrpMax BIGINT, dataWritePath VARCHAR(32), dataReadPath VARCHAR(32),
  sessInit VARCHAR(32), clHla VARCHAR(255), clLla VARCHAR(255),
  KEY idx_tsm_nodes (DeviceId, nodeName)
);
CREATE TABLE IF NOT EXISTS tsm_schedules (
  DeviceId INT NOT NULL,
  time BIGINT, policyDomainName VARCHAR(255), schName VARCHAR(255), des VARCHAR(255), action VARCHAR(64),
  opt VARCHAR(255), objects VARCHAR(1024), priority INT, stTime VARCHAR(64), duration VARCHAR(64),
  schStyle VARCHAR(32), period VARCHAR(64), dayOfWeek VARCHAR(64), month VARCHAR(64), dayOfMonth VARCHAR(64),
  weekOfMonth VARCHAR(64), exp VARCHAR(64), lastUpdateBy VARCHAR(255), lastUpdateTime VARCHAR(64),
  mangProfile VARCHAR(255),
  KEY idx_tsm_schedules (DeviceId, schName)
);
CREATE TABLE IF NOT EXISTS tsm_node_name_info (
  DeviceId INT NOT NULL, nodeName VARCHAR(255), ipAddress VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS tsm_unique_node_names (
  DeviceId INT NOT NULL, nodeName VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS tsm_activity (
  DeviceId INT NOT NULL,
  time BIGINT, jobId VARCHAR(64), backupEndTime BIGINT, tableName VARCHAR(32), activityLevel VARCHAR(64),
  nodeName VARCHAR(255), clientDevId INT, scheduleName VARCHAR(255), status VARCHAR(64),
  backupType VARCHAR(64), sessionId VARCHAR(64), numberOfBytesTransferred DOUBLE, restoreBytes DOUBLE,
  lanFreeBytes DOUBLE, numberOfObjectsInspected BIGINT, numberOfObjectsBacked BIGINT,
  numberOfObjectsUpdated BIGINT, numberOfObjectsRebound BIGINT, numberOfObjectsDeleted BIGINT,
  numberOfObjectsExpired BIGINT, numberOfObjectsFailed BIGINT, numberOfObjectsRestored BIGINT,
  dataTransferTime DOUBLE, networkDataTransferRate DOUBLE, aggregateDataTransferRate DOUBLE,
  elapsedProcessingTime BIGINT,
  KEY idx_tsm_activity_end (DeviceId, backupEndTime)
);
CREATE TABLE IF NOT EXISTS tsm_volume_info (
  DeviceId INT NOT NULL,
  time BIGINT, volumeName VARCHAR(255), storagepoolName VARCHAR(255), deviceClassName VARCHAR(255),
  estimatedCapacityMB DOUBLE, pctUtil DOUBLE, volumeStatus VARCHAR(64), volumeAccess VARCHAR(64),
  writeErrors INT
);
CREATE TABLE IF NOT EXISTS tsm_free_tapes (
  DeviceId INT NOT NULL,
  time BIGINT, libraryName VARCHAR(255), mediaType VARCHAR(255), scratchCount INT
);
CREATE TABLE IF NOT EXISTS tsm_occupancy (
  DeviceId INT NOT NULL,
  Time BIGINT, nodeName VARCHAR(255), filespaceName VARCHAR(1024), type VARCHAR(32),
  stgPoolName VARCHAR(255), physicalMB DOUBLE, logicalMB DOUBLE
);
CREATE TABLE IF NOT EXISTS tsm_occupancy_sum (
  fkDeviceId INT NOT NULL,
  Time BIGINT, summaryUnit VARCHAR(16), nodeName VARCHAR(255), filespaceName VARCHAR(1024),
  type VARCHAR(32), stgPoolName VARCHAR(255), physicalMB DOUBLE, logicalMB DOUBLE
);
CREATE TABLE IF NOT EXISTS tsm_tape_drives (
  deviceId INT NOT NULL,
  time BIGINT, libraryName VARCHAR(255), driveName VARCHAR(255), deviceType VARCHAR(64), online VARCHAR(16),
  UNIQUE KEY uk_tsm_tape_drives (deviceId, libraryName, driveName)
);
CREATE TABLE IF NOT EXISTS tsm_tape_drive_path (
  deviceId INT NOT NULL,
  time BIGINT, sourceName VARCHAR(255), sourceType VARCHAR(64), destinationName VARCHAR(255),
  destinationType VARCHAR(64), online VARCHAR(16),
  UNIQUE KEY uk_tsm_tape_drive_path (deviceId, sourceName, destinationName)
);
CREATE TABLE IF NOT EXISTS tsm_stg_pools (
  deviceId INT NOT NULL,
  time BIGINT NOT NULL, stgpoolName VARCHAR(255) NOT NULL, poolType VARCHAR(32), devClass VARCHAR(255),
  estCapacityMb DOUBLE, pctUtilized FLOAT, pctMigr FLOAT, pctLogical FLOAT, highMig INT, lowMig INT,
  migProcess INT, nextStgPool VARCHAR(255), maxSize DOUBLE, access VARCHAR(32), description VARCHAR(255),
  ovfLocation VARCHAR(255), cache VARCHAR(16), collocate VARCHAR(32), reclaim INT, maxScratch INT,
  reuseDelay INT, migrRunning VARCHAR(16), migrMb FLOAT, migrSeconds INT, reclRunning VARCHAR(16),
  reclVolume VARCHAR(255), chgTime BIGINT, chgAdmin VARCHAR(255), reclaimStgPool VARCHAR(255),
  migDelay INT, migContinue VARCHAR(16), dateFormat VARCHAR(32), copyStgPools VARCHAR(255),
  copyContinue VARCHAR(16), crcData VARCHAR(16),
  UNIQUE KEY uk_tsm_stg_pools (deviceId, time, stgpoolName)
);
CREATE TABLE IF NOT EXISTS tsm_log (
  deviceId INT NOT NULL,
  time BIGINT NOT NULL, availSpaceMb BIGINT, capacityMb BIGINT, maxExtensionMb BIGINT, maxReductionMb BIGINT,
  pageSize BIGINT, usablePages BIGINT, usedPages BIGINT, pctUtilized FLOAT, maxPctUtilized FLOAT,
  physicalVolumes BIGINT, logPoolPages BIGINT, logPoolPctUtil FLOAT, logPoolPctWait FLOAT,
  consumptionMb DOUBLE, consumptionDate BIGINT,
  UNIQUE KEY uk_tsm_log (deviceId, time)
);
CREATE TABLE IF NOT EXISTS tsm_db (
  deviceId INT NOT NULL,
  time BIGINT NOT NULL, availSpaceMb BIGINT, capacityMb BIGINT, maxExtensionMb BIGINT, maxReductionMb BIGINT,
  pageSize BIGINT, usablePages BIGINT, usedPages BIGINT, pctUtilized FLOAT, maxPctUtilized FLOAT,
  physicalVolumes BIGINT, buffPoolPages FLOAT, totalBufferReq FLOAT, cacheHitPct FLOAT, cacheWaitPct FLOAT,
  backupRunning VARCHAR(16), backupType VARCHAR(32), numBackupIncr INT, backupChgMb FLOAT,
  backupChgPct FLOAT, lastBackupDate BIGINT,
  UNIQUE KEY uk_tsm_db (deviceId, time)
);

-- legato: NetWorker resources (leg_client_info .. leg_directive_info, one row per resource and, for
-- clients, per group), savesets, tapes, media and index database sizes and bootstrap savesets.
CREATE TABLE IF NOT EXISTS leg_client_info (
  deviceId INT NOT NULL,
  time BIGINT,
  name VARCHAR(255),
  resourceId VARCHAR(255),
  clientDevId INT,
  group_ VARCHAR(255),
  aliases_ TEXT,
  appInfo_ TEXT,
  archiveServices_ VARCHAR(255),
  archiveUsers_ TEXT,
  backupCommand_ VARCHAR(255),
  browsePolicy_ VARCHAR(255),
  clientOSType_ VARCHAR(255),
  cloneStorageNodes_ TEXT,
  CPUs_ VARCHAR(32),
  directive_ VARCHAR(255),
  enablerInUse_ VARCHAR(16),
  executablePath_ VARCHAR(255),
  indexPath_ VARCHAR(255),
  licencedApplications_ TEXT,
  ndmp_ VARCHAR(16),
  networkerVersion_ VARCHAR(255),
  ownerNotify_ TEXT,
  parallelism_ VARCHAR(32),
  priority_ INT,
  remoteAccess_ TEXT,
  remoteUsers_ TEXT,
  retentionPolicy_ VARCHAR(255),
  saveSet_ TEXT,
  schedule_ VARCHAR(255),
  serverNetworkInterface_ VARCHAR(255),
  storageNodes_ TEXT,
  KEY idx_leg_client_info (deviceId)
);

CREATE TABLE IF NOT EXISTS leg_pool_info (
  deviceId INT NOT NULL,
  time BIGINT,
  name VARCHAR(255),
  autoMediaVerify VARCHAR(16),
  clients TEXT,
  devices TEXT,
  enabled VARCHAR(16),
  groupname TEXT,
  labelTemplate VARCHAR(255),
  levels VARCHAR(255),
  poolType VARCHAR(64),
  recycleFromOtherPools VARCHAR(16),
  recycleToOtherPools VARCHAR(16),
  saveSets TEXT,
  storeIndexEntries VARCHAR(16),
  volumeTypePreference VARCHAR(255),
  KEY idx_leg_pool_info (deviceId, time)
);

CREATE TABLE IF NOT EXISTS leg_dev_info (
  deviceId INT NOT NULL,
  time BIGINT,
  name VARCHAR(255),
  comment TEXT,
  mediaType_ VARCHAR(255),
  enabled_ VARCHAR(16),
  readOnly_ VARCHAR(16),
  targetSession_ INT,
  mediaFamily_ VARCHAR(64),
  message_ TEXT,
  volumeName_ VARCHAR(255),
  writeEnabled_ VARCHAR(16),
  volumePool_ VARCHAR(255),
  volumeId_ VARCHAR(64),
  volume_block_size_ INT,
  volume_default_cap_ FLOAT,
  volume_err_number_ INT,
  cleanRequired_ VARCHAR(16),
  cleanInterval_ VARCHAR(64),
  dateLastCleaned_ VARCHAR(64),
  accesses_ INT,
  access_weight_ INT,
  auto_media_management_ VARCHAR(16),
  autoDetectedId_ VARCHAR(255),
  connectionMessage_ TEXT,
  connection_process_id_ VARCHAR(64),
  connection_status_ VARCHAR(255),
  consecutiveErrors_ INT,
  description_ TEXT,
  eventTag_ VARCHAR(255),
  hardWareId_ VARCHAR(255),
  jukeboxDevice_ VARCHAR(16),
  logicName_ VARCHAR(255),
  logicFamily_ VARCHAR(255),
  logicType_ VARCHAR(255),
  longVolumeId_ VARCHAR(64),
  maxConsecutiveErr_ INT,
  ndmp_ VARCHAR(16),
  operationArg_ VARCHAR(255),
  saveLockout_ INT,
  saveMountTimeout_ INT,
  sharedDevice_ VARCHAR(255),
  remoteUser_ VARCHAR(255),
  parentJukeBox VARCHAR(255),
  dedicatedStorageNode VARCHAR(255),
  tapeAlertCritical TEXT,
  tapeAlertWarning TEXT,
  tapeAlertInformation TEXT,
  maxSessions INT,
  hostName VARCHAR(255),
  KEY idx_leg_dev_info (deviceId, time)
);

CREATE TABLE IF NOT EXISTS leg_sch_info (
  deviceId INT NOT NULL,
  time BIGINT,
  name VARCHAR(255),
  period VARCHAR(16),
  actions TEXT,
  actionString TEXT,
  administrator VARCHAR(255),
  scheduleWeek VARCHAR(16),
  scheduleMonth VARCHAR(16),
  KEY idx_leg_sch_info (deviceId, time)
);

CREATE TABLE IF NOT EXISTS leg_directive_info (
  deviceId INT NOT NULL,
  time BIGINT,
  name VARCHAR(255),
  directive TEXT,
  KEY idx_leg_directive_info (deviceId, time)
);

CREATE TABLE IF NOT EXISTS leg_group_info (
  deviceId INT NOT NULL,
  time BIGINT,
  groupname VARCHAR(255),
  autoStart VARCHAR(64),
  startTime VARCHAR(64),
  interval_ VARCHAR(64),
  comment TEXT,
  KEY idx_leg_group_info (deviceId, time)
);

CREATE TABLE IF NOT EXISTS leg_media_db_info (
  deviceId INT NOT NULL,
  time BIGINT,
  diskspaceMb_ FLOAT,
  availablSpaceMb_ FLOAT,
  freeDiskspaceMb_ FLOAT,
  mediaDatabaseMb_ FLOAT,
  indexDatabaseMb_ FLOAT,
  KEY idx_leg_media_db_info (deviceId, time)
);

CREATE TABLE IF NOT EXISTS leg_bootstrap_info (
  deviceId INT NOT NULL,
  time BIGINT,
  bootstrapSsid VARCHAR(64),
  bootstrapSavesetLevel VARCHAR(32),
  startingFileNumber VARCHAR(32),
  startingRecordNumber VARCHAR(32),
  volumeName VARCHAR(255),
  UNIQUE KEY uk_leg_bootstrap_info (deviceId, time, bootstrapSsid)
);

CREATE TABLE IF NOT EXISTS leg_tape_info (
  deviceId INT NOT NULL,
  time BIGINT,
  tapeName VARCHAR(255),
  tapeId VARCHAR(255),
  tapeLibraryName VARCHAR(255),
  usedPC FLOAT,
  readBytes DOUBLE,
  capacityBytes DOUBLE,
  questionable VARCHAR(16),
  mediaFamily VARCHAR(64),
  vendor VARCHAR(255),
  firstMount BIGINT,
  lastMount BIGINT,
  maxMounts INT,
  lastReadTime BIGINT,
  locationType INT,
  storageNodeDeviceId INT,
  KEY idx_leg_tape_info (deviceId, tapeName)
);

-- One row per saveset of a group run (groupName, groupId); time is the saveset's start.
CREATE TABLE IF NOT EXISTS leg_save_set_summary (
  deviceId INT NOT NULL,
  time BIGINT,
  clientDevId INT,
  groupName VARCHAR(255),
  groupId VARCHAR(255),
  groupStartTime BIGINT,
  groupEndTime BIGINT,
  savesetClient VARCHAR(255),
  savesetName VARCHAR(255),
  savesetID VARCHAR(64),
  savesetLevel VARCHAR(32),
  savesetStatus VARCHAR(32),
  savesetTotalSize DOUBLE,
  savesetEndTime BIGINT,
  savesetVolume VARCHAR(255),
  savesetLocation VARCHAR(255),
  savesetSsFlags VARCHAR(64),
  savesetVolFlags VARCHAR(64),
  savesetBrowseTime BIGINT,
  savesetRetentionTime BIGINT,
  savesetCopies BIGINT,
  savesetNFiles BIGINT,
  savesetRetryAmount DOUBLE,
  savesetRetryAttempts INT,
  KEY idx_leg_save_set_summary (deviceId, groupName, groupId),
  KEY idx_leg_save_set_summary_time (deviceId, time)
);

-- arcserve: the sessions of ARCserve jobs, one row per device, session start (Time), job, session and
-- client (ARCserveActivityContainer, ArcServeActivityDatabaseHandler); read by the ARCserve rollups.
CREATE TABLE IF NOT EXISTS as_sessions_summary (
  DeviceId INT NOT NULL,
  Time BIGINT NOT NULL,
  jobID VARCHAR(64) NOT NULL,
  sessionID INT NOT NULL DEFAULT 0,
  client VARCHAR(255),
  clientDevId INT,
  sessionStatus VARCHAR(32),
  sessionElapsedTime BIGINT,
  sessionEndTime BIGINT,
  dataSource TEXT,
  volume VARCHAR(255),
  target VARCHAR(255),
  backupType VARCHAR(64),
  sessionDirectories INT,
  sessionFiles INT,
  sessionSkips INT,
  sessionDiskSize DOUBLE,
  sessionMediaSize DOUBLE,
  UNIQUE KEY uk_as_sessions_summary (DeviceId, Time, jobID, sessionID, client),
  KEY idx_as_sessions_summary_end (DeviceId, sessionEndTime)
);
