package mod.sys.backup.bex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This class represents collection of BEX job tasks (BEXTask).
 * The structure BEXJobTasks is shown below:
 *
 *
 *                            BEXJobTasks
 *                            -----------
 *
 *    Task#1               Task#2                    Task#3
 *    -------------        -------------------       --------------------------------
 *    tID: 12000           tID: 12010                tID: 12013
 *    Status: Done         Status: Serializing       Status: Done
 *    Bytes: 345 KiB       Bytes: 0 Bytes            Bytes: 7 GiB
 *    Bytes/min: 0         Bytes/min: 478 MiB        Bytes/min: 4 GiB
 *    Vsn: ert045          Vsn: w09355               Vsn: ert049
 *    Drive: 1             Drive: *                  Drive: 2
 *    Partition: 1         Partition: *              Partition: 1
 *    Start time:          Start time:               Start time:
 *    Done time:           Done time:               Done time:
 */


public class BEXJobTasks {

    /**
     * Keyed by task id; adding a task with an id already present replaces the earlier task.
     */
    HashMap jobTasks;
    /**
     * Starts at zero and only increases, so every "ttFake" task added to this collection gets a
     * distinct suffix.
     */
    int fakeTaskCounter;

    public BEXJobTasks() {
        jobTasks = new HashMap();
    }

    /**
     * Tasks whose id starts with "ttFake" get a counter appended to the id and added to their
     * start time, so several such tasks don't overwrite one another. For example, the second one
     * with id "ttFake" and start "1000" is stored as "ttFake2" with start "1002". The start time
     * must be numeric text or the conversion throws.
     */
    public void addTask(BEXTask task){
        String taskId = task.getTaskID();
        if(taskId.startsWith("ttFake")) {
            ++fakeTaskCounter;
            taskId = taskId + fakeTaskCounter;
            String timestamp = String.valueOf(new Long(task.getStartTime()).longValue() + fakeTaskCounter);
            task.setStartTime(timestamp);
        }
        jobTasks.put(taskId,task);
    }

    public int getNumberTasks(){
        return jobTasks.size();
    }

    public BEXTask getTask(String key){
        return (BEXTask)jobTasks.get(key);
    }

    public BEXTask removeTask(String key) {
        return (BEXTask)jobTasks.remove(key);
    }

    /**
     * Returns the live key set, so removing through it removes tasks, and adding a task while
     * iterating over it fails.
     */
    public Set getKeys(){
        return jobTasks.keySet();
    }

    public void dumpJobTasks(){

        Set taskKeys = jobTasks.keySet();
        Iterator tk = taskKeys.iterator();
        while (tk.hasNext()){
            ((BEXTask)jobTasks.get(tk.next())).dumpTask();
        }
    }




}
