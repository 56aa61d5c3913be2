/*
 * Keeps a tree of named ThreadGroups built from dotted paths, hands out thread factories that
 * place new threads in a group, and prints the tree with each group's active thread count, either
 * once or on a fixed schedule. The tree is static state rooted at a node with no name and no
 * group. The public methods that change it or the schedule are synchronized on the class, because
 * the child maps are plain HashMaps.
 */
package cl.zenmetec.util;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class UtilThread {

	static Map<String, ThreadGroup> threadGroups = null;
	/**
	 * A node of the group tree: its children by name, and the ThreadGroup created once when the
	 * node is built.
	 */
	static class ThreadGroupHierarchyNode {
		final String name;
		final Map<String, ThreadGroupHierarchyNode> nodes;
		final ThreadGroup threadGroup;
		public ThreadGroupHierarchyNode(ThreadGroup parent, String name) {
			this.name = name;
			this.nodes = new HashMap<String, ThreadGroupHierarchyNode>();
			// Only the root has a null name and no group; a top-level name gets a group whose
			// parent is the creating thread's current group.
			if(name == null)
				this.threadGroup = null;
			else
				if(parent == null)
					this.threadGroup =new ThreadGroup(name);
				else
					this.threadGroup =new ThreadGroup(parent, name);
			
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Equality and hash use only the name, which matches how children are keyed in the
			// parent's map.
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return result;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if(obj instanceof ThreadGroupHierarchyNode)
				return this.name.equals(((ThreadGroupHierarchyNode)obj).name);
			return false;
		}

		protected ThreadGroup getThreadGroup(){
			return this.threadGroup;
		}
		protected Iterable<String> getNodeNames(){
			return this.nodes.keySet();
	
		}
		

		protected Iterable<ThreadGroupHierarchyNode> getThreadGroups(){
			return this.nodes.values();
	
		}
	}
	final static ThreadGroupHierarchyNode threadGroupRoot = new ThreadGroupHierarchyNode(null, null);
	
	/**
	 * Returns the named child, creating it and its ThreadGroup on first use, so repeated calls
	 * with the same path share one group.
	 */
	static ThreadGroupHierarchyNode getThreadGroupPath(ThreadGroupHierarchyNode parent, String name){
		ThreadGroupHierarchyNode tghn = parent.nodes.get(name);
		if(tghn == null){
			tghn = new ThreadGroupHierarchyNode(parent.threadGroup, name);
			parent.nodes.put(name, tghn);
		}
		return tghn;
	}
	
	static ThreadGroupHierarchyNode getThreadGroupPath(String [] names){
		ThreadGroupHierarchyNode tghn = threadGroupRoot;
		for(String name: names){
			tghn = getThreadGroupPath(tghn, name);
		}		
		return tghn;
	}
	

	public static synchronized ThreadGroup createSingleThreadGroup( String path){
		// For example, "app.net.io" finds or makes the group app, then net inside app, then io
		// inside net, and returns io's group.
		return getThreadGroupPath(path.split("\\.")).threadGroup;
	}
	
	static class ThreadGroupFactory implements ThreadFactory{
		final ThreadGroup threadGroup;
		public ThreadGroupFactory( final ThreadGroup threadGroup){
			this.threadGroup = threadGroup;
		}
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(threadGroup, r);
		}
	}
	
	public static class PriorizedThreadGroupFactory implements ThreadFactory{
		final ThreadGroup threadGroup;
		final int priority;
		public PriorizedThreadGroupFactory( final ThreadGroup threadGroup, final int priority){
			this.threadGroup = threadGroup;
			this.priority = priority;
		}
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(threadGroup, r);
			thread.setPriority(priority);
			return thread;
		}
	}
	
	public static synchronized ThreadFactory createThreadGroupFactory(final ThreadGroup threadGroup){
		return new ThreadGroupFactory(threadGroup);
	}
	
	static int getActiveThreadsCount(){
		int result =0;
		for(ThreadGroupHierarchyNode tghn: threadGroupRoot.getThreadGroups()){
			// Sums only the top-level groups; activeCount is an estimate that already includes
			// threads in subgroups.
			result +=tghn.getThreadGroup().activeCount();
		}
		return result;
	}
	
	static int getThreadThreads(Thread thread){
		// A thread that has terminated reports no group and is counted as one.
		int result=1;
		if(thread.getThreadGroup()!=null){
			result =thread.getThreadGroup().activeCount();
		}
		return result;
	}
	static int getThreadThreads(){
		return getThreadThreads(Thread.currentThread());
	}
	public static synchronized void dump(PrintStream pw){
		pw.println(" ------------------------------------------------");
		recursiveDump(pw, threadGroupRoot, " ---- ");

	}
	public static void dump(){
		dump(System.out);
	}
	
	/**
	 * Prints each node's count and name, with children indented two more spaces than their parent;
	 * the root itself is not printed.
	 */
	static void recursiveDump(PrintStream pw, ThreadGroupHierarchyNode tghn, String prefix){
		if(tghn.getThreadGroup()!=null){
			pw.printf("%s%4d %s\n", 
					prefix,
					tghn.getThreadGroup().activeCount(),
					tghn.name);
		}	
		for(ThreadGroupHierarchyNode childNode: tghn.getThreadGroups()){
			recursiveDump(pw, childNode, prefix+"  ");
		}
	}
	
	volatile static ScheduledFuture<?> scheduleFuture = null;
	// a daemon thread, so a stopped or forgotten periodic dump keeps no program from exiting
	static ScheduledExecutorService schdexec =  Executors.newScheduledThreadPool(1, r -> {
		Thread thread = new Thread(r);
		thread.setDaemon(true);
		return thread;
	});
	public static synchronized void startPeriodicDump(long period_ms){
		// The call is ignored while a dump is scheduled, so a new period needs stopPeriodicDump
		// first.
		if(scheduleFuture != null){
			return;
		}
		Runnable runnableDump = 
			new Runnable(){
				public void run(){
					UtilThread.dump();
				}
		};
		// The first dump runs one period after this call, then every period_ms.
		scheduleFuture = schdexec.scheduleAtFixedRate(runnableDump, period_ms, period_ms, TimeUnit.MILLISECONDS);
	}

	public static synchronized void stopPeriodicDump(){
		if(scheduleFuture != null){
			// Cancels without interrupting a dump in progress; clearing the field lets
			// startPeriodicDump schedule again.
			scheduleFuture.cancel(false);
			scheduleFuture = null;
		}
	}
}
