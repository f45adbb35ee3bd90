/*
 * Lets the user enter a lower and an upper energy bound, shown in eV, and builds an
 * AverageGroupSet from them. Values travel between the two text fields and three places: the
 * JanisSettings keys under weighting.group.average, which seed and store the last values; a given
 * AverageGroupSet, whose definition range is copied into the fields; and createGroupSet, which
 * parses both fields and hands them to the AverageGroupSet constructor. When parsing or
 * construction fails, the offending field is selected and focused before the BadGroupException
 * reaches the caller, so the user is sent straight to what must be corrected.
 */
package org.brametro.janis.app.gui.weighting;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.format.endf.data.weighting.AverageGroupSet;
import org.brametro.janis.format.endf.data.weighting.BadGroupException;
import org.brametro.janis.format.endf.data.weighting.GroupSet;
import org.brametro.janis.ui.ScientificNotation;
import org.brametro.settings.Settings;
import org.brametro.tools.JComponentTestBench;

@SuppressWarnings("serial")
public class GroupAveragePanel extends JPanel implements GroupProducer
{
    /**
     * Used only by saveValues, to report field text that cannot be parsed.
     */
    private static final Logger logger 	= Logger.getLogger(GroupAveragePanel.class);
    
    /**
     * Units label (lower end).
     */
    private JLabel 	jLabelUnitLower 	= null;
    
    /**
     * Units label (upper end).
     */
    private JLabel 	jLabelUnitUpper 	= null;
    
    /**
     * Lower energy label.
     */
    private JLabel 	jLabelLowerEnergy 	= null;
    
    /**
     * Upper energy label.
     */
    private JLabel 	jLabelUpperEnergy 	= null;
    
    /**
     * Lower energy (input).
     */
    private JTextField 	jTextFieldLowerEnergy 	= null;
    
    /**
     * Upper energy (input).
     */
    private JTextField 	jTextFieldUpperEnergy 	= null;

    // ----------------------------------------------------------------------------------------
    //	Constructor-related methods
    // ----------------------------------------------------------------------------------------
    //
    public GroupAveragePanel()
    {
        super();
        // initialize also calls initialValues, so the settings must already be set up before the
        // panel is constructed.
        initialize();
    }

    // ----------------------------------------------------------------------------------------
    //	Implementation of GroupProducer
    // ----------------------------------------------------------------------------------------
    //
    public void 	setEditedGroupSet(GroupSet groupSet)
    {
        // Expects an AverageGroupSet; any other GroupSet subtype fails this cast with a
        // ClassCastException.
        AverageGroupSet gs = (AverageGroupSet)groupSet;
        // Double.toString picks its own notation, so a range of 0.00001 to 1.0e6 shows as "1.0E-5"
        // and "1000000.0", which createGroupSet reads back through ScientificNotation.parseDouble.
        getJTextFieldLowerEnergy().setText(Double.toString(gs.getDefinitionRange().getMin()));
        getJTextFieldUpperEnergy().setText(Double.toString(gs.getDefinitionRange().getMax()));
    }
    
    public GroupSet	createGroupSet() throws BadGroupException
    {
        double lowerEnergy;
        
        // The lower field is checked before the upper one, so when both hold bad text the user is
        // sent to the lower field first and the upper field is not parsed at all.
        try {
            lowerEnergy = ScientificNotation.parseDouble(getJTextFieldLowerEnergy().getText());
        }
        catch (NumberFormatException nfe) {
            getJTextFieldLowerEnergy().selectAll();
            getJTextFieldLowerEnergy().grabFocus();
            // Problem type 1 is also one of the codes the switch below maps to the lower field, so
            // a parse failure and a rejection by AverageGroupSet focus the same field.
            throw new BadGroupException("Lower energy must be a number.", 1);
        }

        double upperEnergy;
        
        try {
            upperEnergy = ScientificNotation.parseDouble(getJTextFieldUpperEnergy().getText());
        }
        catch (NumberFormatException nfe) {
            getJTextFieldUpperEnergy().selectAll();
            getJTextFieldUpperEnergy().grabFocus();
            throw new BadGroupException("Upper energy must be a number.", 4);
        }
        
        try {
            // The two bounds are passed as parsed, with no range or order checks here; any
            // rejection comes from the AverageGroupSet constructor as a BadGroupException.
            return new AverageGroupSet(lowerEnergy, upperEnergy);
        } catch (BadGroupException bge) {
            // Focus the field related to the reported problem type.
            switch (bge.getProblemType()) {
            // Types 1 and 5 focus the lower field and type 4 the upper one; any other type leaves
            // focus where it is, but the exception is still rethrown.
            case 1:
            case 5:
                getJTextFieldLowerEnergy().selectAll();
                getJTextFieldLowerEnergy().grabFocus();
                break;
            case 4:
                getJTextFieldUpperEnergy().selectAll();
                getJTextFieldUpperEnergy().grabFocus();
                break;
            }
                
            // The caught exception itself is rethrown, so the caller sees the original message and
            // problem type after focus has moved.
            throw bge;
        }
    }
    
    public void initialValues()
    {
        Settings s = JanisSettings.getInstance();
        // Each field shows the stored double through Double.toString, in the same form that
        // setEditedGroupSet uses.
        getJTextFieldLowerEnergy().setText(Double.toString(
                                            s.getDouble("weighting.group.average.lower_energy")));
        getJTextFieldUpperEnergy().setText(Double.toString(
                                            s.getDouble("weighting.group.average.upper_energy")));
    }
    
    public void	saveValues()
    {
        try {
            // Both fields are parsed before anything is written, so if either one is invalid,
            // neither stored value changes.
            double lowerEnergy = ScientificNotation.parseDouble(getJTextFieldLowerEnergy().getText());
            double upperEnergy = ScientificNotation.parseDouble(getJTextFieldUpperEnergy().getText());
            Settings s = JanisSettings.getInstance();
            s.setDouble("weighting.group.average.lower_energy", lowerEnergy);
            s.setDouble("weighting.group.average.upper_energy", upperEnergy);
            // The two setDouble calls are followed by save, so the values are written together.
            s.save();
        }
        catch (NumberFormatException e) {
            // A parse failure is only logged: saveValues throws nothing and leaves the previous
            // settings in place.
            logger.warn("Cannot save last values", e);
        }
    }

    // ----------------------------------------------------------------------------------------
    //	initialize
    // ----------------------------------------------------------------------------------------
    //
    private void initialize()
    {
            try {
            setName("GroupUniformInLog");
            setLayout(new 	GridBagLayout());
            setAlignmentY(Component.CENTER_ALIGNMENT);
            // Minimum, preferred, maximum and current size are all 315 by 105, so layout managers
            // that honour these bounds keep the panel at that size.
            setMaximumSize(new Dimension(315, 105));
            setPreferredSize(new Dimension(315, 105));
            setAlignmentX(Component.CENTER_ALIGNMENT);
            setSize(315, 105);
            setMinimumSize(new Dimension(315, 105));
            GridBagConstraints gbc;
            
            // The grid has two rows, lower then upper, and three columns: caption label, text
            // field, unit label. Every cell has 4-pixel insets.
            gbc = new GridBagConstraints();
            gbc.gridx = 0; gbc.gridy = 0;
            gbc.insets = new Insets(4, 4, 4, 4);
            add(getJLabelLowerEnergy(), gbc);
            
            gbc = new GridBagConstraints();
            gbc.gridx = 1; gbc.gridy = 0;
            // Only the text-field column has a nonzero weightx with horizontal fill, so any extra
            // width goes to the two input fields while the labels keep their preferred width.
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0d;
            gbc.insets = new Insets(4, 4, 4, 4);
            add(getJTextFieldLowerEnergy(), gbc);
            
            gbc = new GridBagConstraints();
            gbc.gridx = 2; gbc.gridy = 0;
            gbc.insets = new Insets(4, 4, 4, 4);
            add(getJLabelUnitLower(), gbc);
            
            gbc = new GridBagConstraints();
            gbc.gridx = 0; gbc.gridy = 1;
            gbc.insets = new Insets(4, 4, 4, 4);
            add(getJLabelUpperEnergy(), gbc);
                        
            gbc = new GridBagConstraints();
            gbc.gridx = 1; gbc.gridy = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0d;
            gbc.insets = new Insets(4, 4, 4, 4);
            add(getJTextFieldUpperEnergy(), gbc);
            
            gbc = new GridBagConstraints();
            gbc.gridx = 2; gbc.gridy = 1;
            gbc.insets = new Insets(4, 4, 4, 4);
            add(getJLabelUnitUpper(), gbc);
        } catch (java.lang.Throwable e) {
            // Any error while building the layout goes to JanisErrorHandler and does not
            // propagate, so the constructor still completes.
            handleException(e);
        }
        
        // This call sits outside the try, so the fields are filled from settings even if the
        // layout step failed; the getters create the text fields when they are first needed.
        initialValues();
    }
    
    private void handleException(java.lang.Throwable exception)
    {
            JanisErrorHandler.catchError(exception);
    }

    // ----------------------------------------------------------------------------------------
    //	getJLabelLowerEnergy
    // ----------------------------------------------------------------------------------------
    //
    private JLabel getJLabelLowerEnergy()
    {
        // The component is created on first use and cached, so initialize and the GroupProducer
        // methods all work on the same instance whatever order they are called in.
        if(jLabelLowerEnergy == null) {
            try {
                jLabelLowerEnergy = new JLabel();
                jLabelLowerEnergy.setName("JLabelLowerEnergy");
                jLabelLowerEnergy.setText("Lower energy :");
            } catch (java.lang.Throwable e) {
                handleException(e);
            }
        }
        return jLabelLowerEnergy;
    }

    // ----------------------------------------------------------------------------------------
    //	getJTextFieldLowerEnergy
    // ----------------------------------------------------------------------------------------
    //
    private JTextField getJTextFieldLowerEnergy()
    {
        if(jTextFieldLowerEnergy == null) {
            try {
                jTextFieldLowerEnergy = new JTextField();
                jTextFieldLowerEnergy.setName("JTextFieldLowerEnergy");
                // The field is fixed at 100 by 25, but the HORIZONTAL fill in its grid cell can
                // still stretch it when the panel has spare width.
                jTextFieldLowerEnergy.setPreferredSize(new Dimension(100, 25));
                jTextFieldLowerEnergy.setMaximumSize(new Dimension(100, 25));
                jTextFieldLowerEnergy.setMinimumSize(new Dimension(100, 25));
            } catch (java.lang.Throwable e) {
                handleException(e);
            }
        }
        return jTextFieldLowerEnergy;
    }

    // ----------------------------------------------------------------------------------------
    //	getJLabelUnitLower
    // ----------------------------------------------------------------------------------------
    //
    private JLabel getJLabelUnitLower()
    {
        if(jLabelUnitLower == null) {
            try {
                jLabelUnitLower = new JLabel();
                jLabelUnitLower.setName("JLabelUnitLower");
                // Width 31 is sized to the " in eV" text; the upper unit label uses the same
                // dimensions so both rows line up.
                jLabelUnitLower.setPreferredSize(new Dimension(31, 25));
                jLabelUnitLower.setText(" in eV");
                jLabelUnitLower.setMaximumSize(new Dimension(31, 25));
                jLabelUnitLower.setMinimumSize(new Dimension(31, 25));
            } catch (java.lang.Throwable e) {
                handleException(e);
            }
        }
        return jLabelUnitLower;
    }

    // ----------------------------------------------------------------------------------------
    //	getJLabelUpperEnergy
    // ----------------------------------------------------------------------------------------
    //
    private JLabel getJLabelUpperEnergy()
    {
        if(jLabelUpperEnergy == null) {
            try {
                jLabelUpperEnergy = new JLabel();
                jLabelUpperEnergy.setName("JLabelUpperEnergy");
                jLabelUpperEnergy.setText("Upper energy :");
            } catch (java.lang.Throwable e) {
                handleException(e);
            }
        }
        return jLabelUpperEnergy;
    }

    // ----------------------------------------------------------------------------------------
    //	getJTextFieldUpperEnergy
    // ----------------------------------------------------------------------------------------
    //
    private JTextField getJTextFieldUpperEnergy()
    {
        if(jTextFieldUpperEnergy == null) {
            try {
                jTextFieldUpperEnergy = new JTextField();
                jTextFieldUpperEnergy.setName("JTextFieldUpperEnergy");
                jTextFieldUpperEnergy.setPreferredSize(new Dimension(100, 25));
                jTextFieldUpperEnergy.setMaximumSize(new Dimension(100, 25));
                jTextFieldUpperEnergy.setMinimumSize(new Dimension(100, 25));
            } catch (java.lang.Throwable e) {
                handleException(e);
            }
        }
        return jTextFieldUpperEnergy;
    }

    // ----------------------------------------------------------------------------------------
    //	getJLabelUnitUpper
    // ----------------------------------------------------------------------------------------
    //
    private JLabel getJLabelUnitUpper() {
            if(jLabelUnitUpper == null) {
                    try {
                            jLabelUnitUpper = new JLabel();
                            jLabelUnitUpper.setName("JLabelUnitUpper");
                            jLabelUnitUpper.setPreferredSize(new Dimension(31, 25));
                            jLabelUnitUpper.setText(" in eV");
                            jLabelUnitUpper.setMaximumSize(new Dimension(31, 25));
                            jLabelUnitUpper.setMinimumSize(new Dimension(31, 25));
                    } catch (java.lang.Throwable e) {
                            handleException(e);
                    }
            }
            return jLabelUnitUpper;
    }

    // ----------------------------------------------------------------------------------------
    //	main
    // ----------------------------------------------------------------------------------------
    //
    public static void main(String[] args)
    {
        try {
            // Settings are set up before the panel is built, because its constructor already reads
            // them through initialValues.
            JanisSettingsInitializer.setupSettings();
            
            // The look and feel is installed before any component is created, so the panel's
            // widgets take on the system look.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            JComponentTestBench bench = new JComponentTestBench(new GroupAveragePanel());
            // Adds a bench button that calls createGroupSet on the panel, so parsing, validation
            // and field focusing can be tried by hand.
            bench.addButton("createGroupSet", "createGroupSet");
            bench.go();
        } catch (java.lang.Throwable exception) {
            // This harness only prints failures to standard error; it does not go through
            // JanisErrorHandler.
            exception.printStackTrace(System.err);
        }
    }    
}
