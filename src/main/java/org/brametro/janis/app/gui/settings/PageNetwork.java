/*
 * Provides the settings page for the HTTP proxy: it loads the proxy flag, host, port, login and
 * password from the shared JanisSettings into Swing fields, writes them back on save, and copies
 * them into the JVM-wide System properties that Java networking consults. Components are built
 * lazily by getter methods, and the same instances are reused by the layout code, the
 * enable/disable logic and the event handler. One listener serves both the checkbox, which enables
 * or disables the proxy fields, and the test button. The test validates the fields, applies the
 * unsaved values to System properties for a single request to TEST_URL, and then restores the
 * earlier properties.
 */
package org.brametro.janis.app.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.Versions;
import org.brametro.settings.Settings;

/**
 * Network settings page layout.
 */
public class PageNetwork extends JPanel implements SettingsPage {
	/**
	 * Fixed address fetched by the connectivity test; it also appears in the titles of the result
	 * dialogs.
	 */
	private static final String TEST_URL = "http://www.agency.example/";
	/*
	 * List of GUI components
	 */
	private javax.swing.JPanel jPanelHttpProxy;
	private javax.swing.JCheckBox jCheckBoxProxy;
	private javax.swing.JLabel jLabelProxyHost;
	private javax.swing.JTextField jTextFieldProxyHost;
	private javax.swing.JLabel jLabelProxyPort;
	private javax.swing.JTextField jTextFieldProxyPort;
	private javax.swing.JLabel jLabelProxyAuth;
	private javax.swing.JLabel jLabelProxyLogin;
	private javax.swing.JTextField jTextFieldProxyLogin;
	private javax.swing.JLabel jLabelProxyPassword;
	private javax.swing.JPasswordField jPasswordFieldProxy;

	private javax.swing.JPanel jPanelTest;
	private javax.swing.JButton jButtonTestHttpProxy;

	/**
	 * Listener for GUI actions.
	 */
	private class EventHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Dispatch compares the event source by identity; this works because each lazy getter
			// returns the same instance it registered with this listener.
			if (e.getSource() == getJButtonTestHttpProxy()) {
				testHttpProxy();
			}
			if (e.getSource() == getJCheckBoxProxy()) {
				onJCheckBoxProxy();
			}

		}
	}

	/**
	 * Field initializers run before the constructor body, so this handler already exists when
	 * initialize() builds the checkbox and button and registers it with them.
	 */
	private final EventHandler eventHandler = new EventHandler();

	/**
	 * Constructor.
	 */
	public PageNetwork() {
		super();
		initialize();
	}

	/*
	 * (non-Javadoc)
	 * @see org.brametro.janis.app.gui.settings.SettingsPage#initialValues()
	 */
	@Override
	public void initialValues() {
		Settings s = JanisSettings.getInstance();
		boolean useProxy = s.getBoolean("proxy.http");
		// setSelected does not fire an ActionEvent, so onJCheckBoxProxy is not triggered here; the
		// explicit enableControls call below keeps the fields' enabled state matching the loaded
		// flag.
		getJCheckBoxProxy().setSelected(useProxy);
		getJTextFieldProxyHost().setText(s.getString("proxy.http.host"));
		getJTextFieldProxyPort().setText(s.getString("proxy.http.port"));
		getJTextFieldProxyLogin().setText(s.getString("proxy.http.user"));
		getJPasswordFieldProxy().setText(s.getString("proxy.http.pw"));
		enableControls(useProxy);
	}

	/*
	 * (non-Javadoc)
	 * @see org.brametro.janis.app.gui.settings.SettingsPage#saveValues()
	 */
	@Override
	public void saveValues() {
		Settings s = JanisSettings.getInstance();

		// The fields are stored as typed, with no validation; only the test button runs
		// validateProxySettings.
		boolean useProxy = getJCheckBoxProxy().isSelected();
		s.setBoolean("proxy.http", useProxy);
		s.setString("proxy.http.host", getJTextFieldProxyHost().getText());
		s.setString("proxy.http.port", getJTextFieldProxyPort().getText());
		s.setString("proxy.http.user", getJTextFieldProxyLogin().getText());
		s.setString("proxy.http.pw", new String(getJPasswordFieldProxy().getPassword()));

		// Pushes the values just saved into System properties, so later connections in this JVM
		// use the new proxy configuration without a restart.
		applySettings();
	}

	/**
	 * Component initializer.
	 */
	private void initialize() {
		try {
			this.setName("PageNetwork");
			this.setLayout(new java.awt.GridBagLayout());
			this.setOpaque(false);

			java.awt.GridBagConstraints gbcPanelHttpProxy = new java.awt.GridBagConstraints();
			gbcPanelHttpProxy.gridx = 0;
			gbcPanelHttpProxy.gridy = 0;
			gbcPanelHttpProxy.fill = java.awt.GridBagConstraints.BOTH;
			gbcPanelHttpProxy.weightx = 1;
			// The proxy panel gets no vertical weight, so the test panel in row 1 (weighty 1)
			// takes all extra height and the proxy fields stay at their preferred height at the
			// top.
			gbcPanelHttpProxy.weighty = 0;
			gbcPanelHttpProxy.insets = new java.awt.Insets(4, 4, 4, 4);
			this.add(getJPanelHttpProxy(), gbcPanelHttpProxy);

			java.awt.GridBagConstraints gbcJPanelTest = new java.awt.GridBagConstraints();
			gbcJPanelTest.gridx = 0;
			gbcJPanelTest.gridy = 1;
			gbcJPanelTest.fill = java.awt.GridBagConstraints.BOTH;
			gbcJPanelTest.weightx = 1;
			gbcJPanelTest.weighty = 1;
			gbcJPanelTest.insets = new java.awt.Insets(4, 4, 4, 4);
			this.add(getJPanelTest(), gbcJPanelTest);

		} catch (Throwable t) {
			// Any failure while building the components goes to the application error handler
			// instead of propagating out of the constructor.
			handleException(t);
		}
	}

	/**
	 * Exception handler.
	 * @param t exception to process
	 */
	private void handleException(Throwable t) {
		JanisErrorHandler.catchError(t);
	}

	/**
	 * Return JPanelHttpProxy property value.
	 * @return JPanelHttpProxy property value
	 */
	private JPanel getJPanelHttpProxy() {
		if (jPanelHttpProxy == null) {
			jPanelHttpProxy = new JPanel(new java.awt.GridBagLayout());
			jPanelHttpProxy.setName("JPanelHttpProxy");
			jPanelHttpProxy.setOpaque(false);
			jPanelHttpProxy.setBorder(new javax.swing.border.TitledBorder("HTTP proxy"));

			// A four-column grid: row 0 is the checkbox across all columns, row 1 is host and
			// port, row 2 is the centred authentication hint, and row 3 is login and password. The
			// same constraints variable is reassigned for every cell.
			java.awt.GridBagConstraints gbcJCheckBoxProxy = new java.awt.GridBagConstraints();
			gbcJCheckBoxProxy.gridx = 0;
			gbcJCheckBoxProxy.gridy = 0;
			gbcJCheckBoxProxy.gridwidth = 4;
			gbcJCheckBoxProxy.insets = new java.awt.Insets(4, 4, 4, 4);
			gbcJCheckBoxProxy.fill = java.awt.GridBagConstraints.HORIZONTAL;
			jPanelHttpProxy.add(getJCheckBoxProxy(), gbcJCheckBoxProxy);

			gbcJCheckBoxProxy = new java.awt.GridBagConstraints();
			gbcJCheckBoxProxy.gridx = 0;
			gbcJCheckBoxProxy.gridy = 1;
			// Labels have no right inset and fields have no left inset, so each label sits
			// right-aligned against its field.
			gbcJCheckBoxProxy.insets = new java.awt.Insets(4, 4, 4, 0);
			gbcJCheckBoxProxy.anchor = java.awt.GridBagConstraints.EAST;
			jPanelHttpProxy.add(getJLabelProxyHost(), gbcJCheckBoxProxy);

			gbcJCheckBoxProxy = new java.awt.GridBagConstraints();
			gbcJCheckBoxProxy.gridx = 1;
			gbcJCheckBoxProxy.gridy = 1;
			gbcJCheckBoxProxy.insets = new java.awt.Insets(4, 0, 4, 4);
			gbcJCheckBoxProxy.fill = java.awt.GridBagConstraints.HORIZONTAL;
			// Columns 1 and 3 each have weightx 1, so any extra width is split equally between the
			// two text fields of a row.
			gbcJCheckBoxProxy.weightx = 1;
			jPanelHttpProxy.add(getJTextFieldProxyHost(), gbcJCheckBoxProxy);

			gbcJCheckBoxProxy = new java.awt.GridBagConstraints();
			gbcJCheckBoxProxy.gridx = 2;
			gbcJCheckBoxProxy.gridy = 1;
			gbcJCheckBoxProxy.insets = new java.awt.Insets(4, 4, 4, 0);
			gbcJCheckBoxProxy.anchor = java.awt.GridBagConstraints.EAST;
			jPanelHttpProxy.add(getJLabelProxyPort(), gbcJCheckBoxProxy);

			gbcJCheckBoxProxy = new java.awt.GridBagConstraints();
			gbcJCheckBoxProxy.gridx = 3;
			gbcJCheckBoxProxy.gridy = 1;
			gbcJCheckBoxProxy.insets = new java.awt.Insets(4, 0, 4, 4);
			gbcJCheckBoxProxy.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gbcJCheckBoxProxy.weightx = 1;
			jPanelHttpProxy.add(getJTextFieldProxyPort(), gbcJCheckBoxProxy);

			gbcJCheckBoxProxy = new java.awt.GridBagConstraints();
			gbcJCheckBoxProxy.gridx = 0;
			gbcJCheckBoxProxy.gridy = 2;
			gbcJCheckBoxProxy.gridwidth = 4;
			gbcJCheckBoxProxy.insets = new java.awt.Insets(4, 4, 4, 4);
			gbcJCheckBoxProxy.fill = java.awt.GridBagConstraints.NONE;
			gbcJCheckBoxProxy.anchor = java.awt.GridBagConstraints.CENTER;
			jPanelHttpProxy.add(getJLabelProxyAuth(), gbcJCheckBoxProxy);

			gbcJCheckBoxProxy = new java.awt.GridBagConstraints();
			gbcJCheckBoxProxy.gridx = 0;
			gbcJCheckBoxProxy.gridy = 3;
			gbcJCheckBoxProxy.insets = new java.awt.Insets(4, 4, 4, 0);
			gbcJCheckBoxProxy.anchor = java.awt.GridBagConstraints.EAST;
			jPanelHttpProxy.add(getJLabelProxyLogin(), gbcJCheckBoxProxy);

			gbcJCheckBoxProxy = new java.awt.GridBagConstraints();
			gbcJCheckBoxProxy.gridx = 1;
			gbcJCheckBoxProxy.gridy = 3;
			gbcJCheckBoxProxy.insets = new java.awt.Insets(4, 0, 4, 4);
			gbcJCheckBoxProxy.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gbcJCheckBoxProxy.weightx = 1;
			jPanelHttpProxy.add(getJTextFieldProxyLogin(), gbcJCheckBoxProxy);

			gbcJCheckBoxProxy = new java.awt.GridBagConstraints();
			gbcJCheckBoxProxy.gridx = 2;
			gbcJCheckBoxProxy.gridy = 3;
			gbcJCheckBoxProxy.insets = new java.awt.Insets(4, 4, 4, 0);
			gbcJCheckBoxProxy.anchor = java.awt.GridBagConstraints.EAST;
			jPanelHttpProxy.add(getJLabelProxyPassword(), gbcJCheckBoxProxy);

			gbcJCheckBoxProxy = new java.awt.GridBagConstraints();
			gbcJCheckBoxProxy.gridx = 3;
			gbcJCheckBoxProxy.gridy = 3;
			gbcJCheckBoxProxy.insets = new java.awt.Insets(4, 0, 4, 4);
			gbcJCheckBoxProxy.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gbcJCheckBoxProxy.weightx = 1;
			jPanelHttpProxy.add(getJPasswordFieldProxy(), gbcJCheckBoxProxy);

		}
		return jPanelHttpProxy;
	}

	/**
	 * Return JCheckBoxProxy property value.
	 * @return JCheckBoxProxy property value
	 */
	private javax.swing.JCheckBox getJCheckBoxProxy() {
		if (jCheckBoxProxy == null) {
			jCheckBoxProxy = new javax.swing.JCheckBox("Use a proxy server");
			jCheckBoxProxy.addActionListener(eventHandler);
			jCheckBoxProxy.setOpaque(false);
			// The U mnemonic toggles the checkbox with the keyboard.
			jCheckBoxProxy.setMnemonic((java.awt.event.KeyEvent.VK_U));
		}
		return jCheckBoxProxy;
	}

	/**
	 * Return JLabelProxyHost property value.
	 * @return JLabelProxyHost property value
	 */
	private javax.swing.JLabel getJLabelProxyHost() {
		if (jLabelProxyHost == null) {
			jLabelProxyHost = new javax.swing.JLabel("Host : ");
			jLabelProxyHost.setOpaque(false);
			// setLabelFor makes the displayed H mnemonic move focus to the host field.
			jLabelProxyHost.setLabelFor(getJTextFieldProxyHost());
			jLabelProxyHost.setDisplayedMnemonic((java.awt.event.KeyEvent.VK_H));
		}
		return jLabelProxyHost;
	}

	/**
	 * Return JTextFieldProxyHost property value.
	 * @return JTextFieldProxyHost property value
	 */
	private javax.swing.JTextField getJTextFieldProxyHost() {
		if (jTextFieldProxyHost == null) {
			// The 10-column argument only sets the preferred width; it does not limit input
			// length.
			jTextFieldProxyHost = new javax.swing.JTextField(10);
		}
		return jTextFieldProxyHost;
	}

	/**
	 * Return JLabelProxyPort property value.
	 * @return JLabelProxyPort property value
	 */
	private javax.swing.JLabel getJLabelProxyPort() {
		if (jLabelProxyPort == null) {
			jLabelProxyPort = new javax.swing.JLabel("Port : ");
			jLabelProxyPort.setOpaque(false);
			jLabelProxyPort.setLabelFor(getJTextFieldProxyPort());
			jLabelProxyPort.setDisplayedMnemonic((java.awt.event.KeyEvent.VK_P));
		}
		return jLabelProxyPort;
	}

	/**
	 * Return JTextFieldProxyPort property value.
	 * @return JTextFieldProxyPort property value
	 */
	private javax.swing.JTextField getJTextFieldProxyPort() {
		if (jTextFieldProxyPort == null) {
			jTextFieldProxyPort = new javax.swing.JTextField(10);
		}
		return jTextFieldProxyPort;
	}

	/**
	 * Return JLabelProxyAuth property value.
	 * @return JLabelProxyAuth property value
	 */
	private javax.swing.JLabel getJLabelProxyAuth() {
		if (jLabelProxyAuth == null) {
			jLabelProxyAuth = new javax.swing.JLabel(
					"If your proxy requires authentification please enter login and password");
			jLabelProxyAuth.setOpaque(false);
			// With no target component, this hint label carries no mnemonic and moves focus
			// nowhere.
			jLabelProxyAuth.setLabelFor(null);
		}
		return jLabelProxyAuth;
	}

	/**
	 * Return JLabelProxyLogin property value.
	 * @return JLabelProxyLogin property value
	 */
	private javax.swing.JLabel getJLabelProxyLogin() {
		if (jLabelProxyLogin == null) {
			jLabelProxyLogin = new javax.swing.JLabel("Login : ");
			jLabelProxyLogin.setOpaque(false);
			jLabelProxyLogin.setLabelFor(getJTextFieldProxyLogin());
			jLabelProxyLogin.setDisplayedMnemonic((java.awt.event.KeyEvent.VK_L));
		}
		return jLabelProxyLogin;
	}

	/**
	 * Return JTextFieldProxyLogin property value.
	 * @return JTextFieldProxyLogin property value
	 */
	private javax.swing.JTextField getJTextFieldProxyLogin() {
		if (jTextFieldProxyLogin == null) {
			jTextFieldProxyLogin = new javax.swing.JTextField(10);
		}
		return jTextFieldProxyLogin;
	}

	/**
	 * Return JLabelProxyPassword property value.
	 * @return JLabelProxyPassword property value
	 */
	private javax.swing.JLabel getJLabelProxyPassword() {
		if (jLabelProxyPassword == null) {
			jLabelProxyPassword = new javax.swing.JLabel("Password : ");
			jLabelProxyPassword.setOpaque(false);
			jLabelProxyPassword.setLabelFor(getJPasswordFieldProxy());
			// P is already used by the port label, so the password label uses A as its mnemonic.
			jLabelProxyPassword.setDisplayedMnemonic((java.awt.event.KeyEvent.VK_A));
		}
		return jLabelProxyPassword;
	}

	/**
	 * Return JPasswordFieldProxy property value.
	 * @return JPasswordFieldProxy property value
	 */
	private javax.swing.JPasswordField getJPasswordFieldProxy() {
		if (jPasswordFieldProxy == null) {
			jPasswordFieldProxy = new javax.swing.JPasswordField(10);
		}
		return jPasswordFieldProxy;
	}

	/**
	 * Return JPanelTest property value.
	 * @return JPanelTest property value
	 */
	private javax.swing.JPanel getJPanelTest() {
		if (jPanelTest == null) {
			// FlowLayout keeps the button at its preferred size, centred horizontally, even though
			// the panel itself stretches.
			jPanelTest = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER));
			jPanelTest.setOpaque(false);
			jPanelTest.add(getJButtonTestHttpProxy());
		}
		return jPanelTest;
	}

	/**
	 * Return JButtonTestHttpProxy property value.
	 * @return JButtonTestHttpProxy property value
	 */
	private javax.swing.JButton getJButtonTestHttpProxy() {
		if (jButtonTestHttpProxy == null) {
			jButtonTestHttpProxy = new javax.swing.JButton("Test connectivity");
			jButtonTestHttpProxy.setMnemonic(java.awt.event.KeyEvent.VK_T);
			jButtonTestHttpProxy.addActionListener(eventHandler);
		}
		return jButtonTestHttpProxy;
	}

	/**
	 * Enable/Disable all content.
	 * @param controlsEnabled true if proxy controls are enabled.
	 */
	private void enableControls(boolean controlsEnabled) {
		// Only the host, port and credential controls are toggled; the checkbox and the test
		// button stay usable in both states.
		getJLabelProxyHost().setEnabled(controlsEnabled);
		getJTextFieldProxyHost().setEnabled(controlsEnabled);
		getJLabelProxyPort().setEnabled(controlsEnabled);
		getJTextFieldProxyPort().setEnabled(controlsEnabled);
		getJLabelProxyAuth().setEnabled(controlsEnabled);
		getJLabelProxyLogin().setEnabled(controlsEnabled);
		getJTextFieldProxyLogin().setEnabled(controlsEnabled);
		getJLabelProxyPassword().setEnabled(controlsEnabled);
		getJPasswordFieldProxy().setEnabled(controlsEnabled);
	}

	/**
	 * Call when proxy check box is modified.
	 */
	private void onJCheckBoxProxy() {
		// Called from the event handler each time the checkbox is clicked, so the fields follow
		// its new state immediately.
		enableControls(getJCheckBoxProxy().isSelected());
	}

	/**
	 * Validate the proxy setting parameters.
	 * @return true if settings are validated
	 * @throws SettingsPageException on invalid settings
	 */
	private boolean validateProxySettings() throws SettingsPageException {
		try {
			String host = getJTextFieldProxyHost().getText().trim();
			// Resolving the name can involve a DNS lookup on the calling thread; only an
			// UnknownHostException is turned into a page error, and the resolved address is
			// discarded.
			InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			throw new SettingsPageException("Invalid proxy hostname", getJTextFieldProxyHost(), this);
		}
		int port;
		try {
			String portString = getJTextFieldProxyPort().getText().trim();
			// Integer.decode also accepts a sign and hex or octal forms, e.g. "0x1F90" gives 8080
			// and "010" gives 8; an empty string throws NumberFormatException and is reported as
			// an invalid port.
			port = Integer.decode(portString).intValue();
		} catch (NumberFormatException e) {
			throw new SettingsPageException("Invalid proxy port", getJTextFieldProxyPort(), this);
		}
		// A value that parses but falls outside 0 to 65535, e.g. "70000" or "-1", fails here with
		// the same message and focus target.
		if ((port < 0) || (port > 65535)) {
			throw new SettingsPageException("Invalid proxy port", getJTextFieldProxyPort(), this);
		}
		// The method never returns false: every invalid case throws, so true is the only normal
		// result.
		return true;
	}

	/**
	 * Apply settings in System properties.
	 */
	private void applySettings() {
		// Reads the form fields rather than Settings. Because System properties are global, the
		// change affects every later URL connection in the JVM.
		Properties p = System.getProperties();
		boolean useHttpProxy = getJCheckBoxProxy().isSelected();
		if (useHttpProxy) {
			p.setProperty("proxySet", "true");
			p.setProperty("http.proxyHost", getJTextFieldProxyHost().getText());
			p.setProperty("http.proxyPort", getJTextFieldProxyPort().getText());
			p.setProperty("http.proxyUser", getJTextFieldProxyLogin().getText());
			p.setProperty("http.proxyPassword", new String(getJPasswordFieldProxy().getPassword()));
		} else {
			// Removing the keys, rather than setting them to empty strings, leaves connections
			// free of any proxy configuration.
			p.remove("proxySet");
			p.remove("http.proxyHost");
			p.remove("http.proxyPort");
			p.remove("http.proxyUser");
			p.remove("http.proxyPassword");
		}
	}

	/**
	 * Test connectivity.
	 */
	private void testHttpProxy() {
		// Validation runs only when the proxy box is ticked; without a proxy the test goes
		// straight to the connection attempt.
		boolean useHttpProxy = getJCheckBoxProxy().isSelected();
		boolean valid;

		// Check if proxy settings are valid
		try {
			if (useHttpProxy) {
				valid = validateProxySettings();
			} else {
				valid = true;
			}
		} catch (SettingsPageException e) {
			valid = false;
			JOptionPane.showMessageDialog(this, e.getMessage(), "Proxy settings", JOptionPane.ERROR_MESSAGE);
			// The exception carries the component to focus, here the host or port field, so the
			// user lands on the bad value after closing the dialog.
			if (e.getFocus() != null) {
				e.getFocus().requestFocus();
			}
		}

		// Valid settings test real connection
		if (valid) {

			// Save old System properties
			Properties p = System.getProperties();
			// Snapshot of the current System properties; a null means the property was absent, and
			// the restore step below depends on that difference.
			String oldProxySet = p.getProperty("proxySet");
			String oldProxyHost = p.getProperty("http.proxyHost");
			String oldProxyPort = p.getProperty("http.proxyPort");
			String oldProxyUser = p.getProperty("http.proxyUser");
			String oldProxyPassword = p.getProperty("http.proxyPassword");

			// apply new values in
			applySettings();

			//Test connection
			try {
				// applySettings has just installed the unsaved form values, so this request uses
				// exactly what the user typed, whether or not it was saved.
				URL testURL = new URL(TEST_URL);
				// The timer starts before the connection is opened, so the reported time covers
				// connecting, any proxy negotiation and reading the whole body.
				long beginTime = System.currentTimeMillis();
				URLConnection testConnection = testURL.openConnection();
				testConnection.setDoInput(true);
				testConnection.setDoOutput(false);
				testConnection.setUseCaches(false);
				testConnection.setRequestProperty("HTTP-User-Agent", "Janis/" + Versions.getVersionSource());
				// Opening the input stream performs the request; network or HTTP failures surface
				// here as IOException and are handled by the catch below.
				InputStream in = testConnection.getInputStream();

				// Asked after the request has been made, because usingProxy reports how the
				// connection was actually routed.
				boolean usingProxy = ((HttpURLConnection) testConnection).usingProxy();
				byte[] buffer = new byte[1024];
				long bytesRead = 0;
				int nb = -1;
				// Reads until read returns -1 and counts the bytes; for example, a 2500-byte body
				// might arrive as 1024, 1024 and 452 bytes, giving 2500.
				while ((nb = in.read(buffer)) >= 0) {
					bytesRead += nb;
				}
				in.close();
				long totalTime = System.currentTimeMillis() - beginTime;
				StringBuilder sb = new StringBuilder();
				sb.append("Your network settings seems ok\n");
				sb.append("(read ").append(bytesRead).append(" bytes in ").append(totalTime).append("ms)\n");
				// Warns when a proxy was requested but the connection went direct, so the user is
				// not misled by the success message.
				if (!usingProxy && getJCheckBoxProxy().isSelected()) {
					sb.append("Note: Connection was done without proxy, please retry");
				}
				JOptionPane.showMessageDialog(this, sb.toString(),
						"Can reach " + TEST_URL, JOptionPane.INFORMATION_MESSAGE);
			} catch (MalformedURLException e) {
				JanisErrorHandler.catchError(e);
			} catch (IOException e) {
				StringBuilder sb = new StringBuilder();
				// The exception class is shown along with the message; "IOException" stands in
				// when there is no message text.
				sb.append(e.getClass());
				sb.append('\n');
				sb.append(e.getMessage() != null ? e.getMessage() : "IOException");
				JOptionPane.showMessageDialog(this, sb.toString(),
						"Can't reach " + TEST_URL, JOptionPane.ERROR_MESSAGE);
			}

			// Reset system properties
			if (oldProxySet == null) {
				// A property that was absent before the test is removed rather than set, since
				// Properties cannot store a null value; this returns the JVM to its state before
				// the test whether the connection succeeded or failed.
				p.remove("proxySet");
			} else {
				p.setProperty("proxySet", oldProxySet);
			}
			if (oldProxyHost == null) {
				p.remove("http.proxyHost");
			} else {
				p.setProperty("http.proxyHost", oldProxyHost);
			}
			if (oldProxyPort == null) {
				p.remove("http.proxyPort");
			} else {
				p.setProperty("http.proxyPort", oldProxyPort);
			}
			if (oldProxyUser == null) {
				p.remove("http.proxyUser");
			} else {
				p.setProperty("http.proxyUser", oldProxyUser);
			}
			if (oldProxyPassword == null) {
				p.remove("http.proxyPassword");
			} else {
				p.setProperty("http.proxyPassword", oldProxyPassword);
			}
		}
	}
}
