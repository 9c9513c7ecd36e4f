/*
 * Writes a legatoInProgress root element, its opening tag carrying whatever XMLUtil.addHostName
 * appends, then each child tag, with no newline after the closing tag.
 */
package mod.sys.backup.legato;

import java.io.BufferedWriter;
import java.io.IOException;

import mod.sys.backup.util.XMLUtil;

public class LegatoXMLInProgressHeader extends LegatoXMLtag {

	public void write(BufferedWriter out) throws IOException {
		if(out == null) {
			return;
		}
		out.write("<legatoInProgress",0,17);
		StringBuffer sb = new StringBuffer();

		XMLUtil.addHostName(sb); 
		// One extra character is counted for the leading space.
		out.write(" " + sb.toString(), 0, sb.length() + 1);
		
		out.write(">",0,1);
		out.newLine();
		emit(out);
		out.write("</legatoInProgress>",0,19);	
	}
}
