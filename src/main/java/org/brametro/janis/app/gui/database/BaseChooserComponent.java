/*
 * Chooses the base an import writes into. A visitor builds an editor for each available base type
 * and skips types that cannot receive an import. Each editor is stored in a map and added as a
 * card, both under the type's string. The combo box lists the same types, and selecting one shows
 * its card. getBaseId reads the selected type and the trimmed label, then delegates to that type's
 * editor. initialValues and saveValues persist the type, the label and every editor under the key
 * radical.
 */
package org.brametro.janis.app.gui.database;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.brametro.janis.JanisSettings;
import org.brametro.janis.database.BaseId;
import org.brametro.janis.database.BaseType;
import org.brametro.janis.database.BaseTypeVisitor;
import org.brametro.janis.database.dummy.DummyBaseType;
import org.brametro.janis.database.local.LocalBaseId;
import org.brametro.janis.database.local.LocalBaseType;
import org.brametro.janis.database.local.cinda.CINDABaseId;
import org.brametro.janis.database.local.cinda.CINDABaseType;
import org.brametro.janis.database.local.endf.ENDFBaseId;
import org.brametro.janis.database.local.endf.ENDFBaseType;
import org.brametro.janis.database.local.exfor.EXFORBaseId;
import org.brametro.janis.database.local.exfor.EXFORBaseType;
import org.brametro.janis.database.local.gendf.GENDFBaseId;
import org.brametro.janis.database.local.gendf.GENDFBaseType;
import org.brametro.janis.database.local.nubase.NUBASEBaseId;
import org.brametro.janis.database.local.nubase.NUBASEBaseType;
import org.brametro.janis.database.serialized.SerializedBaseType;
import org.brametro.janis.database.union.UnionBaseType;
import org.brametro.janis.format.c4.C4BaseType;
import org.brametro.janis.format.easy.EASYBaseType;
import org.brametro.jdbc.JDBCConnectionProperties;

/**
 * Chooses the base an import writes into: the kind of base, its label and the editor of that kind
 * (a new base may be created).
 */
public class BaseChooserComponent extends JPanel {
	public static final long serialVersionUID = 5350643909130537284L;

	private static final Logger logger = Logger.getLogger(BaseChooserComponent.class);

	/**
	 * Builds the editor of a kind of base that can receive an import (null for the others).
	 */
	private static class TargetEditorBuilder implements BaseTypeVisitor {
		/**
		 * One builder is reused for all types, so each visit must assign result.
		 * visitUnionBaseType sets it to null explicitly; otherwise the previous type's editor
		 * would be returned again.
		 */
		private BaseIdEditor result = null;

		BaseIdEditor getResult() {
			return result;
		}

		public void visitDummyBaseType(DummyBaseType baseType) {
			result = new DummyBaseIdEditor();
		}

		public void visitLocalBaseType(LocalBaseType baseType) {
			// Every local kind gets the same AbstractLocalBaseIdEditor with existingBasesOnly
			// false, so its folder may not exist yet. Only the Impl differs, and it picks the id
			// class.
			result = new AbstractLocalBaseIdEditor(new AbstractLocalBaseIdEditor.Impl() {
				public BaseId buildBaseId(String label, JDBCConnectionProperties jdbcProps, String filesRoot) {
					return new LocalBaseId(label, jdbcProps, filesRoot);
				}
			}, false);
		}

		public void visitENDFBaseType(ENDFBaseType baseType) {
			result = new AbstractLocalBaseIdEditor(new AbstractLocalBaseIdEditor.Impl() {
				public BaseId buildBaseId(String label, JDBCConnectionProperties jdbcProps, String filesRoot) {
					return new ENDFBaseId(label, jdbcProps, filesRoot);
				}
			}, false);
		}

		public void visitGENDFBaseType(GENDFBaseType baseType) {
			result = new AbstractLocalBaseIdEditor(new AbstractLocalBaseIdEditor.Impl() {
				public BaseId buildBaseId(String label, JDBCConnectionProperties jdbcProps, String filesRoot) {
					return new GENDFBaseId(label, jdbcProps, filesRoot);
				}
			}, false);
		}

		public void visitEXFORBaseType(EXFORBaseType baseType) {
			result = new AbstractLocalBaseIdEditor(new AbstractLocalBaseIdEditor.Impl() {
				public BaseId buildBaseId(String label, JDBCConnectionProperties jdbcProps, String filesRoot) {
					return new EXFORBaseId(label, jdbcProps, filesRoot);
				}
			}, false);
		}

		public void visitNUBASEBaseType(NUBASEBaseType baseType) {
			result = new AbstractLocalBaseIdEditor(new AbstractLocalBaseIdEditor.Impl() {
				public BaseId buildBaseId(String label, JDBCConnectionProperties jdbcProps, String filesRoot) {
					return new NUBASEBaseId(label, jdbcProps, filesRoot);
				}
			}, false);
		}

		public void visitCINDABaseType(CINDABaseType baseType) {
			result = new AbstractLocalBaseIdEditor(new AbstractLocalBaseIdEditor.Impl() {
				public BaseId buildBaseId(String label, JDBCConnectionProperties jdbcProps, String filesRoot) {
					return new CINDABaseId(label, jdbcProps, filesRoot);
				}
			}, false);
		}

		public void visitSerializedBaseType(SerializedBaseType baseType) {
			result = new SerializedBaseIdEditor();
		}

		public void visitUnionBaseType(UnionBaseType baseType) {
			// a union is not written into
			result = null;
		}

		public void visitC4BaseType(C4BaseType baseType) {
			result = new C4BaseIdEditor();
		}

		public void visitEASYBaseType(EASYBaseType baseType) {
			result = new EASYBaseIdEditor();
		}
	}

	private final JComboBox jComboBoxBaseType = new JComboBox();
	private final JTextField jTextFieldLabel = new JTextField(12);
	private final CardLayout cardLayout = new CardLayout();
	private final JPanel jPanelEditors = new JPanel(cardLayout);

	/** editor of each kind of base, by its string */
	private final Map<String, BaseIdEditor> editorsMap = new HashMap<String, BaseIdEditor>();

	public BaseChooserComponent() {
		super(new BorderLayout());
		setName("BaseChooserComponent");
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Type : "));
		jComboBoxBaseType.setName("JComboBoxBaseType");
		top.add(jComboBoxBaseType);
		top.add(new JLabel("Label : "));
		jTextFieldLabel.setName("JTextFieldLabel");
		top.add(jTextFieldLabel);
		add(top, BorderLayout.NORTH);
		add(jPanelEditors, BorderLayout.CENTER);
		// The combo is filled before the listener is added, so the selection event fired by the
		// first addItem is not heard. The CardLayout shows its first card by default, which is the
		// editor of that same first type.
		fillComboAndCardLayout();
		jComboBoxBaseType.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// The card name is the type's string, the same key used in
					// fillComboAndCardLayout.
					cardLayout.show(jPanelEditors, e.getItem().toString());
				}
			}
		});
	}

	private void fillComboAndCardLayout() {
		TargetEditorBuilder builder = new TargetEditorBuilder();
		// The order of getAvailables sets the order of both the combo items and the cards.
		for (BaseType type : BaseType.getAvailables()) {
			type.accept(builder);
			BaseIdEditor editor = builder.getResult();
			if (editor == null) {
				continue;
			}
			// A later type with the same string would replace the earlier editor in the map.
			String hash = type.toString();
			editorsMap.put(hash, editor);
			jPanelEditors.add((JComponent) editor, hash);
			jComboBoxBaseType.addItem(type);
		}
	}

	/**
	 * @return the id of the chosen base, null if no kind is chosen
	 * @throws BaseIdEditorException if the label or an entry of the editor is missing or wrong
	 */
	public BaseId getBaseId() throws BaseIdEditorException {
		// Null only when the combo is empty, that is, when no available type has an editor.
		BaseType type = (BaseType) jComboBoxBaseType.getSelectedItem();
		if (type == null) {
			return null;
		}
		// The label is trimmed, so a blank label is rejected like an empty one, with the focus on
		// the label field.
		String label = jTextFieldLabel.getText().trim();
		if (label.length() <= 0) {
			throw new BaseIdEditorException("You must provide a name", jTextFieldLabel);
		}
		return editorsMap.get(type.toString()).getBaseId(label);
	}

	/**
	 * Restores the entries from the settings under the key radical.
	 */
	public void initialValues(String keyRadical) {
		JanisSettings settings = JanisSettings.getInstance();
		try {
			// The type is restored only if one was stored. If the stored string matches no item,
			// the selection stays as it is.
			if (settings.hasValue(keyRadical + ".base_type")) {
				String typeStr = settings.getString(keyRadical + ".base_type");
				for (int i = 0; i < jComboBoxBaseType.getItemCount(); i++) {
					if (jComboBoxBaseType.getItemAt(i).toString().equals(typeStr)) {
						jComboBoxBaseType.setSelectedIndex(i);
					}
				}
			}
		} catch (RuntimeException e) {
			// A runtime failure while restoring the type is logged, and the label and editors are
			// still restored.
			logger.warn("initialValues : " + e);
		}
		settings.restoreJTextField(keyRadical + ".label", jTextFieldLabel);
		for (Map.Entry<String, BaseIdEditor> e : editorsMap.entrySet()) {
			// Each editor gets its own sub-radical, for example "import.T" for a type whose string
			// is T. A local editor then uses "import.T.jdbc", so kinds never share keys.
			e.getValue().initialValues(keyRadical + "." + e.getKey());
		}
		// The card is shown again so it matches the selection even when setSelectedIndex fired no
		// change, as when the stored type was already selected.
		Object selected = jComboBoxBaseType.getSelectedItem();
		if (selected != null) {
			cardLayout.show(jPanelEditors, selected.toString());
		}
	}

	/**
	 * Stores the entries in the settings under the key radical.
	 */
	public void saveValues(String keyRadical) {
		JanisSettings settings = JanisSettings.getInstance();
		Object selected = jComboBoxBaseType.getSelectedItem();
		// With no type selected, nothing is written, so any stored type is left as it was.
		if (selected != null) {
			settings.setString(keyRadical + ".base_type", selected.toString());
		}
		settings.storeJTextField(keyRadical + ".label", jTextFieldLabel);
		// Every editor is saved, not only the selected one, so entries typed for other kinds are
		// kept.
		for (Map.Entry<String, BaseIdEditor> e : editorsMap.entrySet()) {
			e.getValue().saveValues(keyRadical + "." + e.getKey());
		}
	}

	@Override
	public void requestFocus() {
		// Focus goes to the label, the field getBaseId requires first.
		jTextFieldLabel.requestFocus();
	}
}
