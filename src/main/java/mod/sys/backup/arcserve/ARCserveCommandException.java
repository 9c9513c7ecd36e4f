/*
 * Checked exception that carries only a text message to its caller.
 */
package mod.sys.backup.arcserve;

public class ARCserveCommandException    extends    Exception    {

    private static final long serialVersionUID = 6233878403745386248L;

    public ARCserveCommandException(String msg)       {
        super(msg);
    }
}
