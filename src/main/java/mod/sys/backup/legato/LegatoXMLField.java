/*
 * Writes a self-closing Field element with name and value attributes, both passed through
 * XMLUtil.cleanForXML; children added with addTag are never written, since emit is not called.
 */
package mod.sys.backup.legato;

import java.io.BufferedWriter;
import java.io.IOException;

import mod.sys.backup.util.XMLUtil;

public class LegatoXMLField extends LegatoXMLtag {
	String name = "";
	String value = "";

	public void setName(String name) {
		this.name = name;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	public void write(BufferedWriter out) throws IOException {
		if(out == null) {
			return;
		}
		out.write("<Field",0,6);
		out.write(" name=\"",0,7);
		out.write(XMLUtil.cleanForXML(name));
		out.write("\" value=\"",0,9);
		out.write(XMLUtil.cleanForXML(value));
		out.write("\" />",0,4);
		out.newLine();		
	}
}
