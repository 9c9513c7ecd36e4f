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
