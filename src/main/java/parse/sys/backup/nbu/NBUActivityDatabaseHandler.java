/*
 * Gives the NBU activity parser its database calls for jobs, fragments, duplicate checks and
 * exit-code messages. Each method passes its arguments straight to one DAO instance held by the
 * handler and returns that DAO's result.
 */
package parse.sys.backup.nbu;

import data.sys.backup.dao.impl.NBUActivityDAOImpl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.log4j.Logger;

import parse.sys.backup.BackupDatabaseHandler;

public class NBUActivityDatabaseHandler extends BackupDatabaseHandler {
    private NBUActivityDatabaseHandler m_NBUActivityDataInsertor;
    private static Logger m_Logger = Logger.getLogger(NBUActivityDatabaseHandler.class.getName());
    private NBUActivityDAOImpl m_NBUActivityDAO = new NBUActivityDAOImpl();

    /**
     * Each call returns a new handler with its own DAO; nothing is cached or shared.
     */
    public static NBUActivityDatabaseHandler getInstance() {
        return new NBUActivityDatabaseHandler();
    }

    /**
     * Returns the key produced for the stored job, which callers then pass to insertJobFragments.
     */
    public long insertJobInfo(Map jobInfo) throws SQLException {
       return m_NBUActivityDAO.insertJobInfo(jobInfo);
    }

    public long insertJobFragments(long jobuniqueKey, ArrayList fragments) throws SQLException {
        return m_NBUActivityDAO.insertJobFragmentInfo(jobuniqueKey, fragments);
    }
    public boolean isDuplicateJob(int jobid, int deviceid) throws SQLException {
       return m_NBUActivityDAO.isDuplicateJob(jobid, deviceid);
    }

    public String getExceptionMsg(int exitcode) throws SQLException {
        return m_NBUActivityDAO.getExceptionMsg(exitcode);
    }

}
