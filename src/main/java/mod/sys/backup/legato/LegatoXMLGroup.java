/*
 * Writes a group element with name, ID, startTime, endTime and status attributes, then each child
 * tag, then the closing tag.
 */
package mod.sys.backup.legato;

import java.io.BufferedWriter;
import java.io.IOException;

public class LegatoXMLGroup extends LegatoXMLtag {
	/**
	 * Every attribute defaults to empty, so an unset one still appears, as in name=""; passing
	 * null to a setter makes write throw at length().
	 */
	String name = "";
	String ID = "";
	String startTime = "";
	String endTime = "";
	String status = "";

	public void setGroup(String name) {
		this.name = name;
	}

	public void setID(String ID) {
		this.ID = ID;		
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;		
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;		
	}
	
	public void setStatus(String status) {
		this.status = status;		
	}

	public void write(BufferedWriter out) throws IOException {
		if(out == null) {
			return;
		}
		out.write("<group",0,6);
		out.write(" name=\"",0, 7);
		out.write(name,0,name.length());
		out.write("\" ID=\"",0,6);
		out.write(ID,0,ID.length());
		out.write("\" startTime=\"",0,13);
		out.write(startTime,0,startTime.length());
		out.write("\" endTime=\"",0,11);
		out.write(endTime,0,endTime.length());
		out.write("\" status=\"",0,10);
		out.write(status,0,status.length());
		// With name g1 and only status ok set, the opening tag reads <group name="g1" ID=""
		// startTime="" endTime="" status="ok">.
		out.write("\">",0,2);
		out.newLine();
		emit(out);
		out.write("</group>",0,8);
		out.newLine();	
	}
}
