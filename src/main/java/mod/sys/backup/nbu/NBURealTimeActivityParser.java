package mod.sys.backup.nbu;

import com.tektools.kernel.Module;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import mod.sys.backup.util.BackupUtil;

import org.apache.log4j.Logger;

/**
 *  Copies activity information chunk by chunk for realtime data
 */
public class NBURealTimeActivityParser 
{
	private Logger m_Logger = Logger.getLogger(NBURealTimeActivityParser.class.getName());
	/**
	 * Line positions are static and shared by every instance; the constructor resets only
	 * m_startLine, not m_activeLinecount.
	 */
	static int m_startLine=0;
	static int m_activeLinecount=0;
	String sourcePath=null;
	String destinationPath=null;
	static  long delay=0;
	int nooflines=0;
	private final String classname=" NBURealTimeActivityParser:";
	
	public NBURealTimeActivityParser () 
	{
		sourcePath= Module.getOption("settings.nbu.sourcePath");
		destinationPath=Module.getOption("settings.nbu.destinationPath");
		// The settings.nbu.nooflines option must hold an integer; a missing or non-numeric value
		// makes parseInt throw from the constructor.
		nooflines=Integer.parseInt(Module.getOption("settings.nbu.nooflines"));
		m_startLine=0;
	}
	
	/**
	 * Copies the next nooflines lines of the source file into the destination file.
	 * @return false if fewer lines than requested were left in the source file
	 */
	public boolean generateRealTime(){
		
		
		m_Logger.info(classname+" Proceesing line numbers "+(m_activeLinecount+1)+" to "+(m_activeLinecount+nooflines));
		
		
		if ( sourcePath == null || sourcePath == "" ) {
		   throw new IllegalArgumentException();
		}
		
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try{
		
				
			File destinationFile=new File(destinationPath);
		/** Deleting the destination file if already exists	 */
			if(!destinationFile.exists()){
				destinationFile.delete();
			}
			// The destination is always recreated and holds only the current chunk, never earlier
			// ones.
			destinationFile.delete();
			m_Logger.info(classname+"Deleting the "+destinationPath+ " file ..");
			
			fis = new FileInputStream(sourcePath);
			BufferedReader in = new BufferedReader(new InputStreamReader(fis));
			fos = new FileOutputStream(destinationPath);
			PrintWriter out = new PrintWriter(fos);
			
			String thisLine="";
			int i=0; 
			
			/***copying the next nooflines lines into the destination file***/
			while (( thisLine= in.readLine()) != null) 
			{
				i++;
				// Example: with m_activeLinecount 100 and nooflines 50, source lines 101 to 150
				// are copied.
				if (i>m_activeLinecount && i<=(m_activeLinecount+nooflines)){
					m_Logger.info(thisLine);
					out.println(thisLine);
					}
				if (i==m_activeLinecount+nooflines){
					break;
				}
			}
			
			
			m_Logger.info(classname+"Updating  the "+destinationPath+ " file . with lines from "+sourcePath);
			out.flush();
			out.close();
			in.close();
			
			
			// On a short read the line count is not advanced, so the next call copies the same
			// chunk again along with any lines added since.
			if(i<(m_activeLinecount+nooflines)){
				return false;
			}else{
				
				/*** Updated the active line count with no of lines processed till now.**/
				
				m_activeLinecount=i;
				return true;
			}
			
			
		}catch(IOException e){
			m_Logger.error(e.getMessage(), e);
			BackupUtil.sendBackupModuleDeviceStatusTrap ( "NBURealTimeActivityParser IOException caught" );
		}finally{
			closeQuietly(fis);
			closeQuietly(fos);
		}
		// After an I/O error the method still returns true and leaves the line count unchanged.
		return true;
	
	}	
		
private static void closeQuietly(Closeable c){
	if (c != null){
		try{
			c.close();
		}catch(IOException e){
		}
	}
}

public static void main(String args[]) throws Exception {
	NBURealTimeActivityParser l_temp=new NBURealTimeActivityParser();
	while (true){
		l_temp.generateRealTime();
		
		Thread.sleep(delay);
	}
		
}
}
