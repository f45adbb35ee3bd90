/*
 * Converts a plotter state to and from XML through XStream. marshal writes the x-axis variable,
 * then each x/y scale type and range only when it is not in auto mode, then one data node per plot
 * producer, then the settings. unmarshal reads child nodes in any order and keeps axis values in
 * locals until every child is read. It then checks the result and applies the x variable and
 * scales to the new state.
 */
package org.brametro.janis.ui.viewer.plotter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brametro.janis.data.Variable;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.ui.viewer.ViewerStateXStreamConverterBase;
import org.brametro.janis.ui.viewer.plotter.settings.PlotterSettings;
import org.brametro.janis.view.plot.PlottingPlotterParameters;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.janis.xml.JanisXMLContext;
import org.brametro.janis.xml.JanisXMLDataNotFoundException;
import org.brametro.janis.xml.JanisXMLException;
import org.brametro.math.units.ValueRange;

public class PlotterStateXStreamConverter extends ViewerStateXStreamConverterBase
{

	@Override
	@SuppressWarnings("unchecked")
	public boolean canConvert(Class type)
	{
		// Matches only PlotterState itself, not subclasses.
		return PlotterState.class.equals(type);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
	{
		PlotterState ps = (PlotterState) source;
		PlottingPlotterParameters params = ps.getPlotterParameters();
		PlotterScales scales = ps.getPlotterScales();

		// Plotter parameters.
		writer.startNode("xvar");
		context.convertAnother(params.getXVariable());
		writer.endNode();

		// Auto-mode values are not written, so on reading the matching local stays null and
		// restoreScales receives null for it.
		if (!scales.isXScaleTypeModeAuto())
		{
			writer.startNode("xscale");
			context.convertAnother(scales.getXScaleType());
			writer.endNode();
		}
		if (!scales.isXRangeModeAuto())
		{
			writer.startNode("xrange");
			context.convertAnother(scales.getXRange());
			writer.endNode();
		}

		if (!scales.isYScaleTypeModeAuto())
		{
			writer.startNode("yscale");
			context.convertAnother(scales.getYScaleType());
			writer.endNode();
		}
		if (!scales.isYRangeModeAuto())
		{
			writer.startNode("yrange");
			context.convertAnother(scales.getYRange());
			writer.endNode();
		}

		// data
		List<AbsoluteRefs> plotDataRefs = new ArrayList<AbsoluteRefs>(ps.getPlotProducersRefsOrder());
		// The copy keeps the state's own order list unchanged. After reversal, the producer that
		// comes first in that order is written last.
		Collections.reverse(plotDataRefs);
		for (AbsoluteRefs refs : plotDataRefs)
		{
			writer.startNode("data");
			context.convertAnother(ps.getPlotData(refs));
			writer.endNode();
		}

		// settings
		writer.startNode("settings");
		// The same key is put before settings are read in unmarshal, so both directions convert
		// settings as PlotterSettings.
		context.put("AbstractSettings.class", PlotterSettings.class);
		context.convertAnother(ps.getSettings());
		writer.endNode();

	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, JanisXMLContext janisContext) throws JanisXMLException
	{
		PlotterState result = new PlotterState();
		// The new state is shared through the context before any child is read. The data branch
		// below discards its conversion result, so displayed refs can only come from the state
		// itself.
		context.put("plotterState", result);
		Variable xAxisVariable = null;
		ScaleType xScaleType = null;
		ValueRange xRange = null;
		ScaleType yScaleType = null;
		ValueRange yRange = null;

		while (reader.hasMoreChildren())
		{
			reader.moveDown();
			String nodeName = reader.getNodeName();
			if ("xvar".equals(nodeName))
			{
				xAxisVariable = (Variable) context.convertAnother(null, Variable.class);
			} else if ("xscale".equals(nodeName))
			{
				xScaleType = (ScaleType) context.convertAnother(null, ScaleType.class);
			} else if ("xrange".equals(nodeName))
			{
				xRange = (ValueRange) context.convertAnother(null, ValueRange.class);
			} else if ("yscale".equals(nodeName))
			{
				yScaleType = (ScaleType) context.convertAnother(null, ScaleType.class);
			} else if ("yrange".equals(nodeName))
			{
				yRange = (ValueRange) context.convertAnother(null, ValueRange.class);
			} else if ("settings".equals(nodeName))
			{
				context.put("AbstractSettings.class", PlotterSettings.class);
				PlotterSettings settings = (PlotterSettings) context.convertAnother(null, PlotterSettings.class);
				result.setSettings(settings);
			} else if ("data".equals(nodeName))
				try
				{
					janisConvertAnother(context, PlotData.class);
				} catch (JanisXMLDataNotFoundException e)
				{
					// A data node whose data is not found only adds a warning, and reading
					// continues with the next node.
					janisContext.addWarningMessage(e.getMessage());
				}
			else
			{
				janisContext.addWarningMessage("Ignored node : [" + nodeName + "]");
			}
			reader.moveUp();
		}
		// This check runs before the xvar check. A document with neither data nor xvar fails with
		// "Nothing restored".
		if (result.getDisplayedRefs().isEmpty())
		{
			throw new JanisXMLException("Nothing restored");
		}
		if (xAxisVariable == null)
		{
			throw new IllegalStateException("Missing node <xvar>");
		}
		result.setXAxisVariable(xAxisVariable);
		// Scales that were absent in the XML are passed as null.
		result.restoreScales(xScaleType, xRange, yScaleType, yRange);
		return result;
	}

}
