/*
 * Holds one backup policy record as a bean of boxed fields: mostly Integer flags and counts, a
 * Long effective_date and a few strings. It is filled from another TekObject through populateFrom
 * and the inherited populate logic. getKey returns the name, so the name, not id or deviceid,
 * identifies the record through that interface. Every accessor reads or writes only its own field
 * with no checks or conversion, so null passes straight through.
 */
package data.sys.backup.nbu;

import com.tektools.datamodel.DataModel;
import com.tektools.datamodel.TekObject;

public class NetbackupPolicyDO  extends DataModel implements TekObject {

	/**
	 * Fixed serialization id. If instances are ever serialized, changing it stops data written
	 * under the old value from being read back.
	 */
	private static final long serialVersionUID = 1851080415591757553L;

	/**
	 * Numeric id kept apart from the key: getKey ignores it, so records with equal ids but
	 * different names give different keys.
	 */
	private Integer id;
	
	/**
	 * Like id, this is not part of the key, so the same name under two deviceid values yields the
	 * same key.
	 */
	private Integer deviceid;
	
	private String name;
	
	private Integer active;
	
	private Integer type;
	
	/**
	 * Boxed, so null means unset. No unit or epoch is applied anywhere in this class; the value is
	 * stored and returned as given.
	 */
	private Long effective_date;
	
	private Integer follow_nfs_mounts;
	
	private Integer client_compress;
	
	private Integer priority;
	
	/**
	 * One of the few String settings among otherwise Integer flags. It is stored verbatim with no
	 * check on its format.
	 */
	private String proxy_client;
	
	private Integer client_encrypt;
	
	private Integer recovery;
	
	private Integer max_jobs_per_policy;
	
	private Integer cross_mount_points;
	
	private Integer max_frag_size;
	
	private Integer collect_tir_info;
	
	private Integer block_incr;
	
	private Integer ext_sec_info;
	
	private Integer ifrfr;
	
	private Integer streaming;
	
	private Integer frozen_image;
	
	private Integer identifier;
	
	private String residence;
	
	private String pool;
	
	private String keyword;
	
	
	/**
	 * Both command strings are held as plain text; nothing in this class parses, splits or runs
	 * them.
	 */
	private String backup_command;
	
	private String restore_command;
	
	
	
	/**
	 * Returns name unchanged, so a null name yields a null key, and renaming the policy through
	 * setName changes its key.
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


	public Integer getActive() {
		return active;
	}


	public void setActive(Integer active) {
		this.active = active;
	}


	public Long getEffective_date() {
		return effective_date;
	}


	public void setEffective_date(Long effective_date) {
		this.effective_date = effective_date;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public Integer getDeviceid() {
		return deviceid;
	}


	public void setDeviceid(Integer deviceid) {
		this.deviceid = deviceid;
	}


	/**
	 * Delegates to the inherited populate with false as its first argument and returns whatever it
	 * returns. No field of this class is set directly here, so how values get copied is decided in
	 * DataModel.
	 */
	public DataModel populateFrom(TekObject obj) {		
		return populate(false, obj);
	}


	public String getBackup_command() {
		return backup_command;
	}


	public void setBackup_command(String backup_command) {
		this.backup_command = backup_command;
	}


	public Integer getBlock_incr() {
		return block_incr;
	}


	public void setBlock_incr(Integer block_incr) {
		this.block_incr = block_incr;
	}


	public Integer getClient_compress() {
		return client_compress;
	}


	public void setClient_compress(Integer client_compress) {
		this.client_compress = client_compress;
	}


	public Integer getClient_encrypt() {
		return client_encrypt;
	}


	public void setClient_encrypt(Integer client_encrypt) {
		this.client_encrypt = client_encrypt;
	}


	public Integer getCollect_tir_info() {
		return collect_tir_info;
	}


	public void setCollect_tir_info(Integer collect_tir_info) {
		this.collect_tir_info = collect_tir_info;
	}


	public Integer getCross_mount_points() {
		return cross_mount_points;
	}


	public void setCross_mount_points(Integer cross_mount_points) {
		this.cross_mount_points = cross_mount_points;
	}


	public Integer getExt_sec_info() {
		return ext_sec_info;
	}


	public void setExt_sec_info(Integer ext_sec_info) {
		this.ext_sec_info = ext_sec_info;
	}


	public Integer getFollow_nfs_mounts() {
		return follow_nfs_mounts;
	}


	public void setFollow_nfs_mounts(Integer follow_nfs_mounts) {
		this.follow_nfs_mounts = follow_nfs_mounts;
	}


	public Integer getFrozen_image() {
		return frozen_image;
	}


	public void setFrozen_image(Integer frozen_image) {
		this.frozen_image = frozen_image;
	}


	public Integer getIfrfr() {
		return ifrfr;
	}


	public void setIfrfr(Integer ifrfr) {
		this.ifrfr = ifrfr;
	}


	public String getKeyword() {
		return keyword;
	}


	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}


	public Integer getMax_frag_size() {
		return max_frag_size;
	}


	public void setMax_frag_size(Integer max_frag_size) {
		this.max_frag_size = max_frag_size;
	}


	public Integer getMax_jobs_per_policy() {
		return max_jobs_per_policy;
	}


	public void setMax_jobs_per_policy(Integer max_jobs_per_policy) {
		this.max_jobs_per_policy = max_jobs_per_policy;
	}


	public Integer getIdentifier() {
		return identifier;
	}


	public void setIdentifier(Integer identifier) {
		this.identifier = identifier;
	}


	public String getPool() {
		return pool;
	}


	public void setPool(String pool) {
		this.pool = pool;
	}


	public Integer getPriority() {
		return priority;
	}


	public void setPriority(Integer priority) {
		this.priority = priority;
	}


	public String getProxy_client() {
		return proxy_client;
	}


	public void setProxy_client(String proxy_client) {
		this.proxy_client = proxy_client;
	}


	public Integer getRecovery() {
		return recovery;
	}


	public void setRecovery(Integer recovery) {
		this.recovery = recovery;
	}


	public String getResidence() {
		return residence;
	}


	public void setResidence(String residence) {
		this.residence = residence;
	}


	public String getRestore_command() {
		return restore_command;
	}


	public void setRestore_command(String restore_command) {
		this.restore_command = restore_command;
	}


	public Integer getStreaming() {
		return streaming;
	}


	public void setStreaming(Integer streaming) {
		this.streaming = streaming;
	}


	public Integer getType() {
		return type;
	}


	public void setType(Integer type) {
		this.type = type;
	}

}
