package org.brametro.tools;

/**
 * Texts describing the Java runtime and the system.
 */
public final class JavaInfo {

	private JavaInfo() {
	}

	/** "Java 17.0.2 (Eclipse Adoptium)". */
	public static String getJavaString() {
		// A property that is not set is written as "null".
		return "Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")";
	}

	/** "Linux 5.15 (amd64)". */
	public static String getOSString() {
		return System.getProperty("os.name") + " " + System.getProperty("os.version") + " ("
				+ System.getProperty("os.arch") + ")";
	}

	/** Name, version and vendor of the virtual machine. */
	public static String getVirtualMachineString() {
		// A property that is not set is written as "null".
		return System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version") + " ("
				+ System.getProperty("java.vm.vendor") + ")";
	}
}
