package org.brametro.janis.ui.viewer.plotter;

import java.awt.Graphics2D;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;

import org.brametro.janis.data.PhysDimension;
import org.brametro.janis.data.Variable;
import org.brametro.janis.ui.viewer.RenderDataLayer;
import org.brametro.janis.ui.viewer.ViewerState;
import org.brametro.janis.ui.viewer.ViewerStringsManager;
import org.brametro.janis.ui.viewer.common.settings.TextBoxSettings;
import org.brametro.janis.ui.viewer.common.settings.TextSettings;
import org.brametro.janis.ui.viewer.common.settings.TicsLabelsSettings;
import org.brametro.janis.view.plot.Graduation;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueFormat;
import org.brametro.tools.FontToolbox;

/**
 * Class that manages strings for a Plotter (texts, titles and so)
 * 
 */
public class PlotterStringsManager extends ViewerStringsManager
{

	public static final long serialVersionUID = 5350643909130537284L;

	/**
	 * X axis variable.
	 */
	private Variable xAxisVariable = null;
	/**
	 * Y axis dimension.
	 */
	private PhysDimension yAxisDimension = null;

	/**
	 * Constructor.
	 * 
	 * @param viewerState
	 */
	public PlotterStringsManager(ViewerState viewerState)
	{
		super(viewerState, "Plot");
	}

	/**
	 * Initialization method.
	 * 
	 * @param xAxisVariable
	 * @param yAxisDimension
	 */
	public void init(Variable xAxisVariable, PhysDimension yAxisDimension)
	{
		this.xAxisVariable = xAxisVariable;
		this.yAxisDimension = yAxisDimension;
	}

	/**
	 * Getter title.
	 * 
	 * @param g
	 *            Graphic2D to measure texts
	 * @param maxWidth
	 *            maximum accepted width for result.
	 * @param textBoxSettings
	 * @param textSettings
	 * @return the title lines (wrapped to maxWidth or not depending on settings field values)
	 */
	public String[] getTitle(Graphics2D g, int maxWidth, TextBoxSettings textBoxSettings,
			TextSettings textSettings)
	{
		return getWrapped(g, maxWidth, textBoxSettings, textSettings, getAutomaticTitle(textSettings));
	}

	/**
	 * Getter.
	 * 
	 * @param g
	 *            Graphic2D to measure texts
	 * @param maxWidth
	 *            maximum accepted width for result.
	 * @param textBoxSettings
	 * @param textSettings
	 * @param xAxisUnit
	 * @return the x axis labels (wrapped to maxWidth or not depending on
	 *         settings field values).
	 */
	public String[] getXAxisLabel(Graphics2D g, int maxWidth, TextBoxSettings textBoxSettings,
			TextSettings textSettings, Unit xAxisUnit)
	{
		return getWrapped(g, maxWidth, textBoxSettings, textSettings, getAutomaticXAxisLabel(textSettings, xAxisUnit));
	}

	/**
	 * Getter.
	 * 
	 * @param g
	 *            Graphic2D to measure texts
	 * @param maxWidth
	 *            maximum accepted width for result.
	 * @param textBoxSettings
	 * @param textSettings
	 * @param yAxisUnit
	 *            if any
	 * @return the y axis labels (wrapped to maxWidth or not depending on
	 *         settings field values).
	 */
	public String[] getYAxisLabel(Graphics2D g, int maxWidth, TextBoxSettings textBoxSettings,
			TextSettings textSettings, Unit yAxisUnit)
	{
		return getWrapped(g, maxWidth, textBoxSettings, textSettings, getAutomaticYAxisLabel(textSettings, yAxisUnit));
	}

	/**
	 * Returns an empty array when the text is hidden. Automatic text is always wrapped. Manual
	 * text is wrapped only if isWrapManual(); otherwise it is split on newlines.
	 */
	private String[] getWrapped(Graphics2D g, int maxWidth, TextBoxSettings textBoxSettings,
			TextSettings textSettings, String automaticText)
	{
		if (!textSettings.isDisplay())
		{
			return new String[0];
		}
		if (textSettings.isAutomatic())
		{
			return FontToolbox.wrapString(g, automaticText, textBoxSettings.getFont(), maxWidth);
		}

		// Else manual :
		String manualText = textSettings.getManualText();
		if (textSettings.isWrapManual())
		{
			return FontToolbox.wrapString(g, manualText, textBoxSettings.getFont(), maxWidth);
		}
		// StringTokenizer drops empty tokens, so "a\n\nb" gives ["a", "b"]. A line of spaces
		// becomes "" after trim and is kept.
		StringTokenizer st = new StringTokenizer(manualText, "\n");
		int nbTokens = st.countTokens();
		String[] result = new String[nbTokens];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = st.nextToken().trim();
		}
		return result;
	}

	/**
	 * Getter.
	 * 
	 * @param graduation
	 * @param ticsLabelsSettings
	 * @param axisUnit
	 *            the axis unit (only to display value not directly expressed in
	 *            a unit, that is when ValueRenderingSettings.getDisplayUnit()
	 *            == ValueRenderingSettings.DISPLAY_UNIT_AXIS)
	 * @param detailLevelToKeep
	 * @return graduation labels.
	 */
	public Map<Value, String> getGraduationLabels(Graduation graduation, TicsLabelsSettings ticsLabelsSettings,
			Unit axisUnit, int detailLevelToKeep)
	{
		// displayUnit 1 : axis unit, 2 : physical unit
		if (ticsLabelsSettings.getDisplayUnit() == TicsLabelsSettings.DISPLAY_UNIT_AXIS && axisUnit == null)
		{
			// Display unit 1 shows values as plain numbers in the axis unit, so the axis unit is
			// required.
			throw new IllegalArgumentException("axisUnit is null with settings.displayUnit = DISPLAY_UNIT_AXIS");
		}
		if (graduation.getDetailLevelsCount() < 1)
		{
			return Collections.emptyMap();
		}
		// The units are chosen from the finest level kept only. Labels are still built for every
		// level from 0 up to it.
		Value[] lastLevelValues = graduation.getDetailLevelValuesArray(detailLevelToKeep);
		if (lastLevelValues.length <= 0)
		{
			return Collections.emptyMap();
		}

		// First, find what it will have to be displayed:
		ValueFormat.UnitChooser unitChooser = new ValueFormat.UnitChooser();
		for (int i = 0; i < lastLevelValues.length; i++)
		{
			unitChooser.consider(lastLevelValues[i]);
		}
		// What is to display depending on settings.unitPrefix and settings.unit
		// if in physical mode.
		Unit unitNoPrefix = unitChooser.getUnitNoPrefix();
		Unit unitSmallestPrefix = unitChooser.getUnitSmallestPrefix();
		Unit unitGreatestPrefix = unitChooser.getUnitGreatestPrefix();

		String patternsStr = ticsLabelsSettings.getPattern();
		StringTokenizer st = new StringTokenizer(patternsStr, ";");
		DecimalFormat bigDf;
		DecimalFormat smallDf;

		// "small;big" gives two formats, and a single pattern is used for both. Zero or more than
		// two patterns leave both null, and ValueFormat's default format is used. For example,
		// "0.##;0.##E0" keeps 12.5 as "12.5" and writes 5e8 in exponent form.
		switch (st.countTokens())
		{
		case 1:
			smallDf = bigDf = new DecimalFormat(st.nextToken());
			break;
		case 2:
			smallDf = new DecimalFormat(st.nextToken());
			bigDf = new DecimalFormat(st.nextToken());
			break;
		default:
			bigDf = null;
			smallDf = null;
		}
		Map<Value, String> result = new HashMap<Value, String>();
		for (int iLevel = 0; iLevel <= detailLevelToKeep; iLevel++)
		{
			SortedSet<Value> levelValues = graduation.getDetailLevelValues(iLevel);
			for (Value value : levelValues)
			{
				// A value already labelled at a coarser level keeps that label. This relies on
				// Value equality as a HashMap key.
				if (result.containsKey(value))
				{
					continue;
				}
				Value displayValue;
				if (ticsLabelsSettings.getDisplayUnit() == TicsLabelsSettings.DISPLAY_UNIT_AXIS)
				{
					BigDecimal bd = value.bigDecimalValue(axisUnit);
					// The value becomes a number in the axis unit, tagged dimensionless.
					displayValue = new BigDecimalValue(bd, Unit.DIMENSIONLESS);
				} else if (ticsLabelsSettings.getDisplayUnit() == TicsLabelsSettings.DISPLAY_UNIT_TICS)
				{
					// unitPrefix: 1 is no prefix, 2 is the smallest prefix and 3 the greatest
					// prefix, all taken from the finest level. 4 is the best unit for each value
					// on its own.
					switch (ticsLabelsSettings.getUnitPrefix())
					{
					case TicsLabelsSettings.UNIT_NO_PREFIX:
						displayValue = value.convertToValue(unitNoPrefix);
						break;
					case TicsLabelsSettings.UNIT_SMALLEST_PREFIX:
						displayValue = value.convertToValue(unitSmallestPrefix);
						break;
					case TicsLabelsSettings.UNIT_GREATEST_PREFIX:
						displayValue = value.convertToValue(unitGreatestPrefix);
						break;
					case TicsLabelsSettings.UNIT_BEST_PREFIX: // best unit :
						displayValue = value.convertToValue(ValueFormat.getBestUnit(value));
						break;
					default:
						throw new IllegalStateException("Unexpected unitPrefix value : "
								+ ticsLabelsSettings.getUnitPrefix());
					}
				} else
				{
					throw new IllegalStateException("Unexpected displayUnit value : "
							+ ticsLabelsSettings.getDisplayUnit());
				}
				double doubleValue = displayValue.abs().doubleValue(displayValue.getUnit());
				DecimalFormat df;
				// The large format is used only for non-zero magnitudes outside [0.001, 1e7]. Zero
				// falls below 0.001 but still uses the small format. For example, 2e-4 and 5e8 use
				// bigDf, while 0, 0.001, 42 and 1e7 use smallDf.
				if (doubleValue < 0.001 || doubleValue > 1e7)
				{
					if (doubleValue > 0.0)
					{
						df = bigDf;
					} else
					{
						df = smallDf;
					}
				} else
				{
					df = smallDf;
				}
				String label;
				if (df == null)
				{
					label = ValueFormat.format(displayValue);
				} else
				{
					label = ValueFormat.format(displayValue, df);
				}
				result.put(value, label);
			}
		}
		return result;
	}

	/**
	 * Subclasses can override.
	 * 
	 * @param textSettings
	 * @param xAxisUnit
	 * @return the default/automatic x axis label.
	 */
	public String getAutomaticXAxisLabel(TextSettings textSettings, Unit xAxisUnit)
	{
		return expandTemplatePlotter(textSettings, xAxisUnit, null);
	}

	/**
	 * Subclasses can override.
	 * 
	 * @param textSettings
	 * @param yAxisUnit
	 * @return the default/automatic y axis label.
	 */
	public String getAutomaticYAxisLabel(TextSettings textSettings, Unit yAxisUnit)
	{
		return expandTemplatePlotter(textSettings, null, yAxisUnit);
	}

	/**
	 * Subclasses can override.
	 * 
	 * @param textSettings
	 * @return the default/automatic title.
	 */
	public String getAutomaticTitle(TextSettings textSettings)
	{
		return expandTemplatePlotter(textSettings, null, null);
	}

	/**
	 * @param textSettings
	 * @param xAxisUnit
	 * @param yAxisUnit
	 * @return the expanded template for textSettings.getAutomaticTemplate()
	 */
	private String expandTemplatePlotter(TextSettings textSettings, Unit xAxisUnit, Unit yAxisUnit)
	{
		String result = textSettings.getAutomaticTemplate();
		// The common references are expanded first. Then each axis placeholder is replaced, by an
		// empty string when its variable, dimension or unit is null.
		result = expandTemplateCommonRefsPart(result);
		result = expandTemplate(result, "x_symbol", xAxisVariable != null ? xAxisVariable.getSymbol() : "");
		result = expandTemplate(result, "x_name", xAxisVariable != null ? xAxisVariable.getName() : "");
		// x_unit needs both an x variable and a unit. Titles pass null units, so unit placeholders
		// in a title always become empty.
		result = expandTemplate(result, "x_unit", xAxisVariable != null && xAxisUnit != null ? xAxisUnit.getSymbol()
				: "");
		result = expandTemplate(result, "y_symbol", yAxisDimension != null ? yAxisDimension.getSymbol() : "");
		result = expandTemplate(result, "y_name", yAxisDimension != null ? yAxisDimension.getName() : "");
		result = expandTemplate(result, "y_unit", yAxisDimension != null && yAxisUnit != null ? yAxisUnit.getSymbol()
				: "");
		// trim removes blanks left at the ends by placeholders that expanded to nothing.
		return result.trim();
	}

	/**
	 * Setter.
	 * 
	 * @param xAxisVariable
	 *            the xAxisVariable to set
	 */
	public void setXAxisVariable(Variable xAxisVariable)
	{
		this.xAxisVariable = xAxisVariable;
	}

	@Override
	public String getLegendForRenderDataLayer(RenderDataLayer renderDataLayer, Variable xAxisVariable)
	{
		String result = getLegendForRenderDataLayer(renderDataLayer, xAxisVariable, true);
		PlotProperty pp = (PlotProperty) renderDataLayer.getRenderProperty();
		if (pp.isNormalized())
		{
			// A normalized layer gets its factor appended, for example "label x2.0".
			result += " x" + pp.getNormalizationFactor();
		}
		return result;
	}

}
