/*
 * Allows one instance per directory by holding an OS file lock on instance.lock; tryAcquire takes
 * it or returns false, release gives it up.
 */
package com.lorlenex.tibiame;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public final class SingleInstanceLock {

	private String directory = "";
	private File lockFile = null;
	private FileChannel lockChannel = null;
	private FileLock fileLock = null;

	public SingleInstanceLock(String newDirectory) {
		directory = newDirectory;
	}

	public final boolean tryAcquire() {
		try {
			lockFile = new File(directory + File.separatorChar + "instance.lock");
			if (Platform.isWindows && lockFile.exists()) {
				lockFile.delete();
			}
			lockChannel = new RandomAccessFile(lockFile, "rw").getChannel();
			fileLock = lockChannel.tryLock();
			// tryLock gives null when another process holds the lock; the AlreadyRunningException
			// thrown here is swallowed below, so callers just see false, as for any other failure.
			if (fileLock == null) {
				lockChannel.close();
				fileLock = null;
				lockFile = null;
				throw new AlreadyRunningException();
			}
			return true;
		} catch (Throwable e) {
		}
		return false;
	}

	/**
	 * Each step has its own try so one failure doesn't skip the rest; fields are nulled, so repeat
	 * calls do nothing.
	 */
	public final void release() {
		try {
			if (fileLock != null) {
				fileLock.release();
				fileLock = null;
			}
		} catch (Throwable e) {
		}
		try {
			if (lockChannel != null) {
				lockChannel.close();
				lockChannel = null;
			}
		} catch (Throwable e) {
		}
		try {
			if (lockFile != null) {
				lockFile.delete();
				lockFile = null;
			}
		} catch (Throwable e) {
		}
	}
}
