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
