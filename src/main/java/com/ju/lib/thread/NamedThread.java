/*
 * Thread whose name is the given name prefixed with "ju-". It can carry an Android process
 * priority, which run() applies on the new thread itself before the target runs.
 */
package com.ju.lib.thread;

import com.ju.lib.log.Logger;

public class NamedThread extends Thread {

	private Integer priority = null;

	public NamedThread(Runnable target, String name) {
		super(target, "ju-" + name);
	}

	public NamedThread(ThreadGroup group, Runnable target, String name, long stackSize) {
		super(group, target, "ju-" + name, stackSize);
	}

	// The priority can only be set once.
	public NamedThread setThreadPriority2(Integer threadPriority) {
		// A null argument is ignored; the double-checked lock keeps the first non-null value, and
		// each later call logs both the kept value and the refused one.
		if(threadPriority == null) return this;
		if(priority == null) {
			synchronized(this) {
				if(priority == null) {
					this.priority = threadPriority;
					Logger.warn("JuThread", "setThreadPriority(),  threadPriority = ", threadPriority);
					return this;
				}
			}
		}
		Logger.error("JuThread", "setThreadPriority(),  has set thread priority. this.threadPriority = ", priority, ", threadPriority = ", threadPriority);
		return this;
	}

	private static Integer defaultPriority;

	@Override
	public void run() {
		// android.os.Process.setThreadPriority acts on the calling thread, so it must run here
		// rather than in the setter; the per-thread value wins over defaultPriority.
		if(priority != null) {
			android.os.Process.setThreadPriority(priority);
		} else if(defaultPriority != null) {
			android.os.Process.setThreadPriority(defaultPriority);
		}
		super.run();
	}
}
