package org.brametro.janis.app.gui.compare;

import javax.swing.SwingUtilities;

import org.brametro.janis.app.gui.renderer.RendererSelectionComponent;
import org.brametro.janis.compare.CompareListener;
import org.brametro.janis.db.AbsoluteRefs;

/**
 * Listener for the GUI, when running a comparison thread.
 * This is bridging the output (unlogged messages)
 * from the thread that actually is doing the
 * comparison work. It also ads new data to the data
 * selection pane.
 */
public class CompareGUIListener implements CompareListener {

	private final RendererSelectionComponent selectionComponent;
	private final CompareNotificationOutput notificationOutput;
	
	/**
	 * Both collaborators are kept for the listener's lifetime; one listener serves one comparison
	 * run and one dialog.
	 */
	public CompareGUIListener(RendererSelectionComponent selectionComponent,
			CompareNotificationOutput notificationOutput){
		this.selectionComponent=selectionComponent;
		this.notificationOutput=notificationOutput;
	}
	
	
	/**
	 * Called from the comparison thread. Each callback hands the dialog update to the Swing event
	 * thread with invokeLater, which runs tasks in the order they were posted, so lines appear in
	 * the order reported.
	 */
	public void onCompareStartSearchingFor(final AbsoluteRefs refs) {
		SwingUtilities.invokeLater(new Runnable(){
			public void run()
			{
				notificationOutput.compareStartSearchingFor(refs);
			}
		});

	}

	/**
	 * Unlike the other callbacks, this is not posted with invokeLater; addAndExploreRefs runs on
	 * whichever thread calls this method.
	 */
	public void onCompareFoundComparableData(final AbsoluteRefs refs) {
		//making modifications in the thread:
		selectionComponent.addAndExploreRefs(refs);
	}

	public void onCompareError(final String message) {
		SwingUtilities.invokeLater(new Runnable(){
			public void run()
			{
				notificationOutput.compareError(message);
			}
		});
	}

	
	public void onCompareMessage(final String message) {
		SwingUtilities.invokeLater(new Runnable(){
			public void run()
			{
				notificationOutput.compareMessage(message);
			}
		});
	}

	
	public void onCompareDone() {
		SwingUtilities.invokeLater(new Runnable(){
			public void run()
			{
				notificationOutput.compareDone();
			}
		});
	}

}
