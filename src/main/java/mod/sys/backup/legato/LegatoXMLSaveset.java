/*
 * Writes a saveset element whose name attribute is passed through XMLUtil.cleanForXML, with each
 * child tag written between the opening and closing tags.
 */
package mod.sys.backup.legato;

import java.io.BufferedWriter;
import java.io.IOException;

import mod.sys.backup.util.XMLUtil;

public class LegatoXMLSaveset extends LegatoXMLtag {
	String name = "";

	public void setSaveset(String name) {
		this.name = name;
	}

	public void write(BufferedWriter out) throws IOException {
		if(out == null) {
			return;
		}
		out.write("<saveset",0,8);
		out.write(" name=\"",0, 7);
		out.write(XMLUtil.cleanForXML(name));
		out.write("\">",0,2);
		out.newLine();
		emit(out);
		out.write("</saveset>",0,10);
		out.newLine();		
	}
}
