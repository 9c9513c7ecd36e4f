/*
 * Writes a self-closing exception element with time, number and value attributes, in that order;
 * write never calls emit, so tags added with addTag are not written.
 */
package mod.sys.backup.legato;

import java.io.BufferedWriter;
import java.io.IOException;

public class LegatoXMLException extends LegatoXMLtag {
	/**
	 * Time defaults to "0", while number and value default to empty; passing null to any setter
	 * makes write throw at length().
	 */
	String time = "0";
	String value = "";
	String number = "";

	public void setExceptionTime(String time) {
		this.time = time;		
	}

	public void setValue(String value) {
		this.value = value;		
	}
	
	public void setNumber(String number) {
		this.number = number;	
	}

	public void write(BufferedWriter out) throws IOException {
		if(out == null) {
			return;
		}
		out.write("<exception",0,10);
		out.write(" time=\"",0, 7);
		out.write(time,0,time.length());
		out.write("\" number=\"",0,10);
		out.write(number,0,number.length());
		out.write("\" value=\"",0,9);
		out.write(value,0,value.length());
		out.write("\" />",0,4);
		out.newLine();		
	}
}
