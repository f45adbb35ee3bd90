/*
 * Describes one plottable view of a parent EXFOR data object in which the Y variable and its
 * dimension are supplied by the caller rather than chosen from the data. One subentry can
 * therefore yield several parts, each identified by an EXFOR_DataPartId holding a main heading
 * code. Data pane contents, available and preferred variable values and the X range come straight
 * from the parent. The Y range, plot type, error-bar property and points are computed here against
 * the parent's variables and data table, using the stored yVariable and a row query built through
 * the parent's buildVariableValuesQuery.
 */
package org.brametro.janis.format.exfor.data;

import java.util.ArrayList;
import java.util.List;

import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataVariableValues;
import org.brametro.janis.data.PhysDimension;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.datapane.DataPaneElement;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingException;
import org.brametro.janis.view.RenderingViewer2DParameters;
import org.brametro.janis.view.plot.Plot;
import org.brametro.janis.view.plot.PlotProducer;
import org.brametro.janis.view.plot.PlotProperty;
import org.brametro.janis.view.plot.PlotType;
import org.brametro.janis.view.plot.PlottingException;
import org.brametro.janis.view.plot.PlottingPlotterParameters;
import org.brametro.janis.view.plot.PonctualPlot;
import org.brametro.janis.view.plot.PonctualPlotProperty;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

/**
 * This class helps to manage the different "parts" of 
 * EXFOR_Data. Indeed, a single EXFOR SUB-ENTRY can produce several graphic
 * representations depending on the main heading. This class and the 
 * associated EXFOR_DataPartId are used to select the 
 * different main heading possibilities for a given subentry.
 */
@Deprecated
public class EXFOR_DataPart
   extends      DataLeaf
   implements   PlotProducer
{

   /*------------------------------------------------------------------*\
   |*                           Attributes                             *|
   \*------------------------------------------------------------------*/
   public static final long               serialVersionUID =
      5350643909130537284L;

   /**
    * Owner of the variables, the data table and the query building; this object keeps no table
    * data of its own.
    */
   private final EXFOR_DataT parentData;
   /**
    * Fixed at construction; every Y lookup maps it back to a headings group of the parent's
    * variables.
    */
   private final Variable               yVariable;
   /**
    * Reported as the Y dimension of the plot type; it is not checked against yVariable.
    */
   private final PhysDimension          yPhysDimension;

   
   
   /*------------------------------------------------------------------*\
   |*                            Constructor                           *|
   \*------------------------------------------------------------------*/
   
   public
   EXFOR_DataPart ( EXFOR_DataT           parentData            ,
                    EXFOR_DataPartId      id                    ,
                    Variable              yVariable             ,
                    PhysDimension         yPhysDimension         )
   {
      super(id);
      this.parentData     = parentData;
      this.yVariable      = yVariable;
      this.yPhysDimension = yPhysDimension;
   }
   
   
   
   /*------------------------------------------------------------------*\
   |*                             Methods                              *|
   \*------------------------------------------------------------------*/
   
   public EXFOR_DataT
   getParentEXFOR_Data ()
   {
      return parentData;
   }
   
   
   @Override
   public List<DataPaneElement>
   getDataPaneElements ()
   {
      // Delegated, so every part of one parent shows the parent's data pane elements.
      return parentData.getDataPaneElements();
   }
   
   
   public EXFOR_DataPartId
   getEXFOR_DataPartId ()
   {
      // Casts the inherited id back to the part id type that the constructor takes.
      return (EXFOR_DataPartId)id;
   }
   
   
   public EXFOR_DataVariables.HeadingsGroup
   getYHeadingsGroup ()
   {
      // Looked up again on each call from yVariable; no group is stored here.
      return parentData.getVariables().getHeadingsGroupOfVariable(yVariable);
   }


   public PhysDimension
   getYPhysDimension ()
   {
      return yPhysDimension;
   }
   
   
   @Override
   public DataVariableValues
   getVariableAvailableValues ( RenderingDataParameters dataParams ,
                                Variable                         v )
   {
      return parentData.getVariableAvailableValues(dataParams,v);
   }
   
   
   @Override
   public AbstractValue
   getVariablePreferredValue ( RenderingDataParameters  dataParams ,
                               Variable                 v            )
   {
      return parentData.getVariablePreferredValue(dataParams,v);
   }


   @Override
   public ValueRange
   getXRange ( RenderingViewer2DParameters viewerParams ,
               RenderingDataParameters     dataParams    )
      throws RenderingException
   {
      // The X range is the parent's, while the Y range below is computed for this part's own Y
      // variable.
      return parentData.getXRange(viewerParams,dataParams);
   }


   @Override
   public ValueRange
   getYRange ( RenderingViewer2DParameters viewerParams ,
               RenderingDataParameters     dataParams   ,
               ValueRange                  xRange         )
      throws RenderingException
   {
      Variable xVariable = viewerParams.getXVariable();
      EXFOR_DataTableVariableValuesQuery query =
         parentData.buildVariableValuesQuery(dataParams,xVariable);
      EXFOR_DataVariables.HeadingsGroup yGroup =
         parentData.getVariables().getHeadingsGroupOfVariable(yVariable);
      // Both flags are false for the viewer, so negative Y values count.
      return parentData.getDataTable().getYRange(yGroup,query,xRange,false,false);
   }


   @Override
   public PlotType
   getPlotTypeNeeded ()
      throws PlottingException
   {
      Variable[] xVariables = parentData.getVariables().getIndependantVariables();
      // Uses the part's own Y dimension but the parent's X candidates, title and preferred X
      // variable.
      PlotType result = new PlotType(xVariables,yPhysDimension);
      result.setTitle(parentData.getEXFOR_DataId().getAccSubaccNumberString());
      result.setPreferedXVariable(parentData.getPreferredIndependantVariable());
      return result;
   }


   @Override
   public ValueRange
   getAutomaticXRange ( PlottingPlotterParameters plotterParams ,
                        RenderingDataParameters   dataParams     )
      throws PlottingException
   {
      Variable xVariable = plotterParams.getXVariable();
      EXFOR_DataTableVariableValuesQuery query =
         parentData.buildVariableValuesQuery(dataParams,xVariable);
      boolean onlyPositive = plotterParams.displayOnlyPositiveXValues();
      // Same table query as the parent, with positive-only filtering taken from the plotter's X
      // setting; the other flag is always true.
      return parentData.getDataTable().getXRange(query,true,onlyPositive);
   }


   @Override
   public ValueRange
   getAutomaticYRange ( PlottingPlotterParameters plotterParams ,
                        RenderingDataParameters   dataParams    ,
                        ValueRange                xRange         )
      throws PlottingException
   {
      Variable xVariable = plotterParams.getXVariable();
      EXFOR_DataTableVariableValuesQuery query =
         parentData.buildVariableValuesQuery(dataParams,xVariable);
      EXFOR_DataVariables.HeadingsGroup yGroup =
         parentData.getVariables().getHeadingsGroupOfVariable(yVariable);
      // Y range for this part's Y group, limited to the given X range, and to positive values only
      // if the plotter asks for it.
      boolean onlyPositive = plotterParams.displayOnlyPositiveYValues();
      return parentData.getDataTable().getYRange(yGroup,query,xRange,
                                                 false,onlyPositive);
   }


   @Override
   public PlotProperty
   getDefaultPlotProperty ()
      throws PlottingException
   {     
      //// X Errors
      
      boolean xErrorsAvailable = false;
      
      // X error bars are shown if any independent variable's group has errors; the loop stops at
      // the first such group.
      Variable[] xVariables = parentData.getVariables().getIndependantVariables();
      for (int i = 0; i < xVariables.length; i++)
      {
         Variable v = xVariables[i];
         EXFOR_DataVariables.HeadingsGroup g = parentData.getVariables().getHeadingsGroupOfVariable(v);
         boolean vErrorAvailable = g.isErrorAvailable();
         if (vErrorAvailable)
         {
            xErrorsAvailable = true;
            break;
         }
      }
      
      //// Y Errors
      
      EXFOR_DataVariables.HeadingsGroup yGroup = parentData.getVariables().getHeadingsGroupOfVariable(yVariable);
      // Y error bars depend only on the group of this part's Y variable.
      boolean yErrorsAvailable = yGroup.isErrorAvailable();
      
      //// Result
      
      return new PonctualPlotProperty(xErrorsAvailable,yErrorsAvailable);
   }


   @Override
   public Plot
   getPlot ( PlottingPlotterParameters plotterParams ,
             RenderingDataParameters   dataParams    )
      throws PlottingException
   {
      //// Preparation
      
      Variable xVariable = plotterParams.getXVariable();
      EXFOR_DataVariables.HeadingsGroup xGroup = parentData.getVariables().getHeadingsGroupOfVariable(xVariable);
      EXFOR_DataVariables.HeadingsGroup yGroup = parentData.getVariables().getHeadingsGroupOfVariable(yVariable);
      
      List<PonctualPlot.Point> pointsList =
         new ArrayList<PonctualPlot.Point>(parentData.getDataTable().getNbRows());
      
      EXFOR_DataTableVariableValuesQuery query =
         parentData.buildVariableValuesQuery(dataParams,xVariable);
      EXFOR_DataTable.RowsIterator rowsIterator =
         parentData.getDataTable().rowsIterator(query);
      
      while (rowsIterator.hasNext())
      {
         EXFOR_DataTable.Row row = rowsIterator.next();
         
         PonctualPlot.Point pt = new PonctualPlot.Point();
         pt.xPosition = xGroup.getMainVariableValue(row);
         pt.yPosition = yGroup.getMainVariableValue(row);
         
         // Rows with an empty X or Y main value produce no point.
         if (!pt.xPosition.isEmpty() && !pt.yPosition.isEmpty())
         {
            if (xGroup.isErrorAvailable())
            {
               // Errors are checked against the unit of the range minimum, or of the single value
               // when the position is not a range.
               Unit xPositionUnit = pt.xPosition.isRange() ?
                  pt.xPosition.getRange().getMin().getUnit() :
                  pt.xPosition.getValue().getUnit();
               pt.xErrorNegative = xGroup.getErrorNegative(row);
               pt.xErrorPositive = xGroup.getErrorPositive(row);             // ATTENTION risque imprécisions
               
               // Percent errors become absolute: the negative one from the range minimum, the
               // positive one from the maximum. Example: X from 10 to 20 keV with 10 % on each
               // side gives 1 keV below and 2 keV above.
               if (pt.xErrorNegative != null &&
                   pt.xErrorNegative.getUnit().isHomogeneous(Unit.PERCENT))
                  pt.xErrorNegative =
                     pt.xPosition.getRange().getMin().multiply(pt.xErrorNegative
                                                                     .doubleValue(Unit.PERCENT)
                                                               /100);
               if (pt.xErrorPositive != null && 
                   pt.xErrorPositive.getUnit().isHomogeneous(Unit.PERCENT))
                  pt.xErrorPositive =
                     pt.xPosition.getRange().getMax().multiply(pt.xErrorPositive
                                                                     .doubleValue(Unit.PERCENT)
                                                               /100);
               
               // After conversion, errors whose unit cannot be converted to the position's unit
               // are set to null and are not drawn.
               if (pt.xErrorNegative != null && 
                   !xPositionUnit.isHomogeneous(pt.xErrorNegative.getUnit()))
                  pt.xErrorNegative = null;
               if (pt.xErrorPositive != null &&
                   !xPositionUnit.isHomogeneous(pt.xErrorPositive.getUnit()))
                  pt.xErrorPositive = null;
            }
            // Y errors go through the same percent conversion and unit check against the Y
            // position.
            if (yGroup.isErrorAvailable())
            {
               Unit yPositionUnit = pt.yPosition.isRange() ?
                  pt.yPosition.getRange().getMin().getUnit() :
                     pt.yPosition.getValue().getUnit();
   
               pt.yErrorNegative = yGroup.getErrorNegative(row);
               pt.yErrorPositive = yGroup.getErrorPositive(row);             // ATTENTION risque imprécisions
               
               if (pt.yErrorNegative != null &&
                   pt.yErrorNegative.getUnit().isHomogeneous(Unit.PERCENT))
                  pt.yErrorNegative =
                     pt.yPosition.getRange().getMin().multiply(pt.yErrorNegative
                                                                     .doubleValue(Unit.PERCENT)
                                                               /100);
               if (pt.yErrorPositive != null && 
                   pt.yErrorPositive.getUnit().isHomogeneous(Unit.PERCENT))
                  pt.yErrorPositive =
                     pt.yPosition.getRange().getMax().multiply(pt.yErrorPositive
                                                                     .doubleValue(Unit.PERCENT)
                                                               /100);
               
               if (pt.yErrorNegative != null && 
                   !yPositionUnit.isHomogeneous(pt.yErrorNegative.getUnit()))
                  pt.yErrorNegative = null;
               if (pt.yErrorPositive != null && 
                   !yPositionUnit.isHomogeneous(pt.yErrorPositive.getUnit()))
                  pt.yErrorPositive = null;
            }
            
            pointsList.add(pt);
         }
      }
      
      // Points follow the iterator's row order.
      return new PonctualPlot(pointsList);
   }

}
