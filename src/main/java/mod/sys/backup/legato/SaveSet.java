/*
 * Holds one save set record as plain fields with getters and setters: volume, ssid, level, client,
 * size in megabytes, name, start and completion times, status and group. Values are stored as
 * passed, with no checking or conversion.
 */
package mod.sys.backup.legato;

public class SaveSet {
   protected String vol_;
   protected String name_;
   protected String level_;
   protected float  mbSize_;
   protected String client_;
   protected String ssid_;
   /**
    * These four fields are public, so code can change them directly as well as through setters;
    * compTime_ has no setter and changes only through the constructor or direct assignment.
    */
   public long   createTime_;
   public long   compTime_;
   public String status_;
   public  String group_;
   
   public SaveSet(){};
   
   /**
    * Arguments come in a different order from the field declarations (ssid second, client fourth),
    * and startTime is stored as createTime_, so callers must follow this parameter list rather
    * than the field order.
    */
   public SaveSet(String vol,String ssid,String lvl,String client,float mbsize,String name,long startTime,long compTime,String status,String grp)
   {
      vol_ = vol;
      ssid_ = ssid;
      client_=client;
      createTime_ = startTime;
      compTime_ = compTime;
      mbSize_ = mbsize;
      level_ = lvl;
      name_ = name;
      status_ = status;
      group_ = grp;
   }

   public String getSsid() {
      return ssid_;
   }

   public void setSsid(String ssid) {
      this.ssid_ = ssid;
   }

   public String getClient() {
      return client_;
   }

   public void setClient(String client) {
      this.client_ = client;
   }

   public String getVolume() {
      return vol_;
   }

   public String getName() {
      return name_;
   }

   public void setName(String name) {
      this.name_ = name;
   }

   public long getCreateTime() {
      return createTime_;
   }

   public void setCreateTime(long createTime) {
      this.createTime_ = createTime;
   }

   public long getCompTime() {
      return compTime_;
   }

   public float getMbSize() {
      return mbSize_;
   }

   public void setMbSize(float mbSize) {
      this.mbSize_ = mbSize;
   }

   public String getLevel() {
      return level_;
   }

   public void setLevel(String lvl) {
      this.level_ = lvl;
   }
   
   /**
    * Joins the fields with spaces for logging; group_ is not included, and two spaces separate
    * level and size.
    */
   public String toString()
   {
      return vol_ + " " + client_ + " " + ssid_ + " " + level_ + " " + " " + mbSize_ + " " + name_ + " " + createTime_ + " " + compTime_ + " " + status_;
   }

   public String getStatus() {
      return status_;
   }

   public void setStatus(String status) {
      this.status_ = status;
   }

   public String getGroup() {
      return group_;
   }

   public void setGroup(String group) {
      this.group_ = group;
   }
}
