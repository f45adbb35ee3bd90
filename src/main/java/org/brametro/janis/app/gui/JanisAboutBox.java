/*
 * Builds a modal, fixed-size About dialog whose text gives the program's name, version string and
 * build date, then the Java version and vendor and the operating system name and version. The
 * constructor lays out the icon, the read-only text and a right-aligned OK button, then packs and
 * centres the window. Any failure while building goes to the program's error handler instead of
 * reaching the caller.
 */
package org.brametro.janis.app.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.Versions;
import org.brametro.tools.WindowToolbox;

/**
 * The About dialog: name, version and build of the program, and the Java runtime it runs on.
 */
public class JanisAboutBox extends JDialog {
	public static final long serialVersionUID = 5350643909130537284L;

	private JButton jButtonOK = null;

	public JanisAboutBox() {
		super();
		initialize();
	}

	private void initialize() {
		try {
			setName("JanisAboutBox");
			setTitle("About " + Versions.getAppName());
			setModal(true);
			setResizable(false);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			JPanel content = new JPanel(new BorderLayout(10, 10));
			content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

			// The icon is shown only when the image resource is found; without it the text fills
			// the dialog and no error is raised.
			URL iconUrl = getClass().getResource("/images/nea_32x32x32.png");
			if (iconUrl != null) {
				content.add(new JLabel(new ImageIcon(iconUrl)), BorderLayout.WEST);
			}

			JTextArea text = new JTextArea(getAboutText());
			text.setEditable(false);
			text.setOpaque(false);
			content.add(text, BorderLayout.CENTER);

			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(getJButtonOK());
			content.add(buttons, BorderLayout.SOUTH);

			setContentPane(content);
			// Making OK the default button lets Enter close the box as well as a click.
			getRootPane().setDefaultButton(getJButtonOK());
			pack();
			WindowToolbox.centerWindowOnScreen(this);
		} catch (Throwable t) {
			// Catching Throwable keeps a failing resource or layout call from escaping the
			// constructor; the dialog is then left as far as it got.
			JanisErrorHandler.catchError(t);
		}
	}

	/**
	 * @return the lines shown in the box
	 */
	private String getAboutText() {
		StringBuilder sb = new StringBuilder();
		sb.append(Versions.getAppName()).append('\n');
		sb.append(Versions.getJanisString()).append('\n');
		sb.append("Build date : ").append(Versions.getBuildDate()).append('\n');
		sb.append('\n');
		sb.append("Java ").append(System.getProperty("java.version"));
		sb.append(" (").append(System.getProperty("java.vendor")).append(")\n");
		sb.append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version"));
		return sb.toString();
	}

	/**
	 * Created once and cached, so the content layout and the default-button call share one button.
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton("OK");
			jButtonOK.setName("JButtonOK");
			jButtonOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return jButtonOK;
	}
}
