package data.sys.backup.dao;

import data.sys.backup.BuModuleConstants;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Storage of NetBackup job records, the fragment records of each job, and status-code messages.
 */
public interface NBUActivityDAO extends BuModuleConstants{
	
	/**
	 * Inserts or replaces a NetBackup job record.
	 * @param jobInfo the job field values
	 * @return the unique id of the job record, or -1
	 * @throws SQLException on database errors
	 */
	public long insertJobInfo(Map jobInfo)throws SQLException;
	
	/**
	 * Inserts or replaces the fragment records of a NetBackup job.
	 * @param uniqueId the unique id of the parent job record
	 * @param jobFragments the fragment field maps
	 * @return the unique id of the last replaced fragment record, or -1
	 * @throws SQLException on database errors
	 */
	public long insertJobFragmentInfo(long uniqueId,List jobFragments)throws SQLException;
	
	/**
	 * Looks up the message for a NetBackup exit code.
	 * @param exitCode the exit code
	 * @return the message, or "N/A" if none is found
	 * @throws SQLException on database errors
	 */
	public String getExceptionMsg(int exitCode)throws SQLException;

}
