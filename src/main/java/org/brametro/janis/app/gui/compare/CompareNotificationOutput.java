/*
 * Non-modal dialog that shows a scrolling, styled log of a comparison run: one bold line per
 * location searched, indented blue messages, indented red errors and a closing "Done" line. Each
 * component is built lazily by a getter that creates it on the first call and caches it in a
 * field, and the content pane getter stacks label, log, progress bar and button in a single
 * GridBag column. The four public append methods write at the end of one shared StyledDocument and
 * move the caret there, so the view follows the newest line. compareDone replaces the animated
 * progress bar with the hidden Ok button, whose press disposes the dialog; in CompareGUIListener
 * these calls are posted through SwingUtilities.invokeLater.
 */
package org.brametro.janis.app.gui.compare;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.tools.Frames;

/**
 * GUI element to display the progress of the
 * comparison with evaluated data or experimental
 * data.
 */
@SuppressWarnings("serial")
public class CompareNotificationOutput extends JDialog {

	/**
	 * Every component field stays null until its getter first runs; later calls return the cached
	 * instance.
	 */
	private JPanel ivjJFrameContentPane = null;
	private JLabel jLabelCurrentPhase = null;
	private JProgressBar jProgressBar = null;
	private JScrollPane jScrollPaneMessages = null;
	private JButton jButton = null;
	private JTextPane jTextPane = null;
	/**
	 * Assigned only inside getJTextAreaMessages, which the constructor reaches through the content
	 * pane, so the append methods depend on construction having completed.
	 */
	private StyledDocument jTextPaneDoc = null;
	/**
	 * Character styles added to jTextPaneDoc; each append method passes one of them to
	 * insertString.
	 */
	private Style styleNewData = null;
	private Style styleMessage = null;
	private Style styleError = null;

	//--------------------------------------------------------------------------
	//                        Interaction Support
	//--------------------------------------------------------------------------

    private class EventHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
        	// Every press of the Ok button is routed to onButton.
        	CompareNotificationOutput.this.onButton();
        }
    }

	private final EventHandler eventHandler = new EventHandler();

	
	public CompareNotificationOutput() {
		// A null owner frame, the window title, and false for non-modal, so the rest of the
		// application stays usable while the log fills.
		super((Frame)null,"Compare with Evaluated libraries",false);
		initialize();
	}

	private void initialize() {
		try {
			setModal(false);
			setName("CompareNotificationOutput");
			// Closing the window calls the overridden dispose, so Frames.saveValues also runs on
			// that path.
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			this.setSize(426, 240);
			// Building the content pane creates every child component, including the text pane and
			// its styles.
			this.setContentPane(getJFrameContentPane());
			Frames.initializeJDialog(this);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void handleException(Throwable exception) {
		JanisErrorHandler.catchError(exception);
	}

	private JPanel getJFrameContentPane() {
		if (ivjJFrameContentPane == null) {
			try {
				ivjJFrameContentPane = new JPanel();
				ivjJFrameContentPane.setName("JFrameContentPane");
				ivjJFrameContentPane.setLayout(new GridBagLayout());
	            // Grid of one column: row 0 is the phase label, row 1 is the log, row 2 is the
	            // progress bar and row 3 is the button.
	            GridBagConstraints gbc;
				
	            
				gbc = new GridBagConstraints();
	            gbc.gridx = 0;
	            gbc.gridy = 0;
				gbc.fill = GridBagConstraints.HORIZONTAL;
	            gbc.insets = new Insets(4, 4, 4, 4);
				// This recursive getter call returns the field that was just assigned, because it
				// is no longer null, so it does not loop.
				getJFrameContentPane().add(getJLabelCurrentPhase(), gbc);

	            gbc = new GridBagConstraints();
	            gbc.gridx = 0;
	            gbc.gridy = 1;
	            gbc.fill = GridBagConstraints.BOTH;
	            gbc.weightx = 1.0;
	            // Only this cell has a vertical weight, so every extra pixel of height goes to the
	            // message log.
	            gbc.weighty = 1.0;
	            gbc.insets = new Insets(4, 4, 4, 4);
				getJFrameContentPane().add(getJScrollPaneMessages(), gbc);

	            
	            gbc = new GridBagConstraints();
	            gbc.gridx = 0;
	            gbc.gridy = 2;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx=1.0;
	            gbc.insets = new Insets(4, 4, 4, 4);
				getJFrameContentPane().add(getJProgressBar(), gbc);

	            
	            gbc = new GridBagConstraints();
	            gbc.gridx=0;
	            gbc.gridy=3;
				// With no fill, the button keeps its preferred size and sits centred in its
				// full-width cell.
				gbc.fill = GridBagConstraints.NONE;
				gbc.weightx=1.0;
	            gbc.insets = new Insets(4, 4, 4, 4);
				getJFrameContentPane().add(getJButton(), gbc);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJFrameContentPane;
	}

	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton("Ok");
			// Hidden until compareDone makes it visible, so the dialog cannot be closed through
			// this button while a comparison is running.
			jButton.setVisible(false);
			jButton.addActionListener(eventHandler);
		}
		return jButton;
	}
	
	private JLabel getJLabelCurrentPhase() {
		if (jLabelCurrentPhase == null) {
			try {
				jLabelCurrentPhase = new javax.swing.JLabel();
				jLabelCurrentPhase.setName("JLabelCurrentPhase");
				jLabelCurrentPhase.setText("Please wait...");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return jLabelCurrentPhase;
	}
	
	
	private JProgressBar getJProgressBar() {
		if (jProgressBar == null) {
			try {
				jProgressBar = new javax.swing.JProgressBar();
				jProgressBar.setName("JProgressBar");
				// No call here reports a fraction done, so the bar only animates until compareDone
				// sets a value.
				jProgressBar.setIndeterminate(true);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return jProgressBar;
	}


	private JScrollPane getJScrollPaneMessages() {
		if (jScrollPaneMessages == null) {
			try {
				jScrollPaneMessages = new javax.swing.JScrollPane();
				jScrollPaneMessages.setName("JScrollPaneMessages");
				// The viewport shows the text pane, and creating that pane also defines the tab
				// stop and the styles.
				getJScrollPaneMessages().setViewportView(getJTextAreaMessages());
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return jScrollPaneMessages;
	}

	
	private JTextPane getJTextAreaMessages() {
		if (jTextPane == null) {
			try {
				jTextPane = new javax.swing.JTextPane();
				jTextPane.setName("JTextPane");
				jTextPane.setBounds(0, 0, 160, 120);
				jTextPane.setEditable(false);
				UIDefaults uidefs = UIManager.getLookAndFeelDefaults() ;
				// The log uses the look and feel's text-field font instead of the text pane's
				// default.
				jTextPane.setFont(uidefs.getFont("TextField.font"));
				
				
				// A JTextPane's document is a StyledDocument, so the cast holds. The logical style
				// then gets one left tab stop at 20 points, which lets the leading tab of message
				// and error lines indent them under the location line.
				jTextPaneDoc = (StyledDocument)jTextPane.getDocument();
				//	 Define a tab stop 
				TabSet tabSet = new TabSet(new TabStop[]{
						new TabStop(20,TabStop.ALIGN_LEFT, TabStop.LEAD_NONE)
						});
				
				// Get the logical root
				Style style = jTextPane.getLogicalStyle();
				// Set tab stop attribute 
				StyleConstants.setTabSet(style, tabSet);
				// Set the logical root style
				jTextPane.setLogicalStyle(style);
				
				// All three styles have no parent and a 10-point size: newData is bold in the
				// default colour, error is red and message is blue.
				styleNewData = jTextPaneDoc.addStyle("newData", null);
				StyleConstants.setBold(styleNewData,true);
				StyleConstants.setFontSize(styleNewData,10);
				
				styleError = jTextPaneDoc.addStyle("error", null);
				StyleConstants.setBold(styleError,false);
				StyleConstants.setForeground(styleError,Color.red);
				StyleConstants.setFontSize(styleError,10);

				styleMessage = jTextPaneDoc.addStyle("message", null);
				StyleConstants.setBold(styleMessage,false);
				StyleConstants.setFontSize(styleMessage,10);
				StyleConstants.setForeground(styleMessage,Color.blue);
				
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return jTextPane;
	}

	public void dispose() {
		// Values are saved before super.dispose releases the window.
		Frames.saveValues(this);
		super.dispose();
	}

	
	
	/**
	 * Marks the beginning of data comparison for
	 * a location.
	 */
	public void compareStartSearchingFor(AbsoluteRefs refs) {
		try {
	    	// The short form of the references plus a newline becomes one unindented bold line.
	    	String line = refs.toShortString()+"\n";
	    	// Inserting at getLength always appends; a BadLocationException is passed to
	    	// JanisErrorHandler.
	    	jTextPaneDoc.insertString(jTextPaneDoc.getLength(), line,styleNewData);
	    	// Moving the caret to the end scrolls the log to the newest line.
	    	getJTextAreaMessages().setCaretPosition(jTextPaneDoc.getLength());
	    } catch (BadLocationException ex) {
	    	JanisErrorHandler.catchError(ex);
		}
	}

	
	/**
	 * Adds a message. User this for indented messages
	 * which are specific to the last location.
	 */
	public void compareMessage(String message) {
		try {
            // For example, the message "no data" becomes "\tno data\n", drawn in blue and indented
            // to the 20-point tab stop.
            String line="\t"+message+"\n";
	    	jTextPaneDoc.insertString(jTextPaneDoc.getLength(), line,styleMessage);
	    	getJTextAreaMessages().setCaretPosition(jTextPaneDoc.getLength());
	    } catch (BadLocationException ex) {
	    	JanisErrorHandler.catchError(ex);
		}
	}

	
	/**
	 * Adds an error message. Use this for indented messages
	 * which are specific to the last location.
	 */
	public void compareError(String message) {
		 try {
	            // Same layout as compareMessage, but drawn in the red error style.
	            String line="\t"+message+"\n";
		    	jTextPaneDoc.insertString(jTextPaneDoc.getLength(), line,styleError);
		    	getJTextAreaMessages().setCaretPosition(jTextPaneDoc.getLength());
		    } catch (BadLocationException ex) {
		    	JanisErrorHandler.catchError(ex);
			}
	}

	
	/**
	 * Adds a last message and calls all procedures to make the progress
	 * bar invisible. Once triggered, it should not modify any values in the
	 * GUI.
	 */
	public void compareDone() {
		try {
            // "Done" in bold with one blank line before it and one after it, which separates it
            // from the last location block.
            String line="\nDone\n\n";
	    	jTextPaneDoc.insertString(jTextPaneDoc.getLength(), line,styleNewData);
	    	getJTextAreaMessages().setCaretPosition(jTextPaneDoc.getLength());
	    } catch (BadLocationException ex) {
	    	JanisErrorHandler.catchError(ex);
		}
		// The phase label is emptied, the bar is made determinate and full (100 of 1..100) and
		// then hidden, and the Ok button is shown.
		getJLabelCurrentPhase().setText("");
		getJProgressBar().setIndeterminate(false);
		getJProgressBar().setMinimum(1);
		getJProgressBar().setMaximum(100);
		getJProgressBar().setValue(100);
		getJProgressBar().setVisible(false);
		getJButton().setVisible(true);
	}
	
	
	private void onButton() {
		try{
			// Goes through the overridden dispose, so window values are saved; any throwable goes
			// to JanisErrorHandler.
			this.dispose();
		} catch (Throwable t){
			handleException(t);
		}
	}
	
	
	
}
