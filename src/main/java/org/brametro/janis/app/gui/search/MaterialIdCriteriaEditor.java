/*
 * A Swing panel for editing the Z, A and State parts of a MaterialIdCriteria through three
 * editable combo boxes, each holding typed text or a lookup item from a MaterialIdLookups. The
 * inner EventHandler routes focus, item and property-change events to the onXxx methods. Choosing
 * a value in one combo rebuilds partial criteria from the combos and narrows the other two combos'
 * lists, falling back to full lists when typed text is invalid. The four bound properties (title,
 * stateAvailable, layoutMode, lookupMaterialIds) take effect only through the property-change
 * events the panel fires to itself. updateCriteria writes the combos into a caller's criteria,
 * while setCriteria, setMaterialIdCriteria and initWith push values back into the combos.
 */
package org.brametro.janis.app.gui.search;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.EditorException;
import org.brametro.janis.app.gui.tools.renderers.CodeRenderer;
import org.brametro.janis.database.CompoundMaterialId;
import org.brametro.janis.database.IsomereCodesMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.NaturalMaterialId;
import org.brametro.janis.database.SpecialMaterialId;
import org.brametro.janis.database.minimaterials.MiniMaterial;
import org.brametro.janis.database.search.MaterialIdCriteria;
import org.brametro.janis.database.search.MaterialIdLookupA;
import org.brametro.janis.database.search.MaterialIdLookupState;
import org.brametro.janis.database.search.MaterialIdLookupZ;
import org.brametro.janis.database.search.MaterialIdLookups;
import org.brametro.janis.database.search.SearchCriteria;
import org.brametro.tools.JComboBoxToolbox;
import org.brametro.tools.JComponentTestBench;

/**
 * UI panel for editing a MaterialIdCriteria.
 * 
 * It is initialized with a collection of MaterialIds.
 * 
 * @see MaterialIdCriteria
 */
public class MaterialIdCriteriaEditor extends JPanel implements
		CriteriaEditor{
	
	/** Class logger. */
	private static final Logger logger = Logger.getLogger(MaterialIdCriteriaEditor.class);
	/** GUI component: JComboBox. */
	private JComboBox 	jComboBoxA = null;
	/** GUI component: JComboBox. */
	private JComboBox 	jComboBoxState = null;
	/** GUI component: JComboBox. */
	private JComboBox 	jComboBoxZ = null;
	/** GUI component: JLabel. */
	private JLabel 	jLabelA = null;
	/** GUI component: JLabel. */
	private JLabel 	jLabelState = null;
	/** GUI component: JLabel. */
	private JLabel 	jLabelZ = null;
	
	/** Stores the value of property 'StateAvailable'. */
	private boolean fieldStateAvailable = false;

	/** Stores the value of property 'LookupMaterialIds'. */
	private MaterialIdLookups fieldLookupMaterialIds = null;

	/** Stores the value of property 'Title'. */
	private String fieldTitle = "";

	/** Layout mode: All on same line. */
	public static final int HORIZONTAL = 0;

	/** Layout mode: 3 lines. */
	public static final int VERTICAL = 1;

	/** Layout mode: 2 lines (Z on a line, A & State on a second line). */
	public static final int COMPACT = 2;

	/** Stores the value of property 'LayoutMode'. */
	private int fieldLayoutMode = HORIZONTAL;

	/**
	 * This inner class handles events for the members of the enclosing class.
	 */
	private class EventHandler implements FocusListener,
			ItemListener,
			PropertyChangeListener {
		/**
		 * on focus gained.
		 * 
		 * @param e
		 *            FocusEvent
		 */
		public void focusGained(final FocusEvent e) {
			// Focus listeners are registered on each combo's editor component, not on the combo
			// itself, so the source is compared with those editor components.
			if (e.getSource() == getJComboBoxZ().getEditor().getEditorComponent()){
				onFocusGainedCombo(getJComboBoxZ());
			} else if (e.getSource() == getJComboBoxA().getEditor().getEditorComponent()){
				onFocusGainedCombo(getJComboBoxA());
			} else if (e.getSource() == getJComboBoxState().getEditor().getEditorComponent()){
				onFocusGainedCombo(getJComboBoxState());
			}
		}
		
		/**
		 * on focus lost.
		 * 
		 * @param e
		 *            FocusEvent
		 */
		public void focusLost(final FocusEvent e) {
			// not used
		}
		
		/**
		 * item state changed.
		 * 
		 * @param e
		 *            ItemEvent
		 */
		public void itemStateChanged(final ItemEvent e) {
			// Item events carry the combo as their source; the whole event is passed on so each
			// handler can ignore deselections.
			if (e.getSource() == getJComboBoxZ()){
				onItemStateChangedComboZ(e);
			} else if (e.getSource() == getJComboBoxA()){
				onItemStateChangedComboA(e);
			} else if (e.getSource() == getJComboBoxState()){
				onItemStateChangedComboState(e);
			}
		}
		
		/**
		 * property change.
		 * 
		 */
		public void propertyChange(final PropertyChangeEvent evt) {
			// Only events fired by this panel for one of its four bound property names are
			// handled; every other property change the panel fires, such as those from Swing
			// itself, falls through untouched.
			if (evt.getSource() == MaterialIdCriteriaEditor.this && "stateAvailable".equals(evt.getPropertyName())) { //$NON-NLS-1$
				onPropertyChangeStateAvailable();
			} else if (evt.getSource() == MaterialIdCriteriaEditor.this && "lookupMaterialIds".equals(evt.getPropertyName())) { //$NON-NLS-1$
				onPropertyChangeLookupsMaterialIds();
			} else if (evt.getSource() == MaterialIdCriteriaEditor.this && "title".equals(evt.getPropertyName())) { //$NON-NLS-1$
				onPropertyChangeTitle();
			} else if (evt.getSource() == MaterialIdCriteriaEditor.this && "layoutMode".equals(evt.getPropertyName())) { //$NON-NLS-1$
				onPropertyChangeLayoutMode();
			}
		}
	}

	/** Event handler. */
	private final EventHandler eventHandler = new EventHandler();

	/**
	 * Default constructor.
	 */
	public MaterialIdCriteriaEditor() {
		super();
		// Runs after super() and after the eventHandler field initializer, which matters because
		// the lazy getters called during layout register eventHandler on each combo.
		initialize();
	}

	/**
	 * Main method: test.
	 */
	public static void main(final String[] args) {
		try {
			// Builds an interactive test bench around one editor, using the platform look and
			// feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			
			
			//
			// Create MaterialIds
			//
			final Set<MaterialId> matIdsSet = new HashSet<MaterialId>();
			// Walks every cell of the empty mini-material matrix, adding isotope ids for the
			// cell's Z and N and a natural id for its Z.
			for (MiniMaterialMatrix.MatrixIterator it = MiniMaterialMatrix.EMPTY_MATRIX.iterator(); it.hasNext();){
				final MiniMaterial miniMat = it.next();
				final int Z = miniMat.getChartZ();
				final int N = miniMat.getChartN();
				// Isotopes :
				final int stateLoop = (Z == 95 && N == 146? 4 : 1);
				for (int state = 0; state < stateLoop; state++){
					matIdsSet.add(new IsotopeMaterialId(Z, N, state));
				}
				// Naturals :
				matIdsSet.add(new NaturalMaterialId(Z));
			}
			// The seven special ids are added beside the isotopes and naturals before the lookups
			// are built from the whole set.
			matIdsSet.add(SpecialMaterialId.EXFOR_1_PP_0);
			matIdsSet.add(SpecialMaterialId.EXFOR_1_PN_0);
			matIdsSet.add(SpecialMaterialId.EXFOR_0_P0_0);
			matIdsSet.add(SpecialMaterialId.EXFOR_ELEM_MASS);
			matIdsSet.add(SpecialMaterialId.EXFOR_ELEM);
			matIdsSet.add(SpecialMaterialId.EXFOR_MASS);
			matIdsSet.add(SpecialMaterialId.EXFOR_NPART);
			final MaterialIdLookups lookups = new MaterialIdLookups(matIdsSet);
			
			//
			// Criteria to initialize the Editor
			//
			final MaterialIdCriteria critZ2 = new MaterialIdCriteria();
			// Three sample criteria for the bench: a single Z, one initialised from the special
			// ELEM id, and a single A.
			critZ2.setZ(2);
			final MaterialIdCriteria critX4_ELEM = new MaterialIdCriteria();
			critX4_ELEM.initWith(SpecialMaterialId.EXFOR_ELEM, true);
			final MaterialIdCriteria critA235 = new MaterialIdCriteria();
			critA235.setA(235);
			
			// Test panel.
			final MaterialIdCriteriaEditor editor = new MaterialIdCriteriaEditor();
			// Set before the bench is built: the State combo is shown and the compact two-line
			// layout is used.
			editor.setStateAvailable(true);
			editor.setLayoutMode(COMPACT);
			
			// Criteria to be edited by the UI.
			final MaterialIdCriteria editedCriteria = new MaterialIdCriteria();
			
			//
			// Bench Panel
			//
			final JComponentTestBench bench = new JComponentTestBench(editor);
			// Each button is given a label, the name of the editor method to call, its parameter
			// type and the argument to pass.
			bench.addButton("setStateAvailable(true)", "setStateAvailable", boolean.class, Boolean.TRUE);
			bench.addButton("setStateAvailable(false)", "setStateAvailable", boolean.class, Boolean.FALSE);
			bench.addButton("setLayoutMode(HORIZONTAL)", "setLayoutMode", int.class, Integer.valueOf(HORIZONTAL));
			bench.addButton("setLayoutMode(VERTICAL)", "setLayoutMode", int.class, Integer.valueOf(VERTICAL));
			bench.addButton("setLayoutMode(COMPACT)", "setLayoutMode", int.class, Integer.valueOf(COMPACT));
			bench.addButton("setLookups(xx)", "setLookupMaterialIds", MaterialIdLookups.class, lookups);
			bench.addButton("reset()", "reset");
			bench.addButton("setCriteria(Z=2)", "setCriteria", SearchCriteria.class, critZ2);
			bench.addButton("setCriteria(Z=ELEM)", "setCriteria", SearchCriteria.class, critX4_ELEM);
			bench.addButton("setCriteria(A=235)", "setCriteria", SearchCriteria.class, critA235);
			// editedCriteria is one shared object, so each press of this button lets
			// updateCriteria fill the same instance in place.
			bench.addButtonDumpArgs("updateCriteria()", "updateCriteria", SearchCriteria.class, editedCriteria);
			bench.go();


		}catch (Throwable exception) {
			// Any failure while building the bench is printed to standard output instead of going
			// to the error handler.
			exception.printStackTrace(System.out);
		}
	}

	/**
	 * Initialize the class.
	 */
	private void initialize() {
		try {
			this.setName("MaterialIdEditor");
			this.setLayout(new GridBagLayout());
			// The default mode is HORIZONTAL and firing an unchanged value produces no event, so
			// the first layout is applied directly rather than through setLayoutMode.
			layoutMode(getLayoutMode());
			// From here on the setters' property changes reach the onPropertyChange methods;
			// before this line none of them would be handled.
			this.addPropertyChangeListener(eventHandler);

			// fieldStateAvailable starts false and setting false again fires nothing, so the State
			// label and combo are hidden here explicitly.
			onPropertyChangeStateAvailable();
		} catch (Throwable exception) {
			handleException(exception);
		}
	}

	/**
	 * handle uncaught exception.
	 */
	private void handleException(Throwable exception) {
		// Every throwable caught in this class is passed to JanisErrorHandler.catchError; none are
		// rethrown.
		JanisErrorHandler.catchError(exception);
	}

	/**
	 * getter for JLabelZ.
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabelZ() {
		// Created on the first call only; if construction throws, the error is reported and the
		// field may still be null, so a later call tries again.
		if (jLabelZ == null) {
			try {
				jLabelZ = new JLabel();
				jLabelZ.setName("JLabelZ");
				jLabelZ.setText("Z : ");
			} catch (Throwable exception) {
				handleException(exception);
			}
		}
		return jLabelZ;
	}

	/**
	 * getter for JLabelA.
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabelA() {
		if (jLabelA == null) {
			try {
				jLabelA = new JLabel();
				jLabelA.setName("JLabelA");
				jLabelA.setText("A : ");
			} catch (Throwable exception) {
				handleException(exception);
			}
		}
		return jLabelA;
	}

	/**
	 * getter for JLabelState.
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabelState() {
		if (jLabelState == null) {
			try {
				jLabelState = new JLabel();
				jLabelState.setName("JLabelState");
				jLabelState.setText("State : ");
			} catch (Throwable exception) {
				handleException(exception);
			}
		}
		return jLabelState;
	}

	/**
	 * getter for JComboBoxZ.
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBoxZ() {
		if (jComboBoxZ == null) {
			try {
				jComboBoxZ = new JComboBox();
				jComboBoxZ.setName("JComboBoxZ");
				jComboBoxZ.setEditable(true);
				// Editable, so the selected item may be typed text or a lookup entry from the
				// SearchComboModel; listeners are added here once because the combo is created
				// once.
				jComboBoxZ.setModel(new SearchComboModel());
				jComboBoxZ.setRenderer(new CodeRenderer(false));
				jComboBoxZ.addItemListener(eventHandler);
				// The focus listener goes on the editor component, which is what focusGained
				// compares against.
				jComboBoxZ.getEditor().getEditorComponent().addFocusListener(eventHandler);
			} catch (Throwable exception) {
				handleException(exception);
			}
		}
		return jComboBoxZ;
	}

	
	/**
	 * getter for JComboBoxA.
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBoxA() {
		if (jComboBoxA == null) {
			try {
				jComboBoxA = new JComboBox();
				jComboBoxA.setName("JComboBoxA");
				jComboBoxA.setEditable(true);
				jComboBoxA.setModel(new SearchComboModel());
				jComboBoxA.setRenderer(new CodeRenderer(false));
				Dimension dimMin = jComboBoxA.getMinimumSize();
				Dimension dimPref = jComboBoxA.getPreferredSize();
				// Width is capped at 56 pixels and height kept: a preferred size of 90x22 becomes
				// 56x22, while a width already below 56 stays unchanged.
				jComboBoxA.setMinimumSize(new Dimension(Math.min(56, dimMin.width), dimMin.height));
				jComboBoxA.setPreferredSize(new Dimension(Math.min(56, dimPref.width), dimPref.height));
				jComboBoxA.addItemListener(eventHandler);
				jComboBoxA.getEditor().getEditorComponent().addFocusListener(eventHandler);
			} catch (Throwable exception) {
				handleException(exception);
			}
		}
		return jComboBoxA;
	}

	/**
	 * getter for JComboBoxState.
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBoxState() {
		if (jComboBoxState == null) {
			try {
				jComboBoxState = new JComboBox();
				jComboBoxState.setName("JComboBoxState");
				jComboBoxState.setEditable(true);
				jComboBoxState.setModel(new SearchComboModel());
				jComboBoxState.setRenderer(new CodeRenderer(false));
				Dimension dimMin = jComboBoxState.getMinimumSize();
				Dimension dimPref = jComboBoxState.getPreferredSize();
				// Same capping as for A but at 64 pixels: a minimum of 80x20 becomes 64x20.
				jComboBoxState.setMinimumSize(new Dimension(Math.min(64, dimMin.width), dimMin.height));
				jComboBoxState.setPreferredSize(new Dimension(Math.min(64, dimPref.width), dimPref.height));
				jComboBoxState.addItemListener(eventHandler);
				jComboBoxState.getEditor().getEditorComponent().addFocusListener(eventHandler);
			} catch (Throwable exception) {
				handleException(exception);
			}
		}
		return jComboBoxState;
	}

	
	/** Layout the components. */
	private void layoutMode(final int layoutMode) {
		// Fresh constraints on every call, so no setting from the previous mode carries over into
		// the new one.
		GridBagConstraints 	constraintsJLabelZ = new GridBagConstraints();
		GridBagConstraints 	constraintsJComboBoxZ = new GridBagConstraints();
		GridBagConstraints 	constraintsJLabelA = new GridBagConstraints();
		GridBagConstraints 	constraintsJComboBoxA = new GridBagConstraints();
		GridBagConstraints 	constraintsJLabelState = new GridBagConstraints();
		GridBagConstraints 	constraintsJComboBoxState = new GridBagConstraints();

		// Remove all components :
		this.remove(getJLabelZ());
		// Every component is removed before being added again with the new mode's constraints;
		// removing a component that is not yet a child does nothing, which covers the first call
		// from initialize.
		this.remove(getJComboBoxZ());
		this.remove(getJLabelA());
		this.remove(getJComboBoxA());
		this.remove(getJLabelState());
		this.remove(getJComboBoxState());

		// An unknown mode reaches default and throws before anything is re-added; via
		// setLayoutMode the exception ends up in handleException.
		switch(layoutMode){
		case HORIZONTAL :
			// Configure Layout mode :
			constraintsJLabelZ.gridx = 0;
			constraintsJLabelZ.gridy = 0;
			constraintsJLabelZ.insets = new Insets(0, 2, 0, 0);
			
			constraintsJComboBoxZ.gridx = 1;
			constraintsJComboBoxZ.gridy = 0;
			constraintsJComboBoxZ.fill = GridBagConstraints.HORIZONTAL;
			// Z is the only column given weight in this mode, so it absorbs all extra width while
			// A and State keep their capped sizes.
			constraintsJComboBoxZ.weightx = 1.0;
			constraintsJComboBoxZ.insets = new Insets(0, 0, 0, 2);
			
			constraintsJLabelA.gridx = 2;
			constraintsJLabelA.gridy = 0;
			constraintsJLabelA.insets = new Insets(0, 2, 0, 0);
			
			constraintsJComboBoxA.gridx = 3;
			constraintsJComboBoxA.gridy = 0;
			// NONE fill with zero weight keeps A at its capped width of at most 56 pixels.
			constraintsJComboBoxA.fill = GridBagConstraints.NONE;
			constraintsJComboBoxA.weightx = 0.0;
			constraintsJComboBoxA.insets = new Insets(0, 0, 0, 2);

			constraintsJLabelState.gridx = 4;
			constraintsJLabelState.gridy = 0;
			constraintsJLabelState.insets = new Insets(0, 2, 0, 0);

			constraintsJComboBoxState.gridx = 5;
			constraintsJComboBoxState.gridy = 0;
			constraintsJComboBoxState.fill = GridBagConstraints.NONE;
			constraintsJComboBoxState.weightx = 0;
			constraintsJComboBoxState.insets = new Insets(0, 0, 0, 2);
			break;

		case VERTICAL :
			// Configure Layout mode :
			constraintsJLabelZ.gridx = 0;
			constraintsJLabelZ.gridy = 0;
			// Vertical mode puts the labels right-aligned in column 0 and the combos in column 1
			// on rows 0, 1 and 2.
			constraintsJLabelZ.anchor = GridBagConstraints.EAST;
			
			constraintsJComboBoxZ.gridx = 1;
			constraintsJComboBoxZ.gridy = 0;
			constraintsJComboBoxZ.fill = GridBagConstraints.HORIZONTAL;
			constraintsJComboBoxZ.weightx = 1.0;
			constraintsJComboBoxZ.insets = new Insets(2, 4, 2, 4);
			
			constraintsJLabelA.gridx = 0;
			constraintsJLabelA.gridy = 1;
			constraintsJLabelA.anchor = GridBagConstraints.EAST;
			
			constraintsJComboBoxA.gridx = 1;
			constraintsJComboBoxA.gridy = 1;
			constraintsJComboBoxA.fill = GridBagConstraints.HORIZONTAL;
			constraintsJComboBoxA.weightx = 0;
			constraintsJComboBoxA.insets = new Insets(2, 4, 2, 4);
			
			constraintsJLabelState.gridx = 0;
			constraintsJLabelState.gridy = 2;
			constraintsJLabelState.anchor = GridBagConstraints.EAST;
			
			constraintsJComboBoxState.gridx = 1;
			constraintsJComboBoxState.gridy = 2;
			constraintsJComboBoxState.fill = GridBagConstraints.HORIZONTAL;
			constraintsJComboBoxState.weightx = 0;
			constraintsJComboBoxState.insets = new Insets(2, 4, 2, 4);
			break;

		case COMPACT :
			// Configure Layout mode :
			constraintsJLabelZ.gridx = 0;
			constraintsJLabelZ.gridy = 0;
			constraintsJLabelZ.anchor = GridBagConstraints.EAST;
			
			constraintsJComboBoxZ.gridx = 1;
			constraintsJComboBoxZ.gridy = 0;
			// gridwidth 0 equals GridBagConstraints.REMAINDER, so Z spans columns 1 to 3, above A,
			// the State label and the State combo on row 1.
			constraintsJComboBoxZ.gridwidth = 0;
			constraintsJComboBoxZ.fill = GridBagConstraints.HORIZONTAL;
			constraintsJComboBoxZ.weightx = 1.0;
			constraintsJComboBoxZ.insets = new Insets(2, 4, 2, 4);
			
			constraintsJLabelA.gridx = 0;
			constraintsJLabelA.gridy = 1;
			constraintsJLabelA.anchor = GridBagConstraints.EAST;
			
			constraintsJComboBoxA.gridx = 1;
			constraintsJComboBoxA.gridy = 1;
			constraintsJComboBoxA.fill = GridBagConstraints.HORIZONTAL;
			// A and State both have weight 1.0 on row 1, so they share the extra width equally.
			constraintsJComboBoxA.weightx = 1.0;
			constraintsJComboBoxA.insets = new Insets(2, 4, 2, 4);
			
			constraintsJLabelState.gridx = 2;
			constraintsJLabelState.gridy = 1;
			constraintsJLabelState.anchor = GridBagConstraints.EAST;
			constraintsJLabelState.insets = new Insets(0, 4, 0, 0);
			
			constraintsJComboBoxState.gridx = 3;
			constraintsJComboBoxState.gridy = 1;
			constraintsJComboBoxState.fill = GridBagConstraints.HORIZONTAL;
			constraintsJComboBoxState.weightx = 1.0;
			constraintsJComboBoxState.insets = new Insets(2, 4, 2, 4);
			break;

		default :
			throw new IllegalArgumentException("Unexpected layout mode: " + layoutMode);
		}

		// Add components :
		this.add(getJLabelZ(), constraintsJLabelZ);
		this.add(getJComboBoxZ(), constraintsJComboBoxZ);
		this.add(getJLabelA(), constraintsJLabelA);
		this.add(getJComboBoxA(), constraintsJComboBoxA);
		this.add(getJLabelState(), constraintsJLabelState);
		this.add(getJComboBoxState(), constraintsJComboBoxState);
	}

	/**
	 * getter for property Title.
	 * 
	 * @return Value of property Title.
	 */
	public String getTitle() {
		return fieldTitle;
	}
	
	/**
	 * setter for property Title.
	 * 
	 * @param title
	 *            New value of property Title.
	 */
	public void setTitle(final String title) {
		final String oldValue = fieldTitle;
		fieldTitle = title;
		// onPropertyChangeTitle sets the border only when a change is fired; setting a title equal
		// to the current one, including the initial empty string, fires nothing and so leaves the
		// panel without a border.
		this.firePropertyChange("title", oldValue, title); //$NON-NLS-1$
	}
	
	/** Refresh the panel. */
	private void onPropertyChangeTitle() {
		try {
			// A new TitledBorder replaces any border the panel had.
			setBorder(new TitledBorder(getTitle()));
		} catch (Throwable exception) {
			handleException(exception);
		}
	}
	
	/**
	 * getter for property StateAvailable.
	 * 
	 * @return Value of property StateAvailable.
	 */
	public boolean getStateAvailable() {
		return fieldStateAvailable;
	}

	/**
	 * setter for property StateAvailable.
	 * 
	 * @param stateAvailable
	 *            New value of property StateAvailable.
	 */
	public void setStateAvailable(final boolean stateAvailable) {
		final boolean oldValue = fieldStateAvailable;
		fieldStateAvailable = stateAvailable;
		// Setting the value it already has fires no event and leaves visibility as it is.
		this.firePropertyChange("stateAvailable", oldValue, stateAvailable); //$NON-NLS-1$
	}

	/** Refresh the panel. */
	private void onPropertyChangeStateAvailable() {
		try {
			// This only hides or shows the widgets; buildStateCriteria checks the same property
			// separately so a hidden State combo is not read.
			getJLabelState().setVisible(getStateAvailable());
			getJComboBoxState().setVisible(getStateAvailable());
		} catch (Throwable exception) {
			handleException(exception);
		}
	}

	/**
	 * getter for property LayoutMode.
	 * 
	 * @return Value of property LayoutMode.
	 */
	public int getLayoutMode() {
		return fieldLayoutMode;
	}

	/**
	 * setter for property LayoutMode.
	 * 
	 * @param layoutMode
	 *            New value of property LayoutMode.
	 */
	public void setLayoutMode(final int layoutMode) {
		final int oldValue = fieldLayoutMode;
		fieldLayoutMode = layoutMode;
		// The new mode is stored before it is checked, so an unknown value stays in
		// fieldLayoutMode even though layoutMode rejects it.
		this.firePropertyChange("layoutMode", oldValue, layoutMode); //$NON-NLS-1$
	}
	
	/** Refresh the panel. */
	private void onPropertyChangeLayoutMode() {
		try {
			layoutMode(getLayoutMode());
			// validate lays out the re-added components at once instead of waiting for the next
			// layout pass.
			this.validate();
		} catch (Throwable exception) {
			handleException(exception);
		}
	}

	/**
	 * getter for property LookupMaterialIds.
	 * 
	 * @return Value of property LookupMaterialIds.
	 */
	public MaterialIdLookups getLookupMaterialIds() {
		return fieldLookupMaterialIds;
	}

	/**
	 * setter for property LookupMaterialIds.
	 * 
	 * @param materialIdLookups
	 *            New value of property LookupMaterialIds.
	 */
	public void setLookupMaterialIds(MaterialIdLookups materialIdLookups) {
		final MaterialIdLookups oldValue = fieldLookupMaterialIds;
		fieldLookupMaterialIds = materialIdLookups;
		// Passing the same instance again fires no event, so the combo lists are not refreshed.
		this.firePropertyChange("lookupMaterialIds", oldValue, materialIdLookups); //$NON-NLS-1$
	}
	
	/** Refresh the panel. */
	private void onPropertyChangeLookupsMaterialIds() {
		try {
			// All three combos get the full, unfiltered code lists of the new lookups.
			refreshLookupCombo(getJComboBoxZ(), getLookupMaterialIds().getZCodes());
			refreshLookupCombo(getJComboBoxA(), getLookupMaterialIds().getACodes());
			refreshLookupCombo(getJComboBoxState(), getLookupMaterialIds().getStateCodes());
		} catch (Throwable exception) {
			handleException(exception);
		}
	}
	
	/**
	 * on focus gained.
	 * 
	 * @param jCombo
	 *            JComboBox
	 */	
	private void onFocusGainedCombo(JComboBox jCombo) {
		try {
			// Selecting the whole editor text on focus lets typing replace the previous value at
			// once.
			logger.debug("onFocusGained");
			
			// Select text :
			jCombo.getEditor().selectAll();
			
		} catch (Throwable exception) {
			handleException(exception);
		}
	}

	/**
	 * Listener for combo Z item changed.
	 * 
	 * @param evt
	 *            Item event
	 */
	private void onItemStateChangedComboZ(final ItemEvent evt) {
		try {
			// A new selection fires DESELECTED for the old item and SELECTED for the new one;
			// acting only on SELECTED refreshes once per choice.
			if (evt.getStateChange() != ItemEvent.SELECTED){
				return;
			}
			logger.debug("onItemStateChangedComboZ");
			refreshAfterZChoice();
		} catch (Throwable exception) {
			handleException(exception);
		}
	}
	/**
	 * Listener for combo A item changed.
	 * 
	 * @param evt
	 *            Item event
	 */
	private void onItemStateChangedComboA(final ItemEvent evt) {
		try {
			// As for Z, deselection events are ignored so a choice refreshes once.
			if (evt.getStateChange() != ItemEvent.SELECTED){
				return;
			}
			logger.debug("onItemStateChangedComboA");
			refreshAfterAChoice();
		} catch (Throwable exception) {
			handleException(exception);
		}
	}
	/**
	 * Listener for combo State item changed.
	 * 
	 * @param evt
	 *            Item event
	 */
	private void onItemStateChangedComboState(final ItemEvent evt) {
		try {
			// As for Z, deselection events are ignored so a choice refreshes once.
			if (evt.getStateChange() != ItemEvent.SELECTED){
				return;
			}
			logger.debug("onItemStateChangedComboState");
			refreshAfterStateChoice();
		} catch (Throwable exception) {
			handleException(exception);
		}
	}
	
	/** Refresh after the choice of an Z value. */
	private void refreshAfterZChoice() {
		
		// Without lookups there is nothing to filter, so choices made before setLookupMaterialIds
		// do no work here.
		if (getLookupMaterialIds() == null) return;
		
		try{
			final MaterialIdCriteria zCrit = new MaterialIdCriteria();
			// Reading the Z combo into a fresh criteria also checks typed text; invalid text
			// throws EditorException and lands in the catch below.
			buildZCriteria(zCrit);
			logger.debug("refreshAfterZChoice: zCrit=" + zCrit.getZString());

			// A typed single Z such as "26" is replaced in the combo by the matching
			// MaterialIdLookupZ, and a lone special code likewise, so the combo holds a lookup
			// item; other forms stay as typed.
			if (zCrit.getZ().isSingleValue() && zCrit.getSpecialCode().isEmpty()){
				getJComboBoxZ().setSelectedItem(new MaterialIdLookupZ(zCrit.getZ().getSingleValue()));
			} else if (zCrit.getZ().isEmpty() && zCrit.getSpecialCode().isSingleValue()){
				getJComboBoxZ().setSelectedItem(new MaterialIdLookupZ(zCrit.getSpecialCode().getSingleValue()));
			}
			
			
			final MaterialIdCriteria aCrit = new MaterialIdCriteria();
			buildACriteria(aCrit);
			
			final MaterialIdCriteria stateCrit = new MaterialIdCriteria();
			buildStateCriteria(stateCrit);
			
			// A is narrowed by the current Z and State strings and State by Z and A, so each list
			// keeps only codes compatible with the other two combos; the Z list itself is not
			// changed.
			refreshLookupCombo(getJComboBoxA(), getLookupMaterialIds().getACodes(zCrit.getZString(), stateCrit.getStateString()));
			refreshLookupCombo(getJComboBoxState(), getLookupMaterialIds().getStateCodes(zCrit.getZString(), aCrit.getAString()));
		} catch (EditorException e){
			logger.debug("refreshAfterZChoice: " + e);
			refreshLookupCombo(getJComboBoxA(), getLookupMaterialIds().getACodes());
			refreshLookupCombo(getJComboBoxState(), getLookupMaterialIds().getStateCodes());
		}
	}
	
	
	/** Refresh after the choice of an A value. */
	private void refreshAfterAChoice() {
		
		if (getLookupMaterialIds() == null) return;
		
		try{
			final MaterialIdCriteria aCrit = new MaterialIdCriteria();
			buildACriteria(aCrit);
			logger.debug("refreshAfterAChoice: aCrit=" + aCrit.getAString());
			
			// A single A or a lone compound code is swapped for its MaterialIdLookupA item,
			// mirroring the Z case.
			if (aCrit.getA().isSingleValue() && aCrit.getCompoundCode().isEmpty()){
				getJComboBoxA().setSelectedItem(new MaterialIdLookupA(aCrit.getA().getSingleValue()));
			} else if (aCrit.getA().isEmpty() && aCrit.getCompoundCode().isSingleValue()){
				getJComboBoxA().setSelectedItem(new MaterialIdLookupA(aCrit.getCompoundCode().getSingleValue()));
			}
			
			
			final MaterialIdCriteria zCrit = new MaterialIdCriteria();
			buildZCriteria(zCrit);
			
			final MaterialIdCriteria stateCrit = new MaterialIdCriteria();
			buildStateCriteria(stateCrit);
			
			// Z is narrowed by A and State, and State by Z and A; the A list is left as it is.
			refreshLookupCombo(getJComboBoxZ(), getLookupMaterialIds().getZCodes(aCrit.getAString(), stateCrit.getStateString()));
			refreshLookupCombo(getJComboBoxState(), getLookupMaterialIds().getStateCodes(zCrit.getZString(), aCrit.getAString()));
		} catch (EditorException e){
			logger.debug("refreshAfterAChoice: " + e);
			// Invalid text resets Z and State to their full lists.
			refreshLookupCombo(getJComboBoxZ(), getLookupMaterialIds().getZCodes());
			refreshLookupCombo(getJComboBoxState(), getLookupMaterialIds().getStateCodes());
		}
	}
	
	/** Refresh after the choice of a State value. */
	private void refreshAfterStateChoice() {

		if (getLookupMaterialIds() == null) return;

		try{
			final MaterialIdCriteria stateCrit = new MaterialIdCriteria();
			buildStateCriteria(stateCrit);
			logger.debug("refreshAfterStateChoice: stateCrit=" + stateCrit.getStateString());
			

			// A single state or a lone isomer code is swapped for its MaterialIdLookupState item,
			// mirroring the Z case.
			if (stateCrit.getState().isSingleValue() && stateCrit.getIsomerCodes().isEmpty()){
				getJComboBoxState().setSelectedItem(new MaterialIdLookupState(stateCrit.getState().getSingleValue()));
			} else if (stateCrit.getState().isEmpty() && stateCrit.getIsomerCodes().isSingleValue()){
				getJComboBoxState().setSelectedItem(new MaterialIdLookupState(stateCrit.getIsomerCodes().getSingleValue()));
			}
			
			
			final MaterialIdCriteria zCrit = new MaterialIdCriteria();
			buildZCriteria(zCrit);
			
			final MaterialIdCriteria aCrit = new MaterialIdCriteria();
			buildACriteria(aCrit);
			
			// Z and A lists are narrowed by the current State; the State list is left as it is.
			refreshLookupCombo(getJComboBoxZ(), getLookupMaterialIds().getZCodes(aCrit.getAString(), stateCrit.getStateString()));
			refreshLookupCombo(getJComboBoxA(), getLookupMaterialIds().getACodes(zCrit.getZString(), stateCrit.getStateString()));
		} catch (EditorException e){
			logger.debug("refreshAfterStateChoice: " + e);
			refreshLookupCombo(getJComboBoxZ(), getLookupMaterialIds().getZCodes());
			refreshLookupCombo(getJComboBoxA(), getLookupMaterialIds().getACodes());
		}
	}
	
	
	private void refreshLookupCombo(final JComboBox cb, final SortedSet<?> values){
		logger.debug("refreshLookupCombo(" + cb.getName() + ", " + values.size() + " values)" );
		// The cast needs the combo to use a SearchComboModel, which all three combos built by the
		// getters do.
		final SearchComboModel model = (SearchComboModel)cb.getModel();
		model.setContent(values);
		// Visible rows are the value count plus one, capped at 20: 5 codes give 6 rows, 40 codes
		// give 20.
		cb.setMaximumRowCount(Math.min(values.size()+1, 20));
	}

	// CriteriaEditor implementation
	public void updateCriteria(final SearchCriteria searchCriteria)
			throws EditorException {
		// Only MaterialIdCriteria is accepted, other types throw ClassCastException; Z, A and
		// State are written in that order, so an EditorException from A leaves Z already written
		// into the caller's object.
		final MaterialIdCriteria crit = (MaterialIdCriteria)searchCriteria;
		buildZCriteria(crit);
		buildACriteria(crit);
		buildStateCriteria(crit);
	}

	/**
	 * Initialize the Editor for a given Criteria.
	 * 
	 * @param criteria
	 *            Criteria to use.
	 */
	public void setCriteria(final SearchCriteria criteria) {
		// A null criteria is ignored and leaves the combos as they are.
		if (criteria == null){
			return;
		}
		
		if (criteria instanceof MaterialIdCriteria){
			setMaterialIdCriteria((MaterialIdCriteria) criteria);
		} else {
			// Other criteria types are only logged; the combos keep their values.
			logger.warn("Unexpected class : " + criteria.getClass());
		}
	}
	
	/** Reset the UI state. */
	public void reset(){
		
		// Reset combos :
		getJComboBoxZ().setSelectedIndex(-1);
		// Index -1 clears the selection; the deselection events this fires are ignored by the item
		// handlers.
		getJComboBoxA().setSelectedIndex(-1);
		getJComboBoxState().setSelectedIndex(-1);
		
		// Refresh combo with current available lookups :
		final MaterialIdLookups materialIdLookups = getLookupMaterialIds();
		// Without lookups the combos are only cleared and keep whatever lists they had.
		if (materialIdLookups != null){
			refreshLookupCombo(getJComboBoxZ(), materialIdLookups.getZCodes());
			refreshLookupCombo(getJComboBoxA(), materialIdLookups.getACodes());
			refreshLookupCombo(getJComboBoxState(), materialIdLookups.getStateCodes());
		}
	}
	
	/**
	 * set the form enabled (true) or disabled (false).
	 * 
	 * @param enabled
	 *            boolean
	 */	
	public void setEnabled(final boolean enabled) {
		// JPanel.setEnabled does not reach child components, so each label and combo is set
		// explicitly.
		super.setEnabled(enabled);
		getJLabelZ().setEnabled(enabled);
		getJComboBoxZ().setEnabled(enabled);
		getJLabelA().setEnabled(enabled);
		getJComboBoxA().setEnabled(enabled);
		getJLabelState().setEnabled(enabled);
		getJComboBoxState().setEnabled(enabled);
	}

	/**
	 * Initialize the form given specified MaterialIdCriteria.
	 * 
	 * @param criteria
	 *            MaterialIdCriteria
	 */
	public void setMaterialIdCriteria(final MaterialIdCriteria criteria) {
		// The string forms of the criteria are set directly as items; because the combos are
		// editable, Swing accepts them even when they are not in the list.
		getJComboBoxZ().setSelectedItem(criteria.getZString());
		getJComboBoxA().setSelectedItem(criteria.getAString());
		getJComboBoxState().setSelectedItem(criteria.getStateString());
	}

	/**
	 * Build Z Criteria from UI components.
	 * 
	 * @param crit: Criteria to build.
	 * @throws EditorException: If a component is invalid.
	 */
	private void buildZCriteria(final MaterialIdCriteria crit)
			throws EditorException {
		
		// The selected item is handled as typed text, as a MaterialIdLookupZ, or as null; any
		// other class throws IllegalStateException.
		final Object zItem = JComboBoxToolbox.getSelectedItem(getJComboBoxZ());
		if (zItem != null){
			if (zItem instanceof String){
				final String sZ = (String)zItem;
				try{
					crit.setZString(sZ);
				} catch(IllegalArgumentException e){
					// Parse failures become an EditorException carrying the Z combo, so the caller
					// knows which field holds the bad text.
					throw new EditorException(e.getMessage(), getJComboBoxZ());
				}
			} else if (zItem instanceof MaterialIdLookupZ){
				final MaterialIdLookupZ z = (MaterialIdLookupZ)zItem;
				// A special lookup sets the special code instead of a numeric Z.
				if (z.isSpecial()){
					crit.setSpecialCode(z.getSpecialCode());
				} else {
					crit.setZ(z.getInteger());
				}
			} else {
				throw new IllegalStateException("Unexpected class for Z : " + zItem.getClass()); //$NON-NLS-1$
			}
		} else {
			// Nothing selected writes an empty Z string into crit.
			crit.setZString("");
		}
	}

	/**
	 * Build A Criteria from UI components.
	 * 
	 * @param crit: Criteria to build.
	 * @throws EditorException: If a component is invalid.
	 */
	private void buildACriteria(final MaterialIdCriteria crit)
			throws EditorException {
		
		final Object aItem = JComboBoxToolbox.getSelectedItem(getJComboBoxA());
		if (aItem != null){
			if (aItem instanceof String){
				final String sA = (String)aItem;
				try{
					crit.setAString(sA);
				} catch(IllegalArgumentException e){
					throw new EditorException(e.getMessage(), getJComboBoxA());
				}
			} else if (aItem instanceof MaterialIdLookupA){
				final MaterialIdLookupA a = (MaterialIdLookupA)aItem;
				// A natural lookup is stored as A = 0, a compound lookup sets the compound code
				// instead of A, and any other lookup gives its A number.
				if (a.isNatural()){
					crit.setA(0);
				} else if (a.isCompound()){
					crit.setCompoundCode(a.getCompoundCode());
				} else {
					crit.setA(a.getA());
				}
			} else {
				throw new IllegalStateException("Unexpected class for A : " + aItem.getClass()); //$NON-NLS-1$
			}
		} else {
			// Nothing selected writes an empty A string into crit.
			crit.setAString("");
		}
	}

	/**
	 * Build State Criteria from UI components.
	 * 
	 * @param crit: Criteria to build.
	 * @throws EditorException: If a component is invalid.
	 */
	private void buildStateCriteria(final MaterialIdCriteria crit)
			throws EditorException {
		
		// When State is unavailable crit's state is left untouched, so updateCriteria never reads
		// the hidden combo.
		if (!getStateAvailable()){
			return;
		}

		final Object stateItem = JComboBoxToolbox.getSelectedItem(getJComboBoxState());
		if (stateItem != null){
			if (stateItem instanceof String){
				final String sState = (String)stateItem;
				try{
					crit.setStateString(sState);
				} catch(IllegalArgumentException e){
					throw new EditorException(e.getMessage(), getJComboBoxState());
				}
			} else if (stateItem instanceof MaterialIdLookupState){
				final MaterialIdLookupState state = (MaterialIdLookupState)stateItem;
				// An isomer-codes lookup sets the isomer codes instead of a numeric state.
				if (state.isIsomerCodes()){
					crit.setIsomerCodes(state.getIsomerCodes());
				} else {
					crit.setState(state.getInteger());
				}
			} else {
				throw new IllegalStateException("Unexpected class for State : " + stateItem.getClass()); //$NON-NLS-1$
			}
		} else {
			// Nothing selected writes an empty State string into crit.
			crit.setStateString("");
		}
	}
	
	/**
	 * Fills the combos from one material id by its type code and returns true, or logs and returns
	 * false for any other type; combos the type does not use are cleared with index -1.
	 */
	public boolean initWith(MaterialId materialId) {
		// Dispatch on the material id type code
		switch(materialId.getType()){
		case MaterialId.NATURAL:
			final NaturalMaterialId natId = (NaturalMaterialId)materialId;
			getJComboBoxZ().setSelectedItem(Integer.toString(natId.getZ()));
			// A natural id shows the text Nat in the A combo and no state.
			getJComboBoxA().setSelectedItem("Nat");
			getJComboBoxState().setSelectedIndex(-1);
			return true;
		case MaterialId.ISOTOPIC:
			final IsotopeMaterialId isoId = (IsotopeMaterialId)materialId;
			getJComboBoxZ().setSelectedItem(Integer.toString(isoId.getZ()));
			getJComboBoxA().setSelectedItem(Integer.toString(isoId.getA()));
			// Isotopic ids fill all three combos with their numbers as strings, including state 0.
			getJComboBoxState().setSelectedItem(Integer.toString(isoId.getState()));
			return true;
		case MaterialId.ISOMERECODES:
			final IsomereCodesMaterialId isoCodesId = (IsomereCodesMaterialId)materialId;
			getJComboBoxZ().setSelectedItem(Integer.toString(isoCodesId.getZ()));
			getJComboBoxA().setSelectedItem(Integer.toString(isoCodesId.getA()));
			// The isomeric codes are set as the item exactly as the id returns them, without
			// conversion to a string.
			getJComboBoxState().setSelectedItem(isoCodesId.getIsomericCodes());
			return true;
		case MaterialId.COMPOUND:
			final CompoundMaterialId compoundId = (CompoundMaterialId)materialId;
			getJComboBoxZ().setSelectedItem(Integer.toString(compoundId.getZ()));
			// A compound id shows its compound code in the A combo in place of a mass number.
			getJComboBoxA().setSelectedItem(compoundId.getCompoundCode());
			getJComboBoxState().setSelectedIndex(-1);
			return true;
		case MaterialId.SPECIAL:
			final SpecialMaterialId specialId = (SpecialMaterialId)materialId;
			// A special id puts its code in the Z combo and clears A and State.
			getJComboBoxZ().setSelectedItem(specialId.getCode());
			getJComboBoxA().setSelectedIndex(-1);
			getJComboBoxState().setSelectedIndex(-1);
			return true;
		default:
			logger.warn("Unsupported materialId : [" + materialId + "], " + materialId.getClass());
			return false;
		}
	}
}
