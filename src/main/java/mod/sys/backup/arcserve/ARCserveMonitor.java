package mod.sys.backup.arcserve;

/**
 * This defines some constants and methods to be used by an actual monitor class.
 */
 public interface ARCserveMonitor extends Runnable, ARCserveLogConstants {

	/**
	 * Lets a monitor running on its own thread be told to stop.
	 */
	public void stopArcServe();

}
