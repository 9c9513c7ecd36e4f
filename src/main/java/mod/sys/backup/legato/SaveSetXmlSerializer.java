/*
 * Builds an in-memory DOM tree of save set records in the same shape as MediaInfoXmlSerializer. A
 * SaveSets root is stamped with the creation time, and each buildSaveSet call adds one SaveSet
 * element with Name/value Field children. getDocument returns the live tree for the caller to
 * write out.
 */
package mod.sys.backup.legato;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mod.sys.backup.util.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class SaveSetXmlSerializer implements DbFieldNames {
	protected Document doc_;
	protected Element docElement_;
	protected DocumentBuilder builder_;

	public SaveSetXmlSerializer() throws IOException, SAXException,
			ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		builder_ = factory.newDocumentBuilder();
		doc_ = builder_.newDocument();
		docElement_ = doc_.createElement("SaveSets");
		docElement_.setAttribute("time", String.valueOf(System
				.currentTimeMillis()));
		doc_.appendChild(docElement_);
	}

	/**
	 * Appends one SaveSet element, keyed by its ssid attribute, to the root and returns it already
	 * attached; a null argument throws before anything is added.
	 */
	public Element buildSaveSet(SaveSet saveSet) {
		if (saveSet == null)
			throw new IllegalArgumentException();

		Element saveSetEle = doc_.createElement("SaveSet");
		saveSetEle.setAttribute("ssid",
				XMLUtil.cleanForXML(saveSet.getSsid()));

		docElement_.appendChild(saveSetEle);

		// Volume, client, name and the ssid attribute pass through XMLUtil.cleanForXML, while
		// level, status and group are written exactly as their getters return them.
		Element fieldEle = doc_.createElement("Field");
		fieldEle.setAttribute("Name", "volume");
		fieldEle.setAttribute("value",
				XMLUtil.cleanForXML(saveSet.getVolume()));
		saveSetEle.appendChild(fieldEle);

		fieldEle = doc_.createElement("Field");
		fieldEle.setAttribute("Name", "client");
		fieldEle.setAttribute("value",
				XMLUtil.cleanForXML(saveSet.getClient()));
		saveSetEle.appendChild(fieldEle);

		fieldEle = doc_.createElement("Field");
		fieldEle.setAttribute("Name", "level");
		fieldEle.setAttribute("value", saveSet.getLevel());
		saveSetEle.appendChild(fieldEle);

		fieldEle = doc_.createElement("Field");
		fieldEle.setAttribute("Name", "name");
		fieldEle.setAttribute("value",
				XMLUtil.cleanForXML(saveSet.getName()));
		saveSetEle.appendChild(fieldEle);

		fieldEle = doc_.createElement("Field");
		fieldEle.setAttribute("Name", "size_mb");
		// Numbers become text through String.valueOf: a size of 12.5f gives "12.5", and start_time
		// and comp_time are written as whole long values.
		fieldEle.setAttribute("value", String.valueOf(saveSet.getMbSize()));
		saveSetEle.appendChild(fieldEle);

		fieldEle = doc_.createElement("Field");
		fieldEle.setAttribute("Name", "start_time");
		fieldEle
				.setAttribute("value", String.valueOf(saveSet.getCreateTime()));
		saveSetEle.appendChild(fieldEle);

		fieldEle = doc_.createElement("Field");
		fieldEle.setAttribute("Name", "comp_time");
		fieldEle.setAttribute("value", String.valueOf(saveSet.getCompTime()));
		saveSetEle.appendChild(fieldEle);

		fieldEle = doc_.createElement("Field");
		fieldEle.setAttribute("Name", "status");
		fieldEle.setAttribute("value", saveSet.getStatus());
		saveSetEle.appendChild(fieldEle);

		fieldEle = doc_.createElement("Field");
		fieldEle.setAttribute("Name", "group");
		fieldEle.setAttribute("value", saveSet.getGroup());
		saveSetEle.appendChild(fieldEle);

		return saveSetEle;
	}

	/**
	 * Returns the live document, so records built after this call still show up in it.
	 */
	public Document getDocument() {
		return doc_;
	}

}
