/*
 * Turns the rows of an EXFOR data table into fixed-column points for one heading group. getPoints
 * walks the table rows through a query built from the heading groups of the independent variables.
 * For each column it places either the column's preset value or the group's main value converted
 * to the column's unit, and it puts an error in the odd column that follows. It then sorts each
 * row as non-homogeneous, empty or kept. The private canBeConverted and convert methods do the
 * unit work, mapping an angle to its cosine for a dimensionless column.
 */
package org.brametro.janis.format.exfor.helpers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brametro.janis.data.Variable;
import org.brametro.janis.data.dictionaries.ArcDicProvider;
import org.brametro.janis.data.dictionaries.codes.DataHeadingCode;
import org.brametro.janis.data.dictionaries.codes.DicDataHeadingCodes;
import org.brametro.janis.format.exfor.EXFOR_Variables;
import org.brametro.janis.format.exfor.data.EXFOR_Data;
import org.brametro.janis.format.exfor.data.EXFOR_DataT;
import org.brametro.janis.format.exfor.data.EXFOR_DataTable;
import org.brametro.janis.format.exfor.data.EXFOR_DataTableVariableValuesQuery;
import org.brametro.janis.format.exfor.data.EXFOR_DataVariables;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.SIUnit;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.StringToolbox;

public class EXFOR_ColumnsFormatsHelper {


  private EXFOR_ColumnsFormatsHelper() {
  }


  /**
   * Records one expected-versus-found unit mismatch; equals and hashCode let the HashSet in
   * getPoints hold each distinct pair once, so the exception message lists it a single time.
   */
  private static class NonHomogeneousUnitsPair {
    private final Unit expectedUnit;
    private final Unit presentUnit;

    public NonHomogeneousUnitsPair(Unit expectedUnit, Unit presentUnit) {
      this.expectedUnit = expectedUnit;
      this.presentUnit = presentUnit;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this)
        return true;
      if (!(o instanceof NonHomogeneousUnitsPair))
        return false;
      NonHomogeneousUnitsPair other = (NonHomogeneousUnitsPair)o;
      return expectedUnit.equals(other.expectedUnit) && presentUnit.equals(other.presentUnit);
    }

    @Override
    public int hashCode() {
      return expectedUnit.hashCode() + presentUnit.hashCode();
    }

    @Override
    public String toString() {
      return expectedUnit.getSymbol()+" expected, "+presentUnit.getSymbol()+" found";
    }
  }


 /**
  * Counts of rows read, rejected as non-homogeneous, and rejected as empty, plus the kept points;
  * pointsList stays an immutable empty list until setPointsList is called.
  */
 public static class Result {
   private int nbPointsAvailable = 0;
   private int nbPointsNonHomogeneous = 0;
   private int nbPointsEmpty = 0;
   private List<EXFOR_ColumnsFormat_Point> pointsList = Collections.emptyList();

   public Result() {
   }

   public int getNbPointsAvailable() {
     return nbPointsAvailable;
   }

   public void setNbPointsAvailable(int nbPointsAvailable) {
     this.nbPointsAvailable = nbPointsAvailable;
   }

   public int getNbPointsNonHomogeneous() {
     return nbPointsNonHomogeneous;
   }

   public void setNbPointsNonHomogeneous(int nbPointsNonHomogeneous) {
     this.nbPointsNonHomogeneous = nbPointsNonHomogeneous;
   }

   public int getNbPointsEmpty() {
     return nbPointsEmpty;
   }

   public void setNbPointsEmpty(int nbPointsEmpty) {
     this.nbPointsEmpty = nbPointsEmpty;
   }

   public List<EXFOR_ColumnsFormat_Point> getPointsList() {
     return pointsList;
   }

   public void setPointsList(List<EXFOR_ColumnsFormat_Point> pointsList) {
     this.pointsList = pointsList;
   }
 }


 /**
  * Resolves a heading code to its variable through its main heading; an unknown code raises
  * IllegalArgumentException, and zero or several main heading candidates raise RuntimeException.
  */
 public static Variable getVariableFromHeadingCode(ArcDicProvider arcDicProvider, String headingCodeStr) {
   DicDataHeadingCodes dicDataHeadingCodes = arcDicProvider.getDataHeadingCodes();
   if (dicDataHeadingCodes.containsKey(headingCodeStr) == false) {
     throw new IllegalArgumentException("Unknown heading ["+headingCodeStr+"]");
   }

   DataHeadingCode headingCode = dicDataHeadingCodes.getDataHeadingCode(headingCodeStr);
   List<DataHeadingCode> mainHeadingCandidates = headingCode.getMainHeadingCandidates();
   if (mainHeadingCandidates.size() != 1) {
     throw new RuntimeException("Cannot infer main heading for ["+headingCodeStr+"]");
   }
   DataHeadingCode mainHeadingCode = mainHeadingCandidates.get(0);

   return EXFOR_Variables.getVariable(mainHeadingCode);
 }


 /**
  * Get list of points of heading <code>yGroup</code> with respect to the columns <code>c4Columns</code>.
  */
 public static Result getPoints(EXFOR_Data exforData, EXFOR_DataVariables.HeadingsGroup yGroup, EXFOR_ColumnsFormat_Columns c4Columns)
     throws NotConvertibleException {
   // Only table-shaped data (EXFOR_DataT) has rows to read, so any other kind fails at once.
   if (exforData instanceof EXFOR_DataT == false) {
     throw new NotConvertibleException("No points", "");
   }
   EXFOR_DataT exforDataT = (EXFOR_DataT)exforData;

   List<EXFOR_ColumnsFormat_Point> resultPoints = new ArrayList<EXFOR_ColumnsFormat_Point>();
   Set<NonHomogeneousUnitsPair> nonHomogeneousUnitsPairs = new HashSet<NonHomogeneousUnitsPair>();

   EXFOR_DataVariables exforVariables = exforDataT.getVariables();
   // The heading group of each independent variable goes into the query that drives the rows
   // iterator.
   Variable[] xVariables = exforVariables.getIndependantVariables();
   EXFOR_DataVariables.HeadingsGroup[] xGroups = new EXFOR_DataVariables.HeadingsGroup[xVariables.length];
   for (int i = 0; i < xGroups.length; i++) {
     xGroups[i] = exforVariables.getHeadingsGroupOfVariable(xVariables[i]);
   }
   EXFOR_DataTableVariableValuesQuery exforQuery = new EXFOR_DataTableVariableValuesQuery(xGroups);
   EXFOR_DataTable.RowsIterator rowsIterator = exforDataT.getDataTable().rowsIterator(exforQuery);

   int nbPointsAvailable = 0;
   int nbPointsNonHomogeneous = 0;
   int nbPointsEmpty = 0;

   final int nbMaxColumns = c4Columns.getMaxNbColumns();
   while (rowsIterator.hasNext()) {
     EXFOR_DataTable.Row row = rowsIterator.next();

     nbPointsAvailable++;

     EXFOR_ColumnsFormat_Point point = new EXFOR_ColumnsFormat_Point(c4Columns.getMaxNbColumns());

     boolean atLeastOneColumnNonHomogeneous = false;

     for (int iColumn = 0; iColumn < nbMaxColumns; iColumn++) {
       // A preset value is written first, so a heading group on the same column overwrites it
       // whenever the row's value converts.
       if (c4Columns.getColumnValue(iColumn) != null) {
         point.setValue(iColumn, c4Columns.getColumnValue(iColumn));
       }

       if (c4Columns.getHeadingsGroup(iColumn) != null) {
         EXFOR_DataVariables.HeadingsGroup group = c4Columns.getHeadingsGroup(iColumn);

         Unit unit = c4Columns.getUnit(iColumn);

         // An empty value leaves the column at its preset value or null; the required-column check
         // below decides what that means.
         AbstractValue value = group.getMainVariableValue(row);
         if (value.isEmpty() == false) {
           if (value.isRange()) {
             ValueRange vr = value.getRange();
             if (canBeConverted(vr.getMin(), unit) && canBeConverted(vr.getMax(), unit)) {
               double min = convertDouble(vr.getMin(), unit);
               double max = convertDouble(vr.getMax(), unit);

               // A range becomes its midpoint with a half-width error, e.g. min 2 and max 6 give
               // value 4 and error 2.
               double v = (min + max) / 2.;
               double error = Math.abs(max - min) / 2.;

               point.setValue(iColumn, new BigDecimal(v));
               // Even columns hold values and the odd column after each holds its error; nothing
               // is written when that error column is not available.
               if (iColumn % 2 == 0 && c4Columns.isColumnAvailable(iColumn + 1)) {
                 point.setValue(iColumn + 1, new BigDecimal(error));
               }
             }
             else {
               // Each end that fails is recorded on its own, so a range with two foreign units
               // reports two pairs.
               atLeastOneColumnNonHomogeneous = true;
               if (canBeConverted(vr.getMin(), unit) == false) {
                 nonHomogeneousUnitsPairs.add(new NonHomogeneousUnitsPair(unit, vr.getMin().getUnit()));
               }
               if (canBeConverted(vr.getMax(), unit) == false) {
                 nonHomogeneousUnitsPairs.add(new NonHomogeneousUnitsPair(unit, vr.getMax().getUnit()));
               }
             }
           }
           else {
             Value v = value.getValue();
             if (canBeConverted(v, unit)) {

               BigDecimal pointBdValue = convertBigDecimal(v, unit);
               point.setValue(iColumn, pointBdValue);
               if (iColumn % 2 == 0 && c4Columns.isColumnAvailable(iColumn + 1)) {

                 Value errorNeg = group.getErrorNegative(row);
                 Value errorPos = group.getErrorPositive(row);
                 // case error is single value
                 if (errorNeg != null && errorPos != null && errorNeg.compareTo(errorPos) == 0) {
                   Value error = errorNeg;
                   if (canBeConvertedError(v, error, unit)) {
                     point.setValue(iColumn + 1, convertErrorBigDecimal(v, error, unit));
                   }
                 }

               }
             }
             else {
               atLeastOneColumnNonHomogeneous = true;
               nonHomogeneousUnitsPairs.add(new NonHomogeneousUnitsPair(unit, v.getUnit()));
             }
           }
         }

       }

     }

     // Non-homogeneous takes priority over empty, and empty over a missing required column; only a
     // row passing all three is kept.
     if (atLeastOneColumnNonHomogeneous) {
       nbPointsNonHomogeneous++;
     }
     else if (point.isEmpty()) {
       nbPointsEmpty++;
     }
     else {

       // a point missing any required column is counted as empty
       boolean missRequiredColumn = false;
       for (int i = 0; i < c4Columns.getMaxNbColumns(); i++) {
         if (c4Columns.isRequired(i) && point.getValue(i) == null) {
           missRequiredColumn = true;
           break;
         }
       }

       if (missRequiredColumn) {
         nbPointsEmpty++;
       }
       else {
         resultPoints.add(point);
       }
     }

   }

   // Each check compares one category with the total, so a mix of non-homogeneous and empty rows
   // with nothing kept passes and returns an empty points list.
   if (nbPointsAvailable <= 0) {
     throw new NotConvertibleException("No points", "yGroup="+yGroup.toString(false));
   }
   if (nbPointsNonHomogeneous == nbPointsAvailable) {
     // The message lists every distinct mismatch gathered across all rows.
     String unitsStr = StringToolbox.join(", ", nonHomogeneousUnitsPairs.toArray());
     throw new NotConvertibleException("No points (non homogeneous)", unitsStr);
   }
   if (nbPointsEmpty == nbPointsAvailable) {
     throw new NotConvertibleException("No points (empty)", "yGroup="+yGroup.toString(false));
   }

   Result result = new Result();
   result.setNbPointsAvailable(nbPointsAvailable);
   result.setNbPointsEmpty(nbPointsEmpty);
   result.setNbPointsNonHomogeneous(nbPointsNonHomogeneous);
   result.setPointsList(resultPoints);

   return result;
 }



 /**
  * A value fits a column whose unit is homogeneous with its own, or when it is an angle and the
  * column is dimensionless; that case is converted to a cosine.
  */
 private static boolean canBeConverted(Value v, Unit u) {
   return v.getUnit().isHomogeneous(u) || (v.getUnit().isHomogeneous(SIUnit.RADIAN) && u.isDimensionLess());
 }
 /**
  * An error also fits when it is a percentage, or an angle paired with an angle value for a
  * dimensionless column.
  */
 private static boolean canBeConvertedError(Value v, Value err, Unit u) {
   return err.getUnit().isHomogeneous(u) || err.getUnit().isHomogeneous(Unit.PERCENT)
       || (err.getUnit().isHomogeneous(SIUnit.RADIAN) && v.getUnit().isHomogeneous(SIUnit.RADIAN) && u.isDimensionLess());
 }


 /**
  * A dimensionless column receives the cosine of an angle, e.g. π/3 rad becomes 0.5; new
  * BigDecimal(double) keeps the full binary expansion of the double.
  */
 private static BigDecimal convertBigDecimal(Value v, Unit u) {
   if (v.getUnit().isHomogeneous(u)) {
     return v.bigDecimalValue(u);
   }
   else if (v.getUnit().isHomogeneous(SIUnit.RADIAN) && u.isDimensionLess()) {
     double radianValue = v.doubleValue(SIUnit.RADIAN);
     return new BigDecimal(Math.cos(radianValue));
   }
   else {
     throw new IllegalArgumentException("Cannot convert [" + v + "] into " + u.getSymbol());
   }
 }


 /**
  * A percent error becomes a fraction of the value, e.g. value 200 with 5 % gives 10; an angle
  * error becomes the spread of the cosine over an interval of width err centred on v, e.g. v = π/2
  * and err = 0.2 give about 0.1997.
  */
 private static BigDecimal convertErrorBigDecimal(Value v, Value err, Unit u) {
   if (err.getUnit().isHomogeneous(u)) {
     return err.bigDecimalValue(u);
   }
   else if (err.getUnit().isHomogeneous(Unit.PERCENT) && v.getUnit().isHomogeneous(u)) {
     double doubleV = v.doubleValue(u);
     double errorValue = doubleV * err.doubleValue(Unit.PERCENT) / 100.;
     return new BigDecimal(errorValue);
   }
   else if (err.getUnit().isHomogeneous(SIUnit.RADIAN) && v.getUnit().isHomogeneous(SIUnit.RADIAN) && u.isDimensionLess()) {
     double radianV = v.doubleValue(SIUnit.RADIAN);
     double radianErr = err.doubleValue(SIUnit.RADIAN);

     double cos1 = Math.cos(radianV + radianErr / 2.);
     double cos2 = Math.cos(radianV - radianErr / 2.);
     double delta = Math.abs(cos1 - cos2);

     return new BigDecimal(delta);
   }
   else {
    throw new IllegalArgumentException("Cannot convert error [" + err + "] into " + u.getSymbol());
   }
 }


 /**
  * A double counterpart of convertBigDecimal, used for the two ends of a range before their
  * midpoint is taken.
  */
 private static double convertDouble(Value v, Unit u) {
   if (v.getUnit().isHomogeneous(u)) {
     return v.doubleValue(u);
   }
   else if (v.getUnit().isHomogeneous(SIUnit.RADIAN) && u.isDimensionLess()) {
     double radianValue = v.doubleValue(SIUnit.RADIAN);
     return Math.cos(radianValue);
   }
   else {
     throw new IllegalArgumentException("Cannot convert [" + v + "] into " + u.getSymbol());
   }
 }

}
