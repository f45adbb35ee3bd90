package org.brametro.janis.database.minimaterials;

import org.brametro.janis.database.ChartableMaterialId;

/**
 * State of a nuclide that has data, with nothing more to show on the chart.
 */
public class GenericMiniMaterialState extends MiniMaterialState
{
	public static final long serialVersionUID = 5350643909130537284L;

	public GenericMiniMaterialState(ChartableMaterialId materialId)
	{
		// Always marked as having data, so ColorModeGeneric always gives it the data color.
		super(materialId, true);
	}

	@Override
	public String[] getChartStrings()
	{
		return new String[0];
	}
}
