/*
 * Writes a client element with the set name as its unescaped name attribute, wrapped around the
 * output of each child tag; a null name throws at name.length().
 */
package mod.sys.backup.legato;

import java.io.BufferedWriter;
import java.io.IOException;

public class LegatoXMLClient extends LegatoXMLtag{
	String name = "";

	public void setClient(String name) {
		this.name = name;
	}

	public void write(BufferedWriter out) throws IOException {
		if(out == null) {
			return;
		}
		out.write("<client",0,7);
		out.write(" name=\"",0,7);
		out.write(name,0,name.length());
		out.write("\">",0,2);
		out.newLine();
		emit(out);
		out.write("</client>",0,9);
		out.newLine();
	}
}
