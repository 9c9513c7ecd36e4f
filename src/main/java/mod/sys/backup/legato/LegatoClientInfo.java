/*
 * Holds configuration values for one client resource in public fields, each also reachable through
 * a getter and setter. Only the name is set at construction. Most values are raw strings, while
 * enablerInUse and ndmp are flags and priority is an int. Until they are set, the flags read
 * false, priority reads 0 and every other field reads null.
 */
package mod.sys.backup.legato;

public class LegatoClientInfo {
	
	/**
	 * The fields are public, so code can assign them directly without going through the setters;
	 * both routes store the same value.
	 */
	public String executablePath_;
	public String name_;
	public String resourceId_;
	public String aliases_;
	public String appInfo_;
	public String archiveServices_;
	public String archiveUsers_;
	public String backupCommand_;
	public String browsePolicy_;
	public String clientOSType_;
	public String cloneStorageNodes_;
	/**
	 * CPUs_ is kept as a string like the other text values, so no number parsing or range check is
	 * applied.
	 */
	public String CPUs_;
	public String directive_;
	public boolean enablerInUse_;
	public String group_;
	public String indexPath_;
	public String licencedApplications_;
	public boolean ndmp_;
	public String networkerVersion_;
	public String ownerNotify_;
	public String parallelism_;
	/**
	 * priority_ is the only numeric field, and setPriority stores any int without a range check.
	 */
	public int priority_;
	public String remoteAccess_;
	public String remoteUsers_;
	public String retentionPolicy_;
	public String saveSet_;
	public String schedule_;
	public String serverNetworkInterface_;
	public String storageNodes_;
	
	
	/**
	 * Only the name is assigned here. A null name is accepted and can be replaced later through
	 * setName.
	 */
	public LegatoClientInfo(String name){
		
		this.name_ = name;
	}
	
	public String getExecutablePath() {
		return executablePath_;
	}
	public void setExecutablePath(String path) {
		this.executablePath_ = path;
	}
	public String getAliases() {
		return aliases_;
	}
	public void setAliases(String aliases) {
		this.aliases_ = aliases;
	}
	public String getAppInfo() {
		return appInfo_;
	}
	public void setAppInfo(String appInfo) {
		this.appInfo_ = appInfo;
	}
	public String getArchiveServices() {
		return archiveServices_;
	}
	public void setArchiveServices(String archiveServices) {
		this.archiveServices_ = archiveServices;
	}
	public String getArchiveUsers() {
		return archiveUsers_;
	}
	public void setArchiveUsers(String archiveUsers) {
		this.archiveUsers_ = archiveUsers;
	}
	public String getBackupCommand() {
		return backupCommand_;
	}
	public void setBackupCommand(String backupCommand) {
		this.backupCommand_ = backupCommand;
	}
	public String getBrowsePolicy() {
		return browsePolicy_;
	}
	public void setBrowsePolicy(String browsePolicy) {
		this.browsePolicy_ = browsePolicy;
	}
	public String getClientOSType() {
		return clientOSType_;
	}
	public void setClientOSType(String clientOSType) {
		this.clientOSType_ = clientOSType;
	}
	public String getCloneStorageNodes() {
		return cloneStorageNodes_;
	}
	public void setCloneStorageNodes(String cloneStorageNodes) {
		this.cloneStorageNodes_ = cloneStorageNodes;
	}
	public String getCPUs() {
		return CPUs_;
	}
	/**
	 * This setter writes CPUs_ without "this." because the parameter is named cPUs, so the names
	 * do not clash.
	 */
	public void setCPUs(String cPUs) {
		CPUs_ = cPUs;
	}
	public String getDirective() {
		return directive_;
	}
	/**
	 * The parameter is called directives, but the value is stored in the single directive_ field.
	 */
	public void setDirective(String directives) {
		this.directive_ = directives;
	}
	public boolean getEnablerInUse() {
		return enablerInUse_;
	}
	public void setEnablerInUse(boolean enablerInUse) {
		this.enablerInUse_ = enablerInUse;
	}
	public String getGroup() {
		return group_;
	}
	public void setGroup(String group) {
		this.group_ = group;
	}
	public String getIndexPath() {
		return indexPath_;
	}
	public void setIndexPath(String indexPath) {
		this.indexPath_ = indexPath;
	}
	public String getLicencedApplications() {
		return licencedApplications_;
	}
	public void setLicencedApplications(String licencedApplications) {
		this.licencedApplications_ = licencedApplications;
	}
	public boolean getNdmp() {
		return ndmp_;
	}
	public void setNdmp(boolean ndmp) {
		this.ndmp_ = ndmp;
	}
	public String getNetworkerVersion() {
		return networkerVersion_;
	}
	public void setNetworkerVersion(String networkerVersion) {
		this.networkerVersion_ = networkerVersion;
	}
	public String getOwnerNotify() {
		return ownerNotify_;
	}
	public void setOwnerNotify(String ownerNotify) {
		this.ownerNotify_ = ownerNotify;
	}
	public String getParallelism() {
		return parallelism_;
	}
	public void setParallelism(String parallelism) {
		this.parallelism_ = parallelism;
	}
	public int getPriority() {
		return priority_;
	}
	public void setPriority(int priority) {
		this.priority_ = priority;
	}
	public String getRemoteAccess() {
		return remoteAccess_;
	}
	public void setRemoteAccess(String remoteAccess) {
		this.remoteAccess_ = remoteAccess;
	}
	public String getRemoteUsers() {
		return remoteUsers_;
	}
	public void setRemoteUsers(String remoteUsers) {
		this.remoteUsers_ = remoteUsers;
	}
	public String getRetentionPolicy() {
		return retentionPolicy_;
	}
	public void setRetentionPolicy(String retentionPolicy) {
		this.retentionPolicy_ = retentionPolicy;
	}
	public String getSaveSet() {
		return saveSet_;
	}
	public void setSaveSet(String saveSet) {
		this.saveSet_ = saveSet;
	}
	public String getSchedule() {
		return schedule_;
	}
	public void setSchedule(String schedule) {
		this.schedule_ = schedule;
	}
	public String getServerNetworkInterface() {
		return serverNetworkInterface_;
	}
	public void setServerNetworkInterface(String serverNetworkInterface) {
		this.serverNetworkInterface_ = serverNetworkInterface;
	}
	public String getStorageNodes() {
		return storageNodes_;
	}
	public void setStorageNodes(String storageNodes) {
		this.storageNodes_ = storageNodes;
	}
	public String getName() {
		return name_;
	}
	public void setName(String name) {
		this.name_ = name;
	}
	public String getResourceId() {
		return resourceId_;
	}
	public void setResourceId(String resourceId) {
		this.resourceId_ = resourceId;
	}
}
