package org.brametro.janis.app.gui.renderer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.brametro.janis.JanisErrorHandler;
import org.brametro.janis.app.gui.renderer.selectiontree.DisplayPropertyDialog;
import org.brametro.janis.app.gui.viewer.plotter.PlotDataLayersPanel;
import org.brametro.janis.app.gui.viewer.tabler.TableDataLayersPanel;
import org.brametro.janis.data.Data;
import org.brametro.janis.ui.renderer.DisplayedData;
import org.brametro.janis.ui.viewer.RenderData;
import org.brametro.janis.ui.viewer.ViewerType;
import org.brametro.janis.ui.viewer.plotter.PlotData;
import org.brametro.janis.ui.viewer.tabler.TableData;

/**
 * The card of the data window's right bar about the selected data: what the data is, and how it
 * is shown in the viewer of the visible tab (its layers in a plot or a table). One card per data;
 * the window switches every card to the viewer type of the visible tab.
 */
public class DataCard extends JPanel {
	public static final long serialVersionUID = 5350643909130537284L;

	private static final String CARD_NONE = "none";

	private final Data data;

	/** render data of the data in each viewer type showing it */
	private final Map<ViewerType, RenderData> renderDatas = new EnumMap<ViewerType, RenderData>(ViewerType.class);

	private final DisplayedData displayedData = new DisplayedData();

	private final CardLayout cardLayout = new CardLayout();
	private final JPanel jPanelCards = new JPanel(cardLayout);
	private JButton jButtonProperties;

	private ViewerType shownViewerType = null;

	public DataCard(Data data) {
		super(new BorderLayout());
		this.data = data;
		setName("DataCard");
		setBorder(new TitledBorder("Data"));

		JTextArea description = new JTextArea(describe(data));
		description.setEditable(false);
		description.setOpaque(false);
		description.setLineWrap(true);
		description.setWrapStyleWord(true);
		add(description, BorderLayout.NORTH);

		jPanelCards.add(new JPanel(), CARD_NONE);
		add(jPanelCards, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(getJButtonProperties());
		add(buttons, BorderLayout.SOUTH);
		updateButtons();
	}

	/**
	 * @return the text describing the data: its refs and its kind
	 */
	static String describe(Data data) {
		StringBuilder sb = new StringBuilder();
		if (data.getOriginRefs() != null) {
			sb.append(data.getOriginRefs().toShortString());
		} else {
			sb.append(String.valueOf(data));
		}
		if (data.getState() == Data.STATE_UNAVAILABLE) {
			sb.append("\n(unavailable)");
		}
		return sb.toString();
	}

	/**
	 * A viewer of this type now shows the data.
	 */
	public void addRenderData(RenderData renderData, ViewerType viewerType) {
		renderDatas.put(viewerType, renderData);
		displayedData.setRenderData(viewerType, renderData);
		JComponent view = buildRenderDataView(renderData, viewerType);
		jPanelCards.add(view, viewerType.name());
		updateButtons();
		if (viewerType == shownViewerType) {
			showRenderData(viewerType);
		}
	}

	/**
	 * No viewer of this type shows the data any more.
	 */
	public void removeRenderData(ViewerType viewerType) {
		renderDatas.remove(viewerType);
		displayedData.setRenderData(viewerType, null);
		for (java.awt.Component c : jPanelCards.getComponents()) {
			if (viewerType.name().equals(c.getName())) {
				jPanelCards.remove(c);
			}
		}
		updateButtons();
		if (viewerType == shownViewerType) {
			showRenderData(viewerType);
		}
	}

	/**
	 * Shows how the data is rendered by the viewers of this type (nothing if none).
	 */
	public void showRenderData(ViewerType viewerType) {
		shownViewerType = viewerType;
		cardLayout.show(jPanelCards, renderDatas.containsKey(viewerType) ? viewerType.name() : CARD_NONE);
		revalidate();
	}

	private JComponent buildRenderDataView(RenderData renderData, ViewerType viewerType) {
		JComponent result;
		if (renderData instanceof PlotData) {
			result = new PlotDataLayersPanel((PlotData) renderData);
		} else if (renderData instanceof TableData) {
			result = new TableDataLayersPanel((TableData) renderData);
		} else {
			result = new JLabel(renderData.getDataRefs().toShortString());
		}
		result.setName(viewerType.name());
		return result;
	}

	private void updateButtons() {
		getJButtonProperties().setEnabled(displayedData.isEditable());
	}

	private JButton getJButtonProperties() {
		if (jButtonProperties == null) {
			jButtonProperties = new JButton("Display properties...");
			jButtonProperties.setName("JButtonProperties");
			jButtonProperties.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						Frame owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, DataCard.this);
						DisplayPropertyDialog dialog = new DisplayPropertyDialog(owner, displayedData);
						dialog.setModal(true);
						dialog.setVisible(true);
					} catch (Throwable t) {
						JanisErrorHandler.catchError(t);
					}
				}
			});
		}
		return jButtonProperties;
	}
}
