package mod.sys.backup.legato;

/**
 * One saveset still in progress, as LegatoGenerateXML.generateLEGInProgressXML writes it: name,
 * client, group, level, start time and total size, all as text.
 */
public class LegatoInProgressSaveset {

	private String name;
	private String client;
	private String group;
	private String level;
	private String startTime;
	private String totalSize;

	/**
	 * Every value is stored as passed, with no parsing and no null check; start time and total
	 * size stay text.
	 */
	public LegatoInProgressSaveset(String name, String client, String group,
			String level, String startTime, String totalSize) {
		this.name = name;
		this.client = client;
		this.group = group;
		this.level = level;
		this.startTime = startTime;
		this.totalSize = totalSize;
	}

	public String getName() {
		return name;
	}

	public String getClient() {
		return client;
	}

	public String getGroup() {
		return group;
	}

	public String getLevel() {
		return level;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getTotalSize() {
		return totalSize;
	}
}
