/*
 * Writes one collected backup policy, with its include paths, clients and schedules, into the
 * ent_backup_* tables and keeps the policy's link tables in step with what was collected.
 * insertToDB drives the whole save on one connection. It upserts the policy first so its id is
 * known. Then, for each child kind, it upserts every row, prunes links that are not in the new set
 * (for schedules, the schedule rows too) and writes fresh link rows. Each upsert looks up an
 * existing id by a natural key, then runs INSERT ... ON DUPLICATE KEY UPDATE with
 * LAST_INSERT_ID(id), so getLastId returns the row id either way and stores it back on the data
 * object. The later delete and link steps read those stored ids, so this order of calls must hold.
 */
package data.sys.backup.nbu;

import com.tektools.datamodel.Container;
import com.tektools.utils.Collectible;
import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A Container subclass whose inherited getAllDataObjects supplies the collected objects by class;
 * insertToDB is its only public path into the database.
 */
public class NetBackupContainer extends Container {

    private static final long serialVersionUID = -9133508741473364042L;

    /**
     * Every SQL statement built below is logged here at info level before it runs, so the log
     * holds the exact text sent to the connection.
     */
    private Logger m_Logger = Logger.getLogger(NetBackupContainer.class.getName());
    
    public NetBackupContainer() {
        super();
        
    }

    /**
     * Turns any value into text with String.valueOf before normalizing it, so a null getter result
     * becomes the word null inside the quotes rather than SQL NULL.
     */
    private String escape(Object value) {
        return DataManager.getInstance().normalizeSQLString(String.valueOf(value));
    }

    /**
     * Reads the id of the row touched by the previous upsert on this same connection, so it must
     * run right after that statement. The insert branch sets LAST_INSERT_ID to the new generated
     * id, and the update branch sets it to the existing row's id through LAST_INSERT_ID(id).
     * Throws if no row comes back.
     */
    private Integer getLastId(DataConnection connection) throws SQLException {
        String query = "SELECT LAST_INSERT_ID()";
        m_Logger.info(query);
        ResultSet rs = connection.executeQuery(query);
        if (rs.next())
            return new Integer(rs.getInt(1));
        throw new SQLException("Could not retrieve assigned policy key");
    }
    
    private void insertPolicy(DataConnection connection, NetbackupPolicyDO policy) throws SQLException {
        // Sets the policy id to the existing row's id or to null; that choice decides below
        // whether the insert names the key explicitly.
        getPolicyId(connection, policy);

        StringBuffer query = new StringBuffer();
        query.append("INSERT ent_backup_policies ").
            append("SET ");
        Integer policyid = policy.getId();
        // With a known id the insert targets the existing primary key, collides and falls through
        // to the update branch; with null the database assigns a fresh id.
        if (policyid != null)
            query.append("policyid='").append(policyid).append("',");
        // values is appended twice, once as the SET list of the insert and again as the update
        // list, so both branches write exactly the same columns.
        StringBuffer values = new StringBuffer();
        values.append("name='")
            .append(escape(policy.getName())).append("',")
            .append("active='").append(policy.getActive()).append("',")
            .append("deviceid='").append(policy.getDeviceid()).append("',")
            .append("type='").append(policy.getType()).append("',")
            .append("effective_date='").append(policy.getEffective_date())
            .append("',")
            .append("follow_nfs_mounts='")
            .append(policy.getFollow_nfs_mounts()).append("',")
            .append("client_compress='").append(policy.getClient_compress())
            .append("',")
            .append("priority='").append(policy.getPriority())
            .append("',")
            .append("proxy_client='").append(escape(policy.getProxy_client()))
            .append("',")
            .append("client_encrypt='").append(policy.getClient_encrypt())
            .append("',")
            .append("recovery='").append(policy.getRecovery())
            .append("',")
            .append("max_jobs_per_policy='")
            .append(policy.getMax_jobs_per_policy()).append("',")
            .append("cross_mount_points='")
            .append(policy.getCross_mount_points()).append("',")
            .append("max_frag_size='").append(policy.getMax_frag_size())
            .append("',")
            .append("collect_tir_info='").append(policy.getCollect_tir_info())
            .append("',")
            .append("block_incr='").append(policy.getBlock_incr()).append("',")
            .append("ext_sec_info='").append(policy.getExt_sec_info())
            .append("',")
            .append("ifrfr='").append(policy.getIfrfr())
            .append("',")
            .append("streaming='").append(policy.getStreaming())
            .append("',")
            .append("frozen_image='").append(policy.getFrozen_image())
            .append("',")
            .append("identifier='").append(escape(policy.getIdentifier()))
            .append("',")
            .append("residence='").append(escape(policy.getResidence()))
            .append("',")
            .append("pool='").append(escape(policy.getPool()))
            .append("',")
            .append("keyword='").append(escape(policy.getKeyword()))
            .append("',")
            .append("backup_command='")
            .append(escape(policy.getBackup_command())).append("',")
            .append("restore_command='")
            .append(escape(policy.getRestore_command())).append("' ");
        // policyid=LAST_INSERT_ID(policyid) leaves the row's key unchanged but makes getLastId
        // return the existing id when the update branch fires.
        query.append(values).
            append("ON DUPLICATE KEY UPDATE ").
            append("policyid=LAST_INSERT_ID(policyid),").
            append(values);
        m_Logger.info(query);
        connection.executeUpdate(query.toString());

        // getLastId either returns a number or throws, so from here policy.getId() is set, which
        // every later link and delete statement relies on.
        policy.setId(getLastId(connection));
    }

    /**
     * Looks up a policy by device id plus name, so the same policy name on two devices maps to
     * separate rows; when several rows match, the first one returned is used.
     */
    private void getPolicyId(DataConnection connection, NetbackupPolicyDO
                             policy) throws SQLException {
        StringBuffer query = new StringBuffer();
        query.append("SELECT policyid ").
            append("FROM ent_backup_policies ").
            append("WHERE deviceid='").append(policy.getDeviceid()).
            append("' ").
            append("AND name='").append(escape(policy.getName())).append("'");
        m_Logger.info(query.toString());
        ResultSet rs = connection.executeQuery(query.toString());
        boolean found = rs.next();
        // Sets null when no row matches, which clears any id the object carried before the lookup.
        policy.setId((found) ? new Integer(rs.getInt("policyid")) : null);
    }

    /**
     * Same lookup-then-upsert pattern as insertPolicy, keyed on the path alone, so a path used by
     * several policies is one include row that is linked many times.
     */
    private void insertInclude(DataConnection connection,
                               NetbackupIncludeDO include) throws SQLException {
        getIncludeId(connection, include);

        StringBuffer query = new StringBuffer();
        query.append("INSERT ent_backup_includes ").
            append("SET ");
        Integer includeid = include.getId();
        if (includeid != null)
            query.append("includeid='").append(includeid).append("',");
        StringBuffer values = new StringBuffer();
        // The path goes straight to normalizeSQLString without String.valueOf, unlike the fields
        // passed through escape.
        values.append("path='")
            .append(DataManager.getInstance().
                    normalizeSQLString(include.getPath())).
            append("' ");
        query.append(values).
            append("ON DUPLICATE KEY UPDATE ").
            append("includeid=LAST_INSERT_ID(includeid),").
            append(values);
        m_Logger.info(query.toString());
        connection.executeUpdate(query.toString());

        include.setId(getLastId(connection));
    }

    /**
     * Deletes only link rows from ent_backup_policies_includes (the DELETE names bpi alone);
     * include rows stay, since other policies' links can point at them.
     */
    private void deleteOldIncludes(DataConnection connection,
                                   NetbackupPolicyDO policy,
                                   List includes) throws SQLException {
        StringBuffer query = new StringBuffer();
        query.append("DELETE FROM bpi ").
            append("USING ent_backup_includes bi, ent_backup_policies_includes bpi ").
            append("WHERE bpi.policyid='").append(policy.getId()).append("' ").
            append("AND bi.includeid=bpi.includeid ");
        // With an empty list the NOT IN clause is left out, so every include link of the policy is
        // deleted. The ids come from insertInclude, which must already have run on each element;
        // for example, ids 7 and 9 give NOT IN (7,9).
        int size = includes.size();
        if (size > 0) {
            query.append("AND bi.includeid NOT IN (");
            for (int i = 0; i < size; i++) {
                NetbackupIncludeDO include = (NetbackupIncludeDO)includes.get(i);
                query.append(include.getId()).append((i < size - 1) ? "," : "");
            }
            query.append(")");
        }
        m_Logger.info(query.toString());
        connection.executeUpdate(query.toString());
    }

    /**
     * Matches on path only, across all policies and devices, which is what lets one include row be
     * shared.
     */
    private void getIncludeId(DataConnection connection,
                              NetbackupIncludeDO include) throws SQLException {
        StringBuffer query = new StringBuffer();
        query.append("SELECT includeid ").
            append("FROM ent_backup_includes ").
            append("WHERE path='").
            append(DataManager.getInstance().
                   normalizeSQLString(include.getPath())).append("'");
        m_Logger.info(query.toString());
        ResultSet rs = connection.executeQuery(query.toString());
        boolean found = rs.next();
        include.setId((found) ? new Integer(rs.getInt("includeid")) : null);
    }

    /**
     * Deletes only link rows from ent_backup_policies_clients; the client rows stay because they
     * are keyed by name and can be linked from other policies.
     */
    private void deleteOldClients(DataConnection connection,
                                  NetbackupPolicyDO policy,
                                  List clients) throws SQLException {
        StringBuffer query = new StringBuffer();
        query.append("DELETE FROM bpc ").
            append("USING ent_backup_clients bc, ent_backup_policies_clients bpc ").
            append("WHERE bpc.policyid='").append(policy.getId()).append("' ").
            append("AND bc.clientid=bpc.clientid ");
        // An empty client list drops the NOT IN clause and removes all client links of the policy;
        // each client id must already be set by insertClient.
        int size = clients.size();
        if (size > 0) {
            query.append("AND bc.clientid NOT IN (");
            for (int i = 0; i < size; i++) {
                NetbackupClientDO client = (NetbackupClientDO)clients.get(i);
                query.append(client.getId()).append((i < size - 1) ? "," : "");
            }
            query.append(")");
        }
        m_Logger.info(query.toString());
        connection.executeUpdate(query.toString());
    }

    /**
     * Upserts a client keyed on its name, then stores the row id back on the object for the link
     * and prune steps.
     */
    private void insertClient(DataConnection connection, NetbackupClientDO
                              client) throws SQLException {
        getClientId(connection, client);

        StringBuffer query = new StringBuffer();
        query.append("INSERT ent_backup_clients ").
            append("SET ");
        Integer clientid = client.getId();
        if (clientid != null)
            query.append("clientid='").append(clientid).append("',");
        StringBuffer values = new StringBuffer();
        values.append("name='")
            .append(escape(client.getName())).append("',")
            .append("hardware='").append(escape(client.getHardware())).append("',")
            .append("os='").append(escape(client.getOs())).append("' ");
        query.append(values).
            append("ON DUPLICATE KEY UPDATE ").
            append("clientid=LAST_INSERT_ID(clientid),").
            append(values);
        m_Logger.info(query.toString());
        connection.executeUpdate(query.toString());

        client.setId(getLastId(connection));
    }

    /**
     * Matches by client name only, with no device or policy filter, so one name maps to one client
     * row everywhere.
     */
    private void getClientId(DataConnection connection, NetbackupClientDO
                             client) throws SQLException {
        StringBuffer query = new StringBuffer();
        query.append("SELECT clientid ").
            append("FROM ent_backup_clients ").
            append("WHERE name='").append(escape(client.getName())).append("'");
        m_Logger.info(query.toString());
        ResultSet rs = connection.executeQuery(query.toString());
        boolean found = rs.next();
        client.setId((found) ? new Integer(rs.getInt("clientid")) : null);
    }

    /**
     * Unlike the include and client variants, this deletes from both tables it names. A schedule
     * of this policy that is missing from the list loses its row as well as its link, because
     * getScheduleId finds schedules per policy rather than sharing them.
     */
    private void deleteOldSchedules(DataConnection connection,
                                    NetbackupPolicyDO policy,
                                    List schedules) throws SQLException {
        StringBuffer query = new StringBuffer();
        query.append("DELETE FROM bs, bps ").
            append("USING ent_backup_schedules bs, ent_backup_policies_schedules bps ").
            append("WHERE bps.policyid='").append(policy.getId()).append("' ").
            append("AND bs.scheduleid=bps.scheduleid ");
        // With an empty list every schedule linked to the policy is deleted, rows and links alike.
        int size = schedules.size();
        if (size > 0) {
            query.append("AND bs.scheduleid NOT IN (");
            for (int i = 0; i < size; i++) {
                NetbackupScheduleDO schedule = (NetbackupScheduleDO)schedules.get(i);
                query.append(schedule.getId()).append((i < size - 1) ? "," : "");
            }
            query.append(")");
        }
        m_Logger.info(query.toString());
        connection.executeUpdate(query.toString());
    }

    /**
     * Upserts one schedule of the policy, including its computed next open and close window;
     * clients is passed through only for that window calculation.
     */
    private void insertSchedule(DataConnection connection,
                                NetbackupPolicyDO policy,
                                NetbackupScheduleDO schedule,
                                List clients) throws SQLException {
        // The lookup is limited to schedules already linked to this policy, so a same-named
        // schedule on another policy never gets its id reused here.
        getScheduleId(connection, schedule, policy);

        StringBuffer query = new StringBuffer();
        query.append("INSERT ent_backup_schedules ").
            append("SET ");
        Integer scheduleid = schedule.getId();
        if (scheduleid != null)
            query.append("scheduleid='").append(scheduleid).append("',");
        m_Logger.info("schedule: " + schedule + ", schedule.getName(): " +
            schedule.getName());
        StringBuffer values = new StringBuffer();
        // calendar is stored as 1 or 0 from the Boolean; getCalendar must return non-null or
        // booleanValue throws.
        values.append("name='").append(escape(schedule.getName())).append("',")
            .append("type='").append(schedule.getType()).append("',")
            .append("max_mpx='").append(schedule.getMax_mpx()).append("',")
            .append("frequency='").append(schedule.getFrequency()).append("',")
            .append("calendar='")
            .append((schedule.getCalendar().booleanValue()) ? 1 : 0)
            .append("',")
            .append("retention_period='")
            .append(schedule.getRetention_period()).append("',")
            .append("days_of_week='").append(escape(schedule.getDays_of_week()))
            .append("',")
            .append("days_of_month='").append(escape(schedule.getDays_of_month()))
            .append("',")
            .append("include_dates='").append(escape(schedule.getInclude_dates()))
            .append("',")
            .append("exclude_dates='").append(escape(schedule.getExclude_dates()))
            .append("',")
            .append("mon_open='").append(schedule.getMon_open()).append("',")
            .append("mon_close='").append(schedule.getMon_close()).append("',")
            .append("tue_open='").append(schedule.getTue_open()).append("',")
            .append("tue_close='").append(schedule.getTue_close()).append("',")
            .append("wed_open='").append(schedule.getWed_open()).append("',")
            .append("wed_close='").append(schedule.getWed_close()).append("',")
            .append("thu_open='").append(schedule.getThu_open()).append("',")
            .append("thu_close='").append(schedule.getThu_close()).append("',")
            .append("fri_open='").append(schedule.getFri_open()).append("',")
            .append("fri_close='").append(schedule.getFri_close()).append("',")
            .append("sat_open='").append(schedule.getSat_open()).append("',")
            .append("sat_close='").append(schedule.getSat_close()).append("',")
            .append("sun_open='").append(schedule.getSun_open()).append("',")
            .append("sun_close='").append(schedule.getSun_close()).append("',")
            .append("fail_on_error='").append(schedule.getFail_on_error())
            .append("',")
            .append("retention_level='")
            .append(schedule.getRetention_level()).append("',")
            .append("pools='").append(escape(schedule.getPools())).append("',")
            .append("residence='").append(escape(schedule.getResidence())).append("' ");
        // Must run before values is appended to query. It adds next_cycle_open and
        // next_cycle_close to values, and because values is appended twice, both the insert and
        // the update branch carry the computed window.
        calculateNextCycle(connection, policy, schedule, clients, values);
        query.append(values).
            append("ON DUPLICATE KEY UPDATE ").
            append("scheduleid=LAST_INSERT_ID(scheduleid),").
            append(values);
        m_Logger.info(query);
        connection.executeUpdate(query.toString());

        schedule.setId(getLastId(connection));
    }

    private void getScheduleId(DataConnection connection,
                               NetbackupScheduleDO schedule,
                               NetbackupPolicyDO policy) throws SQLException {
        if (policy.getId() == null)
            // For a new policy, we know the schedules we retrieve are new;
            // we just insert them
            return;

        // Joins through the link table, so only a schedule with this name that is linked to this
        // policy matches.
        StringBuffer query = new StringBuffer();
        query.append("SELECT bs.scheduleid ").
            append("FROM ent_backup_schedules bs, ent_backup_policies_schedules bps ").
            append("WHERE bs.name='").append(escape(schedule.getName())).append("' ").
            append("AND bs.scheduleid=bps.scheduleid ").
            append("AND bps.policyid='").append(policy.getId()).append("'");
        m_Logger.info(query.toString());
        ResultSet rs = connection.executeQuery(query.toString());
        boolean found = rs.next();
        schedule.setId((found) ? new Integer(rs.getInt("scheduleid")) : null);
    }

    /**
     * Works out the next open and close times for a schedule and appends them to the shared values
     * buffer. Negative pairs mark why no window could be found: -1 when getActive() is not 0, -2
     * when the policy has no clients, and -3 when nextOpenWindow finds no open window.
     */
    private void calculateNextCycle(DataConnection connection,
                                    NetbackupPolicyDO policy,
                                    NetbackupScheduleDO schedule,
                                    List clients,
                                    StringBuffer values) throws SQLException {
        long[] nextCycle = null;
                    
        // The window is computed only when getActive() returns 0; any other value takes the last
        // branch and gives the pair -1, -1.
        if (policy.getActive().intValue() == 0) {
            int size = clients.size();
            if (size > 0) {
                StringBuffer query = new StringBuffer();
                // Finds the end time of the latest job on this device with exit code 0 whose
                // client-schedule key value equals the schedule name and whose client key value is
                // one of the policy's client names. The sys_dk_values joins turn the job's key ids
                // into those text values.
                query.append("SELECT jobEndTime ").
                    append("FROM nbu_job nj inner join sys_dk_values sdv on nj.dkPolicy = sdv.dkid ").
                    append("left join sys_dk_values client on client.dkid=nj.dkclient ").
                    append("inner join sys_dk_values ClientSchedule on ClientSchedule.dkid=nj.dkClientSchedule ").
                    append("AND ClientSchedule.dkValue='").append(escape(schedule.getName())).append("' ").
                    append("WHERE nj.fkdeviceId='").append(policy.getDeviceid()).append("' ").
                    append("AND nj.exitCode='0' ").
                    append("AND Client.dkValue IN (");
                // Builds a quoted, comma-separated name list; for example, clients a and b give IN
                // ('a','b').
                for (int i = 0; i < size; i++) {
                    NetbackupClientDO client = (NetbackupClientDO)clients.get(i);
                    query.append("'").append(escape(client.getName())).append("'").
                        append((i < size - 1) ? "," : "");
                }
                query.append(") ").
                    append("ORDER BY jobEndTime DESC ").
                    append("LIMIT 1");
                m_Logger.info(query.toString());
                ResultSet rs = connection.executeQuery(query.toString());
                boolean found = rs.next();
                // For a calendar schedule, or when no matching job exists, the prediction is the
                // current time. Otherwise it is the last end time plus the frequency: jobEndTime
                // 1000000 with frequency 3600000 gives 4600000. The two are added as they stand,
                // so the frequency must be in jobEndTime's unit.
                long prediction = System.currentTimeMillis();
                if (!schedule.getCalendar().booleanValue() && found)
                    // If the frequency is open, do not use current
                    // system time.
                    prediction = rs.getLong("jobEndTime") + schedule.getFrequency();
                // nextOpenWindow gives the open and close times that are written below as elements
                // 0 and 1, or null when none exists, which becomes -3, -3.
                nextCycle = schedule.nextOpenWindow(prediction);
                if (nextCycle == null) {
                    m_Logger.warn("Cannot calculate next cycle for policy '" +
                                  policy.getName() + "' schedule '" +
                                  schedule.getName() +
                                  "': No open windows available");
                    nextCycle = new long[]{-3, -3};
                }
            } else {
                m_Logger.warn("Cannot calculate next cycle for policy '" +
                              policy.getName() + "', schedule '" +
                              schedule.getName() +
                              "': No assigned clients");
                // A policy with no clients has no job history to match, so the pair -2, -2 is
                // stored instead of a window.
                nextCycle = new long[]{-2, -2};
            }
        } else {
            m_Logger.warn("Cannot calculate next cycle for policy '" +
                          policy.getName() + "', schedule '" +
                          schedule.getName() + "': Policy is not active");
            nextCycle = new long[]{-1, -1};
        }
        // Starts with a comma because values already ends with the residence column; the two
        // numbers are quoted like every other column.
        values.append(",").append("next_cycle_open='")
            .append(nextCycle[0]).append("',")
            .append("next_cycle_close='")
            .append(nextCycle[1]).append("' ");
    }

    /**
     * Removes every link row between this policy and its schedules, leaving the schedule rows
     * themselves in place.
     */
    private void deletePoliciesSchedules(DataConnection connection,
                                         NetbackupPolicyDO policy) throws SQLException {
        StringBuffer query = new StringBuffer();
        query.append("DELETE FROM ent_backup_policies_schedules ").
            append("WHERE policyid='").append(policy.getId()).append("'");
        m_Logger.info(query.toString());
        connection.executeUpdate(query.toString());
    }

    /**
     * Writes one link row per schedule in a single multi-row REPLACE, so existing pairs are
     * overwritten rather than duplicated. For example, policy 3 with schedules 5 and 8 gives
     * VALUES (3,5),(3,8).
     */
    private void insertPoliciesSchedules(DataConnection connection,
                                         NetbackupPolicyDO policy,
                                         List schedules) throws SQLException {
        int size = schedules.size();
        if (size > 0) {
            StringBuffer query = new StringBuffer();
            query.append("REPLACE ent_backup_policies_schedules VALUES ");
            for (int i = 0; i < size; i++) {
                NetbackupScheduleDO schedule = (NetbackupScheduleDO)schedules.get(i);
                query.append("(").
                    append(policy.getId()).append(",").
                    append(schedule.getId()).append("),");
            }
            // Drops the trailing comma left by the loop; this is reached only when size is over 0,
            // so at least one comma exists.
            query.deleteCharAt(query.length() - 1);
            m_Logger.info(query.toString());
            connection.executeUpdate(query.toString());
        }
    }

    /**
     * Removes every link row between this policy and its clients, leaving the client rows
     * untouched.
     */
    private void deletePoliciesClients(DataConnection connection,
                                       NetbackupPolicyDO policy) throws SQLException {
        StringBuffer query = new StringBuffer();
        query.append("DELETE FROM ent_backup_policies_clients ").
            append("WHERE policyid='").append(policy.getId()).append("'");
        m_Logger.info(query);
        connection.executeUpdate(query.toString());
    }

    /**
     * Same multi-row REPLACE as for schedules, one (policyid, clientid) pair per client; an empty
     * list sends no statement.
     */
    private void insertPoliciesClients(DataConnection connection,
                                       NetbackupPolicyDO policy,
                                       List clients) throws SQLException {
        int csize = clients.size();
        if (csize > 0) {
            StringBuffer query = new StringBuffer();
            query.append("REPLACE ent_backup_policies_clients VALUES ");
            for (int i = 0; i < csize; i++) {
                NetbackupClientDO client = (NetbackupClientDO)clients.get(i);
                query.append("(").
                    append(policy.getId()).append(",").
                    append(client.getId()).append(")").
                    append(",");
            }
            // Removes the final comma after the last pair so the VALUES list ends with a closing
            // parenthesis.
            query.deleteCharAt(query.length() - 1);
            m_Logger.info(query.toString());
            connection.executeUpdate(query.toString());
        }
    }

    /**
     * Same multi-row REPLACE, one (policyid, includeid) pair per include; it relies on
     * insertInclude having set every include id.
     */
    private void insertPoliciesIncludes(DataConnection connection,
                                        NetbackupPolicyDO policy,
                                        List includes) throws SQLException {
        int isize = includes.size();
        if (isize > 0) {
            StringBuffer query = new StringBuffer();
            query.append("REPLACE ent_backup_policies_includes VALUES ");
            for (int i = 0; i < isize; i++) {
                NetbackupIncludeDO include = (NetbackupIncludeDO)includes.get(i);
                query.append("(").
                    append(policy.getId()).append(",").
                    append(include.getId()).append(")").
                    append(",");
            }
            query.deleteCharAt(query.length() - 1);
            m_Logger.info(query.toString());
            connection.executeUpdate(query.toString());
        }
    }

    /**
     * Removes every include link of the policy, leaving the include rows shared by path untouched.
     */
    private void deletePoliciesIncludes(DataConnection connection,
                                        NetbackupPolicyDO policy) throws SQLException {
        StringBuffer query = new StringBuffer();
        query.append("DELETE FROM ent_backup_policies_includes ").
            append("WHERE policyid='").append(policy.getId()).append("'");
        m_Logger.info(query.toString());
        connection.executeUpdate(query.toString());
    }

    /**
     * Returns true when every statement succeeded, and false after logging a SQLException. Only
     * SQLException is caught, so an empty policy list makes get(0) throw out of the method.
     * Statements that ran before a failure are not undone here.
     */
    public boolean insertToDB(Collectible collectible) {
        Integer deviceid = new Integer(collectible.getDeviceId());

        DataManager dataManager = DataManager.getInstance();
        DataConnection connection = null;
        try {
            connection = dataManager.getConnection();
            List policies = getAllDataObjects(NetbackupPolicyDO.class);
            // Only the first collected policy is stored; each save covers that one policy and all
            // collected children.
            NetbackupPolicyDO policy = (NetbackupPolicyDO)policies.get(0);
            // The device id must be set before insertPolicy, because both its lookup and its
            // insert key on it.
            policy.setDeviceid(deviceid);

            // First let's insert the policy.
            insertPolicy(connection, policy);

            // Includes are upserted before the prune, so their ids, which the NOT IN list and the
            // link rows use, are already set.
            List includes = getAllDataObjects(NetbackupIncludeDO.class);
            int length = includes.size();
            for (int i = 0; i < length; i++) {
                NetbackupIncludeDO include = (NetbackupIncludeDO)includes.get(i);
                insertInclude(connection, include);
            }
            deleteOldIncludes(connection, policy, includes);
            insertPoliciesIncludes(connection, policy, includes);
            
            // The client list is also handed to every schedule, where the client names limit the
            // job history used for the next cycle.
            List clients = getAllDataObjects(NetbackupClientDO.class);
            length = clients.size();
            for (int i = 0; i < length; i++) {
                NetbackupClientDO client = (NetbackupClientDO)clients.get(i);
                insertClient(connection, client);
            }
            deleteOldClients(connection, policy, clients);
            insertPoliciesClients(connection, policy, clients);

            List schedules = getAllDataObjects(NetbackupScheduleDO.class);
            length = schedules.size();
            for (int i = 0; i < length; i++) {
                NetbackupScheduleDO schedule = (NetbackupScheduleDO)schedules.get(i);
                insertSchedule(connection, policy, schedule, clients);
            }
            // Pruning after the upsert loop means every kept schedule already has its id; the
            // prune removes stale schedule rows as well as their links.
            deleteOldSchedules(connection, policy, schedules);
            insertPoliciesSchedules(connection, policy, schedules);
        } catch (SQLException e) {
            m_Logger.error(e.toString(), e);
            return false;
        } finally {
            // Runs on every exit path, including the early false return, so the connection goes
            // back to the DataManager.
            dataManager.releaseConnection(connection);
        }
        
        return true;
    }

    /**
     * A fixed name, the same for every device and every collected policy.
     */
    public String getArchiveName() {
        return "NBUPolicies";
    }
}
