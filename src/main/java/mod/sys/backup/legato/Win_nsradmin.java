/*
 * Runs the nsradmin command-line tool on Windows once per resource type and turns its text output
 * into key/value tables. Each start method writes a short script under C:\temp, records the
 * resource type in m_type, resets the shared m_keyValues table (and, for most types, the
 * serializer xs), and passes a quoted command line to writeToProcess. Output lines arrive through
 * parseLine, which sends ordinary lines to parseInfo and, on the done marker, runs the type's info
 * handler and XML generation before calling signalDataIsReady. The parse state is held in instance
 * fields that every start method overwrites, so one instance can serve only one command at a time.
 */
package mod.sys.backup.legato;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Map;

import mod.sys.backup.BackupConstants;
import mod.sys.backup.util.BackupUtil;
import mod.sys.backup.util.GeneralStorageProfilerXmlSerializer;

import org.apache.log4j.Logger;

public class Win_nsradmin extends LegatoNsradminParser implements BackupConstants
{

    /**
     * Shared by all instances; the log lines it writes name this class and the method that raised
     * them.
     */
    private static Logger m_logger = Logger.getLogger(Win_nsradmin.class.getName());

    /**
     * Resource type of the command in progress; parseLine and parseInfo compare it
     * case-insensitively to pick a handler, and parseInfo builds the "tt" + m_type + ".txt" filter
     * from it.
     */
    private String m_type;

    NsrFileParser nsrParser = new NsrFileParser();

    private boolean m_waitingForMoreData = false;

    /**
     * Key/value pairs collected from the current nsradmin output. Each start method replaces it
     * with a new table, and it stays null until the first one does.
     */
    Hashtable m_keyValues = null;

    /**
     * Output line that parseInfo drops without parsing; the comparison ignores case.
     */
    private String errMessage = "nsradmin: RPC error: Remote system error";

    /**
     * Key and value from the last complete entry; both are reset to empty once the pair is stored.
     */
    private String m_key = "";

    private String m_value = "";

    /**
     * Holds the text of a "key: value" entry that spans several output lines until a line with ";"
     * completes it.
     */
    private StringBuffer m_strBuf = new StringBuffer();

    /**
     * Media table loaded by startJukeboxCmd; each jukebox's name and volume list are matched
     * against it.
     */
    private Map m_Volumes = null;

    /**
     * Replaced in the constructor by the full nsradmin path, which is also used to recognise lines
     * that echo the command.
     */
    private String CMD = "nsradmin";

    public Win_nsradmin()
    {
        // The process is started with "cmd /K", which runs its command and leaves the shell open;
        // the command lines are sent to it afterwards through writeToProcess.
        super("cmd /K", null);

        CMD = LegatoAgent.getLegatoNsradminDir() + File.separator + "nsradmin";

    }

    /**
     * This method calls the nsradmin parser to get the client
     * information
     */
    @Override
    public Hashtable startClientCmd()
    {
        try
        {
            // mkdir creates only the last directory level. If it fails, the FileWriter below
            // throws and the catch block reports the error.
            File destDir = new File("C:\\temp");
            if (!destDir.exists())
                destDir.mkdir();

            m_type = "client";
            File tempFile = new File(destDir.getPath() + File.separator + "ttclientRID.txt");
            // Any existing file is removed and the script is written again on every run, so the
            // text below is always what nsradmin runs.
            tempFile.delete();
            {
                PrintWriter out = new PrintWriter(new FileWriter(tempFile));
                // The script sets a display option, prints every resource of type "NSR client" and
                // quits, so nsradmin exits on its own.
                out.println("option Resource ID");
                out.print("print type:NSR client; quit");
                out.close();
            }

            // The table and serializer are reset only when the script was written, just before the
            // command is sent.
            if (tempFile.exists())
            {
                m_keyValues = new Hashtable();
                xs = new GeneralStorageProfilerXmlSerializer("ClientInfomationSet", "ClientInformation", "id");
                // The nsradmin path and the script path are each quoted so that spaces survive the
                // shell, giving "<dir>\nsradmin" -i "C:\temp\ttclientRID.txt".
                writeToProcess("\"" + CMD + "\"" + " -i " + "\"" + destDir.getPath() + File.separator + tempFile.getName() + "\"");
            }
        }
        catch (Exception e)
        {
            m_logger.info("Win_nsradmin.startNsradminCmd(): Exception caught-->" + e.toString());
            m_logger.error(e);
            BackupUtil.sendBackupModuleDeviceStatusTrap("Win_nsradmin.startNsradminCmd() Exception caught");

        }

        // Returns the table created above. If an exception is thrown before that point, this is
        // the table left by the previous command, or null if none has run.
        return m_keyValues;
    } // startClientCmd

    /**
     * This method calls the nsradmin parser to get the pool
     * information
     */
    @Override
    public Hashtable startPoolCmd()
    {
        try
        {
            File destDir = new File("C:\\temp");
            if (!destDir.exists())
                destDir.mkdir();

            m_type = "pool";
            File tempPoolFile = new File(destDir.getPath() + File.separator + "ttpool.txt");
            tempPoolFile.delete();
            {
                PrintWriter out = new PrintWriter(new FileWriter(tempPoolFile));
                // Unlike the client script, this one sets no option line and only prints resources
                // of type "NSR pool".
                out.print("print type:NSR pool; quit");
                out.close();
            }

            if (tempPoolFile.exists())
            {
                m_keyValues = new Hashtable();
                xs = new GeneralStorageProfilerXmlSerializer("PoolInfomationSet", "PoolInformation", "id");
                writeToProcess("\"" + CMD + "\"" + " -i " + "\"" + destDir.getPath() + File.separator + tempPoolFile.getName() + "\"");
            }

        }
        catch (Exception e)
        {
            m_logger.info("Win_nsradmin.startNsradminCmd(): Exception caught-->" + e.toString());
            m_logger.error(e);
            BackupUtil.sendBackupModuleDeviceStatusTrap("Win_nsradmin.startPoolCmd() Exception caught");

        }

        return m_keyValues;
    } // startPoolCmd

    /**
     * This method calls the nsradmin parser to get the device
     * information
     */
    @Override
    public Hashtable startDeviceCmd()
    {
        try
        {
            File destDir = new File("C:\\temp");
            if (!destDir.exists())
                destDir.mkdir();

            m_type = "device";
            File tempDeviceFile = new File(destDir.getPath() + File.separator + "ttdeviceHiddenDynOption.txt");
            tempDeviceFile.delete();
            {
                PrintWriter out = new PrintWriter(new FileWriter(tempDeviceFile));
                // The device script enables the Hidden and Dynamic display options on one line,
                // then prints type "NSR device" on the next.
                out.print("option Hidden;Dynamic \n" + " print type:NSR device; quit");
                out.close();
            }

            if (tempDeviceFile.exists())
            {
                m_keyValues = new Hashtable();
                xs = new GeneralStorageProfilerXmlSerializer("DeviceInformationSet", "DeviceInformation", "id");
                writeToProcess("\"" + CMD + "\"" + " -i " + "\"" + destDir.getPath() + File.separator + tempDeviceFile.getName() + "\"");
            }
        }
        catch (Exception e)
        {
            m_logger.info("Win_nsradmin.startDeviceCmd(): Exception caught-->" + e.toString());
            m_logger.error(e);
            BackupUtil.sendBackupModuleDeviceStatusTrap("Win_nsradmin.startDeviceCmd() Exception caught");

        }

        return m_keyValues;
    } // startDeviceCmd

    /**
     * This method calls the nsradmin parser to get the schedule
     * information
     */
    @Override
    public Hashtable startScheduleCmd()
    {
        try
        {
            File destDir = new File("C:\\temp");
            if (!destDir.exists())
                destDir.mkdir();

            m_type = "schedule";
            File tempScheduleFile = new File(destDir.getPath() + File.separator + "ttschedule.txt");

            tempScheduleFile.delete();
            {
                PrintWriter out = new PrintWriter(new FileWriter(tempScheduleFile));
                out.print("print type:NSR schedule; quit");
                out.close();
            }

            if (tempScheduleFile.exists())
            {
                m_keyValues = new Hashtable();
                xs = new GeneralStorageProfilerXmlSerializer("ScheduleInformationSet", "ScheduleInformation", "id");
                writeToProcess("\"" + CMD + "\"" + " -i " + "\"" + destDir.getPath() + File.separator + tempScheduleFile.getName() + "\"");
            }

            // Printed after the command is sent, on standard output instead of through the logger.
            System.out.println("Win_nsradmin.startScheduleCmd(): END of Schedule Info ");
        }
        catch (Exception e)
        {
            m_logger.info("Win_nsradmin.startScheduleCmd(): Exception caught-->" + e.toString());
            m_logger.error(e);
            BackupUtil.sendBackupModuleDeviceStatusTrap("Win_nsradmin.startScheduleCmd() Exception caught");

        }

        return m_keyValues;
    } // startScheduleCmd

    /**
     * This method calls the nsradmin parser to get the directive
     * information
     */
    @Override
    public Hashtable startDirectiveCmd()
    {
        try
        {
            File destDir = new File("C:\\temp");
            if (!destDir.exists())
                destDir.mkdir();

            m_type = "directive";
            File tempDirectiveFile = new File(destDir.getPath() + File.separator + "ttdirective.txt");

            tempDirectiveFile.delete();
            {
                PrintWriter out = new PrintWriter(new FileWriter(tempDirectiveFile));
                out.print("print type:NSR directive; quit");
                out.close();
            }

            if (tempDirectiveFile.exists())
            {
                m_keyValues = new Hashtable();
                xs = new GeneralStorageProfilerXmlSerializer("DirectiveInformationSet", "DirectiveInformation", "id");
                writeToProcess("\"" + CMD + "\"" + " -i " + "\"" + destDir.getPath() + File.separator + tempDirectiveFile.getName() + "\"");
            }

            System.out.println("Win_nsradmin.startDirectiveCmd(): END of Directive Info ");
        }
        catch (Exception e)
        {
            m_logger.info("Win_nsradmin.startDirectiveCmd(): Exception caught-->" + e.toString());
            m_logger.error(e);
            BackupUtil.sendBackupModuleDeviceStatusTrap("Win_nsradmin.startDirectiveCmd() Exception caught");

        }

        return m_keyValues;
    } // startDirectiveCmd

    /**
     * This method calls the nsradmin parser to get the jukebox
     * information
     */
    @Override
    public Hashtable startJukeboxCmd()
    {
        try
        {
            // The media table must be loaded before the command runs, because the jukebox branches
            // of parseLine and parseInfo assign jukeboxes to its entries.
            m_Volumes = BackupLegatoImpl.getMediaInfo();

            File destDir = new File("C:\\temp");
            if (!destDir.exists())
                destDir.mkdir();

            m_logger.info("Win_nsradmin.startJukeboxCmd(): Started parsing Jukebox Info ");

            m_type = "jukebox";
            File tempJukeboxFile = new File(destDir.getPath() + File.separator + "ttjukebox.txt");
            System.out.println("tempJukeboxFile: " + tempJukeboxFile.getPath());
            tempJukeboxFile.delete();
            {
                PrintWriter out = new PrintWriter(new FileWriter(tempJukeboxFile));
                // The Hidden option comes first, so the jukebox print includes its hidden
                // attributes.
                out.print("option Hidden \n" + " print type:NSR jukebox; quit");
                out.close();
            }

            if (tempJukeboxFile.exists())
            {
                m_keyValues = new Hashtable();
                // Two things set this command apart: it adds -c, and no new serializer is created,
                // so xs keeps whatever the previous command set. The jukebox branch of parseLine
                // calls no generateXml.
                writeToProcess("\"" + CMD + "\"" + " -c -i " + "\"" + destDir.getPath() + File.separator + tempJukeboxFile.getName() + "\"");
            }

            m_logger.info("Win_nsradmin.startJukeboxCmd(): Done parsing Jukebox Info ");
        }
        catch (Exception e)
        {
            m_logger.warn("Win_nsradmin.startJukeboxCmd(): Exception caught-->" + e.toString());
            m_logger.error(e);
            BackupUtil.sendBackupModuleDeviceStatusTrap("Win_nsradmin.startJukeboxCmd() Exception caught");

        }

        return m_keyValues;
    } // startJukeboxCmd

    /**
     * This method calls the nsradmin parser to get the group
     * information
     */
    @Override
    public Hashtable startGroupCmd()
    {
        try
        {
            File destDir = new File("C:\\temp");
            if (!destDir.exists())
                destDir.mkdir();

            m_type = "group";
            File tempGroupFile = new File(destDir.getPath() + File.separator + "ttgroup.txt");

            tempGroupFile.delete();
            {
                PrintWriter out = new PrintWriter(new FileWriter(tempGroupFile));
                out.print("print type:NSR group; quit");
                out.close();
            }

            if (tempGroupFile.exists())
            {
                m_keyValues = new Hashtable();
                xs = new GeneralStorageProfilerXmlSerializer("GroupInformationSet", "GroupInformation", "id");
                writeToProcess("\"" + CMD + "\"" + " -i " + "\"" + destDir.getPath() + File.separator + tempGroupFile.getName() + "\"");
            }

            m_logger.info("Win_nsradmin.startGroupCmd(): END of Group Info ");
        }
        catch (Exception e)
        {
            m_logger.info("Win_nsradmin.startGroupCmd(): Exception caught-->" + e.toString());
            m_logger.error(e);
            BackupUtil.sendBackupModuleDeviceStatusTrap("Win_nsradmin.startGroupCmd() Exception caught");

        }

        return m_keyValues;
    } // startGroupCmd

    /**
     * This method calls the nsradmin parser to get the version
     * information
     */
    @Override
    public Hashtable startVersionCmd()
    {
        try
        {
            File destDir = new File("C:\\temp");
            if (!destDir.exists())
                destDir.mkdir();

            // "NSR" is the resource type printed by this script, and it is what selects the
            // version branch in parseLine and parseInfo.
            m_type = "NSR";
            File tempVersionFile = new File(destDir.getPath() + File.separator + "ttversion.txt");

            m_logger.info("Win_nsradmin.startVersionCmd(): Started parsing Version Info ");

            tempVersionFile.delete();
            {
                PrintWriter out = new PrintWriter(new FileWriter(tempVersionFile));
                // The show command limits the printed attributes to type, version and name before
                // the NSR resource is printed.
                out.print("show type; version;name \n" + " print type: NSR; quit");
                out.close();
            }

            if (tempVersionFile.exists())
            {
                m_keyValues = new Hashtable();
                xs = new GeneralStorageProfilerXmlSerializer("VersionInformationSet", "VersionInformation", "id");
                writeToProcess("\"" + CMD + "\"" + " -i " + "\"" + destDir.getPath() + File.separator + tempVersionFile.getName() + "\"");
            }

            // The version command is the only one that calls stopExec after sending its command.
            stopExec();

            m_logger.info("Win_nsradmin.startVersionCmd(): Done parsing Version Info ");
        }
        catch (Exception e)
        {
            m_logger.info("Win_nsradmin.startVersionCmd(): Exception caught-->" + e.toString());
            m_logger.error(e);
            BackupUtil.sendBackupModuleDeviceStatusTrap("Win_nsradmin.startVersionCmd() Exception caught");
        }

        return m_keyValues;
    } // startVersionCmd

    /**
     * This method is the base for all the parsing done from nsr
     * commands.
     */
    @Override
    public void parseLine(String line)
    {
        try
        {
            // The done marker ends the run. The handler for m_type processes the table as it
            // stands, which still holds the last resource's values, and signalDataIsReady is
            // called even if m_type matches no branch. If no start method has set m_type, the
            // equalsIgnoreCase call throws and the catch block logs it.
            if (line.startsWith("TEKTOOLSDONE"))
            {
                m_logger.info("Win_nsradmin.parseLine(): DONE parsing nsradmin.");

                if (m_type.equalsIgnoreCase("Pool"))
                {
                    // Each handler runs before its generateXml call, with the tag for that type
                    // such as "lgtpool".
                    getPoolInfo(m_keyValues);
                    generateXml("lgtpool");
                }
                else if (m_type.equalsIgnoreCase("Client"))
                {
                    getClientInfo(m_keyValues);
                    generateXml("lgtclient");
                }
                else if (m_type.equalsIgnoreCase("Device"))
                {
                    getDeviceInfo(m_keyValues);
                    generateXml("lgtdevice");
                }
                else if (m_type.equalsIgnoreCase("Schedule"))
                {
                    getScheduleInfo(m_keyValues);
                    generateXml("lgtschedule");
                }
                else if (m_type.equalsIgnoreCase("Directive"))
                {
                    getDirectiveInfo(m_keyValues);
                    generateXml("lgtdirective");
                }
                else if (m_type.equalsIgnoreCase("Jukebox"))
                {
                    // The jukebox branch assigns the last jukebox's volumes and then passes the
                    // whole media table to getVolumeInfo. It produces no XML of its own.
                    String name = (String) m_keyValues.get("name");
                    String volumes = (String) m_keyValues.get("volumes");
                    assignJukeboxToVolume(m_Volumes, name, volumes);
                    getVolumeInfo(m_Volumes);

                }
                else if (m_type.equalsIgnoreCase("Group"))
                {
                    getGroupInfo(m_keyValues);
                    generateXml("lgtgroup");
                }
                else if (m_type.equalsIgnoreCase("NSR"))
                {
                    getVersionInfo(m_keyValues);
                    generateXml("lgtversion");

                }

                signalDataIsReady();
            }
            else
            {
                parseInfo(line);
            }

        }
        catch (Exception e)
        {
            m_logger.info("Win_nsradmin.parseLine(): Exception caught-->" + e.toString());
            m_logger.error(e);
            BackupUtil.sendBackupModuleDeviceStatusTrap("Win_nsradmin.parseLine() Exception caught");

        }

    } // parseLine

    /**
     * Turns one output line into table state. Lines are buffered until one contains ";", and the
     * buffered text is then split at its first colon into a key and a value. A blank line with no
     * pending text ends a resource and passes the table to the type handler.
     */
    private void parseInfo(String line)
    {
        try
        {

            m_logger.debug("Win_nsradmin.parseInfo() line --> " + line);

            // The RPC error line is skipped before any buffering, so it cannot become part of an
            // entry.
            if (line.equalsIgnoreCase(errMessage))
                return;

            int semicolonIndex = 0;
            // Echoed lines are ignored: those naming the script tt<type>.txt, those containing the
            // nsradmin path (as the launch command line does), and empty lines. Empty lines still
            // reach the blank-line check below.
            if (line.indexOf("tt" + m_type + ".txt") == -1 && line.indexOf(CMD) == -1 && (line != null && line.length() > 0))
            {

                // a line containing ";" completes the buffered "key: value" entry
                if ((semicolonIndex = line.lastIndexOf(";")) != -1)
                {
                    // The line is trimmed, so a ";" at its end is the buffer's last character. For
                    // example, "name: pool1;" gives the buffer " name: pool1;", the colon at index
                    // 5, the key "name" and the value "pool1".
                    m_strBuf.append(" " + line.trim());

                    // The first colon is used, so a value may itself contain colons. If the buffer
                    // has no colon, it is left as is and the following lines are appended to it.
                    int colonIndex = m_strBuf.toString().indexOf(":");
                    if (colonIndex != -1)
                    {
                        m_key = (m_strBuf.substring(0, colonIndex)).trim();

                        // Dropping the last character removes the ";". An entry split over
                        // "volumes: v1, v2," and "v3;" becomes the buffer " volumes: v1, v2, v3;"
                        // and the value "v1, v2, v3".
                        m_value = NsrFileParser.cleanForUnicodeCharacters(m_strBuf.substring(colonIndex + 1, m_strBuf.length() - 1));

                        if (m_key.equalsIgnoreCase("version"))
                        {
                            m_value = m_value.trim();

                            // For the version key, one leading backslash is removed from the
                            // trimmed value.
                            if (m_value.charAt(0) == '\\')
                                m_value = m_value.substring(1);
                        }

                        // A repeated key replaces the earlier value, and the table is not cleared
                        // between resources, so a key missing from a later resource keeps the
                        // value from an earlier one.
                        m_keyValues.put(m_key, m_value.trim());

                        m_logger.debug("Win_nsradmin.parseInfo() m_key -> " + m_key + ", m_value -> " + m_value);

                        m_value = "";
                        m_key = "";
                        // The buffer is emptied only after a pair has been stored, and the
                        // blank-line check below depends on this.
                        m_strBuf.setLength(0);
                    }

                }
                else
                {
                    // if line contains "<<" or ">>" then do not pad it with
                    // extra whitespaces
                    if (m_type.equals("directive") && (line.indexOf("<<") == -1 && line.indexOf(">>") == -1))
                        m_strBuf.append("     " + line);
                    else
                        m_strBuf.append(" " + line.trim());

                    // Directive lines also get a literal backslash-n marker (two characters, not a
                    // newline), so the line breaks of a multi-line directive survive in the stored
                    // value.
                    if (m_type.equals("directive"))
                        m_strBuf.append(" \\n      ");
                }
            }

            // a blank line ends a resource; process the values collected so far
            if (line != null && line.length() == 0 && (m_keyValues.size() > 0 && m_strBuf.length() == 0))
            {
                // Each resource is handed to the type handler here, with no XML call; XML is
                // generated only on the done marker in parseLine.
                if (m_type.equalsIgnoreCase("Pool"))
                {
                    getPoolInfo(m_keyValues);
                }
                else if (m_type.equalsIgnoreCase("Client"))
                {
                    getClientInfo(m_keyValues);
                }
                else if (m_type.equalsIgnoreCase("Device"))
                {
                    getDeviceInfo(m_keyValues);
                }
                else if (m_type.equalsIgnoreCase("Schedule"))
                {
                    getScheduleInfo(m_keyValues);
                }
                else if (m_type.equalsIgnoreCase("Directive"))
                {
                    getDirectiveInfo(m_keyValues);
                }
                else if (m_type.equalsIgnoreCase("Jukebox"))
                {
                    // A jukebox is mapped onto the media table when its resource ends.
                    // getVolumeInfo runs only once, at the done marker.
                    String name = (String) m_keyValues.get("name");
                    String volumes = (String) m_keyValues.get("volumes");
                    assignJukeboxToVolume(m_Volumes, name, volumes);

                }
                else if (m_type.equalsIgnoreCase("Group"))
                {
                    getGroupInfo(m_keyValues);
                }
                else if (m_type.equalsIgnoreCase("NSR"))
                {
                    getVersionInfo(m_keyValues);
                }

            }

        }
        catch (Exception e)
        {
            m_logger.info("Win_nsradmin.parseInfo(): Exception caught-->" + e.toString());
            m_logger.error(e);
            BackupUtil.sendBackupModuleDeviceStatusTrap("Win_nsradmin.parseInfo() Exception caught");
        }
    }

    /**
     * Only the directive command is run, and only on systems whose os.name starts with "Windows";
     * other systems do nothing.
     */
    public static void main(String[] args)
    {
        try
        {
            String osName = System.getProperty("os.name");
            if (osName.startsWith("Windows"))
            {
                Win_nsradmin winNsr = new Win_nsradmin();
                winNsr.startDirectiveCmd();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

}
