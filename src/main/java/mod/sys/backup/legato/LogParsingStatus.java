/*
 * Tracks how far log parsing has got: a message line and time, a daemon line and time, and the
 * time of the last saveset. writeToDisk saves these as one comma-separated record through the
 * TextPersistor named by _TAG_STATUS_, and readFromDisk loads them back in the same order.
 * getDaemonFileListNeed2Parse uses daemonTime_ to pick daemon files modified since then, and
 * insetFile orders them.
 */
package mod.sys.backup.legato;

import com.tektools.kernel.Module;
import com.tektools.kernel.persist.text.TextPersistor;

import java.io.File;
import java.util.Stack;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class LogParsingStatus {
	private Logger m_logger = Logger.getLogger( LogParsingStatus.class.getName() );
	 public static final String _TAG_STATUS_ = "status";
	 private long msgLine_;
	 private long msgTime_;
	 private int daemonLine_;
	private long daemonTime_;
	private File logDir_;
	private File logStatusFile_;
	private long lastSaveSetTime_;
	/**
	 * Every time field starts at the current clock, so until readFromDisk loads a record, only
	 * daemon files modified after construction are listed.
	 */
	public LogParsingStatus(File logDir) {
		logDir_ = logDir;
		msgLine_ = 0;
		msgTime_ = System.currentTimeMillis();
		daemonLine_ = 0;
		daemonTime_ = System.currentTimeMillis();
		lastSaveSetTime_ = System.currentTimeMillis();
	}
	/**
	 * @return Returns the daemonLine_.
	 */
	public int getDaemonLine() {
		return daemonLine_;
	}
	/**
	 * @param daemonLine_ The daemonLine_ to set.
	 */
	public void setDaemonLine(int daemonLine_) {
		this.daemonLine_ = daemonLine_;
	}
	/**
	 * @return Returns the msgLine_.
	 */
	public long getMsgLine() {
		return msgLine_;
	}
	/**
	 * @param msgLine_ The msgLine_ to set.
	 */
	public void setMsgLine(long msgLine_) {
		this.msgLine_ = msgLine_;
	}
	/**
	 * @return Returns the msgTime_.
	 */
	public long getMsgTime() {
		return msgTime_;
	}
	/**
	 * @param msgTime_ The msgTime_ to set.
	 */
	public void setMsgTime(long msgTime_) {
		this.msgTime_ = msgTime_;
	}
	/**
	 * @return Returns the daemonTime_.
	 */
	public long getDaemonTime() {
		return daemonTime_;
	}
	/**
	 * @param daemonTime_ The daemonTime_ to set.
	 */
	public void setDaemonTime(long daemonTime_) {
		this.daemonTime_ = daemonTime_;
	}
	
	public void writeToDisk() {
		TextPersistor ps = Module.getPersistorProvider().getTextPersistor(  _TAG_STATUS_ );
		// The record is msgLine,msgTime,daemonLine,daemonTime,lastSaveSetTime,0, for example
		// 12,1000,3,2000,3000,0; readFromDisk does not read back the trailing 0.
		ps.write(String.valueOf(msgLine_));
		ps.write(",");
		ps.write(String.valueOf(msgTime_));
		ps.write(",");
		ps.write(String.valueOf(daemonLine_));
		ps.write(",");
		ps.write(String.valueOf(daemonTime_));
		ps.write(",");
		ps.write(String.valueOf(lastSaveSetTime_));
		ps.write(",");
		ps.write("0");
		ps.close();
	}
	
	public boolean readFromDisk() {
		boolean firstTimeAfterUpgrade = false;
		TextPersistor ps = Module.getPersistorProvider().getTextPersistor( _TAG_STATUS_ );
		String lineStr = null;
		// Only one record is read, and only when the store is not empty.
		if (ps.getSize() > 0) {
			lineStr = (String) ps.read();
		} 
		// an empty status store keeps the current values
		StringTokenizer st  = new StringTokenizer(lineStr == null ? "" : lineStr,",");
		if(st.hasMoreTokens()) {
			// Tokens are taken in write order; a missing trailing token leaves its field
			// unchanged, while a non-numeric token throws NumberFormatException before ps.close()
			// runs.
			msgLine_ = Long.parseLong(st.nextToken());
		}
		if(st.hasMoreTokens()) {
			msgTime_ = Long.parseLong(st.nextToken());
		}
		if(st.hasMoreTokens()) {
			// The daemon line is parsed as an int, so a stored value beyond int range throws.
			daemonLine_ = Integer.parseInt(st.nextToken());
		}
		if(st.hasMoreTokens()) {
			daemonTime_ = Long.parseLong(st.nextToken());
		}
		if(st.hasMoreTokens()) {
			lastSaveSetTime_ = Long.parseLong(st.nextToken());
		}
		ps.close();
		// Always false, because nothing changes firstTimeAfterUpgrade.
		return firstTimeAfterUpgrade;
	}
	
	public Stack getDaemonFileListNeed2Parse() {
		if(logDir_ != null) {
			Stack fileStack = new Stack();
			String[] daemonFiles = logDir_.list(); 
			for(int i = 0; i < daemonFiles.length; i++) {
				if(daemonFiles[i] != null) {
					File f = new File(logDir_, daemonFiles[i]);
					// Only names starting with daemon and modified strictly after daemonTime_ are
					// kept, so a file stamped exactly at daemonTime_ is skipped.
					if(f.getName().startsWith("daemon")) {
						long lastModified = f.lastModified();
						if(lastModified> daemonTime_) {
							insetFile(fileStack, f);
							
						}						
					}
				}
			}
			return fileStack; 
		} else {
			return new Stack();
		}
	}
	
	/**
	 * Keeps the stack ordered with the newest file at the bottom and the oldest on top, so popping
	 * yields files oldest first. Files older than f are popped into bf, then f is pushed, then bf
	 * is pushed back. Inserting times 5, 3 and then 4 gives 5, 4, 3 from bottom to top, and a file
	 * with the same time as the top goes above it.
	 */
	protected void insetFile(Stack fileStack, File f) {
		Stack bf = new Stack();
		while(!fileStack.empty()) {
			File topFile = (File)fileStack.pop();
			if(f.lastModified()> topFile.lastModified()) {
				bf.push(topFile);
				//go on to retrieve the top of the fileStack
			} else {
				fileStack.push(topFile);
				break;
			}		
		}
		fileStack.push(f);
		while(!bf.empty()) {
			fileStack.push(bf.pop());
		}
	}
	/**
	 * @return Returns the lastSaveSetTime_.
	 */
	public long getLastSaveSetTime() {
		return lastSaveSetTime_;
	}
	/**
	 * @param lastSaveSetTime_ The lastSaveSetTime_ to set.
	 */
	public void setLastSaveSetTime(long lastSaveSetTime_) {
		this.lastSaveSetTime_ = lastSaveSetTime_;
	}
}
