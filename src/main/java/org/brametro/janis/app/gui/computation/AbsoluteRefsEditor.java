/*
 * Edits an AbsoluteRefs as a grid of per-level id editors, one for each level up to the longest
 * refs in a given set. One inner listener syncs both ways: an "id" change in a level editor is
 * copied into a new refs installed with setRefs, and a "refs" change on the panel pushes each
 * level's id back into its editor. A per-level busy flag stops the two directions from feeding
 * each other. initChoices must run before any such event, because the editor and flag arrays are
 * null until then.
 */
package org.brametro.janis.app.gui.computation;

import java.awt.GridLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.http.client.HttpConnectionId;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.AbsoluteRefsHashSet;
import org.brametro.janis.db.AbsoluteRefsSet;

public class AbsoluteRefsEditor extends JPanel {
	/**
	 * Routes editor "id" changes into the refs, and panel "refs" changes back to every editor.
	 */
	class MyEventHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			for (int idEdIdx = 0; idEdIdx < idEditors.length; idEdIdx++) {
				if (evt.getSource() == idEditors[idEdIdx]
						&& "id".equals(evt.getPropertyName())) {
					{
						connIdToRefsSetTarget(idEdIdx);
					}
				}
			}
			if (evt.getSource() == AbsoluteRefsEditor.this
					&& "refs".equals(evt.getPropertyName())) {
				for (int idEdIdx = 0; idEdIdx < idEditors.length; idEdIdx++) {
					connIdToRefsSetSource(idEdIdx);
				}
			}
		}
	}

	private AbsoluteRefs fieldRefs = new AbsoluteRefs();
	private JanisIdEditor[] idEditors = null;
	/**
	 * One re-entry guard per level, parallel to idEditors; it is true while that level is being
	 * synchronised.
	 */
	private boolean[] myConnIdToRefsAligning = null;
	MyEventHandler myEventHandler = new MyEventHandler();

	/**
	 * This is the default constructor
	 */
	public AbsoluteRefsEditor() {
		super();
		initialize();
	}

	/**
	 * Copies the refs' id at this level into its editor. It is skipped while the level is already
	 * being synchronised, so an editor update caused here does not bounce back through
	 * connIdToRefsSetTarget.
	 */
	private void connIdToRefsSetSource(int level) {
		try {
			if (!myConnIdToRefsAligning[level]) {
				myConnIdToRefsAligning[level] = true;
				idEditors[level].setId(getRefs().getId(level));
				myConnIdToRefsAligning[level] = false;
			}
		} catch (Throwable exception) {
			myConnIdToRefsAligning[level] = false;
			handleException(exception);
		}
	}

	private void connIdToRefsSetTarget(int level) {
		try {
			if (!myConnIdToRefsAligning[level]) {
				myConnIdToRefsAligning[level] = true;
				// Works on a clone, so the previous refs object stays unchanged and the change
				// event carries the old and new values as separate objects.
				AbsoluteRefs r = getRefs().clone();
				r.setId(level, idEditors[level].getId());
				// Fires "refs", which reaches connIdToRefsSetSource for every level; this level is
				// skipped because its flag is raised, and the others refresh from the new refs.
				setRefs(r);
				myConnIdToRefsAligning[level] = false;
			}
		} catch (Throwable exception) {
			myConnIdToRefsAligning[level] = false;
			handleException(exception);
		}
	}

	/**
	 * @return the refs
	 */
	public AbsoluteRefs getRefs() {
		return fieldRefs;
	}

	private void handleException(Throwable exception) {
		JanisErrorHandler.catchError(exception);
	}

	public void initChoices(AbsoluteRefsSet refsSet) {
		int maxLevel = refsSet.maxLength();
		idEditors = new JanisIdEditor[maxLevel];
		myConnIdToRefsAligning = new boolean[maxLevel];
		for (int i = 0; i < maxLevel; i++) {
			myConnIdToRefsAligning[i] = false;
		}

		for (int i = 0; i < maxLevel; i++) {
			idEditors[i] = new JanisIdEditor();
			idEditors[i].setName("JanisIdEditorLevel" + i);
			switch (i) {
			case 0:
				idEditors[i].setLabel("Connection");
				break;
			case 1:
				idEditors[i].setLabel("Datatype");
				break;
			case 2:
				idEditors[i].setLabel("Dataset");
				break;
			case 3:
				idEditors[i].setLabel("Category");
				break;
			case 4:
				idEditors[i].setLabel("Material");
				break;
			case 5:
				idEditors[i].setLabel("Datablock");
				break;

			// Levels past the six named ones are numbered from 1: level 6 becomes "Data #1" and
			// level 7 "Data #2".
			default:
				idEditors[i].setLabel("Data #" + (i - 5));
				break;
			}
			idEditors[i].initChoices(refsSet.getIds(i));
			add(idEditors[i], idEditors[i].getName() + "Level" + i);
			idEditors[i].addPropertyChangeListener(myEventHandler);
			this.addPropertyChangeListener(myEventHandler);
		}
		// Pulls each editor's initial id into the refs, one level at a time, so the refs match the
		// editors once setup ends.
		for (int i = 0; i < maxLevel; i++) {
			connIdToRefsSetTarget(i);
		}
		// Marks the layout stale because editors were added after construction.
		this.invalidate();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		try {
			this.setName("ComputationAnchorChooser");
			this.setLayout(new GridLayout());
			this.setSize(367, 143);
		} catch (Throwable exception) {
			handleException(exception);
		}
	}

	/**
	 * Main entrypoint - starts the part when it is run as an application
	 * 
	 * @param args
	 *            java.lang.String[]
	 */
	public static void main(String[] args) {
		try {
			JFrame frame = new JFrame();
			final AbsoluteRefsEditor anchorChooser = new AbsoluteRefsEditor();
			frame.setContentPane(anchorChooser);
			frame.setSize(anchorChooser.getSize());
			frame.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					System.exit(0);
				}
			});
			Insets insets = frame.getInsets();
			frame.setSize(frame.getWidth() + insets.left + insets.right,
					frame.getHeight() + insets.top + insets.bottom);
			frame.setVisible(true);

			// Demo data: two refs that share connection and dataset but differ in datatype and
			// category.
			JanisConnectionId connId = new HttpConnectionId("Example",
					new URL("http://data.example/"));
			AbsoluteRefsSet refsSet = new AbsoluteRefsHashSet();
			AbsoluteRefs r1 = new AbsoluteRefs();
			r1.setConnectionId(connId);
			r1.setDatatypeId(DataTypeId.INTER_NEUTRON);
			r1.setDatasetId(new DataSetId("Eval"));
			r1.setCategoryId(CategoryId.CROSS);
			refsSet.add(r1);

			AbsoluteRefs r2 = new AbsoluteRefs();
			r2.setConnectionId(connId);
			r2.setDatatypeId(DataTypeId.INTER_HE3);
			r2.setDatasetId(new DataSetId("Eval"));
			r2.setCategoryId(CategoryId.ANGULAR);
			refsSet.add(r2);

			anchorChooser.initChoices(refsSet);

			anchorChooser.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					System.out.println(anchorChooser.getRefs());					
				}
			});
		} catch (Throwable exception) {
			System.err
					.println("Exception occurred in main() of javax.swing.JPanel");
			exception.printStackTrace(System.out);
		}
	}

	/**
	 * @param refs
	 *            the refs to set
	 */
	public void setRefs(AbsoluteRefs refs) {
		// The field is replaced before firing, so listeners that call getRefs already see the new
		// value.
		AbsoluteRefs oldValue = fieldRefs;
		fieldRefs = refs;
		firePropertyChange("refs", oldValue, refs);
	}

}
