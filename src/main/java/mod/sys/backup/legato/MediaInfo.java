package mod.sys.backup.legato;

/**
 * Describes one backup volume: usage counters, labels, and its jukebox and slot. With the longest
 * constructor it also describes the saveset section stored on the volume.
 */
public class MediaInfo {
    /**
     * This form sets the percentage and expiry date. mediaId, family, state and the other
     * descriptive strings stay null, and the section fields keep their empty defaults.
     */
    public MediaInfo(String vol, long writtenBytes, float perc, long expireDate, long readBytes, int mounts, long cap,int slot, String jukeboxName) {        vol_ = vol;
        writtenBytes_ = writtenBytes;
        percentage_ = perc;
        expireDate_ = expireDate;
        this.readBytes = readBytes;
        mounts_ = mounts;
        capacityBytes_ = cap;
        this.slot = slot;
        this.jukeboxName = jukeboxName;
    }
    
    /**
     * This form leaves percentage_ and expireDate_ at 0. The long byte counts are widened into the
     * double fields.
     */
    public MediaInfo(String vol, String mediaId, String family,
            String type, long capacityBytes, long writtenBytes, long readBytes,
            String state, String pool, long oLabel, int mounts, String volretent,
            long volAccess, String location, int slot, String jukeboxName, String barcode) {
        vol_ = vol;
        mediaId_ =  mediaId;
        family_ = family;
        type_ = type ;
        capacityBytes_ = capacityBytes;
        writtenBytes_ = writtenBytes;
        this.readBytes = readBytes;
        state_ = state;
        pool_ = pool;
        oLabel_ = oLabel;
        mounts_ = mounts;
        volretent_ = volretent;
        volAccess_ = volAccess;
        location_ = location;
        this.slot = slot;
        this.jukeboxName = jukeboxName;
        barcode_ = barcode;
    }
    
	/**
	 * Adds the section, its size, the saveset id and name, the client and the group, for a volume
	 * entry tied to one saveset.
	 */
	public MediaInfo(String vol, String mediaId, String family,
			String type, double capacityBytes, double writtenBytes, double readBytes,
			String state, String pool, long oLabel, int mounts, String volretent,
			long volAccess, String location, int slot, String jukeboxName, String barcode,
													   String section, double sectionSize, String ssId, String ssName, String clientName, String groupName) {		 vol_ = vol;		 mediaId_ =  mediaId;		 family_ = family;		 type_ = type ;		 capacityBytes_ = capacityBytes;		 writtenBytes_ = writtenBytes;		 this.readBytes = readBytes;		 state_ = state;		 pool_ = pool;		 oLabel_ = oLabel;		 mounts_ = mounts;		 volretent_ = volretent;		 volAccess_ = volAccess;		 location_ = location;		 this.slot = slot;		 this.jukeboxName = jukeboxName;		 barcode_ = barcode;		 
		 this.section = section;
		 this.sectionSize = sectionSize;
		 this.ssId = ssId;
		 this.ssName = ssName;
		 this.clientName = clientName;
		 this.groupName = groupName;
    }
    
    protected String vol_; 
    protected double writtenBytes_;
    protected float percentage_;
    protected long expireDate_;  
    protected double readBytes;
    protected int mounts_;
    protected double capacityBytes_;  
    protected int slot;
    protected String jukeboxName;
    protected String mediaId_;
    protected String family_;  
    protected String type_;
    protected String state_;
    protected String pool_;  
    protected long oLabel_;
    protected String volretent_; 
    protected long volAccess_;  
    protected String location_;  
    /**
     * The section fields default to empty or 0, so they are null only if a constructor argument or
     * setter passes null.
     */
    protected String section = "";
    protected double sectionSize = 0;
    protected String ssId = "";
    protected String ssName = "";
    protected String clientName = "";
    protected String groupName = "";
    
    
    protected String barcode_;
    
    
	public String getVolume() {
		return vol_;
	}
	/**
	 * getwrittenBytes and getWrittenBytes_ return the same field, as do getPercentage and
	 * getPercentage_.
	 */
	public double getwrittenBytes() {
		return writtenBytes_;
	}
	public long getExpireDate() {
		return expireDate_;
	}
	public float getPercentage() {
		return percentage_;
	}
	public double getreadBytes() {
		return readBytes;
	}
	public int getMounts() {
		return mounts_;
	}
	public double getCapacityBytes() {
		return capacityBytes_;
	}
	
    public void setSlot(int slot) {
        this.slot = slot;
    }
    
    public int getSlot() {
        return slot;
    }

    public void setJukeboxName(String jukeboxName) {
        this.jukeboxName = jukeboxName;
    }

    public String getJukeboxName() {
        return jukeboxName;
    }

    public String toString() {
        // The MB and GB labels are fixed text. The numbers are the raw field values, printed with
        // no unit conversion.
        return  vol_ + " " + writtenBytes_ + " MB " + percentage_ + "% " + expireDate_ + " " + readBytes + " MB " + mounts_ + " " + capacityBytes_ + " GB";

    }

    /**
     * @return Returns the family_.
     */
    public String getFamily_() {
        return family_;
    }
    /**
     * @param family_ The family_ to set.
     */
    public void setFamily_(String family_) {
        this.family_ = family_;
    }
    /**
     * @return Returns the location_.
     */
    public String getLocation_() {
        return location_;
    }
    /**
     * @param location_ The location_ to set.
     */
    public void setLocation_(String location_) {
        this.location_ = location_;
    }
    /**
     * @return Returns the mediaId_.
     */
    public String getMediaId_() {
        return mediaId_;
    }
    /**
     * @param mediaId_ The mediaId_ to set.
     */
    public void setMediaId_(String mediaId_) {
        this.mediaId_ = mediaId_;
    }
    /**
     * @return Returns the oLabel_.
     */
    public long getOLabel_() {
        return oLabel_;
    }
    /**
     * @param label_ The oLabel_ to set.
     */
    public void setOLabel_(long label_) {
        oLabel_ = label_;
    }
    /**
     * @return Returns the percentage_.
     */
    public float getPercentage_() {
        return percentage_;
    }
    /**
     * @param percentage_ The percentage_ to set.
     */
    public void setPercentage_(float percentage_) {
        this.percentage_ = percentage_;
    }
    /**
     * @return Returns the pool_.
     */
    public String getPool_() {
        return pool_;
    }
    /**
     * @param pool_ The pool_ to set.
     */
    public void setPool_(String pool_) {
        this.pool_ = pool_;
    }
    /**
     * @return Returns the volAccess_.
     */
    public long getVolAccess_() {
        return volAccess_;
    }
    /**
     * @param volAccess_ The volAccess_ to set.
     */
    public void setVolAccess_(long volAccess_) {
        this.volAccess_ = volAccess_;
    }
    /**
     * @return Returns the volretent_.
     */
    public String getVolretent_() {
        return volretent_;
    }
    /**
     * @param volretent_ The volretent_ to set.
     */
    public void setVolretent_(String volretent_) {
        this.volretent_ = volretent_;
    }
    /**
     * @return Returns the barcode_.
     */
    public String getBarcode_() {
        return barcode_;
    }
    /**
     * @param barcode_ The barcode_ to set.
     */
    public void setBarcode_(String barcode_) {
        this.barcode_ = barcode_;
    }
    /**
     * @return Returns the type_.
     */
    public String getType_() {
        return type_;
    }
    /**
     * @param type_ The type_ to set.
     */
    public void setType_(String type_) {
        this.type_ = type_;
    }
    /**
     * @return Returns the state_.
     */
    public String getState_() {
        return state_;
    }
    /**
     * @param state_ The state_ to set.
     */
    public void setState_(String state_) {
        this.state_ = state_;
    }
	/**
	 * @return Returns the section.
	 */
	public String getSection() {
		return section;
	}
	/**
	 * @param section The section to set.
	 */
	public void setSection(String section) {
		this.section = section;
	}
	/**
	 * @return Returns the sectionSize.
	 */
	public double getSectionSize() {
		return sectionSize;
	}
	/**
	 * @param sectionSize The sectionSize to set.
	 */
	public void setSectionSize(double sectionSize) {
		this.sectionSize = sectionSize;
	}
	/**
	 * @return Returns the ssId.
	 */
	public String getSsId() {
		return ssId;
	}
	/**
	 * @param ssId The ssId to set.
	 */
	public void setSsId(String ssId) {
		this.ssId = ssId;
	}
	/**
	 * @return Returns the ssName.
	 */
	public String getSsName() {
		return ssName;
	}
	/**
	 * @param ssName The ssName to set.
	 */
	public void setSsName(String ssName) {
		this.ssName = ssName;
	}
	/**
	 * @return Returns the clientName.
	 */
	public String getClientName() {
		return clientName;
	}
	/**
	 * Does nothing; the client name is only set through the constructor.
	 */
	public void setClientName(String clientName) {
	}
	/**
	 * @return Returns the groupName.
	 */
	public String getGroupName() {
		return groupName;
	}
	/**
	 * @param groupName The groupName to set.
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
    /**
     * @return Returns the writtenBytes_.
     */
    public double getWrittenBytes_() {
        return writtenBytes_;
    }
    /**
     * @param writtenBytes_ The writtenBytes_ to set.
     */
    public void setWrittenBytes_(long writtenBytes_) {
        // The long is stored in a double, so values above 2^53 lose precision.
        this.writtenBytes_ = writtenBytes_;
    }
}
