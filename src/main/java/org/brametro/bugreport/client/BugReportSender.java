/*
 * Sends one bug report to a server over HTTP and shows the server's reply to the user. run encodes
 * the report with BugReportCodec and posts it as a form-encoded body. It then reads the whole
 * response as text, logs it, and displays it in a message dialog queued on the Swing event thread.
 * Any error along the way is logged, and then no dialog appears.
 */
package org.brametro.bugreport.client;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.brametro.bugreport.BugReport;
import org.brametro.bugreport.BugReportCodec;

/**
 * Threaded class for sending bug report via HTTP post
 */
public class BugReportSender implements Runnable {
	private static final Logger logger = Logger.getLogger(BugReportSender.class);

	private String bugReportServerUrlStr;
	private BugReport bugReport;
	
	/**
	 * Constructor
	 * @param bugReportServerUrlStr
	 * @param bugReport
	 */
	public BugReportSender(String bugReportServerUrlStr, BugReport bugReport) {
		this.bugReportServerUrlStr = bugReportServerUrlStr;
		this.bugReport = bugReport;
	}
	
	/**
	 * The body is fully written and closed before the response stream is requested, so the server
	 * receives the complete report before the reply is read.
	 */
	public void run() {
		DataOutputStream output = null;
		LineNumberReader reader = null;

		try {
			URL url = new URL(bugReportServerUrlStr);
			logger.info("Send bug report to " + url);
			URLConnection urlConn = url.openConnection();
			urlConn.setDoInput (true);
			urlConn.setDoOutput (true);
			urlConn.setUseCaches (false);
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// Send POST output.
			output = new DataOutputStream(urlConn.getOutputStream());
			// writeBytes keeps only the low eight bits of each char, so the encoded text goes out
			// as one byte per character.
			String content = BugReportCodec.encode(bugReport);
			output.writeBytes (content);
			output.flush ();
			output.close ();
			// Nulling the stream tells the finally block that it is already closed; the reader is
			// handled the same way below.
			output = null;

			// Get response data.
			reader = new LineNumberReader(new InputStreamReader(urlConn.getInputStream(), Charset.forName("UTF-8")));
			StringBuffer response = new StringBuffer();
			String line;
			// Each line gets a trailing newline, so a reply of the lines "OK" and "done" becomes
			// "OK\ndone\n".
			while (null != (line = reader.readLine())) {
				response.append(line);
				response.append("\n");
			}
			reader.close();
			reader = null;
			if (response.length() > 0) {
				logger.info("BugReport server response : ["+response.toString()+"]");
			}
			// Show the server response to the user
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {					
					JOptionPane.showMessageDialog(null, response);
				}
			});
					
		} catch (Throwable t) {
			logger.error(t);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					logger.error("Cannot close URLConnection.output", e);
				}
			}
			if (reader != null) {
				try {
					reader.close ();
				} catch (IOException e) {
					logger.error("Cannot close URLConnection.input", e);
				}
			}
		}
	}
}
