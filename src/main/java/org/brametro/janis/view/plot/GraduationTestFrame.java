/*
 * Interactive test window that shows the Graduation built for a Scale. The user picks LIN_SCALE,
 * LIN_INT_SCALE or LOG_SCALE with radio buttons, and sets min, max and the maximum tic count with
 * sliders. Every control change reaches EventHandler, which calls one setter on TestPanel. Each
 * setter stores its parameter and calls updateScale, which rebuilds the Scale and then the
 * Graduation from it, prints both bounds and the graduation to standard output, and repaints.
 * Painting maps each detail level's tic values to pixels and draws them as vertical marks on a
 * horizontal axis.
 */
package org.brametro.janis.view.plot;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.brametro.math.JMath;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.WindowToolbox;

public class GraduationTestFrame extends JFrame {
	private JPanel jPanelOptions;
	private JRadioButton jRadioButtonLin;
	private JRadioButton jRadioButtonLinInt;
	private JRadioButton jRadioButtonLog;
	private JLabel jLabelNbTicsMax;
	private JSlider jSliderNbTicsMax;
	private JLabel jLabelMin;
	private JSlider jSliderMin;
	private JLabel jLabelMax;
	private JSlider jSliderMax;
	private TestPanel testPanel;
	
	/**
	 * Must agree with the radio button selected at start (Log) and with the log slider bounds used
	 * at creation, because the Log button handler does nothing while the panel's type already
	 * equals LOG_SCALE.
	 */
	private static final ScaleType DEFAULT_SCALE_TYPE	=	ScaleType.LOG_SCALE; 
	/**
	 * Slider bounds and defaults for both linear modes; slider positions are passed to the panel
	 * as plain dimensionless numbers.
	 */
	private static final int LIN_MIN 			=	-1000;
	private static final int LIN_MAX 			=	1000;
	private static final int DEFAULT_LIN_MIN 	=	1;
	private static final int DEFAULT_LIN_MAX 	=	100;
	/**
	 * Slider bounds and defaults for log mode; a slider event passes the raw slider position as
	 * the value.
	 */
	private static final int LOG_MIN 			=	0;
	private static final int LOG_MAX 			=	1024;
	private static final int DEFAULT_LOG_MIN 	=	1;
	private static final int DEFAULT_LOG_MAX 	=	6;
	/**
	 * Also the tic-count slider's starting position; that slider ranges from 1 to 100.
	 */
	private static final int DEFAULT_NB_TICS 	=	50;
	
	
	/**
	 * Holds the current scale parameters and the Scale and Graduation derived from them; only
	 * updateScale replaces scale and graduation, and a rejected update leaves the previous ones in
	 * place.
	 */
	private static class TestPanel extends JPanel {
		private ScaleType scaleType					=	ScaleType.LOG_SCALE;
		private Value min							=new DoubleValue(1.0, Unit.DIMENSIONLESS);
		private Value max							=new DoubleValue(100.0, Unit.DIMENSIONLESS);
		private int nbTics							=DEFAULT_NB_TICS;	
		private Scale scale;
		private Graduation graduation;
		
		/**
		 * Tic length in pixels per detail level, indexed directly by level: level 0 is 50 px and
		 * level 9 is 1 px.
		 */
		private final int[]	GRADUATION_SIZES	=	{50,40,30,20,10,8,6,4,2,1};
		
		private TestPanel(ScaleType scaleType, Value min, Value max, int nbTics) {
			this.scaleType	=	scaleType;
			this.min		=	min;
			this.max		=	max;
			this.nbTics		=	nbTics;
			// paintComponent reads scale and graduation without a null check, so the constructor
			// arguments must pass the guards in updateScale.
			updateScale();
			setPreferredSize(new Dimension(600,100));
		}
		
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			paintComponent((Graphics2D)g, new Rectangle(0,0,getWidth(),getHeight()));
		}
		
		public void paintComponent(Graphics2D g2d, Rectangle rect) {
			// The axis spans 90% of the width, centred, at mid-height; a 600x100 panel gives width
			// 540, r.x 30 and y 50. r is one pixel tall, so drawXTics ends each tic on the axis
			// row.
			int width	=	(int)Math.round(rect.width*0.9);
			int y		= 	rect.y+rect.height/2;
			Rectangle r =	new	Rectangle(rect.x+(rect.width-width)/2,y,width,1);

			// Trait de l'axe des x
			g2d.setColor(Color.BLACK);
			g2d.setStroke(new BasicStroke());
			g2d.drawLine(r.x, y, r.x+r.width-1, y);
			
			// Transform pixels count from r.x; a null unit makes the transform work in the unit of
			// the range minimum.
			Scale.Transform xTransform	=	scale.getTransform(r.width, null);
			
			
			rect.y		=	y;
			rect.height	=	1;
			// Draws each detail level with its own tic length from GRADUATION_SIZES.
			for(int l=0; l<graduation.getDetailLevelsCount(); l++) {
				drawXTics(g2d, r, xTransform, graduation, l);
			}
			// The axis is drawn again so that it lies over the tic strokes.
			g2d.setColor(Color.BLACK);
			g2d.setStroke(new BasicStroke());
			g2d.drawLine(r.x, y, r.x+r.width-1, y);
		}
		
		private void drawXTics(Graphics2D g, Rectangle pa, Scale.Transform xTransform, Graduation graduation, int graduationLevel) {
			// Out-of-range levels are ignored; GRADUATION_SIZES has ten entries, so only levels 0
			// to 9 have a tic length.
			if(graduationLevel<0 || graduationLevel>=graduation.getDetailLevelsCount()) return;
			int y0,y1;
			// y1 is the bottom row of pa, which is the axis row because pa is one pixel tall. y0
			// lies the level's length above it, so tics rise upward from the axis.
			y0	=	y1	=	pa.y+pa.height-1;
			y0	-=	GRADUATION_SIZES[graduationLevel];
			Value[] tics	=	graduation.getDetailLevelValuesArray(graduationLevel);
			float[] pixels	=	xTransform.valuesToPixels(tics);
			
			BasicStroke axisStroke	=	new BasicStroke();
			// Butt caps make each tic end exactly at y0 and y1 instead of running half a line
			// width past them.
			BasicStroke ticsStroke	=	new BasicStroke(axisStroke.getLineWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
			
			g.setColor(Color.BLACK);
			g.setStroke(ticsStroke);
			
			for(int i=0; i<tics.length; i++) {
				// pa.x is added to the rounded transform pixel to get the screen column.
				int x	=	pa.x+Math.round(pixels[i]);
				g.drawLine(x, y0, x, y1);
			}
		}
		
		/**
		 * A log scale needs a min with sign 1, and an empty range is skipped; in both cases
		 * nothing is rebuilt or repainted.
		 */
		private void updateScale() {
			if(scaleType==ScaleType.LOG_SCALE && min.getSign()!=1) return;
			ValueRange range	=	new ValueRange(min, max);
			if(range.isEmpty()) return;
			scale	=	Scale.createScale(scaleType, range);
			graduation	=	GraduationFactory.buildGraduation(scale, nbTics);
			// Diagnostic trace of each accepted rebuild.
			System.out.println("Min: "+min+", Max: "+max);
			System.out.println(graduation);
			repaint();
		}
		
		/**
		 * Each setter changes one parameter and rebuilds at once, so after an accepted change the
		 * panel never paints a stale scale or graduation.
		 */
		public void setScaleType(ScaleType st) {
			scaleType	=	st;
			updateScale();
		}
		
		public void setMin(Value min) {
			this.min	=	min;
			updateScale();
		}
		
		public void setMax(Value max) {
			this.max	=	max;
			updateScale();
		}
		
		public void setNbTics(int nbTics) {
			this.nbTics	=	nbTics;
			updateScale();
		}
	}
	
	
	/**
	 * One listener is shared by every slider and radio button and dispatches on the event source.
	 */
	private class EventHandler implements ChangeListener {

		/**
		 * A slider forwards its position on each change event, including while it is being
		 * dragged.
		 */
		public void stateChanged(ChangeEvent e) {
			if(e.getSource().equals(getJSliderNbTicsMax())) {
				getTestPanel().setNbTics(getJSliderNbTicsMax().getValue());
			} else if(e.getSource().equals(getJSliderMin())) {
				getTestPanel().setMin(new DoubleValue(getJSliderMin().getValue(), Unit.DIMENSIONLESS));
			} else if(e.getSource().equals(getJSliderMax())) {
				getTestPanel().setMax(new DoubleValue(getJSliderMax().getValue(), Unit.DIMENSIONLESS));
			} else if(e.getSource().equals(getJRadioButtonLin())
					&& getJRadioButtonLin().isSelected()
					&& getTestPanel().scaleType!=ScaleType.LIN_SCALE) {
					// A radio button also fires change events for arming, pressing and rollover,
					// and the deselected button fires one too; isSelected plus the current-type
					// check make this branch run once per real switch. The type is set first; each
					// slider reset below fires its own event, so the panel rebuilds several times
					// under the new linear type.
					getTestPanel().setScaleType(ScaleType.LIN_SCALE);
					getJSliderMin().setMinimum(LIN_MIN);
					getJSliderMin().setMaximum(LIN_MAX);
					getJSliderMin().setValue(DEFAULT_LIN_MIN);
					getJSliderMax().setMinimum(LIN_MIN);
					getJSliderMax().setMaximum(LIN_MAX);
					getJSliderMax().setValue(DEFAULT_LIN_MAX);
			} else if(e.getSource().equals(getJRadioButtonLinInt())
					&& getJRadioButtonLinInt().isSelected()
					&& getTestPanel().scaleType!=ScaleType.LIN_INT_SCALE) {
					// Same sequence as the Lin branch, for LIN_INT_SCALE.
					getTestPanel().setScaleType(ScaleType.LIN_INT_SCALE);
					getJSliderMin().setMinimum(LIN_MIN);
					getJSliderMin().setMaximum(LIN_MAX);
					getJSliderMin().setValue(DEFAULT_LIN_MIN);
					getJSliderMax().setMinimum(LIN_MIN);
					getJSliderMax().setMaximum(LIN_MAX);
					getJSliderMax().setValue(DEFAULT_LIN_MAX);
			} else if(e.getSource().equals(getJRadioButtonLog())
					&& getJRadioButtonLog().isSelected()
					&& getTestPanel().scaleType!=ScaleType.LOG_SCALE) {
					// Here the sliders are reset before the type changes. The rebuilds they
					// trigger run under the old linear type, and by the time setScaleType runs min
					// is 1, which passes the sign check that updateScale applies to log scales.
					getJSliderMin().setMinimum(LOG_MIN);
					getJSliderMin().setMaximum(LOG_MAX);
					getJSliderMin().setValue(DEFAULT_LOG_MIN);
					getJSliderMax().setMinimum(LOG_MIN);
					getJSliderMax().setMaximum(LOG_MAX);
					getJSliderMax().setValue(DEFAULT_LOG_MAX);
					getTestPanel().setScaleType(ScaleType.LOG_SCALE);
			}			
		}
	}
	/**
	 * Instance initialisers run before the constructor body, so eventHandler is set before
	 * initialize() creates the controls that register it.
	 */
	private final EventHandler	eventHandler	=	new EventHandler();
	
	
	public GraduationTestFrame() throws HeadlessException {
		super("GraduationTestFrame");
		initialize();
	}
	
	/**
	 * Any failure while setting the look and feel or building the window is printed rather than
	 * propagated.
	 */
	public static void	main(String args[]) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			GraduationTestFrame gtf = new GraduationTestFrame();
			WindowToolbox.centerWindowOnScreen(gtf);
			gtf.setVisible(true);
		} catch(Throwable t) {
			t.printStackTrace(System.err);
		}
	}
	
	/**
	 * Selecting Log while building the options fires a change event that can already create the
	 * test panel through getTestPanel; the lazy getters make the order of creation irrelevant.
	 */
	private void initialize() {
		try {
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(getJPanelOptions(), BorderLayout.NORTH);
			getContentPane().add(getTestPanel(), BorderLayout.CENTER);
			// pack sizes the frame from the options panel and the test panel's 600x100 preferred
			// size.
			pack();
		} catch(Exception e) {
			handleException(e);
		}
	}
	
	private void handleException(Throwable t) {
		t.printStackTrace(System.err);
	}
	
	/**
	 * Row 0 holds the three scale buttons and the tic-count label and slider; rows 1 and 2 hold
	 * the min and max labels, each followed by its slider spanning four columns.
	 */
	private JPanel getJPanelOptions() {
		if(jPanelOptions==null) {
			jPanelOptions	=	new JPanel(new GridBagLayout());
			GridBagConstraints gbc	=	new GridBagConstraints();
			gbc.weightx		=	.5;
			gbc.fill		=	GridBagConstraints.HORIZONTAL;
			gbc.gridx		=	0;
			gbc.gridy		=	0;
			jPanelOptions.add(getJRadioButtonLin(), gbc);
			gbc.gridx++;
			jPanelOptions.add(getJRadioButtonLinInt(), gbc);
			gbc.gridx++;
			jPanelOptions.add(getJRadioButtonLog(), gbc);
			gbc.gridx++;
			jPanelOptions.add(getJLabelNbTicsMax(), gbc);
			gbc.gridx++;
			jPanelOptions.add(getJSliderNbTicsMax(), gbc);
			gbc.gridx	=	0;
			gbc.weightx	=	0;
			gbc.gridy++;
			jPanelOptions.add(getJLabelMin(), gbc);
			gbc.weightx	=	1;
			gbc.gridx++;
			gbc.gridwidth	=	4;
			jPanelOptions.add(getJSliderMin(), gbc);
			gbc.weightx	=	0;
			gbc.gridx	=	0;
			gbc.gridy++;
			jPanelOptions.add(getJLabelMax(), gbc);
			gbc.weightx	=	1;
			gbc.gridx++;
			gbc.gridwidth	=	4;
			jPanelOptions.add(getJSliderMax(), gbc);
			gbc.fill	=	GridBagConstraints.HORIZONTAL;
			gbc.gridx	=	0;
			gbc.gridy++;

			// Grouping makes the buttons exclusive; selecting Log here deselects Lin, which its
			// getter had selected, so the shown choice matches DEFAULT_SCALE_TYPE.
			ButtonGroup bg	=	new ButtonGroup();
			bg.add(getJRadioButtonLin());
			bg.add(getJRadioButtonLinInt());
			bg.add(getJRadioButtonLog());
			getJRadioButtonLog().setSelected(true);
		}
		return	jPanelOptions;
	}
	
	private JRadioButton	getJRadioButtonLin() {
		if(jRadioButtonLin==null) {
			jRadioButtonLin	=	new JRadioButton("Lin");
			jRadioButtonLin.setMnemonic(KeyEvent.VK_L);
			jRadioButtonLin.setSelected(true);
			jRadioButtonLin.addChangeListener(eventHandler);
		}
		return	jRadioButtonLin;
	}
	
	private JRadioButton	getJRadioButtonLinInt() {
		if(jRadioButtonLinInt==null) {
			jRadioButtonLinInt	=	new JRadioButton("LinInt");
			jRadioButtonLinInt.setMnemonic(KeyEvent.VK_N);
			jRadioButtonLinInt.addChangeListener(eventHandler);
		}
		return	jRadioButtonLinInt;
	}
	
	private JRadioButton	getJRadioButtonLog() {
		if(jRadioButtonLog==null) {
			jRadioButtonLog	=	new JRadioButton("Log");
			jRadioButtonLog.setMnemonic(KeyEvent.VK_O);
			jRadioButtonLog.addChangeListener(eventHandler);
		}
		return	jRadioButtonLog;
	}
	
	private JLabel getJLabelNbTicsMax() {
		if(jLabelNbTicsMax==null) {
			jLabelNbTicsMax	=	new JLabel("Tics (max) : ");
			jLabelNbTicsMax.setLabelFor(getJSliderNbTicsMax());
			jLabelNbTicsMax.setDisplayedMnemonic(KeyEvent.VK_T);
		}
		return	jLabelNbTicsMax;
	}
	
	private JSlider getJSliderNbTicsMax() {
		if(jSliderNbTicsMax==null) {
			jSliderNbTicsMax	=	new JSlider(JSlider.HORIZONTAL, 1, 100, DEFAULT_NB_TICS);
			jSliderNbTicsMax.addChangeListener(eventHandler);
		}
		return	jSliderNbTicsMax;
	}
	
	private JLabel getJLabelMin() {
		if(jLabelMin==null) {
			jLabelMin	=	new JLabel("Min : ");
			jLabelMin.setLabelFor(getJSliderMin());
			jLabelMin.setDisplayedMnemonic(KeyEvent.VK_I);
		}
		return	jLabelMin;
	}
	
	private JSlider getJSliderMin() {
		if(jSliderMin==null) {
			// Created with the log bounds because the panel starts in LOG_SCALE; the radio
			// handlers swap these bounds whenever the type changes.
			jSliderMin	=	new JSlider(JSlider.HORIZONTAL, LOG_MIN, LOG_MAX, DEFAULT_LOG_MIN);
			jSliderMin.addChangeListener(eventHandler);
			jSliderMin.setMajorTickSpacing(50);
			jSliderMin.setPaintTicks(true);
			jSliderMin.setPaintLabels(true);
		}
		return	jSliderMin;
	}
	
	private JLabel getJLabelMax() {
		if(jLabelMax==null) {
			jLabelMax	=	new JLabel("Max : ");
			jLabelMax.setLabelFor(getJSliderMax());
			jLabelMax.setDisplayedMnemonic(KeyEvent.VK_A);
		}
		return	jLabelMax;
	}
	
	private JSlider getJSliderMax() {
		if(jSliderMax==null) {
			jSliderMax	=	new JSlider(JSlider.HORIZONTAL, LOG_MIN, LOG_MAX, DEFAULT_LOG_MAX);
			jSliderMax.addChangeListener(eventHandler);
			jSliderMax.setMajorTickSpacing(50);
			jSliderMax.setPaintTicks(true);
			jSliderMax.setPaintLabels(true);
		}
		return	jSliderMax;
	}
	
	private TestPanel getTestPanel() {
		if(testPanel==null) {
			// The starting bounds are JMath.pow10 of the log defaults, not the raw slider
			// positions that later events send.
			testPanel	=	new TestPanel(DEFAULT_SCALE_TYPE, new DoubleValue(JMath.pow10(DEFAULT_LOG_MIN),Unit.DIMENSIONLESS), new DoubleValue(JMath.pow10(DEFAULT_LOG_MAX),Unit.DIMENSIONLESS), DEFAULT_NB_TICS);
		}
		return	testPanel;
	}
}
