package data.sys.backup.nbu;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

/**
 * Stored backup selection (include path) of a policy (row of ent_backup_includes: includeid,
 * path). Fields are copied from another TekObject through populateFrom, and the path is used as
 * the key.
 */
public class NetbackupIncludeDO extends DataModel implements TekObject {

	private static final long serialVersionUID = 5392813007462417106L;

	/**
	 * The id is not part of the key; only the path is.
	 */
	private Integer id;

	/**
	 * A null path gives a null key.
	 */
	private String path;

	/**
	 * The path is the key, so the same path listed twice is one entry.
	 */
	public String getKey() {
		return path;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Delegates to the inherited populate with the flag false and adds no mapping of its own.
	 */
	@Override
	public DataModel populateFrom(TekObject obj) {
		return populate(false, obj);
	}
}
