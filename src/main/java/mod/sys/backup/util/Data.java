/*
 * Named, time-stamped bag of key/value measurements, with a record counter, an optional id name
 * and an accumulated seconds count.
 */
package mod.sys.backup.util;

import java.util.HashMap;
import java.util.Map;

public class Data {
	protected String name;
	protected String m_IDName;
	protected long date;
	protected Map data;
	protected int numberOfRecords;
	private long m_Count;

	public Data(String name) {
		this.name = name;
		// The creation time is fixed here and is never changed afterwards.
		this.date = System.currentTimeMillis();
		data = new HashMap();
		numberOfRecords = 0;
	}
	
	public Data(String name, String idName) {
	  this(name);
	  m_IDName = idName;
	}

	public void addData(Object key, Object value) {
		data.put(key, value);
	}

	// Getters
	public String getName() {
		return (name);
	}

	public Map getData() {
		// Returns the map itself, so changes made by the caller show up in this object.
		return (data);
	}

	public Object getData(Object key) {
		return (data.get(key));
	}

	public int getNumberOfRecords() {
		return (numberOfRecords);
	}

	public void incrementNumberOfRecords() {
		numberOfRecords++;
	}
	
	/** Accumulated count in seconds; only positive increments are added.
	 */
	public long getCountInSecs() {
	  return m_Count;
	}
	
	public void incrementCountBySecs(long secs) {
	  // Zero and negative values are ignored: adding 5 and then -3 leaves the count at 5.
	  if (secs > 0) {
	    m_Count += secs;
	  }
	}
	
	public void setIdName(String idName) {
	  m_IDName = idName;
	}
	
	public String getIdName() {
	  return m_IDName;
	}
	
	public String toString() {
	  String retVal;
	  
	  retVal = "name = "+getName();
	  if (getIdName() != null) {
	    // With id "x" and name "n", the result is a newline followed by "id = x,  name = n".
	    String str = "\nid = "+getIdName()+",  "+retVal;
	    retVal = str;
	  }
	  return retVal;
	}
}
