/*
 * ThreadFactory that makes numbered NamedThread instances named "ju-" + name + "-thread-" + n,
 * with n counting from 1, forced to be non-daemon at normal Java priority.
 */
package com.ju.lib.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

	private final ThreadGroup group;
	private final AtomicInteger threadNumber = new AtomicInteger(1);
	private final String namePrefix;
	private final String baseName;
	private Integer priority;

	public NamedThreadFactory(String name) {
		SecurityManager s = System.getSecurityManager();
		group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
		namePrefix = name + "-thread-";
		baseName = name;
	}

	@Override
	public Thread newThread(Runnable r) {
		// Stack size 0 leaves the size to the platform; a null priority field leaves the thread
		// without a per-thread Android priority.
		Thread t = new NamedThread(group, r, namePrefix + threadNumber.getAndIncrement(), 0).setThreadPriority2(priority);
		// New threads inherit daemon status from the creating thread, so it is cleared here.
		if(t.isDaemon()) {
			t.setDaemon(false);
		}
		// Java priority is set to normal here, separately from the Android priority that
		// NamedThread applies when it runs.
		if(t.getPriority() != Thread.NORM_PRIORITY) {
			t.setPriority(Thread.NORM_PRIORITY);
		}
		return t;
	}
}
