package mod.sys.backup.tsm;

/**
 * Holds a TSM node name and its remote IP address as plain strings with no validation.
 */
public class TSMNodeInfo 
{
	//Name of the node in TSM
	private String m_NodeName;
	
	//IP Address of the remote node
	private String m_IPAddress;
	
	/**
	 * The no-argument constructor leaves both fields null until their setters are called.
	 */
	public TSMNodeInfo(){}
	
	/**
	 * Constructor for the class
	 * @param nodeName The node name to associate with private member variable
	 * @param ipAddress The IP address to associate with the private member variable
	 */
	public TSMNodeInfo(String nodeName, String ipAddress)
	{
		// The values are stored as given, so null or empty names and addresses are accepted.
		this.m_NodeName = nodeName;
		m_IPAddress = ipAddress;
	}
	
	/**
	 * @return the iPAddress
	 */
	public final String getIPAddress()
	{
		return m_IPAddress;
	}
	/**
	 * @param address the IP Address to set
	 */
	public final void setIPAddress(String address) {
		m_IPAddress = address;
	}
	/**
	 * @return the nodeName
	 */
	public final String getNodeName()
	{
		return m_NodeName;
	}
	/**
	 * @param nodeName the node name to set
	 */
	public final void setNodeName(String nodeName) 
	{
		m_NodeName = nodeName;
	}

}
