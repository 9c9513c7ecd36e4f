/*
 * Holds one set of storage pool attributes as plain text, with a getter and setter per field and
 * nothing else. Every field starts as an empty string, so a new instance returns "" for anything
 * not yet set. Nothing is parsed, checked or converted: callers that need numbers or times must
 * parse the text themselves, and the setters store whatever is passed, null included.
 */
package mod.sys.backup.tsm;

public class TSMStoragePools {
	
	/**
	 * Each field defaults to "" rather than null, so callers can concatenate or compare getter
	 * results without a null check unless a setter was given null.
	 */
	private String stgpoolName = "";
	private String poolType = "";
	private String devClass = "";
	/**
	 * Capacity and percentage values stay as the raw strings they were set with; a value such as
	 * "12.5" remains text, and no range such as 0 to 100 is enforced here.
	 */
	private String estCapacityMb = "";
	private String pctUtilized = "";
	private String pctMigr = "";
	private String pctLogical = "";
	/**
	 * highMig and lowMig are independent fields; nothing keeps lowMig below highMig or checks that
	 * either one is numeric.
	 */
	private String highMig = "";
	private String lowMig = "";
	private String migProcess = "";
	private String nextStgPool = "";
	private String maxSize = "";
	private String access = "";
	private String description = "";
	private String ovfLocation = "";
	private String cache = "";
	private String collocate = "";
	private String reclaim = "";
	private String maxScratch = "";
	private String reuseDelay = "";
	private String migrRunning = "";
	private String migrMb = "";
	private String migrSeconds = "";
	private String reclRunning = "";
	private String reclVolume = "";
	/**
	 * chgTime is stored as given and is not interpreted with dateFormat; the two fields are set
	 * separately and the class never links them.
	 */
	private String chgTime = "";
	private String chgAdmin = "";
	private String reclaimStgPool = "";
	private String migDelay = "";
	private String migContinue = "";
	private String dateFormat = "";
	/**
	 * copyStgPools is a single string, so if it names several pools, the caller must split it.
	 */
	private String copyStgPools = "";
	private String copyContinue = "";
	private String crcData = "";

	/**
	 * The constructor sets nothing further, so every getter returns "" until its setter is called.
	 */
	public TSMStoragePools() {}

	/**
	 * Getters return the stored reference with no defaulting, so a field set to null reads back as
	 * null.
	 */
	public String getAccess() {
		return access;
	}

	public String getCache() {
		return cache;
	}

	public String getChgAdmin() {
		return chgAdmin;
	}

	public String getChgTime() {
		return chgTime;
	}

	public String getCollocate() {
		return collocate;
	}

	public String getCopyContinue() {
		return copyContinue;
	}

	public String getCopyStgPools() {
		return copyStgPools;
	}

	public String getCrcData() {
		return crcData;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getDescription() {
		return description;
	}

	public String getDevClass() {
		return devClass;
	}

	public String getEstCapacityMb() {
		return estCapacityMb;
	}

	public String getHighMig() {
		return highMig;
	}

	public String getLowMig() {
		return lowMig;
	}

	public String getMaxScratch() {
		return maxScratch;
	}

	public String getMaxSize() {
		return maxSize;
	}

	public String getMigContinue() {
		return migContinue;
	}

	public String getMigDelay() {
		return migDelay;
	}

	public String getMigProcess() {
		return migProcess;
	}

	public String getMigrMb() {
		return migrMb;
	}

	public String getMigrRunning() {
		return migrRunning;
	}

	public String getMigrSeconds() {
		return migrSeconds;
	}

	public String getNextStgPool() {
		return nextStgPool;
	}

	public String getOvfLocation() {
		return ovfLocation;
	}

	public String getPctLogical() {
		return pctLogical;
	}

	public String getPctMigr() {
		return pctMigr;
	}

	public String getPctUtilized() {
		return pctUtilized;
	}

	public String getPoolType() {
		return poolType;
	}

	public String getReclaim() {
		return reclaim;
	}

	public String getReclaimStgPool() {
		return reclaimStgPool;
	}

	public String getReclRunning() {
		return reclRunning;
	}

	public String getReclVolume() {
		return reclVolume;
	}

	public String getReuseDelay() {
		return reuseDelay;
	}

	public String getStgpoolName() {
		return stgpoolName;
	}

	/**
	 * Each setter overwrites the previous value unconditionally and touches no other field;
	 * calling it twice keeps only the last value.
	 */
	public void setAccess(String access) {
		this.access = access;
	}

	public void setCache(String cache) {
		this.cache = cache;
	}

	public void setChgAdmin(String chgAdmin) {
		this.chgAdmin = chgAdmin;
	}

	public void setChgTime(String chgTime) {
		this.chgTime = chgTime;
	}

	public void setCollocate(String collocate) {
		this.collocate = collocate;
	}

	public void setCopyContinue(String copyContinue) {
		this.copyContinue = copyContinue;
	}

	public void setCopyStgPools(String copyStgPools) {
		this.copyStgPools = copyStgPools;
	}

	public void setCrcData(String crcData) {
		this.crcData = crcData;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDevClass(String devClass) {
		this.devClass = devClass;
	}

	public void setEstCapacityMb(String estCapacityMb) {
		this.estCapacityMb = estCapacityMb;
	}

	public void setHighMig(String highMig) {
		this.highMig = highMig;
	}

	public void setLowMig(String lowMig) {
		this.lowMig = lowMig;
	}

	public void setMaxScratch(String maxScratch) {
		this.maxScratch = maxScratch;
	}

	public void setMaxSize(String maxSize) {
		this.maxSize = maxSize;
	}

	public void setMigContinue(String migContinue) {
		this.migContinue = migContinue;
	}

	public void setMigDelay(String migDelay) {
		this.migDelay = migDelay;
	}

	public void setMigProcess(String migProcess) {
		this.migProcess = migProcess;
	}

	public void setMigrMb(String migrMb) {
		this.migrMb = migrMb;
	}

	public void setMigrRunning(String migrRunning) {
		this.migrRunning = migrRunning;
	}

	public void setMigrSeconds(String migrSeconds) {
		this.migrSeconds = migrSeconds;
	}

	public void setNextStgPool(String nextStgPool) {
		this.nextStgPool = nextStgPool;
	}

	public void setOvfLocation(String ovfLocation) {
		this.ovfLocation = ovfLocation;
	}

	public void setPctLogical(String pctLogical) {
		this.pctLogical = pctLogical;
	}

	public void setPctMigr(String pctMigr) {
		this.pctMigr = pctMigr;
	}

	public void setPctUtilized(String pctUtilized) {
		this.pctUtilized = pctUtilized;
	}

	public void setPoolType(String poolType) {
		this.poolType = poolType;
	}

	public void setReclaim(String reclaim) {
		this.reclaim = reclaim;
	}

	public void setReclaimStgPool(String reclaimStgPool) {
		this.reclaimStgPool = reclaimStgPool;
	}

	public void setReclRunning(String reclRunning) {
		this.reclRunning = reclRunning;
	}

	public void setReclVolume(String reclVolume) {
		this.reclVolume = reclVolume;
	}

	public void setReuseDelay(String reuseDelay) {
		this.reuseDelay = reuseDelay;
	}

	public void setStgpoolName(String stgpoolName) {
		this.stgpoolName = stgpoolName;
	}

}
