/*
 * Parses ENDF covariance sections (MF3x) one MT at a time, consuming records from ctx.in in file
 * order. parseMT reads a HEAD giving NL subsections and parses each with parseSubsection. Each
 * subsection is a CONT record followed by NC derived components (parseSubSubsectionNC) and NI
 * independent components (parseSubSubsectionNI), which subclasses implement and can build with
 * parseSubSubsectionNIImpl. After the closing SEND, the MT's results go to ctx.output under one
 * set of references: a runtime object pairing the related data with the first variance matrix, and
 * a container holding every distinct matrix.
 */
package org.brametro.janis.format.endf.files;

import java.io.IOException;
import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.brametro.janis.data.DataId;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrix;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrixComponentNC;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrixComponentNC_LTY0;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrixComponentNC_LTY1;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrixComponentNC_LTY2;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrixComponentNC_LTY3;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrixComponentNI;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrixComponentNI_LB0;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrixComponentNI_LB0_MF31SpontFiss;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrixComponentNI_LB1;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrixComponentNI_LB1_MF31SpontFiss;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrixComponentNI_LB2;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrixComponentNI_LB3;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrixComponentNI_LB4;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrixComponentNI_LB5;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrixComponentNI_LB6;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrixComponentNI_LB8;
import org.brametro.janis.format.endf.data.cross.covariances.DataPlusVariancesRuntime;
import org.brametro.janis.format.endf.data.cross.covariances.ENDF_CovariancesData;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_HEAD;
import org.brametro.janis.format.endf.records.ENDF_LIST;

/**
 * Common base class of covariance (MF3x) parse filters.
 */
public abstract class ENDF_MFCovariancesBaseFilter extends ENDF_FileFilter
{

	private static final Logger logger = Logger.getLogger( ENDF_MFCovariancesBaseFilter.class );

	/**
	 * MF number handled by this filter; it labels every statistic key, tags the output container
	 * and becomes the matrix's own MF and the default related MF.
	 */
	protected final int	filterMF;

	public ENDF_MFCovariancesBaseFilter( int filterMF )
	{
		this.filterMF = filterMF;
	}

	/**
	 * Supplied by subclasses: the id of the data that a self-covariance matrix is paired with,
	 * stored as the single entry of the data relative references.
	 */
	protected abstract DataId getRelatedDataId();
	
	/**
	 * Called at most once per MT, for the first variance matrix found; the result is put to the
	 * output beside the matrix container.
	 */
	protected abstract DataPlusVariancesRuntime buildDataPlusVariancesRuntime( RelativesRefs dataRelRefs, RelativesRefs covariancesRelRefs);

	@Override
	public void parseMT( ENDF_FilterContext ctx, int MT ) throws ENDF_Exception, IOException, FormatFilterOutputException
	{
		// Opens the MT; endMT below closes it and returns the location that both outputs are
		// stored with.
		ctx.beginMT( MT );

		ENDF_HEAD head = ctx.in.parseHEAD( ctx );
		// The N2 field contains the number of subsections (NL)
		int NL = head.getN2();
		ctx.statistic( "MF" + filterMF + " Nb sections (matrices)", "NL=" + NL );

		// Read subsections
		CovarianceMatrix[] matrixes = new CovarianceMatrix[NL];
		// With NL = 0 the array stays empty, so nothing is paired and the container stays empty
		// and is never output; LFS is always 0 for subsections read from here.
		for( int i = 0; i < NL; i++ )
		{
			matrixes[i] = parseSubsection( ctx, MT, 0 );
		}

		// The SEND record ends the section and is read before endMT, so the returned location
		// includes it.
		ctx.in.parseSEND();

		Location location = ctx.endMT();
		// One copy of the current references, retagged as CROSS data for reaction MT, is shared by
		// both outputs of this MT.
		AbsoluteRefs refs = new AbsoluteRefs( ctx.currentRefs );
		refs.setCategoryId( CategoryId.CROSS );
		refs.setDatablockId( new ReactionId( MT ) );

		// For MT 851 to 870 inclusive no runtime pairing is built; those matrices only go into the
		// container below.
		if( (MT < 851) || (MT > 870) )
		{
			// TODO Treat only the first found covariance matrix NxN ?
			boolean selfCovarianceAdded = false;
			// Only the first variance matrix is paired; later ones raise a warning here but are
			// still stored in the container by the next loop.
			for( int i = 0; i < matrixes.length; i++ )
			{
				CovarianceMatrix.Id id = (CovarianceMatrix.Id) matrixes[i].getDataId();
				if( id.isVarianceMatrix() )
				{
					if( selfCovarianceAdded )
					{
						ctx.warning( "Several self covariance matrix found", "MAT" + id.getMAT() + "/MF" + id.getMF() + "/MT" + id.getMT() );
					}
					else
					{
						RelativesRefs dataRelRefs = new RelativesRefs();
						dataRelRefs.setDataIds( new DataId[] { getRelatedDataId() } );

						RelativesRefs covariancesRelRefs = new RelativesRefs();
						// The covariance references form a path: first the container's id, then
						// the matrix's own id inside it.
						covariancesRelRefs.setDataIds( new DataId[] { ENDF_CovariancesData.ID, id } );

						DataPlusVariancesRuntime cscr = buildDataPlusVariancesRuntime( dataRelRefs, covariancesRelRefs );
						ctx.output.put( refs, cscr, ctx.currentENDFRefs, location );
						selfCovarianceAdded = true;
					}
				}
			}
		}

		// TODO Check for NL = 0 => MT not present, i.e. in TENDL MF32,33 with MT/LT
		ENDF_CovariancesData covarianceMatrixes = new ENDF_CovariancesData( filterMF );
		// Matrices with equal data ids are stored once: the first wins and each later duplicate is
		// dropped with a warning.
		for( int i = 0; i < matrixes.length; i++ )
		{
			// If same couple MF,MT present twice in the ENDF file ...
			if( covarianceMatrixes.isDataPresent( matrixes[i].getDataId() ) )
			{
				ctx.warning( "[" + matrixes[i].getDataId() + "] already present !" );
			}
			else
			{
				covarianceMatrixes.addData( matrixes[i] );
			}
		}

		// Output happens only when at least one matrix was added to the container.
		if( !covarianceMatrixes.getChildrenIds().isEmpty() ) // TODO Unreached ?
			ctx.output.put( refs, covarianceMatrixes, ctx.currentENDFRefs, location );
	}

	/**
	 * Reads one subsection: a CONT record, then NC derived and NI independent components in that
	 * order, and returns them as one matrix tagged with the current MAT, MF, MT and the given LFS.
	 */
	protected CovarianceMatrix parseSubsection( ENDF_FilterContext ctx, int MT, int LFS ) throws ENDF_Exception, IOException
	{
		// Subsection Control Record (first record of the subsection)

		ENDF_CONT cont = ctx.in.parseCONT();
		// C1 and C2 are decimal fields that must hold whole numbers: 33.0 gives 33, while 33.5
		// makes intValueExact throw, which is rethrown as an ENDF_Exception.
		BigDecimal XMF1 = cont.getC1();
		BigDecimal XLFS1 = cont.getC2();
		int MF1;
		try
		{
			MF1 = XMF1.intValueExact();
		}
		catch( ArithmeticException e )
		{
			throw new ENDF_Exception( "Non integer XMF1 field", XMF1.toString() );
		}
		int LFS1;
		try
		{
			LFS1 = XLFS1.intValueExact();
		}
		catch( ArithmeticException e )
		{
			throw new ENDF_Exception( "Non integer XLFS1 field", XLFS1.toString() );
		}
		int MAT1 = cont.getL1(); // MAT1 = 0 (relative to MAT) or has to be MAT ...
		int MT1 = cont.getL2();
		int NC = cont.getN1();
		int NI = cont.getN2();

		boolean isTENDL2012;
		boolean isTENDL2013;
		boolean isJEFF32;
		// The library is detected from NLIB_NVER when present, ignoring case; otherwise from the
		// dataset name, where the TENDL names must match exactly and JEFF-3.2 is matched ignoring
		// case.
		if (ctx.currentENDFRefs.getNLIB_NVER() != null) {
			String NLIB_NVER = ctx.currentENDFRefs.getNLIB_NVER();
			isTENDL2012 = "TENDL-2012".equalsIgnoreCase(NLIB_NVER);
			isTENDL2013 = "TENDL-2013".equalsIgnoreCase(NLIB_NVER);
			isJEFF32 = "JEFF32".equalsIgnoreCase(NLIB_NVER);
		} else {
			String libName = ctx.currentRefs.getDatasetId().getName();
			isTENDL2012 = "TENDL-2012".equals(libName);
			isTENDL2013 = "TENDL-2013".equals(libName);
			isJEFF32 = "JEFF-3.2".equalsIgnoreCase(libName); // TODO Construct from ctx.currentRefs.getDatasetId().getFamily() + getMajor() + version?
		}

		// For those libraries only, an isotopic MAT1 equal to Z*1000+A is reset to 0, meaning the
		// current material. Example: Z=26, A=56 gives ZA=26056, so MAT1=26056 becomes 0.
		// Non-isotopic materials keep MAT1 unchanged.
		if( (MAT1 != 0) && (isTENDL2012 || isTENDL2013 || isJEFF32) )
		{
			// Some ENDF files (TENDL 2012, 2013, JEFF32) have wrong MAT1 value ...
			// If relative MAT reference is used, MAT1 has to be 0 (not MAT nor something else)
			MaterialId matId = ctx.currentRefs.getMaterialId();
			if( matId.getType() == MaterialId.ISOTOPIC ) // isotope
			{
				IsotopeMaterialId isoId = (IsotopeMaterialId) matId;
				// ZA = Z*1000 + A
				int ZA = isoId.getZ() * 1000 + isoId.getA();
				if( MAT1 == ZA )
				{
					ctx.statistic( "Workaround", "MF" + filterMF + " MAT1 incorrectly set to Z*1000+A" );
					MAT1 = 0;
				}
			}
		}

		// MAT is taken from the last record read, that is, the CONT just parsed.
		int MAT = ctx.in.getLastMAT();
		int MF = filterMF;

		// statistics
		ctx.statistic( "MF" + filterMF + " MF1", "MF1=" + MF1 + " (XMF1=" + XMF1 + ")" );
		// Classifies MF1 for statistics: 0, equal to MF-30 (for example 3 when the filter handles
		// MF33), or any other value.
		ctx.statistic( "MF" + filterMF + " MF1", MF1 == 0 ? "MF1 = 0" : (MF1 == (MF - 30)) ? "MF1 = MF-30 (bad?)" : "MF1 = " + MF1 );
		ctx.statistic( "MF" + filterMF + " LFS1", "LFS1=" + LFS1 + " (XLFS1=" + XLFS1 + ")" );
		ctx.statistic( "MF" + filterMF + " MAT1", MAT1 == 0 ? "MAT1 = 0" : (MAT1 == MAT) ? "MAT1 = MAT (bad?)" : "MAT1 != MAT" );
		ctx.statistic( "MF" + filterMF + " MT1", MT1 == 0 ? "MT1 = 0" : MT1 == MT ? "MT1 = MT" : "MT1 != MT" );
		ctx.statistic( "MF" + filterMF + " Sub-subsections NC/NI", "NC=" + NC + " NI=" + NI );

		StringBuilder sbStats = new StringBuilder();

		// A zero related field means the current value. MAT1 = 0 gives MAT, MT1 = 0 gives MT, and
		// MF1 = 0 gives MF; otherwise 30 is added, so MF1 = 3 gives 33. The NC and NI counts size
		// the component slots that are filled below.
		CovarianceMatrix matrix = new CovarianceMatrix( MAT, MF, MT, LFS, (MAT1 == 0) ? MAT : MAT1, (MF1 == 0) ? MF : MF1 + 30, (MT1 == 0) ? MT : MT1,
				LFS1, null, null, NC, NI );

		// NC components precede NI components in the file, so this order must not change. sbStats
		// joins every component's representation with single spaces for one statistic line.
		for( int i = 0; i < NC; i++ ) // Number of items to be parsed for current subsection
		{
			CovarianceMatrixComponentNC component = parseSubSubsectionNC( ctx, MT );
			matrix.addNCComponent( i, component );
			if( sbStats.length() > 0 )
				sbStats.append( ' ' );
			sbStats.append( component.getRepresentation() );
		}
		for( int i = 0; i < NI; i++ ) // Parse NI sub-subsections
		{
			CovarianceMatrixComponentNI component = parseSubSubsectionNI( ctx, MT );
			matrix.addNIComponent( i, component );
			if( sbStats.length() > 0 )
				sbStats.append( ' ' );
			sbStats.append( component.getRepresentation() );
		}

		ctx.statistic( "MF" + filterMF + " NC/NI", sbStats.toString() );
		return matrix;
	}

	/**
	 * 
	 * @param ctx
	 * @param MT
	 * @return A single Non-Independent (NC-Derived) matrix component ...
	 * @throws ENDF_Exception
	 * @throws IOException
	 */
	protected CovarianceMatrixComponentNC parseSubSubsectionNC( ENDF_FilterContext ctx, int MT ) throws ENDF_Exception, IOException
	{
		CovarianceMatrixComponentNC result;

		ENDF_CONT cont = ctx.in.parseCONT();
		// LTY comes from the L2 field, and each accepted LTY reads exactly one LIST record after
		// the CONT.
		int LTY = cont.getL2();
		switch( LTY )
		{
			case 0:
				ctx.statistic( "MF" + filterMF + " NC Sub-subsections", "LTY=0 (Derived Redundant Cross Sections)" );
				ENDF_LIST list = ctx.in.parseLIST();

				// TODO Optional treatment to store APFEL covariance matrix
				if( logger.isDebugEnabled() )
				{
					logger.debug( ctx.currentRefs.getMaterialId() + " MT=" + MT + " [" + list.getC1() + "," + list.getC2() + "] : ("
							+ list.getData().length + ") " );
					// The debug output reads the list as (coefficient, MT) pairs. A leading 1
					// prints nothing, a later 1 prints "+", -1 prints "-", and any other value
					// prints "+" followed by the value. Example: data [1, 2, -1, 4] logs "MT2"
					// then "-MT4".
					for( int i = 0; i < (list.getData().length / 2); i++ )
					{
						double coeff = list.getData()[i * 2];
						String coeffStr = "+" + coeff;
						if( (coeff == 1d) && (i == 0) )
							coeffStr = "";
						if( (coeff == 1d) && (i > 0) )
							coeffStr = "+";
						if( (coeff == -1d) )
							coeffStr = "-";
						// The partner MT is stored as a double in the list, so it is truncated to
						// an int.
						int otherMT = (int) list.getData()[i * 2 + 1];
						logger.debug( coeffStr + "MT" + otherMT );
					}
				}

				// TODO Don't keep data (in runtime mode). Only keep number.
				result = new CovarianceMatrixComponentNC_LTY0( ctx, list, filterMF );
				break;
			case 1:
				ctx.statistic( "MF" + filterMF + " NC Sub-subsections", "LTY=1 (Covariances of Cross Sections Derived via Ratio Measurements to Standard Cross Sections)" );
				list = ctx.in.parseLIST();

				// TODO Treat and store ENDF file slice (plus store NI-type data, i.e. covariances)
				
				result = new CovarianceMatrixComponentNC_LTY1( ctx, list );
				break;
			case 2:
				ctx.statistic( "MF" + filterMF + " NC Sub-subsections", "LTY=2 (Covariances of Cross Sections Derived via Ratio Measurements to Standard Cross Sections)" );
				list = ctx.in.parseLIST();
				
				// TODO Treat and store ENDF file slice (plus store NI-type data, i.e. covariances)
				
				result = new CovarianceMatrixComponentNC_LTY2( ctx, list );
				break;
			case 3:
				ctx.statistic( "MF" + filterMF + " NC Sub-subsections", "LTY=3 (Covariances of Cross Sections Derived via Ratio Measurements to Standard Cross Sections)" );
				list = ctx.in.parseLIST();
				
				// TODO Treat and store ENDF file slice (plus store NI-type data, i.e. covariances)
				
				result = new CovarianceMatrixComponentNC_LTY3( ctx, list );
				break;
			default:
				// Any other LTY aborts the whole MT, because the exception propagates out of
				// parseSubsection and parseMT.
				throw new ENDF_Exception( "MF" + filterMF + " - Unexpected case", "MT=" + MT + " LTY=" + LTY );
		}

		return result;
	}

	/**
	 * TODO Don't keep data in runtime mode (operator filter)
	 * 
	 * @param ctx
	 * @param MT
	 * @return a single Independent (NI-type) matrix component ...
	 * @throws ENDF_Exception
	 * @throws IOException
	 */
	protected abstract CovarianceMatrixComponentNI parseSubSubsectionNI( ENDF_FilterContext ctx, int MT ) throws ENDF_Exception, IOException;

	/**
	 * TODO Specific byte array based data classes ?
	 * 
	 * @param ctx
	 * @param MT
	 * @return a single Independent (NI-type) matrix component ...
	 * @throws ENDF_Exception
	 * @throws IOException
	 */
	protected CovarianceMatrixComponentNI parseSubSubsectionNIImpl( ENDF_FilterContext ctx, int MT, boolean mf31SpontaneousFission ) throws ENDF_Exception,
			IOException
	{
		// Each NI component is one LIST record, with its LB type in the L2 field.
		ENDF_LIST list = ctx.in.parseLIST();
		int LB = list.getL2();

		// For spontaneous-fission data only LB 0 and 1 are allowed. The check runs before the
		// statistic, so a rejected LB is never counted.
		if( mf31SpontaneousFission )
		{
			if( (LB != 0) && (LB != 1) ) // Only LB=0 and LB=1 are accepted here
			{
				throw new ENDF_Exception( "MF31 : unxpected NI-type LB", "LB=" + LB );
			}
		}

		ctx.statistic( "MF" + filterMF + " NI Sub-subsections", "LB=" + LB );
		CovarianceMatrixComponentNI result;

		// LB selects the component class; 0 and 1 have spontaneous-fission variants. LB 7 and any
		// value above 8 reach the default case and throw.
		switch( LB )
		{
			case 0:
				if( mf31SpontaneousFission )
				{
					result = new CovarianceMatrixComponentNI_LB0_MF31SpontFiss( list );
				}
				else
				{
					result = new CovarianceMatrixComponentNI_LB0( list );
				}
				break;
			case 1:
				if( mf31SpontaneousFission )
				{
					result = new CovarianceMatrixComponentNI_LB1_MF31SpontFiss( list );
				}
				else
				{
					result = new CovarianceMatrixComponentNI_LB1( list );
				}
				break;
			case 2:
				result = new CovarianceMatrixComponentNI_LB2( list );
				break;
			case 3:
				result = new CovarianceMatrixComponentNI_LB3( list );
				break;
			case 4:
				result = new CovarianceMatrixComponentNI_LB4( list );
				break;
			case 5:
				result = new CovarianceMatrixComponentNI_LB5( list );
				break;
			case 6:
				result = new CovarianceMatrixComponentNI_LB6( list );
				break;

			case 8:
				result = new CovarianceMatrixComponentNI_LB8( list );
				break;
			default:
				throw new ENDF_Exception( "MF" + filterMF + " - Unexpected case", "MT=" + MT + " LB=" + LB );
		}

		// In debug mode the energy ranges of both matrix axes are logged for the parsed component.
		if( logger.isDebugEnabled() )
		{
			logger.debug( ctx.currentRefs.getMaterialId() + " MT=" + MT );
			logger.debug( " [" + result.getXRange().getMin() + "," + result.getXRange().getMax() + "] x ["
					+ result.getYRange().getMin() + "," + result.getYRange().getMax() + "] : LB=" + LB );
		}

		return result;
	}
}
