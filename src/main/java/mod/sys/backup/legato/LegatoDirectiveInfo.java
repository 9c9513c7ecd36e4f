/*
 * Pairs a directive name with its text; toString prints each on its own line, and a null prints as
 * "null".
 */
package mod.sys.backup.legato;

public class LegatoDirectiveInfo
{
	public String name ;
	public String directive;
	
	public LegatoDirectiveInfo(String pName, String pDirective) {
		name = pName;
		directive = pDirective;
	}
	
	public String toString() {
		String result = new String();

		result += name + "\n";
		result += directive + "\n";
		
		return result;
	}
}
