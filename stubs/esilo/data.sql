-- Sample rows for the eSilo stand-in database (stubs/esilo/schema.sql): reports of the last three days,
-- dated from the day they are loaded.
DELETE FROM report_errors;
DELETE FROM reports;
DELETE FROM user;
INSERT INTO user (id, username) VALUES (1, 'amorgan'), (2, 'bkeller'), (3, 'cnakamura');
INSERT INTO reports (id, user_id, schedname, start_time, end_time, destpath, total_size, have_errors, files_up2date, files_transferred) VALUES
  (101, 1, 'Documents', TIMESTAMP(CURDATE() - INTERVAL 3 DAY, '21:00:00'), TIMESTAMP(CURDATE() - INTERVAL 3 DAY, '21:14:32'), '/vault/amorgan/Documents', 734265344, 0, 10234, 412),
  (102, 2, 'Full System', TIMESTAMP(CURDATE() - INTERVAL 3 DAY, '23:30:00'), TIMESTAMP(CURDATE() - INTERVAL 2 DAY, '01:05:10'), '/vault/bkeller/System', 3221654321, 1, 88120, 2391),
  (103, 1, 'Documents', TIMESTAMP(CURDATE() - INTERVAL 2 DAY, '21:00:00'), TIMESTAMP(CURDATE() - INTERVAL 2 DAY, '21:09:50'), '/vault/amorgan/Documents', 5767168, 0, 10601, 38),
  (104, 3, 'Photos', TIMESTAMP(CURDATE() - INTERVAL 1 DAY, '13:15:00'), TIMESTAMP(CURDATE() - INTERVAL 1 DAY, '14:02:44'), '/vault/cnakamura/Photos', 1288490188, 0, 5120, 733),
  (105, 2, 'Full System', TIMESTAMP(CURDATE() - INTERVAL 1 DAY, '22:30:00'), TIMESTAMP(CURDATE() - INTERVAL 1 DAY, '23:41:07'), '/vault/bkeller/System', 2147483648, 1, 89001, 1877);
INSERT INTO report_errors (report_id, path, error) VALUES
  (102, 'C:/Users/bkeller/AppData/Local/Temp/~lock.tmp', 'File is locked by another process'),
  (102, 'C:/Users/bkeller/Documents/Outlook/bkeller.pst', 'Access denied'),
  (105, 'C:/Users/bkeller/Documents/Outlook/bkeller.pst', 'Access denied');
