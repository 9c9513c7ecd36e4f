package data.sys.backup.nbu;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

/**
 * Stored backup client of a policy (row of ent_backup_clients: clientid, name, hardware, os).
 * Fields are copied from another TekObject through populateFrom, and the name is used as the key.
 */
public class NetbackupClientDO extends DataModel implements TekObject {

	private static final long serialVersionUID = -4127368541609824715L;

	/**
	 * The id is not part of the key, so two clients with the same name share one key whatever
	 * their ids.
	 */
	private Integer id;

	/**
	 * A null name gives a null key.
	 */
	private String name;

	private String hardware;

	private String os;

	/**
	 * The client name is the key, so a client listed under several policies is one entry.
	 */
	public String getKey() {
		return name;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHardware() {
		return hardware;
	}

	public void setHardware(String hardware) {
		this.hardware = hardware;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	/**
	 * Delegates to the inherited populate with the flag false and adds no mapping of its own.
	 */
	@Override
	public DataModel populateFrom(TekObject obj) {
		return populate(false, obj);
	}
}
