package mod.sys.backup.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * The default process util does not allow us to write data to the process.
 * The default will also hang if there is input that we do not read.
 * This utility class is used instead of the default process util to allow
 * for writing and auto threading.
 */
public class ExtendedProcessUtil
{
	/**
	 * Set once by the constructor and used for every log line, the line parsing and the ready
	 * signal.
	 */
	private ExternalCommand m_ExternalCommand;

	/**
	 * Reads the process's standard output despite its name; each line goes to the command's
	 * parseLine.
	 */
	private StreamGrabber m_Stdin;
	private StreamGrabber m_Stderr;
	/**
	 * Wraps the process's input stream; despite the name, this is where writeToProcess sends data.
	 */
	private DataOutputStream m_Stdout;

	private Process m_Process;
	
	/**
	 * Controls three things: whether stderr is read, whether the reader thread is joined, and
	 * whether "exit" is sent on stop.
	 */
	private boolean m_IsInteracting;
	private Logger m_Logger = Logger.getLogger(ExtendedProcessUtil.class.getName());




	//========================
	//=== Constructor(s)
	//========================

	/**
	 * Create for the given command, interactive or not
	 */
	public ExtendedProcessUtil(ExternalCommand extCmd, boolean doesInteract) throws IllegalArgumentException
	{
		m_ExternalCommand = extCmd;
		m_IsInteracting = doesInteract;

		// Only the command is checked here; a null extCmd fails with a NullPointerException before
		// this test.
		if(m_ExternalCommand.getCommand() == null)
		{
			throw new IllegalArgumentException("command cannot be null");
		}
	}



	/**
	 * Starts the process; a non-interactive command is read to the end and stopped again
	 */
	public void startExec() throws Exception
	{
		m_Logger.debug("ExtendedProcessUtil.startExec(): Executing-->" + m_ExternalCommand.getCommandToExecute());
		try
		{
			String [] envVars = m_ExternalCommand.getEnvironmentVariables();

			// A second start on the same instance is refused while m_Process is set, and stopExec
			// never clears it.
			if (m_Process != null)
			{
				throw new IllegalStateException("Process already running!");
			}

			// With null environment variables the child inherits this JVM's environment; otherwise
			// it gets only the given array.
			if(envVars != null)
			{
				m_Process = Runtime.getRuntime().exec(m_ExternalCommand.getCommandToExecuteWithParams(),
				                                      envVars);
			}
			else
			{
				m_Process = Runtime.getRuntime().exec(m_ExternalCommand.getCommandToExecuteWithParams());
			}

			// This is reached only if exec did not throw, so a failed launch leaves the status
			// flag untouched.
			m_ExternalCommand.setExecutionStatusFlag(true);
			m_Logger.debug("ExtendedProcessUtil.startExec(): Succesfully executed-->" + m_ExternalCommand.getCommandToExecute());

			m_Stdout = new DataOutputStream(m_Process.getOutputStream());

			//=== Start the thread to read the stderr; a non-interactive command's stderr is only drained
			if(m_IsInteracting)
			{
				// Stderr is parsed only for interactive commands; a non-interactive command's stderr
				// is read and discarded in the background.
				m_Stderr = new StreamGrabber(m_Process.getErrorStream(), "stderr_" + this.hashCode());
			}
			else
			{
				drainStream(m_Process.getErrorStream());
			}

			//=== Start the thread to read and parse what the command produces
			m_Stdin = new StreamGrabber(m_Process.getInputStream(), "stdin_" + this.hashCode());
		}
		finally
		{
			// Runs even when the launch throws, so a non-interactive command is always stopped
			// before this method returns or rethrows.
			if(!m_IsInteracting)
			{
				m_Logger.debug("ExtendedProcessUtil.startExec(): Finally block - stopping non-interactive cmd-->" +
					            	    				   m_ExternalCommand.getCommandToExecute());
				// The stdout reader was already joined, so the output is fully parsed by the time
				// the process is destroyed.
				stopExec();
			}
		}
	}



	/**
	 * Reads and discards the given stream on a daemon thread until it ends
	 */
	private void drainStream(final InputStream inputStream)
	{
		Thread drainer = new Thread(new Runnable()
		{
			public void run()
			{
				byte[] buffer = new byte[4096];
				try
				{
					while (inputStream.read(buffer) != -1) { }
				}
				catch (IOException ioe)
				{
					m_Logger.debug("ExtendedProcessUtil.drainStream(): IOException caught-->" + ioe.getMessage());
				}
			}
		}, "stderr_drain_" + this.hashCode());
		drainer.setDaemon(true);
		drainer.start();
	}



	/**
	 * Stops the stream readers, closes stdout and destroys the process
	 */
	public void stopExec()
	{
		m_Logger.debug("ExtendedProcessUtil.stopExec(): Stopping-->" + m_ExternalCommand.getCommandToExecute());

		if(m_IsInteracting)
		{
			// Sent before the readers stop and the pipe closes, so an interactive process is asked
			// to quit before it is destroyed.
			this.writeToProcess("exit");
		}

		if(m_Stdin != null)
		{
			m_Stdin.stop();
		}

		if(m_Stderr != null)
		{
			m_Stderr.stop();
		}

		try
		{
			// If startExec failed before the stream was created, m_Stdout is null; the
			// NullPointerException is caught and logged below.
			m_Stdout.close();
		}
		catch(IOException ioe)
		{
			m_Logger.info("ExtendedProcessUtil.stopExec(): IOException caught closing stdout-->" + ioe.getMessage());
			m_Logger.info("ExtendedProcessUtil.stopExec():    on process-->" + m_ExternalCommand.getCommandToExecute());
		}
		catch(Exception e)
		{
			m_Logger.info("ExtendedProcessUtil.stopExec(): Exception caught-->" + e.getMessage());
			m_Logger.info("ExtendedProcessUtil.stopExec():    on process-->" + m_ExternalCommand.getCommandToExecute());
		}


		if(m_Process != null)
		{
			m_Logger.debug("ExtendedProcessUtil.stopExec(): Process (" + m_ExternalCommand.getCommandToExecute() +
			               ") requested to stop.  Destroying process");
			m_Process.destroy();
		}
	}




	/**
	 * Writes the string to the process, adding a newline if it has none
	 */
	public void writeToProcess(String s)
	{
		// With no process, the waiter is released and the command marked failed, so
		// waitUntilDataReady does not block forever.
		if (m_Process == null)
		{
			m_Logger.info("ExtendedProcessUtil.writeToProcess(): Requested to write data to process (" +
			              m_ExternalCommand.getCommandToExecute() + "), but process is null");

			/* If we fail, then tell the calling process so it does not hang */
			m_ExternalCommand.setExecutionStatusFlag(false);
			m_ExternalCommand.signalDataIsReady();
		}
		else if (m_Stdout != null && s != null && s.length() > 0)
		{
			try
			{
				// Only a string with no newline anywhere gets one appended; "a\nb" is sent as is.
				if(s.indexOf("\n") < 0)
				{
					m_Stdout.writeBytes(s + "\n");
					m_Logger.info("ExtendedProcessUtil.writeToProcess(): Wrote to process (cr added), not printing contents for security reasons");
				}
				else
				{
					m_Stdout.writeBytes(s);
					m_Logger.info("ExtendedProcessUtil.writeToProcess(): Wrote to process (no cr added), not printing contents for security reasons");
				}

				// Flushed after every write so the process sees the line at once instead of when
				// the buffer fills.
				m_Stdout.flush();
			}
			catch(Exception e)
			{
				try
				{
					m_Logger.info("ExtendedProcessUtil.writeToProcess(): Error writing to process-->" + e.toString());
					m_Logger.info("ExtendedProcessUtil.writeToProcess(): Attempting to restart cmd-->" + m_ExternalCommand.getCommandToExecute());
					// startExec throws IllegalStateException while m_Process is set, so this
					// restart lands in the catch below and the string is not resent.
					startExec();
					writeToProcess(s);

					m_Logger.info("ExtendedProcessUtil.writeToProcess(): Command successfully restarted-->" +
						                                             m_ExternalCommand.getCommandToExecute());
				}
				catch(Exception ee)
				{
					m_Logger.info("ExtendedProcessUtil.writeToProcess(): Error restarting process-->" + ee.toString());
					m_Logger.error(ee);
				}
			}
		}
	}



	/**
	 * Reads from both stdin and stderr of the process.  These streams need to be read
	 * so that the process does not hang if the streams fill up.
	 */
	private class StreamGrabber
	{
		private Thread         m_InternalThread;
		private Runnable       m_Runnable;
		private BufferedReader m_Reader;
		private String         m_Name;
		private boolean        m_DoRun = true; //Set to false in order to voluntarily kill the thread


		/**
		 * The constructor starts the thread; for a non-interactive command it also blocks until
		 * the stream ends.
		 */
		public StreamGrabber(final InputStream inputStream, String type) throws IOException
		{
			m_Name = type;

			m_Runnable = new Runnable()
			{
				public void run()
				{
					int nullCounter = 0;

					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					m_Reader = new BufferedReader(inputStreamReader);

					String line = null;
					try
					{
						while (m_DoRun && (line = m_Reader.readLine()) != null)
						{
							// nullCounter is reset to 0 on every line and only raised after the
							// loop has ended, so this break is never taken.
							if (nullCounter >= 3)
							{
								break;
							}

							nullCounter = 0;
							m_ExternalCommand.parseLine(line);

						}
						m_Logger.info("ExtendedProcessUtil.StreamGrabber.Runnable.run(): StreamGrabber thread dead-->" + m_Name);
					}
					catch (IOException ioe)
					{
						// The counter is at most 1 here, so this debug message is never logged.
						if (++nullCounter >= 3)
						{
							m_Logger.debug("ExtendedProcessUtil.StreamGrabber.Runnable.run(): IOError \n   Error-->" + ioe.getMessage());
						}
					}
				}
			}; //end runnable


			start();
		}




		public void start()
		{
			if (m_InternalThread == null)
			{
				m_InternalThread = new Thread(m_Runnable,
				                              "ExtendProcessUtil.StreamGrabber_" + m_Name);
				// This replaces the name given to the Thread constructor just above, so the thread
				// is named by m_Name alone.
				m_InternalThread.setName(m_Name);
				m_InternalThread.start();

				if(!m_IsInteracting)
				{
					try
					{
						// Joining makes startExec synchronous for non-interactive commands: every
						// output line is parsed before stopExec runs.
						m_InternalThread.join();
					}
					catch(InterruptedException ie)
					{
						m_Logger.debug("ExtendedProcessUtil.StreamGrabber.start(): Thread interrupted-->" +
							            			                m_InternalThread.getName());
						Thread.currentThread().interrupt();
					}
				}
			}
		}



		public void stop()
		{
			if (m_InternalThread != null)
			{
				// Only checked between lines; a thread blocked in readLine is released by the
				// close below, not by the interrupt.
				m_DoRun = false;
				m_Logger.debug("ExtendedProcessUtil.StreamGrabber.stop(): Interrupting thread-->" + m_InternalThread.getName());

				try
				{
					m_InternalThread.interrupt();
				}
				catch(SecurityException se) { }
				catch(Exception e) { }

				m_InternalThread = null;
			}

			try
			{
				if (m_Reader != null)
				m_Reader.close();
			}
			catch (IOException ioe)
			{
				m_Logger.info("ExtendedProcessUtil.StreamGrabber.stop(): IOException caught-->" + ioe.getMessage());
				m_Logger.debug(ioe);
			}
			catch (Exception e)
			{
				m_Logger.info("ExtendedProcessUtil.StreamGrabber.stop(): Exception caught-->" + e.getMessage());
				m_Logger.debug(e);
			}
		}




		public void finalize()
		{
			if(m_Reader != null)
			{
				try
				{
					m_Reader.close();
				}
				catch (IOException ioe)
				{
					m_Logger.info("ExtendedProcessUtil.StreamGrabber.finalize(): IOException caught closing stream-->" + ioe.getMessage());
				}
				catch (Exception e)
				{
					m_Logger.info("ExtendedProcessUtil.StreamGrabber.finalize(): Exception caught closing stream-->" + e.getMessage());
				}
			}
		}

	}

}
