/*
 * Writes a legatoSavesets root element, its opening tag carrying whatever XMLUtil.addHostName
 * appends, followed by each child tag.
 */
package mod.sys.backup.legato;

import java.io.BufferedWriter;
import java.io.IOException;

import mod.sys.backup.util.XMLUtil;

public class LegatoXMLActivityHeader extends LegatoXMLtag {

	public void write(BufferedWriter out) throws IOException {
		if(out == null) {
			return;
		}
		out.write("<legatoSavesets",0,15);
		StringBuffer sb = new StringBuffer();
		XMLUtil.addHostName(sb); 
		// The count is sb.length() plus one for the leading space.
		out.write(" " + sb.toString(), 0, sb.length() + 1);	
		out.write(">",0,1);
		out.newLine();
		emit(out);
		out.write("</legatoSavesets>",0,17);
	}
}
