/*
 * Writes NetVault report template files into the directory given by Module.getPath(): an activity
 * template and an exceptions template, each filtered from a start timestamp, and an unfiltered
 * media template. For activity and exceptions, a create method reads the timestamp from the second
 * '|'-separated field of the first line of a .DAT file in that directory and hands it to the
 * matching update method, which writes the template text. Each write replaces any existing file of
 * that name, and the delete methods remove the templates by the same paths.
 */
package mod.sys.backup.bakbone;

import com.tektools.kernel.Module;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class NetVaultTemplateWriter implements NetVaultConstants {

    private static Logger m_logger = Logger.getLogger(NetVaultTemplateWriter.class.getName());

    /**
     * When TT_ACTIVITY.DAT is missing, or its first line is null or 10 characters or shorter, only
     * an error is logged and no template is written, so any earlier TT_ACTIVITY_TEMPLATE stays in
     * place.
     */
    public static void createActivityTemplate() throws Exception {

	// Establish TT_ACTIVITY.DAT file and buffered reader for it
	File f = new File(Module.getPath().getAbsolutePath() + File.separator + "TT_ACTIVITY.DAT");
	if (f.exists()) {
	    BufferedReader br = new BufferedReader(new FileReader(f));
	    String line = br.readLine();
	    m_logger.error("File TT_ACTIVITY.DAT exists with line: " + line);
	    // Read file
	    if (line != null && line != "" && line.length() > 10) {
		StringTokenizer st = new StringTokenizer(line, "|");
		// The first token is discarded; for a line such as "A|  12345678 |B" the second token,
		// trimmed, gives "12345678". A line with no second token makes nextToken throw
		// NoSuchElementException, which leaves this method.
		String timestamp = st.nextToken();
		timestamp = st.nextToken().trim();
		updateActivityTemplate(timestamp);
		timestamp = null;
	    }
	    else {
		m_logger.error("Bad entry in file TT_ACTIVITY.DAT --> " + line);
	    }
	    br.close();
	}
	else {
	    m_logger.error("File TT_ACTIVITY.DAT was not found");
	}
    }

    public static void updateActivityTemplate(String sysStartTime) throws IOException {
	// This is a simple method to create a template that can retrieve the correct NetVault activity since the last harvest
	File ttrTemplate = new File(Module.getPath().getAbsolutePath() + File.separator + "TT_ACTIVITY_TEMPLATE");
	FileWriter fw = new FileWriter(ttrTemplate);

	m_logger.info("Creating activity template file with timestamp: " + sysStartTime);

	// print stub of Template file
	fw.write("%CLASS \"Job History\"\n");
	// The timestamp goes inside single quotes as given, so "12345678" yields %startsystime >=
	// '12345678', selecting only Backup jobs starting at or after that time.
	fw.write("%INCLUDE \"%JobType = 'Backup' AND %startsystime >= '" + sysStartTime + "'\"" + "\n");
	fw.write("%CONDITIONHITS \"1\"\n");
	fw.write("%SORT \"%startsystime+ \"\n");
	// Column order here matches the field order of NetVaultJobTO, from job id and instance through
	// target media id, followed by an extra TREE column.
	fw.write("%FORMAT \"%\"%JOBDEFINITIONID%\",%\"%INSTANCEID%\",%\"%TITLE%\",%\"%POLICY%\",%\"%CLIENTNAME%\",%\"%STARTSYSTIME%\",%\"%ENDSYSTIME%\",%\"%RUNTIME%\",%\"%EXITSTATUS%\",%\"%TRANSFERSIZE%\",%\"%TRANSFERRATE%\",%\"%DIRCOUNT%\",%\"%FILECOUNT%\",%\"%TARGETMEDIAID%\",%\"%TREE%\",\"\n");
	fw.write("%HEADERNAME \"Default\"\n");
	fw.write("%FOOTERNAME \"Default\"\n");
	fw.write("%NICENAME \"TTRCACTIVITY\"\n");
	fw.write("%OUTPUTTYPE 2\n");
	fw.write("\n");
	fw.write("%AUTOCOLUMNHEADERS \"Yes\"\n");
	fw.write("%CSVHEADERROWPRE \"\"\n");
	// In Java source "%\\n" writes the characters percent, backslash and n, leaving the newline
	// escape for the reader of the template.
	fw.write("%CSVHEADERROWPOST \"%\\n\"\n");
	fw.write("%CSVHEADERFIELDPRE \"%\"\"\n");
	fw.write("%CSVHEADERFIELDPOST \"%\",\"\n");
	fw.write("%EMPTYREPORTTEXT \"Nothing to export%\\n\"");
	fw.close();
    }

    public static void deleteActivityTemplate() {
	File ttrTemplate = new File(Module.getPath().getAbsolutePath() + File.separator + "TT_ACTIVITY_TEMPLATE");
	// File.delete returns false instead of throwing when the template is absent, and that result
	// is ignored, so calling this with no template present does nothing.
	ttrTemplate.delete();
	ttrTemplate = null;
    }

    /**
     * Same read-and-check steps as createActivityTemplate, but on TT_EXCEPTIONS.DAT, feeding
     * updateExceptionsTemplate.
     */
    public static void createExceptionsTemplate() throws Exception {

	// Establish TT_EXCEPTIONS file and buffered reader for it
	File f = new File(Module.getPath().getAbsolutePath() + File.separator + "TT_EXCEPTIONS.DAT");
	if (f.exists()) {
	    BufferedReader br = new BufferedReader(new FileReader(f));
	    String line = br.readLine();
	    m_logger.error("File TT_EXCEPTIONS.DAT exists with line --> " + line);
	    // Read file
	    if (line != null && line != "" && line.length() > 10) {
		StringTokenizer st = new StringTokenizer(line, "|");
		String timestamp = st.nextToken();
		timestamp = st.nextToken().trim();
		updateExceptionsTemplate(timestamp);
		timestamp = null;
	    }
	    else m_logger.error("Bad entry in file TT_EXCEPTIONS.DAT --> " + line);
	    br.close();
	}
	else m_logger.error("TT_EXCEPTIONS.DAT does not exist");
    }

    public static void updateExceptionsTemplate(String sysTime) throws IOException {
	// This method will create a template to read NetVault exceptions by date
	File ttrTemplate = new File(Module.getPath().getAbsolutePath() + File.separator + "TT_EXCEPTIONS_TEMPLATE");
	FileWriter fw = new FileWriter(ttrTemplate);

	m_logger.info("Creating exceptions template file with timestamp: " + sysTime);

	fw.write("%CLASS \"NetVault Logs\"\n");
	// Keeps log entries whose level is Warning, Error or Severe Error and whose SysTime is at or
	// after the given time; the SORT line then orders them by time, job id, instance and client.
	fw.write("%INCLUDE \"(((%Warn = 'Warning' OR %Warn = 'Error') OR %Warn = 'Severe Error') AND %SysTime >= '" + sysTime + "')\"" + "\n");
	fw.write("%CONDITIONHITS \"1\"\n");
	fw.write("%SORT \"%SysTime+ %JobDefinitionID+ %InstanceID+ %Client+ \"\n");
	fw.write("%FORMAT \"%\"%JOBDEFINITIONID%\",%\"%INSTANCEID%\",%\"%SYSTIME%\",%\"%CLIENT%\",%\"%MESSAGE%\",\"\n");
	fw.write("%HEADERNAME \"Default\"\n");
	fw.write("%FOOTERNAME \"Default\"\n");
	fw.write("%NICENAME \"TTRCEXCEPTIONS\"\n");
	fw.write("%OUTPUTTYPE 2\n");
	fw.write("\n");
	fw.write("%AUTOCOLUMNHEADERS \"Yes\"\n");
	fw.write("%CSVHEADERROWPRE \"\"\n");
	fw.write("%CSVHEADERROWPOST \"%\\n\"\n");
	fw.write("%CSVHEADERFIELDPRE \"%\"\"\n");
	fw.write("%CSVHEADERFIELDPOST \"%\",\"\n");
	fw.write("%EMPTYREPORTTEXT \"Nothing to export%\\n\"");
	fw.close();
    }

    public static void deleteExceptionsTemplate() {
	File ttrTemplate = new File(Module.getPath().getAbsolutePath() + File.separator + "TT_EXCEPTIONS_TEMPLATE");
	ttrTemplate.delete();
	ttrTemplate = null;
    }

    public static void createMediaTemplate() throws IOException {
	File ttrTemplate = new File(Module.getPath().getAbsolutePath() + File.separator + "TT_MEDIA_TEMPLATE");
	FileWriter fw = new FileWriter(ttrTemplate);

	fw.write("%CLASS \"Media\"\n");
	// Unlike the other two templates there is no INCLUDE filter, so no timestamp is needed; it
	// also uses CONDITIONHITS 0 and turns automatic column headers off.
	fw.write("%CONDITIONHITS \"0\"\n");
	fw.write("%SORT \"%LABEL+\"\n");
	// Column order matches the field order of NetVaultMediaTO, from media label through job
	// instance.
	fw.write("%FORMAT \"%\"%LABEL%\",%\"%MEDIAID%\",%\"%BARCODE%\",%\"%MEDIAGROUP%\",%\"%VENDOR%\",%\"%MEDIATYPE%\",%\"%DATAWRITTEN%\",%\"%DATAREAD%\",%\"%STATUS%\",%\"%LIBRARYNAME%\",%\"%PRODUCT%\",%\"%LIBRARYMACHINE%\",%\"%LIBRARYID%\",%\"%LIBRARYSTATUS%\",%\"%MEDIAFORMAT%\",%\"%MEDIAEXPIRESYSTIME%\",%\"%SYSTIMELASTWRITTEN%\",%\"%SYSTIMELASTREAD%\",%\"%OFFSITELOCATION%\",%\"%SPACEUSED%\",%\"%SPACELEFT%\",%\"%REUSE%\",%\"%READONLY%\",%\"%WRITEPROTECTED%\",%\"%NEEDSRECOVERY%\",%\"%UNUSABLE%\",%\"%DRIVENAME%\",%\"%DRIVEID%\",%\"%PHYSICALSLOTPOSITION%\",%\"%SLOTSTATUS%\",%\"%BLOCKSIZE%\",%\"%COMPRESSION%\",%\"%SYSTIMELASTCLEANED%\",%\"%DATASINCECLEANING%\",%\"%SOFTERRORSSINCECLEANING%\",%\"%LOGICALSLOTPOSITION%\",%\"%WRITEERRORS%\",%\"%JOBDEFINITIONID%\",%\"%INSTANCEID%\",\"\n");
	fw.write("%HEADERNAME \"Default\"\n");
	fw.write("%FOOTERNAME \"Default\"\n");
	fw.write("%NICENAME \"TTRC_MEDIA\"\n");
	fw.write("%OUTPUTTYPE 2\n");
	fw.write("\n");
	fw.write("%AUTOCOLUMNHEADERS \"No\"\n");
	fw.write("%CSVHEADERROWPRE \"\"\n");
	fw.write("%CSVHEADERROWPOST \"%\\n\"\n");
	fw.write("%CSVHEADERFIELDPRE \"%\"\"\n");
	fw.write("%CSVHEADERFIELDPOST \"%\",\"\n");
	fw.write("%EMPTYREPORTTEXT \"Nothing to export%\\n\"");
	fw.close();
    }

    /**
     * Running the class directly writes only the media template.
     */
    public static void main(String args[]) throws IOException {
	NetVaultTemplateWriter.createMediaTemplate();
    }

}
