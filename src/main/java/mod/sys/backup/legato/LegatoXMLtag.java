package mod.sys.backup.legato;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * This is the abstract base class for the other LegatoXML tags.  This class provies the mechanisms to form a tree of XML tags.
 *
 */
public abstract class LegatoXMLtag {
	
	/** Contains the child tags.
	 */
	Vector tags = new Vector();
	
	/** Stores this tag, and its children, to persistent storage.
	 * @param out BufferedWriter to write where
	 * @throws IOException if an IO problem occurs
	 */
	abstract void write(BufferedWriter out) throws IOException;
	
	/** Stores all the tags children to persistent storage.
	 * @param out BufferedWriter to write where
	 * @throws IOException if an IO problem occurs
	 */
	protected void emit(BufferedWriter out) throws IOException {
		// Children are written in the order they were added, and each writes its own children, so
		// the tree is output depth first.
		for(int i = 0; i < tags.size(); i++) {
			((LegatoXMLtag)tags.elementAt(i)).write(out);
		}
	}
	
	/** Adds a child tag.
	 * @param tag the child tag
	 */
	public void addTag(LegatoXMLtag tag) {
		// Adding the same tag twice makes it appear twice in the output.
		tags.addElement(tag);
	}
}
