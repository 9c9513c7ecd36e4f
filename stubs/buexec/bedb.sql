-- Stand-in for the Backup Exec database (BEDB) on SQL Server, sample data: the tables and columns the
-- missed-jobs and media queries read, for the SQL Server stand-in driver (system property sqlserver.init).
-- Times are UTC, as the product stores them. Jobs of 6-8 May 2024: a nightly full and a failed incremental
-- (their job logs are in logs/), a lunchtime log backup, two missed runs (FinalJobStatus 9, FinalErrorCategory 13)
-- and a canceled one.
CREATE TABLE JobHistorySummary (
  JobHistoryID INT PRIMARY KEY,
  JobID VARCHAR(40),
  JobName VARCHAR(255),
  MachineName VARCHAR(255),
  DeviceName VARCHAR(255),
  MediaSetName VARCHAR(255),
  OriginalStartTime DATETIME,
  EndTime DATETIME,
  TotalNumberOfFiles FLOAT,
  TotalNumberOfDirectories FLOAT,
  FinalJobStatus INT,
  FinalErrorCategory INT,
  FinalErrorDescription VARCHAR(1024)
);
CREATE TABLE JobHistoryDetail (
  JobHistoryDetailID INT PRIMARY KEY,
  JobHistoryID INT,
  SetName VARCHAR(255),
  DataSizeBytes BIGINT,
  EndTime DATETIME,
  barcode VARCHAR(32),
  SlotNumber INT
);
CREATE TABLE MediaSet (MediaSetID INT PRIMARY KEY, MediaSetName VARCHAR(255));
CREATE TABLE Media (
  MediaID INT PRIMARY KEY,
  MediaLabel VARCHAR(64),
  MediaSetID INT,
  MediaType INT,
  CreationDateTime DATETIME,
  ModifiedDateTime DATETIME,
  RecycleDateTime DATETIME,
  TotalMounts INT,
  locationID INT,
  TotalWriteBytes FLOAT,
  TotalCapacityBytes FLOAT
);
CREATE TABLE Device (DeviceId INT PRIMARY KEY, DeviceName VARCHAR(255), MediaType INT);
CREATE TABLE DevicePool_Device (DevicePoolID INT, DeviceId INT);

INSERT INTO JobHistorySummary VALUES
  (1, '6F1D2C3B-0A11-4E52-9C3D-1B2A3C4D5E01', 'Nightly Full - Servers', 'BXFILE01', 'IBM 0001', 'Keep Data for 4 Weeks',
   '2024-05-06 23:00:02', '2024-05-07 00:04:18', 58084, 5522, 19, 0, ''),
  (2, '6F1D2C3B-0A11-4E52-9C3D-1B2A3C4D5E02', 'Daily Incremental - Exchange', 'BXEXCH01', 'IBM 0002', 'Keep Data for 1 Week',
   '2024-05-07 01:00:04', '2024-05-07 01:06:40', 316, 27, 6, 4, 'Final error: 0xe000848f - Access is denied.'),
  (3, '6F1D2C3B-0A11-4E52-9C3D-1B2A3C4D5E03', 'Lunchtime Log Backup - SQL', 'BXSQL01', 'IBM 0002', 'Keep Data for 1 Week',
   '2024-05-07 12:15:00', '2024-05-07 12:20:33', 12, 1, 19, 0, ''),
  (4, '6F1D2C3B-0A11-4E52-9C3D-1B2A3C4D5E04', 'Lunchtime Log Backup - SQL', 'BXSQL01', NULL, NULL,
   '2024-05-08 12:15:00', '2024-05-08 12:45:00', 0, 0, 9, 13, 'The job was missed because its time window closed before it could start.'),
  (5, '6F1D2C3B-0A11-4E52-9C3D-1B2A3C4D5E05', 'Daily Incremental - Exchange', 'BXEXCH01', NULL, NULL,
   '2024-05-08 01:00:00', '2024-05-08 03:00:00', 0, 0, 9, 13, 'The job was missed because no drive was available in its time window.'),
  (6, '6F1D2C3B-0A11-4E52-9C3D-1B2A3C4D5E06', 'Nightly Full - Servers', 'BXFILE01', NULL, NULL,
   '2024-05-07 23:00:00', '2024-05-07 23:02:10', 0, 0, 2, 13, 'The job was canceled by the administrator.');

INSERT INTO JobHistoryDetail VALUES
  (1, 1, '\\BXFILE01\C:', 12884901888, '2024-05-06 23:18:42', '000104L4', 3),
  (2, 1, '\\BXSQL01\D:', 21474836480, '2024-05-06 23:41:10', '000104L4', 3),
  (3, 2, '\\BXEXCH01\E:', 1073741824, '2024-05-07 01:06:12', '000117L4', 5),
  (4, 3, 'BXSQL01\SALES log', 268435456, '2024-05-07 12:20:33', '000117L4', 5);

INSERT INTO MediaSet VALUES (1, 'Keep Data for 4 Weeks'), (2, 'Keep Data for 1 Week'), (3, 'Scratch Media');

INSERT INTO Media VALUES
  (104, '000104L4', 1, 10, '2024-03-01 08:00:00', '2024-05-06 23:41:10', '2024-06-03 23:41:10', 14, 1, 34359738368, 858993459200),
  (117, '000117L4', 2, 10, '2024-03-15 08:00:00', '2024-05-07 12:20:33', '2024-05-14 12:20:33', 6, 1, 1342177280, 858993459200),
  (121, '000121L4', 3, 10, '2024-04-02 08:00:00', '2024-04-02 08:00:00', NULL, 0, 2, 0, 858993459200);

INSERT INTO Device VALUES (1, 'IBM 0001', 10), (2, 'IBM 0002', 10);
INSERT INTO DevicePool_Device VALUES (1, 1), (1, 2);
