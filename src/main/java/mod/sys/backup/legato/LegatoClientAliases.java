/*
 * Keeps one lazily created, process-wide map from a client alias to its client name. Aliases are
 * added with addClientAlias and resolved with findClient, which returns null when the alias is
 * unknown or the map is empty.
 */
package mod.sys.backup.legato;

import java.util.HashMap;
import java.util.Set;

public class LegatoClientAliases
{
	static LegatoClientAliases singleton;
	
	public static LegatoClientAliases getInstance(){
		
		if(singleton==null)
			singleton = new LegatoClientAliases();
		return singleton;
	}
  //mapping from alias (key) to client name (value)
    HashMap legatoClientAliases = new HashMap();
    public void addClientAlias(String key, String value){
    	
     	// Adding an alias that already exists replaces its earlier client name.
     	legatoClientAliases.put(key, value);
    }
    
    public HashMap getLegatoClientAliases(){
    	
    	// Returns the live map, so changes a caller makes to it affect later lookups.
    	return this.legatoClientAliases;
    }
    
    public Set getKeys(){
    	return this.legatoClientAliases.keySet();
    }
    public String findClient(String alias){
    	String client = null;
    	Set keys = getKeys();
    	if(keys.size() > 0)
    		client = (String)this.legatoClientAliases.get(alias);
    	return client;
    }
    
}
