/*
 * Holds the configuration of one backup group as a plain mutable record. The constructor sets only
 * the name. Most values are strings stored exactly as supplied, with no parsing or validation.
 * Numeric and boolean fields default to 0 or false until set. Every field is public, so callers
 * can read or change it without the accessors.
 */
package mod.sys.backup.legato;

public class LegatoGroup
{
   public String name_, autoStart_, autoRestart_, startTime_;
   /**
    * lastStart_ is the only long field; it is 0 until setLastStart runs, and nothing converts it
    * to or from startTime_.
    */
   public long lastStart_;
   public String interval_;
   /**
    * The clone_ flag and clonePool_ are independent; setting the flag does not require a pool.
    */
   public boolean forceIncremental_;
   public int clientRetries_;
   public boolean clone_;
   public String clonePool_, options_;
   public String level_, migrationClonePool_, printer_, schedule_, scheduleTime_;
   public int inactivityTimeOut_;
   /**
    * These strings, including savegrpParallelism_, are kept as text even where they may hold
    * numbers.
    */
   public String worklist_, completion_, savegrpParallelism_, comment_;

   public LegatoGroup(String name) { name_ = name; }

   public String getName () { return name_; }
   /**
    * Replaces the constructor's name; no other field depends on it.
    */
   public void   setName (String name) { this.name_ = name; }
   public String getAutoStart () { return autoStart_; }
   public void   setAutoStart (String autoStart) { this.autoStart_ = autoStart; }
   public String getAutoRestart () { return autoRestart_; }
   public void   setAutoRestart (String autoRestart) {
      this.autoRestart_ = autoRestart;
      }
   public String getStartTime () { return startTime_; }
   public void   setStartTime (String startTime) { this.startTime_ = startTime; }
   public long   getLastStart () { return lastStart_; }
   public void   setLastStart (long lastStart) { this.lastStart_ = lastStart; }

   public String getInterval () { return interval_; }
   public void   setInterval (String i) { interval_ = i; }
   public boolean getForceIncremental () { return forceIncremental_; }
   public void    setForceIncremental (boolean b) { forceIncremental_ = b; }
   public int     getClientRetries () { return clientRetries_; }
   /**
    * clientRetries_ defaults to 0 and accepts any int, including negatives.
    */
   public void    setClientRetries (int r) { clientRetries_ = r; }

   public boolean getClone () { return clone_; }
   public void    setClone (boolean b) { clone_ = b; }

   public String  getClonePool () { return clonePool_; }
   public void    setClonePool (String p) { clonePool_ = p; }
   public String  getOptions() {return options_;}
   public void    setOptions(String iOpts) {options_ = iOpts;}
   public String getLevel() {return level_;}
   public void setLevel(String iLevel) {level_ = iLevel;}
   

   public String getPrinter() {return printer_;}
   public void setPrinter(String iPrinter) {printer_ = iPrinter;}
   
   public String getSchedule() {return schedule_;} 
   public void setSchedule(String iSchedule) {schedule_ = iSchedule;}
   public String getScheduleTime() {return scheduleTime_;} 
   public void setScheduleTime(String iScheduleTime) {scheduleTime_ = iScheduleTime;}

   public int getInactivityTimeOut() {return inactivityTimeOut_;}
   /**
    * inactivityTimeOut_ stores the value as given, with no unit conversion.
    */
   public void setInactivityTimeOut(int iInactivityTimeOut) {inactivityTimeOut_ = iInactivityTimeOut;}

   public String getWorklist() {return worklist_;}
   public void setWorklist(String iWorklist) {worklist_ = iWorklist;}
   
   public String getCompletion() {return completion_;}
   public void setCompletion(String iCompletion) {completion_ = iCompletion;}

   public String getMigrationClonePool() {return migrationClonePool_;}
   /**
    * The migration clone pool is stored separately from clonePool_; each has its own accessors.
    */
   public void setMigrationClonePool(String migrationClonePool) {migrationClonePool_ = migrationClonePool;}
   
   public String getSavegrpParallelism() {return savegrpParallelism_;}
   public void setSavegrpParallelism(String p) {savegrpParallelism_ = p;}

   /**
    * The getter is named getComments while the setter is setComment; both use comment_.
    */
   public String getComments() {return comment_;}
   public void setComment(String c) {comment_ = c;}
}
