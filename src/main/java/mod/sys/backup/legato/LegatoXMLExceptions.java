/*
 * Writes an attributeless exceptions element around the output of each child tag, with each tag on
 * its own line.
 */
package mod.sys.backup.legato;

import java.io.BufferedWriter;
import java.io.IOException;

public class LegatoXMLExceptions extends LegatoXMLtag {

	public void write(BufferedWriter out) throws IOException {
		if(out == null) {
			return;
		}
		out.write("<exceptions>",0,12);
		out.newLine();
		emit(out);			
		out.write("</exceptions>",0,13);
		out.newLine();
	}
}
