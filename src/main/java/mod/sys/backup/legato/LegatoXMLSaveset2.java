/*
 * Writes a saveset element with no attributes around the output of each child tag.
 */
package mod.sys.backup.legato;

import java.io.BufferedWriter;
import java.io.IOException;

public class LegatoXMLSaveset2 extends LegatoXMLtag {

	public void write(BufferedWriter out) throws IOException {
		if(out == null) {
			return;
		}
		out.write("<saveset>",0,9);
		out.newLine();
		emit(out);
		out.write("</saveset>",0,10);
		out.newLine();		
	}
}
