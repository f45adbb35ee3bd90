/*
 * Reads a text file of "Z-Symbol-A[state]: value" lines and builds from it a MiniMaterialMatrix,
 * plus a MiniMaterialFilterModel over that matrix's color modes. Each line becomes a
 * ParsedMiniMaterialState carrying its value text. The distinct values become a ColorModeParsed
 * that gives every value its own color and description. Callers run parse first; both getters
 * return null until a parse has completed.
 */
package org.brametro.janis.app.gui.browser.chartview;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.janis.database.ChartableMaterialId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MiniMaterialMatrix;
import org.brametro.janis.database.minimaterials.MiniMaterialState;
import org.brametro.janis.database.minimaterials.colormodes.ColorMode;

/**
 * Builds a chart matrix and filter model from a text file of nuclide values.
 */
public class ChartParser
{
	//================================================================================
	// Nested class
	//================================================================================
	public static class ParsedMiniMaterialState extends MiniMaterialState
	{
		public static final long serialVersionUID = 5350643909130537284L;
		/**
		 * The trimmed text after the colon in the parsed file; it is both the state's chart string
		 * and the key for its color.
		 */
		private final Object value;

		public ParsedMiniMaterialState( ChartableMaterialId materialId, Object value )
		{
			super( materialId, false );

			this.value = value;
		}

		@Override
		public String[] getChartStrings()
		{
			return new String[] { String.valueOf( this.value ) };
		}

		public Object getValue()
		{
			return this.value;
		}

	}

	public static class ColorModeParsed extends ColorMode
	{
		public static final long serialVersionUID = 5350643909130537284L;
		private final Object[] values;

		public ColorModeParsed( String name, Object[] values )
		{
			// The colors and descriptions are built from the same array, so index i of each refers
			// to values[i].
			super( name, generateColors( values ), generateDescriptions( values ) );

			this.values = values;
		}

		private static Color[] generateColors( Object[] values )
		{
			Color[] colors = new Color[values.length];

			// Seeded from the clock, so the same file gets different random colors on each run.
			Random random = new Random( System.currentTimeMillis() );

			for ( int i = 0; i < colors.length; i++ )
			{
				colors[i] = new Color( random.nextFloat(), random.nextFloat(), random.nextFloat() );
			}

			return colors;
		}

		private static String[] generateDescriptions( Object[] values )
		{
			String[] descrs = new String[values.length];

			for ( int i = 0; i < descrs.length; i++ )
			{
				descrs[i] = String.valueOf( values[i] );
			}

			return descrs;
		}

		/**
		 * Only states made by this parser are colored by this mode; getStateColor casts without
		 * checking, so it needs a supported state.
		 */
		public boolean support( MiniMaterialState miniMatState )
		{
			return miniMatState instanceof ParsedMiniMaterialState;
		}

		public Color getStateColor( MiniMaterialState miniMatState )
		{
			ParsedMiniMaterialState matState = (ParsedMiniMaterialState) miniMatState;

			Object value = matState.getValue();

			// Linear search for the state's value; the matching index picks the generated color.
			for ( int i = 0; i < this.values.length; i++ )
			{
				if ( ( value == null && this.values[i] == null ) || this.values[i].equals( value ) )
				{
					return getColor( i );
				}
			}

			// Reached when a state's value is not among the values this mode was built with.
			throw new IllegalStateException( "Value [" + String.valueOf( value ) + "] not found" );
		}
	}

	//================================================================================
	// Data members
	//================================================================================

	private MiniMaterialMatrix minimaterialMatrix;
	private MiniMaterialFilterModel minimaterialFilterModel;

	//================================================================================
	// Public methods
	//================================================================================

	/** Parse a file, with the following format.<BR>
	 * <PRE>
	 *  94-Pu-242m: 0.01
	 *  94-Pu-240: 0.02
	 *  94-Pu-239: 0.03
	 *  94-Pu-238: 0.04
	 *  93-Np-239: 0.10
	 *  93-Np-238: 0.20
	 * </PRE>
	 * @param file a file to parse
	 * @throws IOException in case of read error
	 * @throws ChartParserException in case of parsing exception
	 */
	public void parse( File file ) throws IOException, ChartParserException
	{
		LineNumberReader r = null;

		try
		{
			// The TreeSet keeps one copy of each value text, sorted as strings, so "0.10" comes
			// before "0.20" and repeated values share one color.
			SortedSet<String> valuesSet = new TreeSet<String>();
			List<MiniMaterialState> miniMaterialStates = new ArrayList<MiniMaterialState>();

			r = new LineNumberReader( new FileReader( file ) );
			String line;
			while ( ( line = r.readLine() ) != null )
			{
				int iSeparator = line.indexOf( ':' );
				// Lines with no colon, or with a colon in first position, are skipped without
				// error.
				if ( iSeparator <= 0 )
				{
					continue;
				}

				String zsymam = line.substring( 0, iSeparator ).trim();
				String value = line.substring( iSeparator + 1 ).trim();

				valuesSet.add( value );

				// A malformed identifier throws here and ends the parse before the fields are
				// assigned, so the results of an earlier parse stay in place.
				IsotopeMaterialId materialId = parseZSymbolAState( zsymam );

				MiniMaterialState miniMaterialState = new ParsedMiniMaterialState( materialId, value );

				miniMaterialStates.add( miniMaterialState );
			}

			// Creates a MiniMaterialMatrix
			this.minimaterialMatrix = new MiniMaterialMatrix( new ColorModeParsed( file.getName(), valuesSet.toArray() ) );

			// Put the parsed states in the matrix
			for ( MiniMaterialState miniMaterialState : miniMaterialStates )
			{
				// The states are held in a list until every line is read, because the matrix's
				// color mode needs the full value set first.
				this.minimaterialMatrix.setMiniMaterialState( miniMaterialState );
			}

			this.minimaterialFilterModel = new MiniMaterialFilterModel( this.minimaterialMatrix.getColorModes() );
		}
		finally
		{
			if ( r != null )
			{
				// Closing in finally releases the file on normal return and on exceptions alike.
				r.close();
			}
		}
	}

	/**
	 * Parses a "Z-Symbol-A[state]" identifier, where the optional state suffix is m, n or o.
	 * @param str the identifier to parse
	 * @return the material id
	 * @throws ChartParserException if the identifier is malformed
	 */
	private IsotopeMaterialId parseZSymbolAState( String str ) throws ChartParserException
	{
		int iFirstDash = str.indexOf( '-' );

		// indexOf gives -1 when the dash is missing and 0 when the Z part is empty; both cases are
		// rejected.
		if ( iFirstDash <= 0 )
		{
			throw new ChartParserException( "Cannot find first dash in [" + str + "]" );
		}

		if ( iFirstDash >= str.length() - 1 )
		{
			throw new ChartParserException( "Cannot find second dash in [" + str + "]" );
		}

		// The text between the two dashes, the symbol, is never read; Z and A alone identify the
		// material.
		int iSecondDash = str.indexOf( '-', iFirstDash + 1 );

		if ( iSecondDash <= 0 )
		{
			throw new ChartParserException( "Cannot find second dash in [" + str + "]" );
		}

		String zStr = str.substring( 0, iFirstDash ).trim();
		// Lower-casing lets an upper-case suffix such as "242M" count the same as "242m".
		String aStateStr = str.substring( iSecondDash + 1 ).trim().toLowerCase();

		int Z, A;

		try
		{
			Z = Integer.parseInt( zStr );
		}
		catch( NumberFormatException e )
		{
			throw new ChartParserException( "Cannot parse Z in [" + str + "]" );
		}

		String aStr = aStateStr;

		// 0 = ground state, 1..3 = metastable states
		int state = 0;

		// Example: "242m" gives state 1 and A text "242", while "242" with no suffix stays at
		// state 0.
		if ( aStateStr.endsWith( "m" ) )
		{
			state = 1;
			aStr = aStr.substring( 0, aStateStr.length() - 1 );
		}
		else if ( aStateStr.endsWith( "n" ) )
		{
			state = 2;
			aStr = aStr.substring( 0, aStateStr.length() - 1 );
		}
		else if ( aStateStr.endsWith( "o" ) )
		{
			state = 3;
			aStr = aStr.substring( 0, aStateStr.length() - 1 );
		}

		try
		{
			A = Integer.parseInt( aStr );
		}
		catch( NumberFormatException e )
		{
			throw new ChartParserException( "Cannot parse A in [" + str + "]" );
		}

		// For "94-Pu-242m" this passes Z = 94, A - Z = 148 and state 1.
		return new IsotopeMaterialId( Z, A - Z, state );
	}

	/**
	 * The getter method for the bound-property minimaterialMatrix
	 *
	 * @return  minimaterialMatrix
	 */
	public MiniMaterialMatrix getMinimaterialMatrix()
	{
		return this.minimaterialMatrix;
	}

	/**
	 * The getter method for the bound-property minimaterialFilterModel
	 *
	 * @return  minimaterialFilterModel
	 */
	public MiniMaterialFilterModel getMinimaterialFilterModel()
	{
		return this.minimaterialFilterModel;
	}

}
