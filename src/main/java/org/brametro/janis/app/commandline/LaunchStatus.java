package org.brametro.janis.app.commandline;

/**
 * What a command line mode returns once launched: keep the process alive (a window is open) or
 * exit with the given status.
 */
public enum LaunchStatus {
	/**
	 * -1 is never used as a process exit status: a window is open and the process goes on.
	 */
	KEEP_RUNNING(-1),
	EXIT_STATUS_OK(0),
	EXIT_STATUS_ERROR(1),
	/**
	 * Returned when checkOptions() fails, and by the list mode for bad refs, an unopenable output
	 * or a failed connection.
	 */
	EXIT_STATUS_OPTIONS_ERROR(2);

	private final int exitStatus;

	private LaunchStatus(int exitStatus) {
		this.exitStatus = exitStatus;
	}

	/**
	 * @return the process exit status (meaningless for KEEP_RUNNING)
	 */
	public int getExitStatus() {
		return exitStatus;
	}
}
