/*
 * Represents a spectrum given by tabulated (E, Phi) points. The constructor packs the parameters'
 * x and y arrays and interpolation code into a one-region ENDF TAB1 record, checks it, and wraps
 * it in an ENDF_Tabulated1 that answers every evaluation, range, integral and extrema query.
 * parseFile builds such parameters from a two-column text file, one point per line, using the
 * given interpolator's INT code. Parse and I/O failures become BadSpectrumException with code 6,
 * while a table rejected at construction becomes an IllegalArgumentException.
 */
package org.brametro.janis.format.endf.data.weighting;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.brametro.janis.format.endf.data.ENDF_Interpolator;
import org.brametro.janis.format.endf.data.ENDF_Tabulated1;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.math.DoubleRange;

/** Class for spectrum loaded from a tabulated file (X array of E, Y array of Phi)
 * 
 */
public class XYSpectrum extends SpectrumFunction
{
  public static final long serialVersionUID = 5350643909130537284L;

  // Class constant(s)
  private static final Logger logger = Logger.getLogger(XYSpectrum.class);

  // Attribute(s)
  private ENDF_Tabulated1 spectrum;

  /** Constructor
   */
  public XYSpectrum(XYSpectrumParameters p_)
  {
    super(p_.getDefinitionRange());
    try
    {
      double[] xs = p_.getXs();
      double[] ys = p_.getYs();
      // ys is read at the same indices, so it must hold at least NP values.
      int NP = xs.length;
      // In the ENDF TAB1 head record the last two integers are NR and NP: one interpolation region
      // covering NP points.
      ENDF_TAB1 tab1 = new ENDF_TAB1(
          new ENDF_CONT(BigDecimal.ZERO,
                        BigDecimal.ZERO,
                        0,
                        0,
                        1,
                        NP)
          );
      // The single region ends at point NP, so the one INT code applies across the whole table.
      tab1.addInterpolationRange(NP, p_.getEndfInterpolationINTcode());
      for(int i=0; i<NP; i++)
      {
        tab1.addData(xs[i], ys[i]);
      }
      // Validates the assembled table before it is wrapped; any ENDF_Exception from building or
      // checking is rethrown unchecked with its cause.
      tab1.check();
      spectrum = new ENDF_Tabulated1(xVariable, tab1);
    }
    catch(ENDF_Exception e_)
    {
      throw new IllegalArgumentException("Cannot build TAB1",e_);
    }
  }

  /** Tool to parse a spectrum in a text file with two columns : E(X) and Phi(Y)
   *
   * @return the spectrum parameters
   */
  public static XYSpectrumParameters parseFile(String fileName_,
                                               ENDF_Interpolator interpolator_)
    throws BadSpectrumException
   {
     // Starts as null so the finally block closes the reader only if it was opened.
     LineNumberReader in = null;
     try
     {
       in = new LineNumberReader(new FileReader(new File(fileName_)));
       List<Double> x = new ArrayList<Double>(),
                    y = new ArrayList<Double>();
       String currentLine = null;
       while ((currentLine = in.readLine()) != null)
       {
         currentLine = currentLine.trim();
         // Lines are split at the first space after trimming, so tab-only separators and blank
         // lines are both rejected as missing a space.
         int separation = currentLine.indexOf(' ');
         if (separation == -1)
           throw new BadSpectrumException("Invalid XY spectrum file (line "
                                          + in.getLineNumber()
                                          + ", missing space to separate X and Y columns)",
                                          6);
         String xString = currentLine.substring(0, separation).trim();
         // The Y part is trimmed, so several spaces between columns are accepted; a third column
         // stays in this string, e.g. "2.3 4.5", and then fails as a Y column error.
         String yString = currentLine.substring(separation).trim();
         try
         {
           x.add(Double.valueOf(xString));
         }
         catch(NumberFormatException nfe_)
         {
           throw new BadSpectrumException("Invalid XY spectrum file (line "
                                          + in.getLineNumber()
                                          + ", X column)",
                                          6);
         }
         try
         {
           y.add(Double.valueOf(yString));
         }
         catch(NumberFormatException nfe_)
         {
           throw new BadSpectrumException("Invalid XY spectrum file (line "
                                          + in.getLineNumber()
                                          + ", Y column)",
                                          6);
         }
       }
       // x and y grow together, one value each per line, so this fires only when the file has no
       // lines.
       if (x.isEmpty()
           || y.isEmpty())
       {
         throw new BadSpectrumException("Invalid XY spectrum file : empty?",
                                        6);
       }
       double[] xs = new double[x.size()];
       for(int i=0; i<xs.length; i++)
       {
         xs[i] = x.get(i);
       }
       double[] ys = new double[y.size()];
       for(int i=0; i<ys.length; i++)
       {
         ys[i] = y.get(i);
       }
       return new XYSpectrumParameters(xs, ys,
                                       interpolator_.getINTCode());
     }
     catch (IOException ioe_)
     {
       // Also covers the file not being found or readable, since the FileReader constructor throws
       // an IOException subtype.
       throw new BadSpectrumException("Can't parse file [" + fileName_ + "] : " + ioe_.getMessage(),
                                      6);
     }
     finally
     {
        // Close failures are only logged, so they neither replace the returned parameters nor hide
        // an exception already thrown.
        if (in != null)
        {
          try
          {
            in.close();
          }
          catch(IOException ioe_)
          {
            logger.error("Cannot close [" + fileName_ + "]", ioe_);
          }
        }
     }
   }


  /**
   * This and the following queries delegate to the wrapped table, so results follow the
   * interpolation code given at construction.
   */
  @Override
  public double getY(double xValue_)
  {
    return spectrum.getY(xValue_);
  }


  @Override
  public double[] getYs(double[] xValues_)
  {
    return spectrum.getYs(xValues_);
  }


  @Override
  public DoubleRange getYRange(DoubleRange xRange_, boolean onlyPositiveValues_)
  {
    return spectrum.getYRange(xRange_, onlyPositiveValues_);
  }


  @Override
  public double getIntegral(DoubleRange integrationRange_, double precision_)
  {
    return spectrum.getIntegral(integrationRange_, precision_);
  }


  @Override
  public double[] getDefinedXs(DoubleRange xRange_)
  {
    return spectrum.getDefinedXs(xRange_);
  }


  @Override
  public double[] getLocalExtrema(DoubleRange xRange_)
  {
    return spectrum.getLocalExtrema(xRange_);
  }
}
