/*
 * Shows a modal dialog that asks for optional name, email and free-text comment to go with a bug
 * report, and returns them as a VoluntaryInformations. Each widget is built lazily by its own
 * getter and cached in a field; initialize() assembles them through the content-pane getter, wires
 * the three buttons to one shared listener, then pre-fills name and email from the
 * ApplicationPreferences object. On Ok the typed values and the inverted "don't prompt again"
 * choice are written back to the preferences, a result is built and the dialog disposes itself.
 * Callers read getResult() once the modal dialog has closed.
 */
package org.brametro.bugreport.client;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.brametro.bugreport.VoluntaryInformations;
import org.brametro.tools.WindowToolbox;

/**
 * This class displays a dialog containing text fields coresponding
 * to unrequired user informations and a text area to enter an optional
 * message.
 * The bug report client store previous informations of the user so he
 * can easily modifie/disable his report.
 */
public class UserInformationsDialog extends javax.swing.JDialog {
	/**
	 * Supplies the stored name and email that pre-fill the fields, and receives the new values and
	 * prompt choice when Ok is pressed.
	 */
	private ErrorHandlerDialog.ApplicationPreferences applicationPreferencesImpl;

	/**
	 * Routes every button click to the matching handler by comparing the event source with the
	 * cached button instances; identity works because each getter returns the same object on every
	 * call.
	 */
	class IvjEventHandler implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (e.getSource() == UserInformationsDialog.this.getJButtonPrivacy())
				connEtoC1(e);
			if (e.getSource() == UserInformationsDialog.this.getJButtonOk())
				connEtoC2(e);
			// Clear fires three handlers in turn, emptying the name field, the email field and the
			// comment area; the checkbox keeps its state.
			if (e.getSource() == UserInformationsDialog.this.getJButtonClear())
				connEtoM1(e);
			if (e.getSource() == UserInformationsDialog.this.getJButtonClear())
				connEtoM2(e);
			if (e.getSource() == UserInformationsDialog.this.getJButtonClear())
				connEtoM3(e);
		};
	};
	/**
	 * The single listener instance shared by all three buttons, registered in initConnections().
	 */
	IvjEventHandler ivjEventHandler = new IvjEventHandler();

	private javax.swing.JButton ivjJButtonClear = null;
	private javax.swing.JButton ivjJButtonOk = null;
	private javax.swing.JButton ivjJButtonPrivacy = null;
	private javax.swing.JCheckBox ivjJCheckBoxNoMorePrompt = null;
	private javax.swing.JPanel ivjJDialogContentPane = null;
	private javax.swing.JLabel ivjJLabelComment = null;
	private javax.swing.JLabel ivjJLabelEmail = null;
	private javax.swing.JLabel ivjJLabelName = null;
	private javax.swing.JPanel ivjJPanelActions = null;
	private javax.swing.JPanel ivjJPanelCenter = null;
	private javax.swing.JTextArea ivjJTextAreaComment = null;
	private javax.swing.JTextArea ivjJTextAreaIntro = null;
	private javax.swing.JTextField ivjJTextFieldEmail = null;
	private javax.swing.JTextField ivjJTextFieldName = null;

	/**
	 * Stays null until Ok is pressed, so a dialog closed any other way reports no result.
	 */
	private VoluntaryInformations result = null;
	private javax.swing.JScrollPane ivjJScrollPaneComment = null;

	/**
	 * Same setup as the Frame constructor, for use when the dialog is owned by another dialog; the
	 * preferences object is read during initialize(), before this constructor returns.
	 */
	public UserInformationsDialog(java.awt.Dialog owner, boolean modal, ErrorHandlerDialog.ApplicationPreferences applicationPreferencesImpl) {
		super(owner, modal);
		this.applicationPreferencesImpl = applicationPreferencesImpl;
		initialize();
	}

	/**
	 * Rejects a null preferences object up front, since initialize() calls it immediately to
	 * pre-fill the name and email.
	 */
	public UserInformationsDialog(java.awt.Frame owner, boolean modal, ErrorHandlerDialog.ApplicationPreferences applicationPreferencesImpl) {
		super(owner, modal);
		if (applicationPreferencesImpl == null)
			throw new IllegalArgumentException("applicationPreferencesImpl can't be null");
		this.applicationPreferencesImpl = applicationPreferencesImpl;
		initialize();
	}

	/**
	 * Each connEto* method wraps one action so that a Throwable is handed to handleException
	 * rather than propagating into the event dispatch thread.
	 */
	private void connEtoC1(java.awt.event.ActionEvent arg1) {
		try {
			onButtonPrivacy();
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoC2(java.awt.event.ActionEvent arg1) {
		try {
			onButtonOk();
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoM1(java.awt.event.ActionEvent arg1) {
		try {
			getJTextFieldName().setText("");
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoM2(java.awt.event.ActionEvent arg1) {
		try {
			getJTextFieldEmail().setText("");
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connEtoM3(java.awt.event.ActionEvent arg1) {
		try {
			getJTextAreaComment().setText("");
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private javax.swing.JButton getJButtonClear() {
		if (ivjJButtonClear == null) {
			try {
				ivjJButtonClear = new javax.swing.JButton();
				ivjJButtonClear.setName("JButtonClear");
				ivjJButtonClear.setText("Clear");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJButtonClear;
	}

	private javax.swing.JButton getJButtonOk() {
		if (ivjJButtonOk == null) {
			try {
				ivjJButtonOk = new javax.swing.JButton();
				ivjJButtonOk.setName("JButtonOk");
				ivjJButtonOk.setText("Ok");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJButtonOk;
	}

	private javax.swing.JButton getJButtonPrivacy() {
		if (ivjJButtonPrivacy == null) {
			try {
				ivjJButtonPrivacy = new javax.swing.JButton();
				ivjJButtonPrivacy.setName("JButtonPrivacy");
				ivjJButtonPrivacy.setText("About privacy...");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJButtonPrivacy;
	}

	private javax.swing.JCheckBox getJCheckBoxNoMorePrompt() {
		if (ivjJCheckBoxNoMorePrompt == null) {
			try {
				ivjJCheckBoxNoMorePrompt = new javax.swing.JCheckBox();
				ivjJCheckBoxNoMorePrompt.setName("JCheckBoxNoMorePrompt");
				ivjJCheckBoxNoMorePrompt.setText("don't prompt again");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJCheckBoxNoMorePrompt;
	}

	/**
	 * The nested getJDialogContentPane() calls return the field just assigned, so they do not
	 * recurse; the center panel fills the remaining space and the actions row sits at the bottom.
	 */
	private javax.swing.JPanel getJDialogContentPane() {
		if (ivjJDialogContentPane == null) {
			try {
				ivjJDialogContentPane = new javax.swing.JPanel();
				ivjJDialogContentPane.setName("JDialogContentPane");
				ivjJDialogContentPane.setLayout(new java.awt.BorderLayout());
				getJDialogContentPane().add(getJPanelActions(), "South");
				getJDialogContentPane().add(getJPanelCenter(), "Center");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJDialogContentPane;
	}

	private javax.swing.JLabel getJLabelComment() {
		if (ivjJLabelComment == null) {
			try {
				ivjJLabelComment = new javax.swing.JLabel();
				ivjJLabelComment.setName("JLabelComment");
				ivjJLabelComment.setText("Additional comment (free text)");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabelComment;
	}

	private javax.swing.JLabel getJLabelEmail() {
		if (ivjJLabelEmail == null) {
			try {
				ivjJLabelEmail = new javax.swing.JLabel();
				ivjJLabelEmail.setName("JLabelEmail");
				ivjJLabelEmail.setText("Your email :");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabelEmail;
	}

	private javax.swing.JLabel getJLabelName() {
		if (ivjJLabelName == null) {
			try {
				ivjJLabelName = new javax.swing.JLabel();
				ivjJLabelName.setName("JLabelName");
				ivjJLabelName.setText("Your name :");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJLabelName;
	}

	/**
	 * Adds the checkbox, Clear and Ok in that order to a flow layout, so they appear left to
	 * right; the Ok button is also created here, which is why initialize() can read ivjJButtonOk
	 * directly.
	 */
	private javax.swing.JPanel getJPanelActions() {
		if (ivjJPanelActions == null) {
			try {
				ivjJPanelActions = new javax.swing.JPanel();
				ivjJPanelActions.setName("JPanelActions");
				ivjJPanelActions.setLayout(new java.awt.FlowLayout());
				ivjJPanelActions.add(getJCheckBoxNoMorePrompt());
				ivjJPanelActions.add(getJButtonClear());
				getJPanelActions().add(getJButtonOk(), getJButtonOk().getName());
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanelActions;
	}

	/**
	 * Lays out a three-column grid: row 0 holds the intro text in columns 0-1 and the privacy
	 * button in column 2, rows 1 and 2 hold name and email labels with fields spanning columns
	 * 1-2, row 3 the comment label and row 4 the comment area across all columns. Components are
	 * added out of row order, which is harmless because each carries explicit gridx/gridy values.
	 */
	private javax.swing.JPanel getJPanelCenter() {
		if (ivjJPanelCenter == null) {
			try {
				ivjJPanelCenter = new javax.swing.JPanel();
				ivjJPanelCenter.setName("JPanelCenter");
				ivjJPanelCenter.setLayout(new java.awt.GridBagLayout());

				java.awt.GridBagConstraints constraintsJLabelName = new java.awt.GridBagConstraints();
				constraintsJLabelName.gridx = 0;
				constraintsJLabelName.gridy = 1;
				constraintsJLabelName.insets = new java.awt.Insets(4, 4, 4, 4);
				getJPanelCenter().add(getJLabelName(), constraintsJLabelName);

				java.awt.GridBagConstraints constraintsJTextFieldName = new java.awt.GridBagConstraints();
				constraintsJTextFieldName.gridx = 1;
				constraintsJTextFieldName.gridy = 1;
				constraintsJTextFieldName.gridwidth = 2;
				constraintsJTextFieldName.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintsJTextFieldName.weightx = 1.0;
				constraintsJTextFieldName.insets = new java.awt.Insets(4, 4, 4, 4);
				getJPanelCenter().add(getJTextFieldName(), constraintsJTextFieldName);

				java.awt.GridBagConstraints constraintsJLabelComment = new java.awt.GridBagConstraints();
				constraintsJLabelComment.gridx = 0;
				constraintsJLabelComment.gridy = 3;
				constraintsJLabelComment.gridwidth = 3;
				constraintsJLabelComment.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintsJLabelComment.insets = new java.awt.Insets(4, 4, 4, 4);
				getJPanelCenter().add(getJLabelComment(), constraintsJLabelComment);

				java.awt.GridBagConstraints constraintsJLabelEmail = new java.awt.GridBagConstraints();
				constraintsJLabelEmail.gridx = 0;
				constraintsJLabelEmail.gridy = 2;
				constraintsJLabelEmail.insets = new java.awt.Insets(4, 4, 4, 4);
				getJPanelCenter().add(getJLabelEmail(), constraintsJLabelEmail);

				java.awt.GridBagConstraints constraintsJTextFieldEmail = new java.awt.GridBagConstraints();
				constraintsJTextFieldEmail.gridx = 1;
				constraintsJTextFieldEmail.gridy = 2;
				constraintsJTextFieldEmail.gridwidth = 2;
				constraintsJTextFieldEmail.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintsJTextFieldEmail.weightx = 1.0;
				constraintsJTextFieldEmail.insets = new java.awt.Insets(4, 4, 4, 4);
				getJPanelCenter().add(getJTextFieldEmail(), constraintsJTextFieldEmail);

				java.awt.GridBagConstraints constraintsJButtonPrivacy = new java.awt.GridBagConstraints();
				constraintsJButtonPrivacy.gridx = 2;
				constraintsJButtonPrivacy.gridy = 0;
				constraintsJButtonPrivacy.insets = new java.awt.Insets(4, 4, 4, 4);
				getJPanelCenter().add(getJButtonPrivacy(), constraintsJButtonPrivacy);

				java.awt.GridBagConstraints constraintsJTextAreaIntro = new java.awt.GridBagConstraints();
				constraintsJTextAreaIntro.gridx = 0;
				constraintsJTextAreaIntro.gridy = 0;
				constraintsJTextAreaIntro.gridwidth = 2;
				constraintsJTextAreaIntro.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintsJTextAreaIntro.weightx = 1.0;
				constraintsJTextAreaIntro.insets = new java.awt.Insets(4, 4, 4, 4);
				getJPanelCenter().add(getJTextAreaIntro(), constraintsJTextAreaIntro);

				java.awt.GridBagConstraints constraintsJScrollPaneComment = new java.awt.GridBagConstraints();
				constraintsJScrollPaneComment.gridx = 0;
				constraintsJScrollPaneComment.gridy = 4;
				constraintsJScrollPaneComment.gridwidth = 3;
				// Only the comment area has weighty, so when the dialog grows vertically all the
				// extra height goes to it, while weightx on the fields lets them widen.
				constraintsJScrollPaneComment.fill = java.awt.GridBagConstraints.BOTH;
				constraintsJScrollPaneComment.weightx = 1.0;
				constraintsJScrollPaneComment.weighty = 1.0;
				constraintsJScrollPaneComment.insets = new java.awt.Insets(4, 4, 4, 4);
				getJPanelCenter().add(getJScrollPaneComment(), constraintsJScrollPaneComment);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJPanelCenter;
	}

	/**
	 * The comment area is placed inside this scroll pane rather than added to the panel directly,
	 * so long comments scroll instead of pushing the layout.
	 */
	private javax.swing.JScrollPane getJScrollPaneComment() {
		if (ivjJScrollPaneComment == null) {
			try {
				ivjJScrollPaneComment = new javax.swing.JScrollPane();
				ivjJScrollPaneComment.setName("JScrollPaneComment");
				getJScrollPaneComment().setViewportView(getJTextAreaComment());
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJScrollPaneComment;
	}

	private javax.swing.JTextArea getJTextAreaComment() {
		if (ivjJTextAreaComment == null) {
			try {
				ivjJTextAreaComment = new javax.swing.JTextArea();
				ivjJTextAreaComment.setName("JTextAreaComment");
				ivjJTextAreaComment.setBounds(0, 0, 418, 79);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJTextAreaComment;
	}

	/**
	 * A read-only, non-opaque text area used as a multi-line label so the two-line notice shows
	 * with the panel background.
	 */
	private javax.swing.JTextArea getJTextAreaIntro() {
		if (ivjJTextAreaIntro == null) {
			try {
				ivjJTextAreaIntro = new javax.swing.JTextArea();
				ivjJTextAreaIntro.setName("JTextAreaIntro");
				ivjJTextAreaIntro.setOpaque(false);
				ivjJTextAreaIntro.setText("All these informations are optional, \nleaves field blanks if you wish.");
				ivjJTextAreaIntro.setEditable(false);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJTextAreaIntro;
	}

	private javax.swing.JTextField getJTextFieldEmail() {
		if (ivjJTextFieldEmail == null) {
			try {
				ivjJTextFieldEmail = new javax.swing.JTextField();
				ivjJTextFieldEmail.setName("JTextFieldEmail");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJTextFieldEmail;
	}

	private javax.swing.JTextField getJTextFieldName() {
		if (ivjJTextFieldName == null) {
			try {
				ivjJTextFieldName = new javax.swing.JTextField();
				ivjJTextFieldName.setName("JTextFieldName");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJTextFieldName;
	}

	/**
	 * Returns null unless the user pressed Ok; since the dialog is modal, call this after
	 * setVisible(true) has returned.
	 */
	public VoluntaryInformations getResult() {
		return result;
	}

	private void handleException(Throwable exception) {
	}

	/**
	 * Only the three buttons need listeners; the checkbox state is read on demand in onButtonOk.
	 */
	private void initConnections() throws Exception {
		getJButtonPrivacy().addActionListener(ivjEventHandler);
		getJButtonOk().addActionListener(ivjEventHandler);
		getJButtonClear().addActionListener(ivjEventHandler);
	}

	/**
	 * Builds the window, then centers it and pre-fills the fields outside the try block; centering
	 * must follow setSize so the 519x302 size is used, and setModal(true) here forces modality
	 * whatever the constructor flag was.
	 */
	private void initialize() {
		try {
			setName("UserInformationsDialog");
			// Closing through the window frame disposes without calling onButtonOk, so result
			// stays null in that case.
			setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
			setSize(519, 302);
			setModal(true);
			setTitle("Bug report");
			setContentPane(getJDialogContentPane());
			initConnections();
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}

		WindowToolbox.centerWindowOnScreen(this);
		WindowToolbox.addESCHandler(this);
		// Makes Enter trigger Ok from anywhere in the dialog.
		getRootPane().setDefaultButton(ivjJButtonOk);
		
		// A null from the preferences leaves the field empty; any other value, including an empty
		// string, is copied in as is.
		String userName=applicationPreferencesImpl.retrieveUserName();
		if(userName!=null)
			getJTextFieldName().setText(userName);

		String userEmail=applicationPreferencesImpl.retrieveUserEmail();
		if(userEmail!=null)
		getJTextFieldEmail().setText(userEmail);
	}

	/**
	 * Runs the dialog on its own with a stub preferences object that pre-fills sample values and
	 * ignores every store call; closing the window ends the process.
	 */
	public static void main(java.lang.String[] args) {
		try {
			ErrorHandlerDialog.ApplicationPreferences emptyAppPrefImpl = new ErrorHandlerDialog.ApplicationPreferences() {
				public ImageIcon getApplicationIcon() {
					return null;
				}

				public String getBugReportServerUrlStr() {
					return "http://bugs.example/bugreport";
				}

				public boolean retrievePromptUser() {
					return true;
				}

				public void storePromptUser(boolean b) {
				}

				/**
				 * Return null if the user name must be left blank.
				 */
				public String retrieveUserName() {
					return "Me";
				}

				public void storeUserName(String userName) {
				}

				/**
				 * Return null if the user email must be left blank.
				 */
				public String retrieveUserEmail() {
					return "me@mail.example";
				}

				public void storeUserEmail(String email) {
				}
			};
			org.brametro.bugreport.client.UserInformationsDialog aUserInformationsDialog = new org.brametro.bugreport.client.UserInformationsDialog((java.awt.Frame) null,
					true, emptyAppPrefImpl);
			aUserInformationsDialog.setModal(true);
			aUserInformationsDialog.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.exit(0);
				};
			});
			java.awt.Insets insets = aUserInformationsDialog.getInsets();
			// Enlarges the dialog by its frame insets so the client area keeps the size set in
			// initialize(); for example insets of 4 on each side turn 519x302 into 527x310.
			aUserInformationsDialog.setSize(aUserInformationsDialog.getWidth() + insets.left + insets.right, aUserInformationsDialog.getHeight() + insets.top + insets.bottom);
			aUserInformationsDialog.setVisible(true);
		} catch (Throwable exception) {
			System.err.println("Exception occurred in main() of javax.swing.JDialog");
			exception.printStackTrace(System.out);
		}
	}

	/**
	 * Saves the raw field text to the preferences before building the result, so the stored values
	 * keep their surrounding spaces while the result does not: typing "  Bob " stores "  Bob " but
	 * sets the result name to "Bob".
	 */
	private void onButtonOk() {
		try {
			applicationPreferencesImpl.storeUserName(getJTextFieldName().getText());
			applicationPreferencesImpl.storeUserEmail(getJTextFieldEmail().getText());
			// Stores the inverse of the checkbox: ticking "don't prompt again" stores false,
			// meaning the user should not be prompted again.
			applicationPreferencesImpl.storePromptUser(!getJCheckBoxNoMorePrompt().isSelected());
		} catch (Throwable t) {
			handleException(t);
		}

		// The result is built even if the preference calls above threw, because that block passes
		// its Throwable to handleException and execution continues here.
		result = new VoluntaryInformations();
		result.setName(getJTextFieldName().getText().trim());
		result.setEmail(getJTextFieldEmail().getText().trim());
		// The comment is kept untrimmed, unlike the name and email, so its line breaks and
		// indentation survive.
		result.setComment(getJTextAreaComment().getText());
		// Disposing ends the modal wait, so the caller's setVisible(true) returns and getResult()
		// is then non-null.
		dispose();
	}

	/**
	 * Explains in a separate information box, titled with this dialog's title, why the optional
	 * details are collected and how they will be used; it is modal over this dialog and leaves the
	 * fields untouched.
	 */
	private void onButtonPrivacy() {
		String message = "You can provide more information on you and problem you encounter.\n"
				+ "\n"
				+ "These informations allow Example Corp to contact you if the problem which you found is not\n"
				+ "easily reproducible or to inform you when a version correcting it will be available.\n"
				+ "\n"
				+ "These informations will not be employed for another thing,\nin particular your email will not be inserted in a Web page.";
		JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.INFORMATION_MESSAGE);
	}
}
