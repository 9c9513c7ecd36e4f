-- Stand-in for the database of an eSilo backup server (not the product): the tables the agent reads
-- (ESiloActivityDataGatherer), in a database of its own on the local MariaDB (.ci/run: database esilo).
CREATE TABLE IF NOT EXISTS user (
  id INT NOT NULL,
  username VARCHAR(255) NOT NULL,
  PRIMARY KEY (id)
);

-- One row per backup report: times in the eSilo server's local time, total_size in bytes,
-- have_errors 0 when the backup had no errors.
CREATE TABLE IF NOT EXISTS reports (
  id INT NOT NULL,
  user_id INT NOT NULL,
  schedname VARCHAR(255),
  start_time DATETIME,
  end_time DATETIME,
  destpath VARCHAR(255),
  total_size BIGINT,
  have_errors INT NOT NULL DEFAULT 0,
  files_up2date BIGINT,
  files_transferred BIGINT,
  PRIMARY KEY (id),
  KEY idx_reports_end (end_time)
);

-- The errors of a report: the file and the message.
CREATE TABLE IF NOT EXISTS report_errors (
  report_id INT NOT NULL,
  path VARCHAR(1024),
  error VARCHAR(1024)
);
