/*
 * Runs the vmquery command and turns its listing of media volumes into the NBUVolumes XML
 * document: a Volumes element tagged with host, OS and time, holding one volume element per medium
 * with a Field child for each attribute. The first output line picks the parser: a line starting
 * with "=====" selects the labelled multi-line layout read by processOldformat, and otherwise each
 * line is a whitespace-separated record read by processNewformat through setValues. Both parsers
 * fill the same per-volume instance fields, write them with writeXmlForMediaID and clear them with
 * resetParam, so calls on one instance must not overlap. Dates become epoch-millisecond strings
 * through timestampToMillisecs, with "0" standing for no date.
 */
package mod.sys.backup.nbu;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.xml.XmlPersistor;
import com.tektools.utils.os.OSUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

public class NBUMediaQuery implements NBUConstants, NBUXMLFileNames
{

	private Logger m_Logger = Logger.getLogger(NBUMediaQuery.class.getName());
	/**
	 * Text form of Long.MAX_VALUE, "9223372036854775807"; it is the maxMounts default and replaces
	 * a "0" or "-" max-mounts column in the single-line layout.
	 */
	public static final String MAX_MOUNTS_ALLOWED = String
			.valueOf(Long.MAX_VALUE);
	/**
	 * Overwritten with the platform-specific command in gatherMediaQueryInfo before it is run.
	 */
	String cmd = "vmquery -a";
	private String mediaID = null;
	private String mediaType = null;
	private String volumePool = null;
	private String mounts = "0";
	private String firstMounted = null;
	private String lastMounted = null;
	private String maxMounts = MAX_MOUNTS_ALLOWED;
	private String volumeGroup = null;
	private String created = null;
	private String assigned = null;
	private String expiration = null;
	private String robotType = null;
	private String robotNumber = null;
	private String robotSlot = null;
	private String robotControlHost = null;
	/**
	 * True once any labelled field has been read since the last flush; a separator writes a volume
	 * only while this is set.
	 */
	boolean haveData = false;
	/**
	 * Chosen from the first output line and then steers every later line to one of the two
	 * parsers.
	 */
	boolean nbu45 = false;

	/**
	 * Runs vmquery and writes the NBUVolumes xml document.
	 */
	public void gatherMediaQueryInfo()
	{
		XmlPersistor xml = Module.getPersistorProvider().getXmlPersistor(
				"NBUVolumes");
		xml.startDocument();
		Map atts = new HashMap();
		try
		{
			// If the host name cannot be found, the attribute is left out and the document is
			// still written.
			atts.put("hostname", InetAddress.getLocalHost().getHostName());
		}
		catch (UnknownHostException uhe)
		{
			m_Logger.error("Unable to determine hostname",uhe);
			BackupUtil.sendBackupModuleDeviceStatusTrap("NBUMediaQuery.gatherMediaQueryInfo()  UnknownHostException caught");
		}
		atts.put("os", OSUtils.getOSName());
		atts.put("time", String.valueOf(System.currentTimeMillis()));
		xml.writeStartElement("Volumes", atts);
		Process df = null;
		InputStream is = null;
		
		Reader reader = null;
		BufferedReader br = null;
		String line = null;
		try
		{

			String nbuVMBinDir = NBU.getNBUVMBinDir();

			// Unix hosts run "vmquery -a"; other hosts add "-o", and either layout is handled
			// below.
			cmd = OSUtils.isOSUnix() ? "vmquery -a" : "vmquery -a -o";
			m_Logger.info("MediaQuery.MediaQuery() cmd: " + nbuVMBinDir
					+ File.separator + cmd);
			df = Runtime.getRuntime().exec(NBUUtil.commandLine(nbuVMBinDir, cmd));
			is = df.getInputStream();
			reader = new InputStreamReader(is);
			br = new BufferedReader(reader);
			int cnt = 0;
			while ((line = br.readLine()) != null)
			{
				// Only the first line is tested, so a separator appearing later cannot switch
				// layouts partway through.
				if (++cnt == 1)
				{
					if (line.startsWith("====="))
						nbu45 = true;
				}
				if (nbu45)
				{
					processOldformat(line, xml);
				} else
				{
					processNewformat(line, xml);
				}
			}
			// The end of the output closes the last volume, as a separator line would.
			if (nbu45)
				processOldformat("=====", xml);

		}
		catch (NoSuchElementException nsee)
		{
			// After logging, control passes through the finally block to the closing element
			// below, so volumes already written stay in the document.
			m_Logger.info("MediaQuery: Line parsing when error occurred: " +line );
			m_Logger.error(nsee);
			BackupUtil.sendBackupModuleDeviceStatusTrap("NBUMediaQuery.gatherMediaQueryInfo()  NoSuchElementException caught");
		}
		catch (IOException ioe)
		{
			m_Logger.error(ioe);
			BackupUtil.sendBackupModuleDeviceStatusTrap("NBUMediaQuery.gatherMediaQueryInfo()  IOException caught");
			// On an I/O failure the closing Volumes element and endDocument are written before
			// returning, so the document stays terminated.
			xml.writeEndElement("Volumes");
			xml.endDocument();
			return;
		}
		finally
		{
			// Each close sits in its own try so one failed close does not skip the others; this
			// block also runs after the IOException return above.
			try
			{
				if(br != null)
				{
					br.close();
				}
			}
			catch (IOException ioe)
			{
				// this isn't fatal.
			}
			try
			{
				if(reader != null)
				{
					reader.close();
				}
			}
			catch (IOException ioe)
			{
				// this isn't fatal.
			}
			try
			{
				if(is != null)
				{
					is.close();
				}
			}
			catch (IOException ioe)
			{
				// this isn't fatal.
			}
			if(df != null)
			{
				df.destroy();
			}
		}
		// Reached after a normal read or after a NoSuchElementException, so the document is closed
		// on both paths.
		xml.writeEndElement("Volumes");
		xml.endDocument();
	}

	public String trim(String s)
	{
		// A null argument throws NullPointerException here.
		s = s.trim();
		int loc = 0;
		// Leading and trailing spaces are removed; an empty or all-space value yields "".
		while (loc < s.length() && s.charAt(loc) == ' ')
			loc++;

		return s.substring(loc);
	}

	private static String timestampToMillisecs(String timestamp)
	{

		// Default pattern for text with no AM/PM and not bounded by digits; a new formatter per
		// call means no SimpleDateFormat instance is shared between calls.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"EEE MMM dd HH:mm:ss yyyy");
		// For example "12/31/2005 1:05:00 PM" starts with a digit and contains a slash, so the
		// M/dd/yyyy h:mm:ss a pattern is used; AM/PM text matching neither branch keeps the
		// default pattern.
		if (timestamp.indexOf("AM") != -1 || timestamp.indexOf("PM") != -1)
		{
			// The timestamp must be non-empty, since charAt(0) throws
			// StringIndexOutOfBoundsException on an empty string.
			if (Character.isDigit(timestamp.charAt(0))
					&& timestamp.indexOf("/") > 0)
				dateFormat = new SimpleDateFormat("M/dd/yyyy h:mm:ss a");
			else if (Character.isLetter(timestamp.charAt(0))
					&& timestamp.indexOf("/") == -1)
				dateFormat = new SimpleDateFormat(
						"EEE dd MMM yyyy hh:mm:ss a zzz");
		} else if (Character.isDigit(timestamp.charAt(0))
				&& Character.isDigit(timestamp.charAt(timestamp.length() - 1)))
		{
			// Chosen when the text has no AM/PM and both begins and ends with a digit, as
			// "12/31/99:0000" does.
			dateFormat = new SimpleDateFormat("MM/dd/yy:SSSS");
		}

		try
		{
			Date d = dateFormat.parse(timestamp);
			long t = d.getTime();
			return Long.toString(t);
		}
		catch (ParseException pe)
		{
			// Log no way to parse timestamp
			Logger logger = Logger.getLogger(NBUMediaQuery.class.getName());
			logger.error(pe);
			// A parse failure gives the same "0" used for an absent date, so callers cannot tell
			// the two apart.
			return "0";
		}
	}

	/**
	 * Fields arrive one labelled line at a time and accumulate until the next "=====" separator or
	 * the end of the output, which flushes them as one volume. The fixed substring offsets are
	 * label length plus one, e.g. "media ID:" is 9 characters, so 10 skips the colon and one space.
	 */
	private void processOldformat(String line, XmlPersistor xml)
	{
		// A separator seen while haveData is false, such as the first line or a second separator
		// in a row, writes nothing.
		if (line.startsWith("=====") && this.haveData)
		{
			writeXmlForMediaID(xml);
			this.haveData = false;
			resetParam();
		} else if (line.startsWith("media ID:"))
		{
			mediaID = line.substring(10);
			mediaID = trim(mediaID);
			haveData = true;
		}

		else if (line.startsWith("media type:"))
		{
			mediaType = line.substring(12);
			mediaType = trim(mediaType);
			haveData = true;
		} else if (line.startsWith("volume pool:"))
		{
			volumePool = line.substring(13);
			volumePool = trim(volumePool);
			haveData = true;
		} else if (line.startsWith("number of mounts:"))
		{
			mounts = line.substring(18);
			mounts = trim(mounts);
			haveData = true;
		} else if (line.startsWith("first mount:"))
		{
			firstMounted = line.substring(13);
			firstMounted = trim(firstMounted);
			// The "---" placeholder is stored as "0" without parsing.
			firstMounted = (!firstMounted.equals("---")) ? timestampToMillisecs(firstMounted)
					: "0";
			haveData = true;
		} else if (line.startsWith("last mounted:"))
		{
			lastMounted = line.substring(14);
			lastMounted = trim(lastMounted);
			lastMounted = (!lastMounted.equals("---")) ? timestampToMillisecs(lastMounted)
					: "0";
			haveData = true;
		} else if (line.startsWith("max mounts allowed:"))
		{
			maxMounts = line.substring(20);
			maxMounts = trim(maxMounts);
			// Here "---" becomes "0", whereas setValues turns "0" or "-" into MAX_MOUNTS_ALLOWED.
			if (maxMounts.equals("---"))
				maxMounts = "0";
			haveData = true;
		} else if (line.startsWith("volume group:"))
		{
			volumeGroup = line.substring(14);
			volumeGroup = trim(volumeGroup);
			haveData = true;
		} else if (line.startsWith("created:"))
		{
			created = line.substring(9);
			created = trim(created);
			created = (!created.equals("---")) ? timestampToMillisecs(created)
					: "0";
			haveData = true;
		} else if (line.startsWith("assigned:"))
		{
			assigned = line.substring(10);
			assigned = trim(assigned);
			assigned = (!assigned.equals("---")) ? timestampToMillisecs(assigned)
					: "0";
			haveData = true;
		} else if (line.startsWith("expiration date:"))
		{
			expiration = line.substring(17);
			expiration = trim(expiration);
			expiration = (!expiration.equals("---")) ? timestampToMillisecs(expiration)
					: "0";
			haveData = true;
		} else if (line.startsWith("robot type:"))
		{
			robotType = line.substring(12);
			robotType = trim(robotType);
			haveData = true;
		} else if (line.startsWith("robot number:"))
		{
			robotNumber = line.substring(14);
			robotNumber = trim(robotNumber);
			haveData = true;
		} else if (line.startsWith("robot slot:"))
		{
			robotSlot = line.substring(12);
			robotSlot = trim(robotSlot);
			haveData = true;
			;
		} else if (line.startsWith("robot control host:"))
		{
			robotControlHost = line.substring(20);
			robotControlHost = trim(robotControlHost);
			haveData = true;
		}

	}

	/*
	 * Parses one space-separated line of vmquery output into the volume
	 * fields and writes it out as one volume element.
	 */
	private void processNewformat(String line, XmlPersistor xml)
	{

		// The tokenizer splits only on spaces while split uses any whitespace, so the token count
		// can be below values.length; with one leading space, split gives 23 entries, 22 tokens
		// fill slots 0 to 21 and slot 22 stays "N/A".
		StringTokenizer st = new StringTokenizer(line, " ");
		int cnt = 0;
		String values[] = line.split("\\s+");
		// Blank and short lines, such as headings, are skipped and write no volume; a blank line
		// splits to one empty entry.
		if (values.length < 22)
			return;
		for(int i=0; i < values.length; i++)
		{
		    // Slots are reset so any slot the tokenizer does not reach reads "N/A".
		    values[i] = "N/A";
		}
		while (st.hasMoreTokens())
		{
			String token = st.nextToken().trim();
			values[cnt] = token;
			cnt++;

		}
		setValues(values);
		writeXmlForMediaID(xml);
		resetParam();
	}

	/**
	 * Fields are taken by fixed column position; processNewformat skips lines with fewer than 22
	 * fields before calling this.
	 */
	private void setValues(String values[])
	{

		// Columns 1, 3, 4, 9, 12, 13 and 16 are not read.
		mediaID = values[0];
		mediaType = values[2];
		robotControlHost = values[5];
		robotType = values[6];
		robotNumber = values[7];
		if (robotNumber.equals("-"))
			robotNumber = "0"; // It doesn't have a robot
		robotSlot = values[8];
		if (robotSlot.equals("-"))
			robotSlot = "0"; // It doesn't have a robot/No slot
		volumeGroup = values[10];
		volumePool = values[11];
		mounts = values[14];
		if (mounts.equals("-"))
			mounts = "0";
		maxMounts = values[15];
		// A "0" or "-" limit is stored as the Long.MAX_VALUE text rather than as zero.
		if (maxMounts.equals("0") || maxMounts.equals("-"))
			maxMounts = MAX_MOUNTS_ALLOWED;
		// Each date column is either "-", stored as "0", or converted to epoch milliseconds.
		created = !values[17].equals("-") ? timestampToMillisecs(values[17])
				: "0";
		assigned = !values[18].equals("-") ? timestampToMillisecs(values[18])
				: "0";
		firstMounted = !values[19].equals("-") ? timestampToMillisecs(values[19])
				: "0";
		lastMounted = !values[20].equals("-") ? timestampToMillisecs(values[20])
				: "0";
		expiration = !values[21].equals("-") ? timestampToMillisecs(values[21])
				: "0";

	}

	/**
	 * 
	 * @param xml
	 *            NBUVolumes has fields like mid mediaType vpool assigned mounts
	 *            created firstMount expiration lastMounted robotType
	 *            robotNumber robotSlot robotControlHost
	 */
	private void writeXmlForMediaID(XmlPersistor xml)
	{
		// The first eleven fields are written whatever their value, null included; only the three
		// robot fields below are optional.
		xml.writeStartElement("volume");
		Map mediaIdAtts = new HashMap();
		mediaIdAtts.put("name", "mid");
		mediaIdAtts.put("value", mediaID);
		xml.writeStartElement("Field", mediaIdAtts);
		xml.writeEndElement("Field");
		Map mediaTypeAtts = new HashMap();
		mediaTypeAtts.put("name", "mediaType");
		mediaTypeAtts.put("value", mediaType);
		xml.writeStartElement("Field", mediaTypeAtts);
		xml.writeEndElement("Field");
		Map volPoolAtts = new HashMap();
		volPoolAtts.put("name", "vpool");
		volPoolAtts.put("value", volumePool);
		xml.writeStartElement("Field", volPoolAtts);
		xml.writeEndElement("Field");
		Map mountsAtts = new HashMap();
		mountsAtts.put("name", "mounts");
		mountsAtts.put("value", mounts);
		xml.writeStartElement("Field", mountsAtts);
		xml.writeEndElement("Field");
		Map firstMountedAtts = new HashMap();
		firstMountedAtts.put("name", "firstMount");
		firstMountedAtts.put("value", firstMounted);
		xml.writeStartElement("Field", firstMountedAtts);
		xml.writeEndElement("Field");
		Map lastMountedAtts = new HashMap();
		lastMountedAtts.put("name", "lastMounted");
		lastMountedAtts.put("value", lastMounted);
		xml.writeStartElement("Field", lastMountedAtts);
		xml.writeEndElement("Field");
		Map maxMountsAtts = new HashMap();
		maxMountsAtts.put("name", "maxMounts");
		maxMountsAtts.put("value", maxMounts);
		xml.writeStartElement("Field", maxMountsAtts);
		xml.writeEndElement("Field");
		Map volumeGrpAtts = new HashMap();
		volumeGrpAtts.put("name", "vgroup");
		volumeGrpAtts.put("value", volumeGroup);
		xml.writeStartElement("Field", volumeGrpAtts);
		xml.writeEndElement("Field");
		Map timeCreatedAtts = new HashMap();
		timeCreatedAtts.put("name", "created");
		timeCreatedAtts.put("value", created);
		xml.writeStartElement("Field", timeCreatedAtts);
		xml.writeEndElement("Field");
		Map timeAssgndAtts = new HashMap();
		timeAssgndAtts.put("name", "assigned");
		timeAssgndAtts.put("value", assigned);
		xml.writeStartElement("Field", timeAssgndAtts);
		xml.writeEndElement("Field");
		Map timeExpAtts = new HashMap();
		timeExpAtts.put("name", "expiration");
		timeExpAtts.put("value", expiration);
		xml.writeStartElement("Field", timeExpAtts);
		xml.writeEndElement("Field");
		Map roboTypeAtts = new HashMap();
		roboTypeAtts.put("name", "robotType");
		roboTypeAtts.put("value", robotType);
		xml.writeStartElement("Field", roboTypeAtts);
		xml.writeEndElement("Field");
		// Robot fields are left out when null or the literal text "null"; in the single-line
		// layout "-" has already become "0", so number and slot are written.
		if (robotNumber != null && !robotNumber.equals("null"))
		{
			Map roboNoAtts = new HashMap();
			roboNoAtts.put("name", "robotNumber");
			roboNoAtts.put("value", robotNumber);
			xml.writeStartElement("Field", roboNoAtts);
			xml.writeEndElement("Field");
		}
		if (robotSlot != null && !robotSlot.equals("null"))
		{
			Map roboSlotAtts = new HashMap();
			roboSlotAtts.put("name", "robotSlot");
			roboSlotAtts.put("value", robotSlot);
			xml.writeStartElement("Field", roboSlotAtts);
			xml.writeEndElement("Field");
		}
		if (robotControlHost != null && !robotControlHost.equals("null"))
		{
			Map roboControlHostAtts = new HashMap();
			roboControlHostAtts.put("name", "robotControlHost");
			roboControlHostAtts.put("value", robotControlHost);
			xml.writeStartElement("Field", roboControlHostAtts);
			xml.writeEndElement("Field");
		}
		xml.writeEndElement("volume");
	}

	private void resetParam()
	{
		// Restores the same defaults as the field declarations, so a volume missing some lines in
		// the labelled layout does not inherit the previous volume's values.
		mediaID = null;
		mediaType = null;
		volumePool = null;
		mounts = "0";
		firstMounted = null;
		lastMounted = null;
		maxMounts = MAX_MOUNTS_ALLOWED;
		volumeGroup = null;
		created = null;
		assigned = null;
		expiration = null;
		robotType = null;
		robotNumber = null;
		robotSlot = null;
		robotControlHost = null;
	}

}
