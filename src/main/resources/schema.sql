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
