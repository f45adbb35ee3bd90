/*
 * Samples the heap once a second while the panel is on screen and shows a text summary above a
 * graph of recent used memory. Each call to sample() reads used memory as total minus free heap,
 * appends it to a fixed history that shifts left once full, updates the label and repaints the
 * graph. The timer starts in addNotify and stops in removeNotify, so sampling runs only while the
 * panel is displayed; the constructor and the free-memory button also take a sample.
 */
package org.brametro.janis.app.gui.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.brametro.tools.BytesToolbox;

/**
 * Shows the memory of the program: used, allocated and maximum heap, with the history of the used
 * memory. Refreshed every second while shown.
 */
public class MemoryMonitor extends JPanel {
	public static final long serialVersionUID = 5350643909130537284L;

	private static final int REFRESH_MS = 1000;
	private static final int HISTORY_SIZE = 120;

	/** used memory (bytes) of the last samples, oldest first */
	private final long[] history = new long[HISTORY_SIZE];
	/**
	 * Number of valid samples in history; it grows to HISTORY_SIZE and then stays there.
	 */
	private int historyCount = 0;

	private final JLabel jLabelMemory = new JLabel();
	private final HistoryGraph graph = new HistoryGraph();
	private final Timer timer;

	/** Draws the used memory against the maximum heap */
	private class HistoryGraph extends JComponent {
		public static final long serialVersionUID = 5350643909130537284L;

		HistoryGraph() {
			setPreferredSize(new Dimension(2 * HISTORY_SIZE, 100));
			setOpaque(true);
		}

		@Override
		protected void paintComponent(Graphics g) {
			int w = getWidth();
			int h = getHeight();
			g.setColor(Color.black);
			g.fillRect(0, 0, w, h);
			long max = Runtime.getRuntime().maxMemory();
			long total = Runtime.getRuntime().totalMemory();
			// allocated heap
			int yTotal = h - (int) (h * (double) total / max);
			g.setColor(new Color(0, 80, 0));
			g.drawLine(0, yTotal, w, yTotal);
			g.setColor(Color.green);
			// Samples are right-aligned: with 3 samples out of 120, segments run from x = 117*dx
			// to 119*dx, so older samples sit further left.
			double dx = (double) w / HISTORY_SIZE;
			for (int i = 1; i < historyCount; i++) {
				int x1 = (int) ((HISTORY_SIZE - historyCount + i - 1) * dx);
				int x2 = (int) ((HISTORY_SIZE - historyCount + i) * dx);
				// Y is flipped against the maximum heap: a sample equal to max gives y = 0 at the
				// top, zero gives y = h.
				int y1 = h - (int) (h * (double) history[i - 1] / max);
				int y2 = h - (int) (h * (double) history[i] / max);
				g.drawLine(x1, y1, x2, y2);
			}
		}
	}

	public MemoryMonitor() {
		super(new BorderLayout(4, 4));
		setName("MemoryMonitor");
		add(jLabelMemory, BorderLayout.NORTH);
		add(graph, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton gc = new JButton("Free memory");
		gc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.gc();
				sample();
			}
		});
		buttons.add(gc);
		add(buttons, BorderLayout.SOUTH);
		timer = new Timer(REFRESH_MS, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sample();
			}
		});
		sample();
	}

	/**
	 * Reads the memory and shows it.
	 */
	void sample() {
		Runtime rt = Runtime.getRuntime();
		long used = rt.totalMemory() - rt.freeMemory();
		if (historyCount < HISTORY_SIZE) {
			history[historyCount++] = used;
		} else {
			// Once full, the shift drops the oldest sample at index 0 and the newest goes last.
			System.arraycopy(history, 1, history, 0, HISTORY_SIZE - 1);
			history[HISTORY_SIZE - 1] = used;
		}
		jLabelMemory.setText(BytesToolbox.getMemoryString());
		graph.repaint();
	}

	@Override
	public void addNotify() {
		super.addNotify();
		timer.start();
	}

	@Override
	public void removeNotify() {
		// Stopping before removal keeps the timer from sampling and repainting a panel no longer
		// displayed.
		timer.stop();
		super.removeNotify();
	}
}
