package mod.sys.backup.legato;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * This is the top level, parent, Exception Log XML tag.
 * 
 */
public class LegatoXMLExceptionsHeader extends LegatoXMLtag {
	
	/** Writes the top level, parent, ExceptionHeader XML tag.
	 * @param out BufferedWriter where to write the XML tag
	 * @throws IOException if an IO problem occurs
	 */
	public void write(BufferedWriter out) throws IOException {
		if(out == null) {
			return;
		}
		// Unlike the nested tags, the root close tag gets no trailing newline, so the document
		// ends without one.
		out.write("<legatoSaveGroups>",0,18);
		out.newLine();
		emit(out);	
		out.write("</legatoSaveGroups>",0,19);
	}
}
