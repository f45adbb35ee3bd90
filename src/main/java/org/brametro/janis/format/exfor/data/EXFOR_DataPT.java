/*
 * Turns one EXFOR subentry's data table into a point plot. The constructor picks a single
 * dependent (Y) headings group and derives its main variable and physical dimension. The
 * PlotProducer methods then describe the plot type, compute automatic and viewer ranges, report
 * error-bar availability and build the points. Each range and point method first builds a row
 * query from the rendering parameters and the chosen X variable through buildVariableValuesQuery
 * and hands it to the data table, so ranges and points read the same rows. Y is fixed at
 * construction, while X is taken per call from the plotter or viewer parameters.
 */
package org.brametro.janis.format.exfor.data;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.brametro.janis.data.PhysDimension;
import org.brametro.janis.data.Variable;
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
import org.brametro.math.units.Unit;
import org.brametro.math.units.ValueRange;

public class EXFOR_DataPT extends EXFOR_DataT
                          implements PlotProducer
{

   /*------------------------------------------------------------------*\
   |*                           Attributes                             *|
   \*------------------------------------------------------------------*/

   public static final long                  serialVersionUID =
      5350643909130537284L;
      
   private static final Logger logger = 
   Logger.getLogger(EXFOR_DataPT.class);




   /**
    * Y group chosen once in the constructor; yVariable and yPhysDimension are derived from it, and
    * all later Y lookups go through yVariable.
    */
   private final EXFOR_DataVariables.HeadingsGroup yHeadingsGroup;
   private final Variable                          yVariable;
   private final PhysDimension                     yPhysDimension;
   
   
   
   /*------------------------------------------------------------------*\
   |*                          Construction                            *|
   \*------------------------------------------------------------------*/

   public
   EXFOR_DataPT ( EXFOR_DataId                                   dataId              ,
                  EXFOR_Subentry                                 subentry001         ,
                  EXFOR_Subentry                                 subentry            ,
                  EXFOR_DataVariables                            variables           ,
                  EXFOR_DataTable                                dataTable            )
   {
      super(dataId,subentry001,subentry,variables,dataTable);


      // Main Y group and variable
      List<EXFOR_DataVariables.HeadingsGroup> groupsIndependent =
         variables.getGroupsIndependant();
      List<EXFOR_DataVariables.HeadingsGroup> groupsDependent = 
         variables.getGroupsDependant();
      
      // Both lists must be non-empty: the plot needs at least one X candidate, and the code below
      // takes element 0 or loops over the dependent groups.
      if (groupsIndependent.isEmpty())
         throw new IllegalArgumentException("No independent variables "
                                                + "groups ("+variables+")");
      
      if (groupsDependent.isEmpty())
         throw new IllegalArgumentException("No dependent variables "
                                                + "groups ("+variables+")");
         
      // When there is more than one dependent group, the choice is logged as a warning that names
      // the heading code picked.
      if (variables.getGroupsDependant().size() > 1)
      {
         yHeadingsGroup = choosePreferredYHeadingsGroup(groupsDependent);
         logger.warn("Several dependent variables groups : "+
                     variables+
                     " -> choose "+yHeadingsGroup.getMainHeading().getDataHeadingCode());
      }
      else
         yHeadingsGroup = groupsDependent.get(0);
      
      yVariable      = yHeadingsGroup.getMainVariable();
      // Computed after yHeadingsGroup is assigned because it depends on it; getPlotTypeNeeded uses
      // it as the Y dimension.
      yPhysDimension = getPhysDimension(yHeadingsGroup);
   }
   
   
   private static EXFOR_DataVariables.HeadingsGroup
   choosePreferredYHeadingsGroup ( List<EXFOR_DataVariables.HeadingsGroup> groups )
   {
      // Keeps the first group and switches only when the current pick is CM and a later group is
      // LAB; after a switch the result is LAB and no longer changes. Example: frames [CM, CM, LAB,
      // LAB] pick the third group, [LAB, CM] keeps the first, and a first group in neither frame
      // is never replaced. An empty list would return null, which the constructor rules out
      // beforehand.
      EXFOR_DataVariables.HeadingsGroup result = null;
      for (EXFOR_DataVariables.HeadingsGroup group : groups)
      {
         if (result == null)
            result = group;
         else
         {
            // A LAB frame group is preferred over a CM frame group
            if (result.getMainHeading().isReferenceFrameCM() &&
                group.getMainHeading().isReferenceFrameLAB())
               result = group;
         }
      }
      return result;
   }



   public EXFOR_DataVariables.HeadingsGroup
   getYHeadingsGroup ()
   {
      return yHeadingsGroup;
   }


   @Override
   public PlotType
   getPlotTypeNeeded ()
      throws PlottingException
   {
      Variable[] xVariables = getVariables().getIndependantVariables();
      // Every independent variable is offered as an X candidate, with the preferred one flagged;
      // the accession-subaccession number string becomes the title.
      PlotType result = new PlotType(xVariables,yPhysDimension);
      result.setTitle(getEXFOR_DataId().getAccSubaccNumberString());
      result.setPreferedXVariable(getPreferredIndependantVariable());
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
         buildVariableValuesQuery(dataParams,xVariable);
      boolean onlyPositive = plotterParams.displayOnlyPositiveXValues();
      // Only the positive-only flag varies with the plotter parameters; the other flag passed to
      // getXRange is always true here.
      return getDataTable().getXRange(query,true,onlyPositive);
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
         buildVariableValuesQuery(dataParams,xVariable);
      // The Y group is looked up again from yVariable rather than read from yHeadingsGroup; the X
      // range already chosen limits which rows count.
      EXFOR_DataVariables.HeadingsGroup yGroup =
         getVariables().getHeadingsGroupOfVariable(yVariable);
      boolean onlyPositive = plotterParams.displayOnlyPositiveYValues();
      return getDataTable().getYRange(yGroup,query,xRange,
                                      false,onlyPositive);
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
         buildVariableValuesQuery(dataParams,xVariable);
      EXFOR_DataVariables.HeadingsGroup yGroup =
         getVariables().getHeadingsGroupOfVariable(yVariable);
      // Unlike getAutomaticYRange, the viewer range always passes false for positive-only, so
      // negative Y values are included.
      return getDataTable().getYRange(yGroup,query,xRange,false,false);
   }


   @Override
   public PlotProperty
   getDefaultPlotProperty ()
      throws PlottingException
   {     
      //// X Errors
      
      boolean xErrorsAvailable = false;
      
      // X error bars are enabled as soon as any independent variable's group has errors, even if
      // that variable is not the one plotted; the loop stops at the first such group.
      Variable[] xVariables = getVariables().getIndependantVariables();
      for (int i = 0; i < xVariables.length; i++)
      {
         Variable v = xVariables[i];
         EXFOR_DataVariables.HeadingsGroup g = getVariables().getHeadingsGroupOfVariable(v);
         boolean vErrorAvailable = g.isErrorAvailable();
         if (vErrorAvailable)
         {
            xErrorsAvailable = true;
            break;
         }
      }
      
      //// Y Errors
      
      EXFOR_DataVariables.HeadingsGroup yGroup = getVariables().getHeadingsGroupOfVariable(yVariable);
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
      EXFOR_DataVariables.HeadingsGroup xGroup = getVariables().getHeadingsGroupOfVariable(xVariable);
      EXFOR_DataVariables.HeadingsGroup yGroup = getVariables().getHeadingsGroupOfVariable(yVariable);
      
      // Capacity is the full row count, an upper bound, since the query and the empty-value test
      // below can drop rows.
      List<PonctualPlot.Point> pointsList =
         new ArrayList<PonctualPlot.Point>(getDataTable().getNbRows());
      
      EXFOR_DataTableVariableValuesQuery query =
         buildVariableValuesQuery(dataParams,xVariable);
      EXFOR_DataTable.RowsIterator rowsIterator =
         getDataTable().rowsIterator(query);
      
      while (rowsIterator.hasNext())
      {
         EXFOR_DataTable.Row row = rowsIterator.next();
         
         PonctualPlot.Point pt = new PonctualPlot.Point();
         pt.xPosition = xGroup.getMainVariableValue(row);
         pt.yPosition = yGroup.getMainVariableValue(row);
         
         // A row whose X or Y main value is empty yields no point at all, so the list can be
         // shorter than the number of rows iterated.
         if (!pt.xPosition.isEmpty() && !pt.yPosition.isEmpty())
         {
            if (xGroup.isErrorAvailable())
            {
               // Reference unit for the errors: the lower bound's unit when the position is a
               // range, otherwise the single value's unit.
               Unit xPositionUnit = pt.xPosition.isRange() ?
                  pt.xPosition.getRange().getMin().getUnit() :
                  pt.xPosition.getValue().getUnit();
               pt.xErrorNegative = xGroup.getErrorNegative(row);
               pt.xErrorPositive = xGroup.getErrorPositive(row);             // ATTENTION risque imprécisions
               
               // A percent error is turned into an absolute one: the negative error scales the
               // range minimum and the positive error the maximum. Example: a range of 2.0 to 3.0
               // MeV with 5 % on both sides gives a negative error of 0.1 MeV and a positive error
               // of 0.15 MeV.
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
               
               // After the percent step, any error whose unit is not compatible with the position
               // is set to null, so no error bar is drawn on that side.
               if (pt.xErrorNegative != null && 
                   !xPositionUnit.isHomogeneous(pt.xErrorNegative.getUnit()))
                  pt.xErrorNegative = null;
               if (pt.xErrorPositive != null &&
                   !xPositionUnit.isHomogeneous(pt.xErrorPositive.getUnit()))
                  pt.xErrorPositive = null;
            }
            // Y gets the same treatment: percent errors become absolute using the Y range bounds,
            // and errors in incompatible units are cleared.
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
      
      // Points keep the row order returned by the iterator.
      return new PonctualPlot(pointsList);
   }
}
