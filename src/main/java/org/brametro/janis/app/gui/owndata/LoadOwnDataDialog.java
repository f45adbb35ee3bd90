/*
 * Runs a modal three-step wizard that turns pasted or file-loaded text into a parsed table and a
 * set of column definitions. A CardLayout switches between the source, separators and columns
 * panels. Each step's Next handler stores its result in a field that the following step reads:
 * first the non-empty text lines, then the separator set, merge flag and the raw table they
 * produce, then the variables table model whose column definitions are checked and kept. All
 * buttons and checkboxes share one ActionListener that dispatches by event source. Because the
 * dialog is modal, setVisible blocks until dispose; callers then check isValidated before using
 * the getters, which throw otherwise.
 */
package org.brametro.janis.app.gui.owndata;

import java.awt.CardLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.brametro.bugreport.Trace;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.JanisSettingsInitializer;
import org.brametro.janis.data.Variable;
import org.brametro.janis.format.own.data.OwnDataBuilder;
import org.brametro.janis.format.own.filters.OwnDataColumnDefinition;
import org.brametro.janis.format.own.filters.OwnDataColumnType;
import org.brametro.janis.format.own.filters.OwnDataException;
import org.brametro.janis.format.own.filters.OwnDataParser;
import org.brametro.janis.format.own.filters.OwnDataRawTable;
import org.brametro.janis.format.own.filters.OwnDataSeparator;
import org.brametro.math.units.NuclearUnit;
import org.brametro.tools.Frames;
import org.brametro.tools.JTableToolbox;
import org.brametro.tools.WindowToolbox;

/**
 * <p>
 * GUI to parse and load your own data (text field, copy/paste from spreadsheet, ...)
 * </p>
 */
public class LoadOwnDataDialog extends JDialog {
  public static final String   TITLE = "Load own data";

  public static final String   POPUPS_TITLE = "Load own data";

  /**
   * Cap on lines copied from a loaded file into the text area; reading stops at the first line
   * beyond it.
   */
  private static final int     LOADFILE_MAX_NB_LINES = 1_000_000;
  /**
   * Keys under which the three panels are added to the card panel and later shown; every show call
   * must use the same string as the matching add.
   */
  private static final String  CARD_SOURCE = "CardSource";
  private static final String  CARD_SEPARATORS = "CardSeparators";
  private static final String  CARD_COLUMNS = "CardColumns";
  private CardLayout           cardLayout;
  private JPanel               jPanelCards;

  private JPanel               jPanelSource;
  private JButton              jButtonSourceNextStep;
  private JScrollPane          jScrollPaste;
  private JTextArea            jTextAreaPaste;
  private JButton              jButtonSourceLoadFile;

  private JPanel               jPanelSeparators;
  private JButton              jButtonSeparatorsPrevStep;
  private JButton              jButtonSeparatorsNextStep;
  private JPanel               jPanelSeparatorsChkBoxes;
  /**
   * One checkbox per OwnDataSeparator constant, filled when the separators panel is built. The
   * event handler and both separator helpers look boxes up here, so the map must exist before any
   * of them run, which initialize in the constructor ensures.
   */
  private EnumMap<OwnDataSeparator, JCheckBox>
                               jChkBoxesSeparators;
  private JCheckBox            jCheckBoxMergeSeparators;
  private JScrollPane          jScrollSeparators;
  private JTable               jTableSeparators;

  private JPanel               jPanelColumns;
  private JButton              jButtonColumnsPrevStep;
  private JButton              jButtonColumnsNextStep;
  private JScrollPane          jScrollColumns;
  private JTablePerCellRenderersAndEditors
                               jTableColumns;


  /** Handles events from ActionListeners */
  private class EventHandler implements ActionListener {

    /**
     * Returns at once while disableSwingEvent is set; otherwise picks a handler by comparing the
     * event source by identity with each lazily built component, and anything unmatched falls
     * through to the scan of separator checkboxes.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
      if (disableSwingEvent) {
        return;
      }
      if (e.getSource() == getJButtonSourceLoadFile()) {
        onButtonSourceLoadTestFile();
      } else if (e.getSource() == getJButtonSourceNextStep()) {
        onButtonSourceNext();
      } else if (e.getSource() == getJButtonSeparatorsPrevStep()) {
        onButtonSeparatorsPrev();
      } else if (e.getSource() == getJButtonSeparatorsNextStep()) {
        onButtonSeparatorsNext();
      } else if (e.getSource() == getJButtonColumnsPrevStep()) {
        onButtonColumnsPrev();
      } else if (e.getSource() == getJButtonColumnsNextStep()) {
        onButtonColumnsNext();
      } else if (e.getSource() == getJCheckBoxMergeSeparators()) {
        onSeparatorsChanged();
      } else {
        // Each checkbox is a distinct object, so at most one entry matches and the table is
        // re-parsed once per event.
        for (Map.Entry<OwnDataSeparator, JCheckBox> entry : jChkBoxesSeparators.entrySet()) {
          if (e.getSource() == entry.getValue()) {
            onSeparatorsChanged();
          }
        }
      }
    }

  }

  private final EventHandler              eventHandler = new EventHandler();
  /**
   * Set only while setSelectedSeparators ticks checkboxes from code, so the handler ignores events
   * during that loop; that method re-parses a single time afterwards.
   */
  private boolean                         disableSwingEvent = false;

  /**
   * Column definitions supplied by the caller, handed to the variables table model as its starting
   * layout each time the columns step opens.
   */
  private final OwnDataColumnDefinition[] modelColumns;

  // inputs/outputs
  private boolean                         validated;
  private List<String>                    textLines;                // content of the text to parse (cleaned)
  private EnumSet<OwnDataSeparator>       separators;               // character(s) used to separate columns
  private boolean                         mergeSeparators;          // false: each 2 consecutive separators are a column
  /**
   * Result of the latest parse of textLines; replaced on every separator change and read when the
   * columns step opens.
   */
  private OwnDataRawTable                 rawTable;
  private LoadOwnDataVariablesTableModel  variablesTableModel;
  /**
   * Set only when Go! passes validation; returned by getColumnsDefinitions.
   */
  private OwnDataColumnDefinition[]       columnsDefinitions;


  /**
   * The super call passes true, making the dialog modal, so setVisible does not return until
   * dispose. initialize builds every panel up front, including the separator checkbox map.
   */
  public LoadOwnDataDialog(final Frame owner, final OwnDataColumnDefinition[] modelColumns) {
    super(owner, TITLE, true);
    this.modelColumns = modelColumns;
    validated = false;
    initialize();
  }

  // // Static members // //

  /** Standalone test */
  public static void main(final String[] args) {
    try {
      JanisSettingsInitializer.setupSettings();
      // Two model columns for the demo: variable E in electronvolts and variable Y in barns.
      OwnDataColumnDefinition[] aModelColumns = new OwnDataColumnDefinition[2];
      aModelColumns[0] = new OwnDataColumnDefinition(OwnDataColumnType.VARIABLE, Variable.E, NuclearUnit.ELECTRONVOLT);
      aModelColumns[1] = new OwnDataColumnDefinition(OwnDataColumnType.VARIABLE, Variable.Y, NuclearUnit.BARN);
      LoadOwnDataDialog dlg = new LoadOwnDataDialog(null, aModelColumns);
      // The dialog only disposes on close, so this listener ends the JVM when the window is closed
      // during a standalone run.
      dlg.addWindowListener(new WindowAdapter() {

        @Override
        public void windowClosing(final WindowEvent e) {
          System.exit(0);
        }

      });
      dlg.setVisible(true);
    } catch (Throwable t) {
      t.printStackTrace(System.out);
    }
  }

  // // Methods // //

  public boolean isValidated() {
    return validated;
  }

  /**
   * Each of these getters guards on validated: before Go! succeeds, or after the dialog is closed
   * any other way, it throws IllegalStateException instead of returning partial wizard state.
   */
  public List<String> getTextLines() {
    if (!validated) {
      throw new IllegalStateException("Dialog was canceled");
    }
    return textLines;
  }

  public EnumSet<OwnDataSeparator> getSeparators() {
    if (!validated) {
      throw new IllegalStateException("Dialog was canceled");
    }
    return separators;
  }

  public boolean isMergeSeparators() {
    if (!validated) {
      throw new IllegalStateException("Dialog was canceled");
    }
    return mergeSeparators;
  }

  public OwnDataColumnDefinition[] getColumnsDefinitions() {
    if (!validated) {
      throw new IllegalStateException("Dialog was canceled");
    }
    return columnsDefinitions;
  }

  /**
   * Lets the user pick one file and copies up to LOADFILE_MAX_NB_LINES of its lines into the paste
   * area, each followed by the platform line separator. Parsing is left to the Next step, and the
   * card does not change.
   */
  private void onButtonSourceLoadTestFile() {
    LineNumberReader reader = null;
    try {
      Trace.user.info("LoadOwnData : load file");
      JFileChooser fc = new JFileChooser();
      fc.setName("LoadOwnDataFileDialog");
      JanisSettings.getInstance().restoreJFileChooserState("owndata.last_rep" , fc);
      fc.setMultiSelectionEnabled(false);
      int result = fc.showOpenDialog(this);
      if (result != JFileChooser.APPROVE_OPTION) {
        Trace.user.info("LoadOwnData : load file canceled");
        return;
      }
      File f = fc.getSelectedFile();
      // An unreadable file shows a warning and leaves the paste area untouched.
      if (!f.canRead()) {
        Trace.user.info("LoadOwnData : cannot read [" + f.getPath() + "]");
        JOptionPane.showMessageDialog(this, "Cannot read " + f.getPath(), POPUPS_TITLE, JOptionPane.WARNING_MESSAGE);
        return;
      }
      StringBuilder sb = new StringBuilder();
      String line;
      String lineSep = System.getProperty("line.separator");
      // FileReader decodes the file with the platform default charset.
      reader = new LineNumberReader(new FileReader(f));
      while ((line = reader.readLine()) != null) {
        if (reader.getLineNumber() <= LOADFILE_MAX_NB_LINES) {
          sb.append(line).append(lineSep);
        } else {
          Trace.user.info("LoadOwnData : load [" + f.getPath() + "] -> more than " + LOADFILE_MAX_NB_LINES
                          + " lines");
          JOptionPane.showMessageDialog(this,
                                        "Too many rows in "
                                                + f.getPath()
                                                + ", only the first "
                                                + LOADFILE_MAX_NB_LINES
                                                + " were loaded",
                                        POPUPS_TITLE,
                                        JOptionPane.WARNING_MESSAGE);
          break;
        }
      }
      // Closing here and clearing the reference means the finally block only closes the reader
      // when an exception skipped this point.
      reader.close();
      reader = null;
      // Replaces any text already in the area; the caret goes back to the start so the view shows
      // the first line.
      getJTextAreaPaste().setText(sb.toString());
      getJTextAreaPaste().setCaretPosition(0);
    } catch (Throwable t) {
      handleException(t);
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          handleException(e);
        }
      }
    }
  }

  /**
   * Splits the text into non-empty lines, guesses the separators and moves to the separators card.
   * An empty result keeps the user on the source card, and an OwnDataException is shown as a
   * message instead of going to the general error handler.
   */
  private void onButtonSourceNext() {
    try {
      String pastedText = getJTextAreaPaste().getText();
      textLines = OwnDataParser.getNonEmptyLines(pastedText);
      if (textLines.isEmpty()) {
        JOptionPane.showMessageDialog(this, "Nothing pasted", getTitle(), JOptionPane.ERROR_MESSAGE);
        return;
      }
      EnumSet<OwnDataSeparator> detectedSeparators = OwnDataParser.detectSeparators(textLines);
      // Ticks the detected boxes and triggers the first parse, so rawTable and the preview are
      // filled before the card is shown.
      setSelectedSeparators(detectedSeparators);
      // This keeps the value in step with the checkbox, as read by the re-parse above.
      mergeSeparators = getJCheckBoxMergeSeparators().isSelected(); // watch out: onSeparatorsChanged
      getCardLayout().show(getJPanelCards(), CARD_SEPARATORS);
    } catch (OwnDataException e) {
      JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
    } catch (Throwable t) {
      handleException(t);
    }
  }

  /**
   * Only ticks boxes for the given separators; boxes outside the set keep whatever state they
   * already had. The field assignment is then overwritten by onSeparatorsChanged, which reads back
   * from all the checkboxes.
   */
  private void setSelectedSeparators(final EnumSet<OwnDataSeparator> separators) {
    this.separators = separators;
    disableSwingEvent = true;
    for (OwnDataSeparator sep : separators) {
      JCheckBox chkbox = jChkBoxesSeparators.get(sep);
      chkbox.setSelected(true);
    }
    disableSwingEvent = false;
    // One parse after all boxes are set, rather than one per box.
    onSeparatorsChanged();
  }

  /**
   * Builds a fresh set from the checkbox states, in enum order; it is empty when no box is ticked.
   */
  private EnumSet<OwnDataSeparator> getSelectedSeparators() {
    EnumSet<OwnDataSeparator> set = EnumSet.noneOf(OwnDataSeparator.class);
    for (Map.Entry<OwnDataSeparator, JCheckBox> entry : jChkBoxesSeparators.entrySet()) {
      if (entry.getValue().isSelected()) {
        set.add(entry.getKey());
      }
    }
    return set;
  }

  /**
   * Re-reads both controls and re-parses all of textLines from scratch, installing a new table
   * model each time, so the preview matches the current choices.
   */
  private void onSeparatorsChanged() {
    try {
      separators = getSelectedSeparators();
      mergeSeparators = getJCheckBoxMergeSeparators().isSelected();
      rawTable = OwnDataParser.parseTable(textLines, separators, mergeSeparators);
      LoadOwnDataRawTableModel rawTableModel = new LoadOwnDataRawTableModel(rawTable);
      getJTableSeparators().setModel(rawTableModel);
      // The table has auto-resize off, so these fitted widths hold and the scroll pane scrolls
      // sideways when the columns are wide.
      JTableToolbox.sizeAllColumnsWidthToFit(jTableSeparators);
      // With no separator ticked, Next is disabled, so the columns step never starts from an empty
      // separator set.
      getJButtonSeparatorsNextStep().setEnabled(!separators.isEmpty());
    } catch (Throwable t) {
      handleException(t);
    }
  }

  private void onButtonSeparatorsPrev() {
    try {
      getCardLayout().show(getJPanelCards(), CARD_SOURCE);
    } catch (Throwable t) {
      handleException(t);
    }
  }

  /**
   * Builds a new variables model from the current rawTable and modelColumns on each call, so
   * choices made on an earlier visit to the columns card are not carried over.
   */
  private void onButtonSeparatorsNext() {
    try {
      variablesTableModel = new LoadOwnDataVariablesTableModel(rawTable, modelColumns);
      getJTableColumns().setModel(variablesTableModel);
      // Row heights are set after setModel because JTable resets its row heights when a new model
      // replaces the structure. Row 0 holds the type and variable editors and row 1 the unit
      // editors installed in getJTableColumns.
      getJTableColumns().setRowHeight(0, 30);
      getJTableColumns().setRowHeight(1, 20);
      getCardLayout().show(getJPanelCards(), CARD_COLUMNS);
    } catch (Throwable t) {
      handleException(t);
    }
  }

  private void onButtonColumnsPrev() {
    try {
      getCardLayout().show(getJPanelCards(), CARD_SEPARATORS);
    } catch (Throwable t) {
      handleException(t);
    }
  }

  /**
   * Validates by building the variables-to-columns map and discarding it. A rejected layout shows
   * the parser's message and keeps the dialog open; a valid one sets validated and closes.
   */
  private void onButtonColumnsNext() {
    try {
      columnsDefinitions = variablesTableModel.getColumnsDefinitions();
      try {
        OwnDataBuilder.buildVariablesColumnsMap(columnsDefinitions);
      } catch (OwnDataException e) {
        JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        return;
      }
      // validated is set before dispose, because the modal caller resumes once the dialog is
      // disposed and reads it straight away.
      validated = true;
      dispose();
    } catch (Throwable t) {
      handleException(t);
    }
  }

  // // GUI initialization // //

  private void initialize() {
    // setContentPane(getJPanelCards()) builds all three cards, and with them the separator
    // checkbox map, during construction.
    try {
      setName("LoadOwnDataDialog");
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setResizable(true);
      setSize(300, 500);
      setTitle(TITLE);
      setContentPane(getJPanelCards());
      Frames.initializeJDialog(this);
      WindowToolbox.addESCHandler(this);
    } catch (Throwable t) {
      handleException(t);
    }
  }

  private void handleException(final Throwable exception) {
    // Handlers route unexpected throwables here, so failures are reported through the application
    // error handler and not thrown out of the Swing event thread.
    JanisErrorHandler.catchError(exception);
  }

  // // Overriding methods // //

  @Override
  public void dispose() {
    // Saves the window values on every dispose call, including the one made by Go!, before the
    // window is released.
    Frames.saveValues(this);
    super.dispose();
  }

  // // Getters/Setters // //

  private CardLayout getCardLayout() {
    // Lazy getter shared by the card panel and all navigation handlers, so they all drive the same
    // layout instance.
    if (cardLayout == null) {
      cardLayout = new CardLayout();
    }
    return cardLayout;
  }

  private JPanel getJPanelCards() {
    if (jPanelCards == null) {
      // Cards are added in step order; CardLayout shows the first one added, the source card, when
      // the dialog opens.
      jPanelCards = new JPanel(getCardLayout());
      jPanelCards.setName("JPanelCards");
      jPanelCards.setBorder(new EmptyBorder(5, 5, 5, 5));
      jPanelCards.add(getJPanelSource(), CARD_SOURCE);
      jPanelCards.add(getJPanelSeparators(), CARD_SEPARATORS);
      jPanelCards.add(getJPanelColumns(), CARD_COLUMNS);
    }
    return jPanelCards;
  }

  /**
   * Step headings are bold, four points larger than the default font, and disabled, so they render
   * greyed as a title rather than a control.
   */
  private JLabel buildCardLabel(final String text) {
    JLabel label = new JLabel(text);
    Font defaultFont = label.getFont();
    Font font = new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize() + 4);
    label.setFont(font);
    label.setEnabled(false);
    return label;
  }

  private JPanel getJPanelSource() {
    if (jPanelSource == null) {
      jPanelSource = new JPanel(new GridBagLayout());
      jPanelSource.setName("JPanelSource");
      GridBagConstraints c;
      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.CENTER;
      c.weightx = 1.0;
      c.insets = new Insets(0, 0, 0, 5);
      // Row 0 holds the step heading, which takes all the spare width, with the Next button at the
      // right.
      jPanelSource.add(buildCardLabel("1/3 Data"), c);
      c = new GridBagConstraints();
      c.gridx = 1;
      c.gridy = 0;
      c.anchor = GridBagConstraints.EAST;
      jPanelSource.add(getJButtonSourceNextStep(), c);
      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 2;
      c.gridwidth = 2;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.WEST;
      c.weightx = 1.0;
      c.insets = new Insets(5, 0, 0, 0);
      jPanelSource.add(new JLabel("Paste your data below:"), c);
      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 3;
      c.gridwidth = 2;
      c.fill = GridBagConstraints.BOTH;
      c.weightx = 1.0;
      c.weighty = 1.0;
      // Only the text area's scroll pane gets vertical weight, so it absorbs any resizing of the
      // dialog.
      jPanelSource.add(getJScrollPaste(), c);
      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 4;
      c.gridwidth = 2;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1.0;
      c.weighty = 0.0;
      c.insets = new Insets(5, 0, 0, 0);
      jPanelSource.add(new JLabel("or"), c);
      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 5;
      c.gridwidth = 2;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1.0;
      c.weighty = 0.0;
      jPanelSource.add(getJButtonSourceLoadFile(), c);
    }
    return jPanelSource;
  }

  private JButton getJButtonSourceNextStep() {
    if (jButtonSourceNextStep == null) {
      jButtonSourceNextStep = new JButton("Next step >>");
      jButtonSourceNextStep.setName("JButtonSourceNextStep");
      jButtonSourceNextStep.addActionListener(eventHandler);
    }
    return jButtonSourceNextStep;
  }

  private JScrollPane getJScrollPaste() {
    if (jScrollPaste == null) {
      jScrollPaste = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                     ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      jScrollPaste.setViewportView(getJTextAreaPaste());
    }
    return jScrollPaste;
  }

  private JTextArea getJTextAreaPaste() {
    if (jTextAreaPaste == null) {
      jTextAreaPaste = new JTextArea();
      jTextAreaPaste.setName("JTextAreaPaste");
      jTextAreaPaste.setTabSize(8);
    }
    return jTextAreaPaste;
  }

  private JButton getJButtonSourceLoadFile() {
    if (jButtonSourceLoadFile == null) {
      jButtonSourceLoadFile = new JButton("Load text file");
      jButtonSourceLoadFile.addActionListener(eventHandler);
    }
    return jButtonSourceLoadFile;
  }

  private JPanel getJPanelSeparators() {
    if (jPanelSeparators == null) {
      jPanelSeparators = new JPanel(new GridBagLayout());
      jPanelSeparators.setName("JPanelSeparators");
      GridBagConstraints c;
      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.anchor = GridBagConstraints.WEST;
      jPanelSeparators.add(getJButtonSeparatorsPrevStep(), c);
      c = new GridBagConstraints();
      c.gridx = 1;
      c.gridy = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.CENTER;
      c.weightx = 1.0;
      c.insets = new Insets(0, 5, 0, 5);
      jPanelSeparators.add(buildCardLabel("2/3 Separators"), c);
      c = new GridBagConstraints();
      c.gridx = 2;
      c.gridy = 0;
      c.anchor = GridBagConstraints.EAST;
      jPanelSeparators.add(getJButtonSeparatorsNextStep(), c);
      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 1;
      c.gridwidth = 3;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.WEST;
      c.weightx = 1.0;
      c.insets = new Insets(5, 0, 0, 0);
      jPanelSeparators.add(getJPanelSeparatorsChkBoxes(), c);
      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 2;
      c.gridwidth = 3;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.WEST;
      c.weightx = 1.0;
      jPanelSeparators.add(getJCheckBoxMergeSeparators(), c);
      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 3;
      c.gridwidth = 3;
      c.fill = GridBagConstraints.BOTH;
      c.weightx = 1.0;
      c.weighty = 1.0;
      jPanelSeparators.add(getJScrollSeparators(), c);
    }
    return jPanelSeparators;
  }

  private JButton getJButtonSeparatorsPrevStep() {
    if (jButtonSeparatorsPrevStep == null) {
      jButtonSeparatorsPrevStep = new JButton("<<");
      jButtonSeparatorsPrevStep.setName("JButtonSeparatorsPrevStep");
      jButtonSeparatorsPrevStep.addActionListener(eventHandler);
    }
    return jButtonSeparatorsPrevStep;
  }

  private JButton getJButtonSeparatorsNextStep() {
    if (jButtonSeparatorsNextStep == null) {
      jButtonSeparatorsNextStep = new JButton("Next step >>");
      jButtonSeparatorsNextStep.setName("JButtonSeparatorsNextStep");
      jButtonSeparatorsNextStep.addActionListener(eventHandler);
    }
    return jButtonSeparatorsNextStep;
  }

  private JPanel getJPanelSeparatorsChkBoxes() {
    if (jPanelSeparatorsChkBoxes == null) {
      // GridLayout(0, 1) gives one column with as many rows as there are separator constants;
      // boxes appear in enum order.
      jPanelSeparatorsChkBoxes = new JPanel(new GridLayout(0, 1));
      jPanelSeparatorsChkBoxes.setBorder(new TitledBorder("Your columns are separated by:"));
      jChkBoxesSeparators = new EnumMap<OwnDataSeparator, JCheckBox>(OwnDataSeparator.class);
      for (OwnDataSeparator sep : OwnDataSeparator.values()) {
        // Every checkbox shares the event handler, which recognises it through
        // jChkBoxesSeparators.
        JCheckBox chkbox = new JCheckBox(sep.getLabel());
        chkbox.addActionListener(eventHandler);
        jChkBoxesSeparators.put(sep, chkbox);
        jPanelSeparatorsChkBoxes.add(chkbox);
      }
    }
    return jPanelSeparatorsChkBoxes;
  }

  private JCheckBox getJCheckBoxMergeSeparators() {
    if (jCheckBoxMergeSeparators == null) {
      // Its state is read together with the separator boxes on every re-parse, and a toggle
      // triggers one.
      jCheckBoxMergeSeparators = new JCheckBox("Treat consecutive separators as one");
      jCheckBoxMergeSeparators.addActionListener(eventHandler);
    }
    return jCheckBoxMergeSeparators;
  }

  private JScrollPane getJScrollSeparators() {
    if (jScrollSeparators == null) {
      jScrollSeparators = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      jScrollSeparators.setViewportView(getJTableSeparators());
    }
    return jScrollSeparators;
  }

  private JTable getJTableSeparators() {
    if (jTableSeparators == null) {
      jTableSeparators = new JTable();
      jTableSeparators.setName("JTableSeparators");
      // Auto-resize off keeps the widths fitted in onSeparatorsChanged and lets wide tables scroll
      // horizontally.
      jTableSeparators.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      // Numeric cells use the custom renderer; other classes keep the JTable defaults.
      jTableSeparators.setDefaultRenderer(Number.class, new NumericCellRenderer());
    }
    return jTableSeparators;
  }

  private JPanel getJPanelColumns() {
    if (jPanelColumns == null) {
      jPanelColumns = new JPanel(new GridBagLayout());
      jPanelColumns.setName("JPanelColumns");
      GridBagConstraints c;
      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.anchor = GridBagConstraints.WEST;
      jPanelColumns.add(getJButtonColumnsPrevStep(), c);
      c = new GridBagConstraints();
      c.gridx = 1;
      c.gridy = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.CENTER;
      c.weightx = 1.0;
      c.insets = new Insets(0, 5, 0, 5);
      jPanelColumns.add(buildCardLabel("3/3 Columns"), c);
      c = new GridBagConstraints();
      c.gridx = 2;
      c.gridy = 0;
      c.anchor = GridBagConstraints.EAST;
      jPanelColumns.add(getJButtonColumnsNextStep(), c);
      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 1;
      c.gridwidth = 3;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.WEST;
      c.weightx = 1.0;
      c.insets = new Insets(5, 0, 0, 0);
      jPanelColumns.add(new JLabel("Select X/Y variables and units"), c);
      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 2;
      c.gridwidth = 3;
      c.fill = GridBagConstraints.BOTH;
      c.weightx = 1.0;
      c.weighty = 1.0;
      jPanelColumns.add(getJScrollColumns(), c);
    }
    return jPanelColumns;
  }

  private JButton getJButtonColumnsPrevStep() {
    if (jButtonColumnsPrevStep == null) {
      jButtonColumnsPrevStep = new JButton("<<");
      jButtonColumnsPrevStep.setName("JButtonColumnsPrevStep");
      jButtonColumnsPrevStep.addActionListener(eventHandler);
    }
    return jButtonColumnsPrevStep;
  }

  private JButton getJButtonColumnsNextStep() {
    if (jButtonColumnsNextStep == null) {
      // Go! is the last step's Next; its handler validates the column definitions and closes the
      // dialog.
      jButtonColumnsNextStep = new JButton("Go!");
      jButtonColumnsNextStep.setName("JButtonColumnsNextStep");
      jButtonColumnsNextStep.addActionListener(eventHandler);
    }
    return jButtonColumnsNextStep;
  }

  private JScrollPane getJScrollColumns() {
    if (jScrollColumns == null) {
      jScrollColumns = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                       ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      jScrollColumns.setViewportView(getJTableColumns());
    }
    return jScrollColumns;
  }

  private JTable getJTableColumns() {
    if (jTableColumns == null) {
      jTableColumns = new JTablePerCellRenderersAndEditors();
      jTableColumns.setName("JTableColumns");
      jTableColumns.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      jTableColumns.setDefaultRenderer(Number.class, new NumericCellRenderer());
      jTableColumns.setColumnRendererAndEditor(0, null, null); // let the default renderer display column numbers
      // Per-row editors: row 0 chooses the column type and variable, row 1 the unit. These are the
      // two rows whose heights onButtonSeparatorsNext sets.
      jTableColumns.setRowRendererAndEditor(0,
                                            new ColumnDefinitionTypeAndVariableCellRenderer(),
                                            new ColumnDefinitionTypeAndVariableCellEditor());
      jTableColumns.setRowRendererAndEditor(1, new UnitCellRenderer(), new UnitCellEditor());
    }
    return jTableColumns;
  }

}
