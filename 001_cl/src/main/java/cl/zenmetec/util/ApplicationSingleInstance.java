package cl.zenmetec.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * Applications may register a local port number using single instance methods to make sure
 * only one instance of the application runs each time in a local machine.
 */
public class ApplicationSingleInstance {
	/**
	 * Single instance lock: the first instance binds a loopback port; later ones send their
	 * arguments to it and exit.
	 */
	static final Logger log = Logger.getLogger(ApplicationSingleInstance.class.getName());
	static final String MAGIC_HEADER = "$$new instance$$";
	static final String LINE_SEPARATOR = "line.separator";
	static final int SOCKET_TIMEOUT_ms = 2000;
	
	static ServerSocket serverSocket = null;
	static volatile Thread thisthrd = null;
	static InstanceListener instanceListener = null;
	
	/**
	 * Register in a local port number, to make sure only one instance is running, in a
	 * local machine. If another instance is sensed, the arguments of the new instance
	 * are sent to the old instance for processing.
	 * 
	 * @param port the port number.
	 * @param args the command line arguments.
	 * @return true if this instance shoul run, false otherwise.
	 */
	public static boolean registerSingleInstance (int port, String[] args, InstanceListener listener) {
		boolean result = false;
		
		InetAddress address = null;
		try {
			// Bound to loopback only, so just processes on this machine can reach the lock.
			byte[] bs = {127, 0, 0, 1};
			address = InetAddress.getByAddress(bs);
		} catch (UnknownHostException e) {
			insuperableException(e);
		}
		
		try {
			// A bind failure is taken to mean another instance already holds the port.
			serverSocket = new ServerSocket (port, 10, address);
			serverSocket.setSoTimeout(SOCKET_TIMEOUT_ms);
			instanceListener = listener;
			thisthrd = new Thread(new LockingSocketThread());
			thisthrd.start();
			result = true;
		} catch (IOException e) {
			log.info(String.format("Locking port already taken (%s)", e.getMessage()));
			try {
				Socket socket = new Socket(address, port);
				StringBuffer sb = new StringBuffer();
				sb.append(MAGIC_HEADER);
				if ( (args != null) && (args.length > 0 ) ) {
					for ( String arg : args ) {
						// Tabs separate arguments, so an argument that contains a tab splits into
						// two on the receiving side.
						if ( sb.length() > MAGIC_HEADER.length() ) {
							sb.append('\t');
						}
						sb.append(arg);
					}
				}
				// The receiver reads one line, so the message must end with a line separator.
				sb.append(System.getProperty(LINE_SEPARATOR));
				String message = sb.toString();
				socket.getOutputStream().write(message.getBytes());
				socket.getOutputStream().flush();
				socket.close();
				result = false;
			} catch (IOException ee) {
				insuperableException(ee);
			}
		}
		
		return result;
	}
	
	/**
	 * Unlock, hopefully, the singleton lock. It does not guarantee that locking the port will
	 * not be prevented. It could be prevented by some modular security system, but is not design goal.
	 * 
	 */
	public static void unregisterSingleInstance () {
		if ( thisthrd != null ) {
			thisthrd = null;
		}
		if ( serverSocket != null ) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				log.warning(String.format("Problems closing locking server socket: %s", e.getMessage()));
			}
		}
	}
	
	/**
	 * Ends the whole process with status 1.
	 */
	static void insuperableException (Exception e) {
		log.severe(String.format("Single instance insuperable exception: %s", e.getMessage()));
		System.exit(1);
	}
	
	public interface InstanceListener {
		public void newInstance (String[] args);
	}
	
	static class LockingSocketThread implements Runnable {

		public void run() {
			Thread thrdinst = Thread.currentThread();
			
			// Accept times out every 2 seconds so that clearing thisthrd stops the loop.
			while ( thrdinst == thisthrd ) {
				if ( serverSocket.isClosed() ) {
					break;
				}
				// the client is closed however its message ends
				try ( Socket client = serverSocket.accept() ) {
					BufferedReader brdr = new BufferedReader (new InputStreamReader(client.getInputStream()));
					String message = brdr.readLine();
					// readLine returns null if a client closes without sending a line.
					if ( message != null && message.startsWith(MAGIC_HEADER) ) {
						String parameters = message.substring(MAGIC_HEADER.length());
						// With no arguments this gives an empty array.
						String[] args = parameters.isEmpty() ? new String[0] : parameters.split("\t");
						if ( instanceListener != null ) {
							instanceListener.newInstance(args);
						}
					}
					brdr.close();
				} catch (SocketTimeoutException e) {
					
				} catch (IOException e) {
					log.warning(String.format("locking socket exception: %s", e.getMessage()));
					// one client's failure leaves the lock serving; a closed lock ends it
					if ( serverSocket.isClosed() ) {
						thrdinst = null;
					}
				}
			}
			
		}
		
	}

	/**
	 * Returns null if another instance holds the lock; otherwise gathers arguments from this and
	 * later instances until none arrives for stepTimeout.
	 */
	public static String[] lockSingleInstance (int port, String[] args, long stepTimeout, TimeUnit unit, boolean keepLock) {
		final List<String> arglist = Collections.synchronizedList(new ArrayList<String>());
		
		final TimedListener listener = new TimedListener(arglist, unit.toMillis(stepTimeout));
		
		boolean success = registerSingleInstance(port, args, listener);
		if ( ! success ) {
			return null;
		}
		
		log.info("listening instances for a while...");
		
		for ( String s : args ) {
			arglist.add(s);
		}
		
		// Checks five times per step; a 1 second step is checked every 200 ms.
		long checkStep_ms = unit.toMillis(stepTimeout)/5L;
		
		while ( true ) {
			if ( listener.isDone() ) {
				break;
			}
			
			try {
				Thread.sleep(checkStep_ms);
			} catch ( InterruptedException e ) {
				System.out.println(e.getMessage());
			}
		}
		
		if ( ! keepLock ) {
			log.info("unlocking");
			unregisterSingleInstance();
		}
		
		return arglist.toArray(new String[0]);
	}
	
	static class TimedListener implements InstanceListener {
		final List<String> arglist;
		final long timeOutStep_ms;
		/**
		 * Deadline; each new instance pushes it one step forward.
		 */
		AtomicLong timeout = new AtomicLong();
		
		TimedListener(List<String> arglist, long timeOutStep_ms) {
			this.arglist = arglist;
			this.timeOutStep_ms = timeOutStep_ms;
			timeout.set(System.currentTimeMillis() + timeOutStep_ms);
		}
		
		public boolean isDone() {
			if ( System.currentTimeMillis() > timeout.get() ) {
				return true;
			}
			return false;
		}
		
		/**
		 * Called on the socket thread while the caller reads arglist, which is synchronized.
		 */
		public void newInstance(String[] newArgs) {
			timeout.set(System.currentTimeMillis() + timeOutStep_ms);
			for ( String s : newArgs ) {
				arglist.add(s);
			}
		}
	}

}
