-- Sample rows of the CommServe stand-in (stubs/commvault/commserve.sql): one backup night, 10 to 11 December 2026
-- (UTC), of five clients on three storage policies, with a tape library and a disk library.

INSERT INTO simos VALUES (1, 'Windows Server 2008 R2 Enterprise Edition'), (2, 'Red Hat Enterprise Linux Server 5.5');
INSERT INTO simsystemos VALUES (1, 1), (2, 2), (3, 2);
-- 'No CLIENT' is the CommServe's placeholder; cvweb01 is deconfigured (status 0)
INSERT INTO APP_Client VALUES (1, 'No CLIENT', 0, 1), (2, 'cvcs01', 1, 1), (3, 'cvfs01', 1, 1), (4, 'cvsql01', 3, 1),
  (5, 'cvlnx01', 1, 2), (6, 'cvweb01', 0, 3);

INSERT INTO archGroup VALUES (1, 'CV_DEFAULT'), (2, 'SP_Daily_Tape'), (3, 'SP_Monthly_Tape'), (4, 'SP_Disk_Short');
INSERT INTO QRPolicy VALUES (1, 'QR_Exchange');
INSERT INTO APP_iDAType VALUES (33, 'Windows File System'), (81, 'SQL Server'), (29, 'Linux File System');
INSERT INTO APP_InstanceName VALUES (1, 'DefaultInstanceName'), (2, 'CVSQL01');
INSERT INTO APP_BackupSetName VALUES (1, 'defaultBackupSet'), (2, 'SQLBackupSet');
INSERT INTO APP_Application VALUES (10, 3, 33, 1, 1, 'default', 2), (11, 3, 33, 1, 1, 'UserShares', 3),
  (12, 4, 81, 2, 2, 'default', 2), (13, 5, 29, 1, 1, 'default', 4), (14, 6, 29, 1, 1, 'default', 1);

-- levels: 1 full, 2 incremental, 4 differential; 41005 went to CV_DEFAULT
INSERT INTO JMBkpStats VALUES
  (41001, 10, 2, 1, '', 1796940000, 1796942730, 5368709120, 18234, 0),
  (41002, 12, 2, 1, '', 1796941800, 1796942472, 1073741824, 3, 0),
  (41003, 13, 1, 3, 'Some files failed to back up', 1796943600, 1796950360, 32212254720, 412655, 12),
  (41004, 11, 1, 6, 'Unable to open the file system snapshot', 1796944500, 1796944810, 0, 0, 0),
  (41005, 14, 1, 1, '', 1796944500, 1796945100, 104857600, 2210, 0),
  (41006, 10, 4, 9, 'Another job of the subclient was running', 1796950800, 1796950800, 0, 0, 0);

-- running since 02:30
INSERT INTO JMJobInfo VALUES (41007, 1796956200, 1796956200, 0, 0, 0, 4294967296, 2147483648, 12.5, 11.8, 1800, 2,
  'Library01', 'Drive1', '', 'Backup', 'cvma01');
INSERT INTO JMBkpJobInfo VALUES (41007, 12, 1);

INSERT INTO MMLibrary VALUES (1, 'TS3310_Lib01', 'Library01'), (2, 'DiskLib01', 'DiskLib01');
INSERT INTO MMMediaType VALUES (1, 'Ultrium V4'), (2, 'Magnetic Disk');
-- media 0 is the CommServe's placeholder; 000103L4 is offsite and not written yet; CV_ names are disk media
INSERT INTO MMMedia VALUES (0, NULL, NULL, NULL, NULL, 0, 0, NULL),
  (101, '000101L4', 1796942700, 1780300800, 1828483200, 1, 1, 'Library01'),
  (102, '000102L4', 1796942730, 1780300800, 1828483200, 1, 1, 'Library01'),
  (103, '000103L4', 0, 1793610000, 0, 1, 1, 'Offsite Vault'),
  (201, 'CV_MAGNETIC_001', 1796950360, 1780300800, 0, 2, 2, 'DiskLib01');
INSERT INTO MMMediaSide VALUES (101, 14, 6144.5), (102, 9, 2048), (103, 2, 0), (201, 0, 30720);
INSERT INTO MMDrive VALUES (1, 101, 'Drive1');
INSERT INTO MMSlot VALUES (7, 102, 'slot 7');
INSERT INTO MMVolume VALUES (5001, 'V_5001'), (5002, 'V_5002'), (5003, 'V_5003'), (5004, 'V_5004');
-- 41001 spans two tapes
INSERT INTO JMJobResourceHistory VALUES (41001, 5001, 101), (41001, 5002, 102), (41002, 5003, 101), (41003, 5004, 201);
