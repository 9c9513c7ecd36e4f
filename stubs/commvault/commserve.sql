-- Stand-in for the CommServe database of CommVault (SQL Server, which can't run here): the tables and columns the
-- CommVault backend's queries read, and the two functions they call, for the SQL Server stand-in
-- (stubs/java/sqlserver, H2 in MSSQLServer mode). The rows of a run are given by a second script, e.g.
-- data/commserve-rows.sql. Times are seconds since 1970 (UTC), as the CommServe keeps them.

-- GETUTCDATE() is built into SQL Server, dbo.GetUnixTime(datetime) is the CommServe's own; H2 has neither.
CREATE ALIAS GETUTCDATE AS $$ java.time.LocalDateTime getUtcDate() { return java.time.LocalDateTime.now(java.time.ZoneOffset.UTC); } $$;
CREATE SCHEMA dbo;
CREATE ALIAS dbo.GetUnixTime AS $$ long getUnixTime(java.time.LocalDateTime t) { return t.toEpochSecond(java.time.ZoneOffset.UTC); } $$;

-- clients and their operating systems
CREATE TABLE simos (id INT PRIMARY KEY, name VARCHAR(255));
CREATE TABLE simsystemos (id INT PRIMARY KEY, simosid INT);
CREATE TABLE APP_Client (id INT PRIMARY KEY, name VARCHAR(255), status INT, simsystemosid INT);

-- storage policies, quick recovery policies, agents (iDataAgent types), instances, backup sets, subclients
CREATE TABLE archGroup (id INT PRIMARY KEY, name VARCHAR(255));
CREATE TABLE QRPolicy (id INT PRIMARY KEY, name VARCHAR(255));
CREATE TABLE APP_iDAType (type INT PRIMARY KEY, name VARCHAR(255));
CREATE TABLE APP_InstanceName (id INT PRIMARY KEY, name VARCHAR(255));
CREATE TABLE APP_BackupSetName (id INT PRIMARY KEY, name VARCHAR(255));
CREATE TABLE APP_Application (id INT PRIMARY KEY, clientId INT, appTypeId INT, instance INT, backupSet INT,
  subclientName VARCHAR(255), dataArchGrpId INT);

-- completed backup jobs (status 1 completed, 3 completed with errors, 9 not run, others failed)
CREATE TABLE JMBkpStats (jobId BIGINT PRIMARY KEY, appId INT, bkpLevel INT, status INT, failureReason VARCHAR(1024),
  servStartDate BIGINT, servEndDate BIGINT, totalCompBytes BIGINT, totalNumOfFiles BIGINT, backupFileFailures BIGINT);

-- running jobs
CREATE TABLE JMJobInfo (jobId BIGINT PRIMARY KEY, jobStartTime BIGINT, attemptStartTime BIGINT, elapsedTime BIGINT,
  jobElapsedTime BIGINT, errorType INT, uncompBytes BIGINT, compBytes BIGINT, currentThroughput FLOAT,
  averageThroughput FLOAT, timeToComplete BIGINT, currentPolicy INT, libraryList VARCHAR(1024), driveList VARCHAR(1024),
  failureReason VARCHAR(1024), currentPhaseName VARCHAR(255), mediaAgentName VARCHAR(255));
CREATE TABLE JMBkpJobInfo (jobId BIGINT PRIMARY KEY, applicationId INT, bkpLevel INT);

-- media management: libraries, media types, media, their sides, drives, slots, volumes and the volumes each job wrote
CREATE TABLE MMLibrary (libraryId INT PRIMARY KEY, aliasName VARCHAR(255), libraryName VARCHAR(255));
CREATE TABLE MMMediaType (mediaTypeId INT PRIMARY KEY, mediaTypeName VARCHAR(255));
CREATE TABLE MMMedia (mediaId INT PRIMARY KEY, barcode VARCHAR(255), lastBackupTime BIGINT, creationTime BIGINT,
  retentionExpireTime BIGINT, libraryId INT, mediaTypeId INT, mediaLocation VARCHAR(255));
CREATE TABLE MMMediaSide (mediaId INT, numberOfMounts INT, physicalBytesMB FLOAT);
CREATE TABLE MMDrive (driveId INT PRIMARY KEY, mediaId INT, driveName VARCHAR(255));
CREATE TABLE MMSlot (slotId INT PRIMARY KEY, mediaId INT, slotName VARCHAR(255));
CREATE TABLE MMVolume (volumeId INT PRIMARY KEY, volumeName VARCHAR(255));
CREATE TABLE JMJobResourceHistory (jobId BIGINT, volumeId INT, mediaId INT);
