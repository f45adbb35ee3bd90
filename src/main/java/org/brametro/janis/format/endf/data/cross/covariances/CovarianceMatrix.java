/*
 * Models one ENDF covariance block that relates two sections, a y section (MAT, MF, MT, LFS) and
 * an x section (MAT1, MF1, MT1, LFS1), as a data-tree leaf made of NI and NC components, and turns
 * it into a correlation matrix for map and table views. The nested Id names such a block by its
 * numbers, plus an energy range for MF 35, and has a text code that decode reads back. getXBounds
 * and getYBounds merge the group bounds of every component. getCorrelation sums the component
 * covariances over that grid and divides each cell by standard deviations taken from each axis's
 * own variance matrix, which is fetched from the origin through getMatrixRefs. When any component
 * is relative, the cross sections averaged over each group are fetched as well, through
 * getCrossSectionRefs and collapseCrossSection. Bounds and correlation are cached on first use and
 * never recomputed, so all components must be added before any of them is requested.
 */
package org.brametro.janis.format.endf.data.cross.covariances;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.data.DataException;
import org.brametro.janis.data.DataFunction;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataLeaf;
import org.brametro.janis.data.DataLeafId;
import org.brametro.janis.data.DataVariableValues;
import org.brametro.janis.data.HistogramFunction;
import org.brametro.janis.data.PhysDimension;
import org.brametro.janis.data.Variable;
import org.brametro.janis.data.calculus.NonConvergentIntegralException;
import org.brametro.janis.data.datapane.DataPaneElement;
import org.brametro.janis.data.datapane.DataPaneText;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MATMaterialId;
import org.brametro.janis.database.Material;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.endf.ReactionId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.data.cross.ENDF_CrossSection;
import org.brametro.janis.format.endf.data.cross.activation.ActivationCrossSection;
import org.brametro.janis.format.endf.data.cross.activation.ActivationProductsNode;
import org.brametro.janis.format.endf.data.neutronproduction.NeutronProductionData;
import org.brametro.janis.format.endf.data.weighting.BadGroupException;
import org.brametro.janis.format.endf.data.weighting.BadSpectrumException;
import org.brametro.janis.format.endf.data.weighting.BoundsGroupSet;
import org.brametro.janis.format.endf.data.weighting.ConstantSpectrumParameters;
import org.brametro.janis.format.endf.data.weighting.Weighting;
import org.brametro.janis.format.endf.data.weighting.WeightingParameters;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingException;
import org.brametro.janis.view.RenderingViewer3DParameters;
import org.brametro.janis.view.map.MapColorMode;
import org.brametro.janis.view.map.MapColorModeContinuous;
import org.brametro.janis.view.map.MapPlot;
import org.brametro.janis.view.map.MapPlotGrid;
import org.brametro.janis.view.map.MapPlotProducer;
import org.brametro.janis.view.map.MapPlotProperty;
import org.brametro.janis.view.map.MapPlotType;
import org.brametro.janis.view.map.MapPlottingException;
import org.brametro.janis.view.map.MapPlottingPlotterParameters;
import org.brametro.janis.view.plot.ScaleType;
import org.brametro.janis.view.table.Table;
import org.brametro.janis.view.table.TableColumns;
import org.brametro.janis.view.tablesimple.TableSimpleException;
import org.brametro.janis.view.tablesimple.TableSimpleProducer;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.AbstractValue;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.DoubleValue;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Value;
import org.brametro.math.units.ValueFormat;
import org.brametro.math.units.ValueRange;
import org.brametro.tools.ArraysToolbox;

public class CovarianceMatrix extends DataLeaf implements
		MapPlotProducer,
		TableSimpleProducer
		{
	
	public final static long serialVersionUID = 5350643909130537284L;
	private static final Logger logger=Logger.getLogger(CovarianceMatrix.class);
	/**
	 * Precision handed to the Weighting computation when collapseCrossSection averages a cross
	 * section over groups.
	 */
	private static final double WEIGHTING_PRECISION = 1e-5;
	
	/**
	 * The x axis is built from the "1" numbers and the y axis from the unprimed ones, and both
	 * carry the same MF 35 energy range.
	 */
	private final CovarianceAxis xAxis;
	private final CovarianceAxis yAxis;
	/**
	 * Sized from NC and NI in the constructor, every slot starts null until addNCComponent or
	 * addNIComponent fills it; the pane text and getUndisplayableReasons report a null slot as
	 * "non supported".
	 */
	private final CovarianceMatrixComponentNC[] NCComponents;
	private final CovarianceMatrixComponentNI[] NIComponents;
	
	
	/**
	 * Names a block by both sections' numbers and the optional MF 35 energy range; equals and
	 * hashCode use eV BigDecimal forms of the energies, while compareTo orders on the Value
	 * objects themselves.
	 */
	public static class Id extends DataLeafId
	{
		public final static long serialVersionUID = 5350643909130537284L;
		
		private final int MAT,MF,MT,LFS;
		private final int MAT1,MF1,MT1,LFS1;
		/**
		 * Null unless MF is 35, where the checks require both to be present, with EL not above EH.
		 */
		private final Value mf35EL,mf35EH; 
		
		/**
		 * Energies converted to eV and canonicalised, so the same energy given in another unit or
		 * scale can still match in equals.
		 */
		private final BigDecimal canonicalMF35EL,canonicalMF35EH;
		
		public Id(
			int MAT,
			int MF,
			int MT,
			int LFS,
			int MAT1,
			int MF1,
			int MT1,
			int LFS1,
			Value mf35EL,
			Value mf35EH)
		{
			// Runs before any field is set, so a bad combination throws IllegalArgumentException
			// and no Id is created.
			checkMATsMFsMTsLFSs(
				MAT, MF, MT, LFS, MAT1,
				MF1, MT1, LFS1, mf35EL, mf35EH);
			
			this.MAT = MAT;
			this.MF = MF;
			this.MT = MT;
			this.LFS = LFS;
			
			this.MAT1 = MAT1;
			this.MF1 = MF1;
			this.MT1 = MT1;
			this.LFS1 = LFS1;
			
			this.mf35EL = mf35EL;
			this.mf35EH = mf35EH;
			this.canonicalMF35EL = mf35EL==null?null:DataLeafId.canonicalBigDecimal(mf35EL.bigDecimalValue(NuclearUnit.ELECTRONVOLT));
			this.canonicalMF35EH = mf35EH==null?null:DataLeafId.canonicalBigDecimal(mf35EH.bigDecimalValue(NuclearUnit.ELECTRONVOLT));
		}
		
		@Override
		public boolean equals(Object o)
		{
			if (o==this) return true;
			if (!(o instanceof Id)) return false;
			Id oId=(Id)o;
			
			// The BigDecimal comparisons use compareTo, which ignores scale, so 1.0 and 1.00 count
			// as equal here, whereas BigDecimal.equals would tell them apart.
			return MAT==oId.MAT &&
					MF==oId.MF &&
					MT==oId.MT &&
					LFS==oId.LFS &&
					MAT1==oId.MAT1 &&
					MF1==oId.MF1 &&
					MT1==oId.MT1 &&
					LFS1==oId.LFS1 &&
					(canonicalMF35EL==null?oId.canonicalMF35EL==null:canonicalMF35EL.compareTo(oId.canonicalMF35EL)==0) &&
					(canonicalMF35EH==null?oId.canonicalMF35EH==null:canonicalMF35EH.compareTo(oId.canonicalMF35EH)==0);
		}
		@Override
		public int hashCode()
		{
			// Combines the same fields as equals with multiplier 37; a null energy adds no term,
			// so the hash of an Id without an energy range depends on the eight numbers alone.
			int result=MAT;
			result=37*result+MF;
			result=37*result+MT;
			result=37*result+LFS;
			result=37*result+MAT1;
			result=37*result+MF1;
			result=37*result+MT1;
			result=37*result+LFS1;
			if (canonicalMF35EL!=null) result=37*result+canonicalMF35EL.hashCode();
			if (canonicalMF35EH!=null) result=37*result+canonicalMF35EH.hashCode();
			
			return result;
		}
		
	    /**
	     * Orders field by field: MAT, MF, MT, LFS, then the same four for the second section, then
	     * the low and high energies; a null energy sorts before a non-null one.
	     */
	    public int compareTo(JanisId o)
	    {
	    	if (!(o instanceof Id)) return super.compareTo(o);
	    	Id oId=(Id)o;
	    	
			if (MAT<oId.MAT) return -1;
			if (MAT>oId.MAT) return +1;
			
			if (MF<oId.MF) return -1;
			if (MF>oId.MF) return +1;
			
			if (MT<oId.MT) return -1;
			if (MT>oId.MT) return +1;
			
			if (LFS<oId.LFS) return -1;
			if (LFS>oId.LFS) return +1;
			
			if (MAT1<oId.MAT1) return -1;
			if (MAT1>oId.MAT1) return +1;
			
			if (MF1<oId.MF1) return -1;
			if (MF1>oId.MF1) return +1;
			
			if (MT1<oId.MT1) return -1;
			if (MT1>oId.MT1) return +1;
			
			if (LFS1<oId.LFS1) return -1;
			if (LFS1>oId.LFS1) return +1;
			
			if (mf35EL!=null)
			{
				if (oId.mf35EL==null) return +1;
				int r=mf35EL.compareTo(oId.mf35EL);
				if (r!=0) return r;
			}
			else
			{
				if (oId.mf35EL!=null) return -1;
			}
			
			if (mf35EH!=null)
			{
				if (oId.mf35EH==null) return +1;
				int r=mf35EH.compareTo(oId.mf35EH);
				if (r!=0) return r;
			}
			else
			{
				if (oId.mf35EH!=null) return -1;
			}
			
			return 0;
	    }
	
		/**
		 * Prints MAT and MF only where the two sections differ, LFS only for MF 40, and the energy
		 * range only for MF 35; for example, MAT 2625 MF 33 MT 1 against MT 2 gives "Correlation
		 * matrix MT 1 /  MT 2".
		 */
		public String toString()
		{
			StringBuilder sb=new StringBuilder();
			
			sb.append("Correlation matrix");
			if (MAT1!=MAT) sb.append(" MAT ").append(MAT);
			if (MF1!=MF) sb.append(" MF ").append(MF);
			sb.append(" MT ").append(MT);
			if (MF==40) sb.append(" LFS ").append(LFS);
			
			sb.append(" / ");
			if (MAT1!=MAT) sb.append(" MAT ").append(MAT1);
			if (MF1!=MF) sb.append(" MF ").append(MF1);
			sb.append(" MT ").append(MT1);
			if (MF1==40) sb.append(" LFS ").append(LFS1);
			
			if (MF==35)
			{
				sb.append(' ').append(ValueFormat.formatBestUnitStripTrailingZeroes(mf35EL)).append(" < E < ").append(ValueFormat.formatBestUnitStripTrailingZeroes(mf35EH));
			}
			return sb.toString();
		}
		
		/**
		 * Builds the text form that decode parses back; for example, MAT 2625, MF 40, MT 102, LFS
		 * 1 against itself gives "endf_cov(2625,40,102.1/2625,40,102.1)", and MF 35 adds "/EL,EH"
		 * written by codeEnergy.
		 */
		public String code()
		{
			StringBuilder sb=new StringBuilder();
			
			sb.append("endf_cov(");
			sb.append(MAT).append(',');
			sb.append(MF).append(',');
			sb.append(MT);
			if (MF==40) sb.append('.').append(LFS);
			
			sb.append('/');
			sb.append(MAT1).append(',');
			sb.append(MF1).append(',');
			sb.append(MT1);
			if (MF1==40) sb.append('.').append(LFS1);
			if (MF==35) sb.append('/').append(codeEnergy(mf35EL)).append(',').append(codeEnergy(mf35EH));
			
			sb.append(')');
			return sb.toString();
		}
		
		
		public static DataId decode(String str)
		{
			// Groups 4 and 8 are the optional ".LFS" suffixes and groups 9 and 10 the optional
			// energy pair; "endf_cov(2625,33,1/2625,33,2)" leaves all four unmatched, so both LFS
			// values become 0 and both energies null.
			Pattern pat=Pattern.compile("endf_cov\\((\\d+),(\\d+),(\\d+)(?:|\\.(\\d+))/(\\d+),(\\d+),(\\d+)(?:|\\.(\\d+))(?:|/([0-9A-Za-z.]+),([0-9A-Za-z.]+))\\)");
			Matcher mat=pat.matcher(str);
			if (mat.matches())
			{
				int mat0=Integer.parseInt(mat.group(1));
				int mf0=Integer.parseInt(mat.group(2));
				int mt0=Integer.parseInt(mat.group(3));
				int lfs0=mat.group(4)==null?0:Integer.parseInt(mat.group(4));
				int mat1=Integer.parseInt(mat.group(5));
				int mf1=Integer.parseInt(mat.group(6));
				int mt1=Integer.parseInt(mat.group(7));
				int lfs1=mat.group(8)==null?0:Integer.parseInt(mat.group(8));
				
				Value mf35EL=mat.group(9)==null?null:decodeEnergy(mat.group(9));
				Value mf35EH=mat.group(10)==null?null:decodeEnergy(mat.group(10));
				// The Id constructor still checks the numbers, so text that matches the pattern
				// but breaks a rule, such as MF 12, throws IllegalArgumentException instead of
				// returning null.
				return new Id(mat0, mf0, mt0, lfs0, mat1, mf1, mt1, lfs1, mf35EL, mf35EH);
			}
			
			// older but still supported form
			Pattern patOldForm=Pattern.compile("endf_cov\\((\\d+),(\\d+),(\\d+)/(\\d+),(\\d+),(\\d+),(\\d+)\\)");
			Matcher matOldform=patOldForm.matcher(str);
			if (matOldform.matches())
			{
				int mat0=Integer.parseInt(matOldform.group(1));
				int mf0=Integer.parseInt(matOldform.group(2));
				int mt0=Integer.parseInt(matOldform.group(3));
				int lfs0=0;
				int mat1=Integer.parseInt(matOldform.group(4));
				int mf1=Integer.parseInt(matOldform.group(5));
				int mt1=Integer.parseInt(matOldform.group(6));
				int lfs1=Integer.parseInt(matOldform.group(7));
				
				return new Id(mat0, mf0, mt0, lfs0, mat1, mf1, mt1, lfs1,
						null,
						null);
			}
				
			// Null means neither form matched, so callers can try other decoders.
			return null;
		}
		/**
		 * True when both sections carry the same four numbers, that is, the block is a section's
		 * own variance matrix; the MF 35 energies play no part.
		 */
		public boolean isVarianceMatrix()
		{
			return MAT==MAT1 && MF==MF1 && MT==MT1 && LFS==LFS1;
		}
		
		public int getMAT() { return MAT; }
		public int getMF() { return MF; }
		public int getMT() { return MT; }
		public int getLFS() { return LFS; }
		public int getMAT1() { return MAT1; }
		public int getMF1() { return MF1; }
		public int getMT1() { return MT1; }
		public int getLFS1() { return LFS1; }
		
		
	}
	
	
	/**
	 * Warning: the following assumptions are made:
	 * <UL>
	 * 	<LI>x-axis = MF1, MT1, LFS1</LI>
	 *  <LI>y-axis = MF, MT, LFS</LI>
	 */
	public CovarianceMatrix(
		int MAT,
		int MF,
		int MT,
		int LFS,
		int MAT1,
		int MF1,
		int MT1,
		int LFS1,
		Value mf35EL,
		Value mf35EH,
		int NC,
		int NI) throws ENDF_Exception
	{
		// The superclass receives an Id built from the same numbers, and the Id constructor
		// already runs the same checks.
		super(new Id(MAT, MF, MT, LFS, MAT1, MF1, MT1, LFS1, mf35EL, mf35EH));
		
		checkMATsMFsMTsLFSs(
			MAT, MF, MT, LFS, MAT1,
			MF1, MT1, LFS1, mf35EL, mf35EH);
		
		// Following the javadoc, x is the MF1/MT1/LFS1 section and y the MF/MT/LFS section;
		// getMatrixRefs and getCrossSectionRefs read these axes.
		this.xAxis=new CovarianceAxis(MAT1, MF1, MT1, LFS1, mf35EL, mf35EH);
		this.yAxis=new CovarianceAxis(MAT, MF, MT, LFS, mf35EL, mf35EH);
		// A negative NC or NI count makes the array allocation throw NegativeArraySizeException.
		NCComponents = new CovarianceMatrixComponentNC[NC];
		NIComponents = new CovarianceMatrixComponentNI[NI];
	}
	
	/**
	 * Rejects zero MAT, MF or MT, a non-zero LFS outside MF 40, and an MF outside 31..40; MF 35
	 * also needs MF1 35, equal MAT and MT on both sides, and both energies present with EL ≤ EH;
	 * for example, MF 33 with LFS 1 throws.
	 */
	private static void checkMATsMFsMTsLFSs(
			int MAT, int MF, int MT, int LFS,
			int MAT1, int MF1, int MT1, int LFS1,
			Value mf35EL, Value mf35EH)
	{
		if (MAT==0) throw new IllegalArgumentException("MAT=0 not accepted, put real MAT number");
		if (MF==0) throw new IllegalArgumentException("MF=0 not accepted, put real MF number");
		if (MT==0) throw new IllegalArgumentException("MT=0 not accepted, put real MT number");
		if ((LFS!=0) && (MF!=40)) throw new IllegalArgumentException("LFS<>0 only accepted when MF=40");
		
		if (MAT1==0) throw new IllegalArgumentException("MAT1=0 not accepted, put real MAT1 number");
		if (MF1==0) throw new IllegalArgumentException("MF1=0 not accepted, put real MF1 number");
		if (MT1==0) throw new IllegalArgumentException("MT1=0 not accepted, put real MT1 number");
		if ((LFS1!=0) && (MF1!=40)) throw new IllegalArgumentException("LFS1<>0 only accepted when MF1=40");

		if ((MF<31) || (MF>40)) throw new IllegalArgumentException("MF not in [31,40] : "+MF);
		if ((MF1<31) || (MF1>40)) throw new IllegalArgumentException("MF1 not in [31,40] : "+MF1);

		if (MF==35)
		{
			if (MF1!=35) throw new IllegalArgumentException("MF1 must be 35 for MF=35");
			if (MAT!=MAT1) throw new IllegalArgumentException("MAT must be equal to MAT1 for MF=35 (MAT="+MAT+", MAT1="+MAT1+")");
			if (MT!=MT1) throw new IllegalArgumentException("MT must be equal to MT1 for MF=35 (MT="+MT+", MT1="+MT1+")");

			if (mf35EL==null) throw new IllegalArgumentException("mf35EL must not be null for MF=35");
			if (mf35EH==null) throw new IllegalArgumentException("mf35EH must not be null for MF=35");
			if (mf35EL.compareTo(mf35EH)>0) throw new IllegalArgumentException("mf35EL > mf35EH (mf35EL="+mf35EL+", mf35EH="+mf35EH+")");
		}
	}
	
	/**
	 * The constructor gives the superclass an Id, so the cast matches what was stored.
	 */
	public Id getId()
	{
		return (Id)id;
	}
	
	public CovarianceAxis getXAxis()
	{
		return xAxis;
	}
	public CovarianceAxis getYAxis()
	{
		return yAxis;
	}
	
	
	/**
	 * Only NC components get a back link to this matrix; the index must lie within the NC count
	 * given at construction, and a second call at the same index replaces the earlier component.
	 */
	public void addNCComponent(int i, CovarianceMatrixComponentNC component)
	{
		component.setParentMatrix(this);
		NCComponents[i] = component;
	}
	
	/**
	 * NI components are stored without any back link to the matrix.
	 */
	public void addNIComponent(int i, CovarianceMatrixComponentNI component)
	{
		NIComponents[i] = component;
	}
	
	/**
	 * Returns the field array itself, so writes into it change this matrix.
	 */
	public CovarianceMatrixComponentNC[] getNCComponents()
	{
		return NCComponents;
	}
	
	public CovarianceMatrixComponentNI[] getNIComponents()
	{
		return NIComponents;
	}
	
	
	@Override
	public List<DataPaneElement> getDataPaneElements()
	{
		// Keeps every element from the superclass and appends a single "Storage:" text block
		// listing the components.
		List<DataPaneElement> result = new ArrayList<>(super.getDataPaneElements());
		
		StringBuilder sbStorage=new StringBuilder();
		// Each section is written only when its count is non-zero: a count line with a plural "s"
		// above one, then one line per slot.
		if (NCComponents.length > 0)
		{
			sbStorage.append(NCComponents.length);
			sbStorage.append(" NC component");
			if (NCComponents.length > 1)
				sbStorage.append('s');
			sbStorage.append('\n');
			for(int i = 0; i < NCComponents.length; i++)
				if (NCComponents[i] == null)
					sbStorage.append("non supported\n");
				else
				{
					sbStorage.append("  ");
					sbStorage.append(NCComponents[i].getRepresentation());
					sbStorage.append('\n');
				}
		}
		
		if (NIComponents.length > 0)
		{
			sbStorage.append(NIComponents.length);
			sbStorage.append(" NI component");
			if (NIComponents.length > 1)
				sbStorage.append('s');
			sbStorage.append('\n');
			for(int i = 0; i < NIComponents.length; i++)
				if(NIComponents[i] == null)
					sbStorage.append("  non supported\n");
				else
				{
					sbStorage.append("  ");
					sbStorage.append(NIComponents[i].getRepresentation());
					sbStorage.append('\n');
				}
		}
		
		result.add(new DataPaneText("Storage:", sbStorage.toString()));
		
		return result;
	}
	
	
	/*
	 * Collects the reasons why this matrix cannot be displayed,
	 * gathered from all NI and NC components.
	 */
	public Set<String> getUndisplayableReasons()
	{
		Set<String> r=new HashSet<>();
		for(int i = 0; i < NIComponents.length; i++)
			if (NIComponents[i] == null)
				r.add("non supported NI component");
			else
				r.addAll(NIComponents[i].getUndisplayableReasons());
		
		for (int i=0;i<NCComponents.length;i++)
			if (NCComponents[i] == null)
				r.add("non supported NC component");
			else
				r.addAll(NCComponents[i].getUndisplayableReasons(new TreeSet<Integer>()));
		return r;
	}
	
	/**
	 * @param mtAlreadySeen the Set of MT numbers seen
	 * 						already by the parent node
	 */
	protected Set<String> getUndisplayableReasons(SortedSet<Integer> mtAlreadySeen)
	{
		Set<String> r=new HashSet<>();
		for(int i = 0; i < NIComponents.length; i++)
			if (NIComponents[i] == null)
				r.add("non supported NI component");
			else
				r.addAll(NIComponents[i].getUndisplayableReasons());
		
		for (int i=0;i<NCComponents.length;i++)
			if (NCComponents[i] == null)
				r.add("non supported NC component");
			else
				r.addAll(NCComponents[i].getUndisplayableReasons(mtAlreadySeen));
		return r;
	}
	
	
	/**
	 * The union of every component's x range; NC components are read through the
	 * CovarianceMatrixComponent type.
	 */
	public DoubleRange getXRange()
	{
		DoubleRange.Builder builder=new DoubleRange.Builder();
		for (int i = 0; i < NIComponents.length; i++)
			builder.addInRange(NIComponents[i].getXRange());

		for (int i = 0; i < NCComponents.length; i++)
			builder.addInRange(((CovarianceMatrixComponent)NCComponents[i]).getXRange());

		return builder.getResult();
	}
	
	public DoubleRange getYRange()
	{
		DoubleRange.Builder builder=new DoubleRange.Builder();
		for (int i = 0; i < NIComponents.length; i++)
			builder.addInRange(NIComponents[i].getYRange());

		for (int i = 0; i < NCComponents.length; i++)
			builder.addInRange(((CovarianceMatrixComponent)NCComponents[i]).getYRange());

		return builder.getResult();
	}

	/**
	 * Transient, so after deserialisation it is null again and getXBounds rebuilds it.
	 */
	transient private double[] xBounds = null;
	/**
	 * Merges the sorted bound arrays of all NI components and then all NC components into one
	 * sorted grid; the result is cached on the first call and never refreshed.
	 */
	public double[] getXBounds() throws DataException
	{
		if (xBounds == null)
		{
			xBounds = new double[0];
			for (int i = 0; i < NIComponents.length; i++)
			{
				double[] xBoundsComponent=NIComponents[i].getXBounds();
				xBounds = ArraysToolbox.mergeSortedArrays(xBounds, xBoundsComponent);
			}

			for (int i = 0; i < NCComponents.length; i++)
			{
				double[] xBoundsComponent=((CovarianceMatrixComponent)NCComponents[i]).getXBounds();
				xBounds = ArraysToolbox.mergeSortedArrays(xBounds, xBoundsComponent);
			}
		}

		return xBounds;
	}

	transient private double[] yBounds = null;
	/**
	 * Mirrors getXBounds for the y axis, with its own transient cache.
	 */
	public double[] getYBounds() throws DataException
	{
		if (yBounds == null)
		{
			yBounds = new double[0];
			for (int i = 0; i < NIComponents.length; i++)
			{
				double[] yBoundsComponent= NIComponents[i].getYBounds();
				yBounds = ArraysToolbox.mergeSortedArrays(yBounds, yBoundsComponent);
			}

			for (int i = 0; i < NCComponents.length; i++)
			{
				double[] yBoundsComponent= ((CovarianceMatrixComponent)NCComponents[i]).getYBounds();
				yBounds = ArraysToolbox.mergeSortedArrays(yBounds, yBoundsComponent);
			}
		}

		return yBounds;
	}

	/**
	 * Builds the reference to the axis section's own variance matrix: the same origin, with the
	 * material taken from the axis MAT, the data block from the axis MT, and an Id that pairs the
	 * axis section with itself; for MAT 2625 MF 33 MT 102 the data ids become [covariances node,
	 * endf_cov(2625,33,102/2625,33,102)].
	 */
	public AbsoluteRefs getMatrixRefs(CovarianceAxis axis)
	{
		int mat=axis.getMAT(), mf=axis.getMF(), mt=axis.getMT(), lfs=axis.getLFS();

		AbsoluteRefs matrixRefs = new AbsoluteRefs(getOriginRefs());
		matrixRefs.setMaterialId(new MATMaterialId(axis.getMAT()));
		matrixRefs.setDatablockId(new ReactionId(axis.getMT()));

		if(mf == 40)
		{
			// For MF 40, the covariances node stays the root only when this matrix's own path is
			// two ids headed by that node; otherwise the variance matrix is looked for under the
			// activation products node.
			DataId[] matrixDataIds=matrixRefs.getDataIds(); // keep covariances as root, not particle
			if ((matrixDataIds.length==2) &&
				(ENDF_CovariancesData.ID.equals(matrixDataIds[0])))
			{
				matrixRefs.setDataIds(new DataId[] {ENDF_CovariancesData.ID, new Id(mat, mf, mt, lfs, mat, mf, mt, lfs, null, null)});
			}
			else
				matrixRefs.setDataIds(new DataId[] {ActivationProductsNode.ID, ENDF_CovariancesData.ID, new Id(mat, mf, mt, lfs, mat, mf, mt, lfs, null, null)});
		}
		else if(mf == 35)
		{
			// MF 35 variance matrices are per energy range, so the axis range is kept in the Id.
			Value mf35EL=axis.getMF35EL(), mf35EH=axis.getMF35EH();

			matrixRefs.setDataIds(new DataId[] {ENDF_CovariancesData.ID, new Id(mat, mf, mt, lfs, mat, mf, mt, lfs, mf35EL, mf35EH)});

		}
		else
		{
			matrixRefs.setDataIds(new DataId[] {ENDF_CovariancesData.ID, new Id(mat, mf, mt, lfs, mat, mf, mt, lfs, null, null)});
		}
		return matrixRefs;
	}

	/**
	 * Rules:
	 * 
	 * NC-MF40: /ENDP/ACTP.lfs
	 * NI-MF33: /neutron/MAT/MT/ENDF/1c
	 * NC/NI-MF31: /neutron/MAT/MTf/PROD
	 */
	public AbsoluteRefs getCrossSectionRefs(CovarianceAxis axis) throws DataException
	{
		// Finds the cross section to average for relative components: neutron production data for
		// MF 31, the ENDF cross section for MF 33, an activation cross section of the product for
		// MF 40, and an exception for MF 35 and for any other MF.
		int MTTarget;
		MaterialId productId;
		AbsoluteRefs origin=getOriginRefs();
		
		AbsoluteRefs xsRefs = new AbsoluteRefs(origin);
		xsRefs.setMaterialId(new MATMaterialId(axis.getMAT()));
		xsRefs.setDatablockId(new ReactionId(axis.getMT()));
		
		switch(axis.getMF())
		{
			case 31:
			case 1:
				xsRefs.setDataIds(new DataId[]{NeutronProductionData.ID});
				break;
			case 3:
			case 33:
				xsRefs.setDataIds(new DataId[]{ENDF_CrossSection.ID});
				break;
			case 35:
				// supposed always absolute
				throw new IllegalStateException("MF35 covariance matrices expected to be absolute");
			case 40:
				
				// Reads the path of this matrix to tell whether it sits directly under the
				// covariances node.
				DataId[] matrixDataIds=origin.getDataIds();
				if ((matrixDataIds.length==2) &&
					(ENDF_CovariancesData.ID.equals(matrixDataIds[0])))
				{
					// this matrix is stored directly under correlation matrix node,
					// so product cross section is located at /covariances/cross section 
					xsRefs.setDataIds(new DataId[]{ENDF_CrossSection.ID});
				}
				else
				{
					DataTypeId datatypeId=origin.getDatatypeId(); 
					MaterialId targetMaterialId=origin.getMaterialId();
					// The target ZA is Z·1000+A; for example, Z 26 and A 56 give 26056.
					int ZATarget;
					// type 2: isotope
					if (targetMaterialId.getType()==MaterialId.ISOTOPIC)
					{
						IsotopeMaterialId isoId=(IsotopeMaterialId)targetMaterialId;
						ZATarget=isoId.getZ()*1000+isoId.getA();
					}
					// type 6: MAT number
					else if (targetMaterialId.getType()==MaterialId.ENDF_MAT)
					{
						// go up the tree and retrieve the material
						// to know the ZA
						AbsoluteRefs targetMaterialRefs=new AbsoluteRefs(origin);
						// With no data block and no data ids, the reference points to the material
						// node itself, whose resolved id can then give Z and A.
						targetMaterialRefs.setDatablockId(null);
						targetMaterialRefs.setDataIds(new DataId[0]);
						try
						{
							Material material = (Material)getOrigin().getJanisNode(targetMaterialRefs);
							MaterialId resolvedTargetMaterialId = material.getMaterialId();
							
							if (resolvedTargetMaterialId.getType()==MaterialId.ISOTOPIC)
							{
								IsotopeMaterialId isoId=(IsotopeMaterialId)resolvedTargetMaterialId;
								ZATarget=isoId.getZ()*1000+isoId.getA();
							}
							else
							{
								throw new DataException("Cannot determine target material ZA (after resolution of MAT)");
							}							
						} catch (JanisConnectionException e)
						{
							throw new DataException("Cannot determine target material ZA (canot resolve MAT)",e);
						}
					}
					else
					{
						throw new DataException("Cannot determine target material ZA");
					}
					
					// The target MT is needed to derive the product, so only an ENDF reaction data
					// block works; determineZAProduct gives the product ZA, which with the axis
					// LFS becomes the material id of the activation cross section.
					if (origin.getDatablockId().getType().equals(DataBlockId.Type.ENDF))
					{
						MTTarget=((ReactionId)origin.getDatablockId()).getMT();
						try
						{
							int IZAP=ENDF_DatabaseIdConverter.determineZAProduct(ZATarget, datatypeId, MTTarget);
							 productId =ENDF_DatabaseIdConverter.ZA2MaterialId(IZAP,axis.getLFS());
							 xsRefs.setDataIds(new DataId[]{ActivationProductsNode.ID, new ActivationCrossSection.Id(productId)});
						} catch(ENDF_Exception e)
						{
							throw new DataException("Cannot determine product material : "+e.getMessage());
						}
					}
					else
					{
						throw new DataException("Cannot determine target material ZA");
					}
				}
				break;
				
			default:
				throw new DataException("Unsupported MF : "+axis.getMF());	
		}
		return xsRefs;
	}
	
	
	/**
	 * Resolves the reference from getCrossSectionRefs and casts the node to DataFunction;
	 * connection failures are wrapped in DataException.
	 */
	private DataFunction getCrossSection(CovarianceAxis axis) throws DataException
	{
		AbsoluteRefs xsRefs = getCrossSectionRefs(axis);
		try
		{
			return (DataFunction)getOrigin().getJanisNode(xsRefs);
		} catch (JanisConnectionException e)
		{
			throw new DataException("Cannot retrieve averaged section "+axis.getShortString(),e);
		}
	}
	
	/**
	 * 
	 * @param bounds length must be the number of groups plus 1
	 * @return a double array with length = bounds.length-1 (i.e. the number of groups)
	 * @throws DataException
	 */
	private double[] collapseCrossSection(DataFunction crossSection, double[] bounds) throws DataException
	{
		try
		{
			Variable variable=Variable.E;
			WeightingParameters weightingParameters=
					new WeightingParameters(
						new ConstantSpectrumParameters(1),
						new BoundsGroupSet("matrix bounds",bounds),
						variable,
						variable,
						WEIGHTING_PRECISION
					);
			
			HistogramFunction histogramFunction=Weighting.weigth(crossSection.getFunction(),weightingParameters,null);
			return histogramFunction.getYValues();
		} catch (NonConvergentIntegralException e)
		{
			throw new DataException(e);
		}
		catch (BadSpectrumException e)
		{
			throw new DataException(e);
		}
		catch (BadGroupException e)
		{
			throw new DataException(e);
		}
		catch (InterruptedException e)
		{
			throw new DataException(e);
		}
	}
	
	/**
	 * Decides whether averaged cross sections are needed at all; without relative components the
	 * callers pass NaN for them.
	 */
	private boolean hasRelativeComponents()
	{
		for (CovarianceMatrixComponentNI comp: NIComponents)
			if (comp.isRelative())
				return true;
		
		for (CovarianceMatrixComponentNC comp: NCComponents)
			if (comp.isRelative())
				return true;
		return false;
	}
	
	/**
	 * Sums the contributions of all NI components and then all NC components for one x group
	 * [xMin, xMax] and one y group [yMin, yMax], passing the two averaged cross sections on to
	 * each component.
	 */
	public double getGroupCovariance(
			double xMin, double xMax,
			double yMin, double yMax,
			double averagedXSection, double averagedYSection) throws DataException 
	{
        double result = 0;
        
        for (int i = 0; i < NIComponents.length; i++)
        {
            double contribution =  NIComponents[i].getGroupCovariance(xMin, xMax, yMin, yMax, averagedXSection, averagedYSection);
            result += contribution;
        }

        for (int i = 0; i < NCComponents.length; i++)
        {
            double contribution = NCComponents[i].getGroupCovariance(xMin, xMax, yMin, yMax, averagedXSection, averagedYSection);
            result += contribution;
        }
        
        return result;
	}
	
	/**
	 * Group covariance as above, the averaged sections being those of this matrix's own sections
	 * @param averagedSections the sections already averaged, by section and group, filled here
	 */
	double getGroupCovariance(double xMin, double xMax, double yMin, double yMax, Map<String, Double> averagedSections) throws DataException
	{
		// NaN stays in place when no component is relative, which avoids fetching and averaging
		// any cross section.
		double averagedXSection=Double.NaN, averagedYSection=Double.NaN;
		if (hasRelativeComponents())
		{
			averagedXSection=averagedSection(xAxis, xMin, xMax, averagedSections);
			averagedYSection=averagedSection(yAxis, yMin, yMax, averagedSections);
		}
		return getGroupCovariance(xMin, xMax, yMin, yMax, averagedXSection, averagedYSection);
	}
	
	/**
	 * Cache key of MF, axis short string and bounds, such as "33 <short> 1.0 10.0"; the caller
	 * owns the map, so averages computed for one matrix are reused by later calls, and the single
	 * group {min, max} yields the value at index 0.
	 */
	double averagedSection(CovarianceAxis axis, double min, double max, Map<String, Double> averagedSections) throws DataException
	{
		String key=axis.getMF()+" "+axis.getShortString()+" "+min+" "+max;
		Double result=averagedSections.get(key);
		if (result==null)
		{
			result=collapseCrossSection(getCrossSection(axis), new double[] {min, max})[0];
			averagedSections.put(key, result);
		}
		return result;
	}
	
	/**
	 * Result indexed [x group][y group]; both averaged arrays must hold one value per group, that
	 * is, bounds length minus 1.
	 */
	private double[][] computeCovarianceMatrix(double[] xBounds, double[] yBounds, 
								double[] averagedXSection, double[] averagedYSection) throws DataException
	{
		
        double[][] covarianceMatrix = new double[xBounds.length-1][yBounds.length-1];
        for (int iY=0 ; iY<yBounds.length-1 ;iY++)
		{
            for (int iX=0 ; iX<xBounds.length-1 ;iX++)
			{	
                covarianceMatrix[iX][iY]=0;
                for (int i = 0; i < NIComponents.length; i++)
                {
                    double contribution =  NIComponents[i].getGroupCovariance(xBounds[iX], xBounds[iX+1], yBounds[iY], yBounds[iY+1], averagedXSection[iX], averagedYSection[iY]);
                    covarianceMatrix[iX][iY] += contribution;
                }

                for (int i = 0; i < NCComponents.length; i++)
                {
                    double contribution =  NCComponents[i].getGroupCovariance(xBounds[iX], xBounds[iX+1], yBounds[iY], yBounds[iY+1], averagedXSection[iX], averagedYSection[iY]);
                    covarianceMatrix[iX][iY] += contribution;
                }
            }
        }

        return covarianceMatrix;
	}
	
	/**
	 * Diagonal only: each group is paired with itself on both axes, using the same averaged cross
	 * section for x and y.
	 */
	private double[] computeVarianceVector(double[] bounds, 
			double[] averagedSection) throws DataException
	{
		
        double[] variance = new double[bounds.length-1];
        for (int i=0 ; i<bounds.length-1 ;i++)
		{
        	variance[i]=0;
            for (int j = 0; j < NIComponents.length; j++)
            {
                double contribution =  NIComponents[j].getGroupCovariance(bounds[i], bounds[i+1], bounds[i], bounds[i+1], averagedSection[i], averagedSection[i]);
                variance[i] += contribution;
            }
            
            for (int j = 0; j < NCComponents.length; j++)
            {
                double contribution = NCComponents[j].getGroupCovariance(bounds[i], bounds[i+1], bounds[i], bounds[i+1], averagedSection[i], averagedSection[i]);
                variance[i] += contribution;
            }
        }

        return variance;
	}
	
	/**
	 * Fetches the axis's own variance matrix and evaluates it on this matrix's bounds and averaged
	 * cross sections, so standard deviations line up with the covariance grid; each value is the
	 * square root of the group variance.
	 */
	private double[] computeStandardDeviation(CovarianceAxis axis, double[] bounds, double[] averagedSection) throws DataException
	{
		try
		{
			AbsoluteRefs matrixRefs = getMatrixRefs(axis);
			CovarianceMatrix matrix = (CovarianceMatrix)getOrigin().getJanisNode(matrixRefs);
			double[] relVar = matrix.computeVarianceVector(bounds, averagedSection);
			
			double[] result = new double[relVar.length];
			for(int i = 0; i < result.length; i++)
				result[i] = Math.sqrt(relVar[i]);
			
			return result;
		}
		catch(JanisConnectionException e)
		{
			throw new DataException("Cannot retrieve standard deviation "+axis.getShortString(), e);
		}
	}
	
	/**
	 * Adds the variance of every component at energy E, skipping NaN contributions; for example,
	 * 0.01, NaN and 0.02 give 0.03.
	 */
	public double getVariance(double sigmaE, double E) throws DataException
	{
		logger.debug("getVariance(sigmaE="+sigmaE+", E="+E+")");
		
		double result=0;
		for (int i=0;i<NIComponents.length;i++)
		{
			CovarianceMatrixComponent component = NIComponents[i];
			double contribution=component.getVariance(sigmaE, E);
			logger.debug("  contrib NI"+i+" = "+contribution);
			if (!Double.isNaN(contribution))
				result+=contribution;
		}
		for (int i=0;i<NCComponents.length;i++)
		{
			CovarianceMatrixComponent component = NCComponents[i];
			double contribution=component.getVariance(sigmaE, E);
			logger.debug("  contrib NC"+i+" = "+contribution);
			if (!Double.isNaN(contribution))
				result+=contribution;
		}
		return result;
	}
	
	
	
	/**
	 * Transient cache of the correlation grid, filled on the first call to getCorrelation.
	 */
	transient private double[][] correlationMatrix = null;
	public double[][] getCorrelation() throws DataException
	{
		if (correlationMatrix==null)
		{
			double[] xBounds=getXBounds();
			double[] yBounds=getYBounds();	
	
			double[] averagedXSection;
			double[] averagedYSection;
			// Averaged cross sections are computed only when some component is relative; otherwise
			// NaN arrays of matching length keep the indexing used below valid.
			if (hasRelativeComponents())
			{
				averagedXSection=collapseCrossSection(getCrossSection(xAxis),xBounds);
				averagedYSection=collapseCrossSection(getCrossSection(yAxis),yBounds);
			}
			else
			{
				averagedXSection=new double[xBounds.length-1];
				averagedYSection=new double[yBounds.length-1];
				Arrays.fill(averagedXSection,Double.NaN);
				Arrays.fill(averagedYSection,Double.NaN);
			}
			
	        // Covariance grid and the two standard-deviation vectors, all on the same merged
	        // bounds.
	        double[][] covarianceMatrix=computeCovarianceMatrix(xBounds, yBounds, averagedXSection, averagedYSection);
	        double[] stdDevXSection=computeStandardDeviation(xAxis, xBounds, averagedXSection);
	        double[] stdDevYSection=computeStandardDeviation(yAxis, yBounds, averagedYSection);

	        correlationMatrix=new double[xBounds.length-1][yBounds.length-1];
	        for (int iY=0 ; iY<yBounds.length-1 ;iY++)
			{
	            for (int iX=0 ; iX<xBounds.length-1 ;iX++)
				{	
	                
	                // Correlation is covariance divided by the product of the two deviations; for
	                // example, 0.0004 / (0.02 × 0.04) = 0.5.
	                double denom=stdDevXSection[iX]*stdDevYSection[iY];
	                // A zero product, which arises when either deviation is zero, gives a
	                // correlation of 0 instead of a division by zero.
	                if ((Math.abs(denom))>0)
		                correlationMatrix[iX][iY]=covarianceMatrix[iX][iY]/denom;
	                else
	                	correlationMatrix[iX][iY]=0;
	            }
	        }
		}
        return correlationMatrix;	
     }

	
	// - - - - - - - - - - - - - VIEW - - - - - - - - - - - - - - - - -
	@Override
	public DataVariableValues getVariableAvailableValues(
			RenderingDataParameters dataParams,Variable v)
	{
		// Any call throws IllegalStateException naming the variable.
		throw new IllegalStateException("getVariableAvailableValues(,"+v.getSymbol()+")");
	}

	@Override
	public AbstractValue getVariablePreferredValue(
			RenderingDataParameters dataParams, Variable v)
	{
		throw new IllegalStateException("getVariablePreferredValue(,"+v.getSymbol()+")");
	}

	@Override
	public ValueRange getXRange(RenderingViewer3DParameters viewerParams,RenderingDataParameters dataParams) throws RenderingException
	{
		return ValueRange.fromDoubleRange(getXRange(), NuclearUnit.ELECTRONVOLT);
	}

	@Override
	public ValueRange getYRange(RenderingViewer3DParameters viewerParams,RenderingDataParameters dataParams) throws RenderingException
	{
		return ValueRange.fromDoubleRange(getYRange(), NuclearUnit.ELECTRONVOLT);
	}
	
	@Override
	public ValueRange getZRange() throws RenderingException
	{
		// The Z range is fixed at [-1, +1], the range a correlation can take.
		return new ValueRange(
			new BigDecimalValue("-1", Unit.DIMENSIONLESS),
			new BigDecimalValue("+1", Unit.DIMENSIONLESS));
	}
	
	// ---------------------------------------------------------------------------------
	//                  Covariance matrix specific
	// ---------------------------------------------------------------------------------
	/**
	 * Returns {@link MapPlotType} representing the view of this covariance matrix.
	 */
	public MapPlotType getMapPlotTypeNeeded()
	{
		PhysDimension xDim = new PhysDimension("Energy", NuclearUnit.ELECTRONVOLT);
		PhysDimension yDim = new PhysDimension("Energy", NuclearUnit.ELECTRONVOLT);
		PhysDimension zDim = new PhysDimension("Correlation", Unit.DIMENSIONLESS);
		
		// Both dimensions are energy in eV and Z is a dimensionless correlation; either axis may
		// use a linear or a log scale.
		MapPlotType result=new MapPlotType(yAxis,xDim,xAxis,yDim,zDim);
		result.setTitle("Correlation");
		result.setAllowedXScaleTypes(new ScaleType[] {ScaleType.LIN_SCALE,ScaleType.LOG_SCALE});
		result.setAllowedYScaleTypes(new ScaleType[] {ScaleType.LIN_SCALE,ScaleType.LOG_SCALE});
		result.setZScaleType(ScaleType.LIN_SCALE);
		
		return result;
	}
	
	/**
	 * Returns default {@link MapPlotProperty} values.
	 */
	public MapPlotProperty getDefaultMapPlotProperty()
	{	
		MapColorMode colorMode = MapColorModeContinuous.defaultMatrixColorMode(1);
		return new MapPlotProperty(colorMode);
	}

	public MapPlot getMapPlot(
			MapPlottingPlotterParameters plotterParameters,
			RenderingDataParameters dataParameters) throws MapPlottingException 
	{
		try
		{
			double[] 	xBounds = getXBounds(),
						yBounds = getYBounds();
			// The grid takes the merged bounds and the cached correlation, indexed [x][y].
			double[][] zValues = getCorrelation();
			return new MapPlotGrid(NuclearUnit.ELECTRONVOLT, NuclearUnit.ELECTRONVOLT, Unit.DIMENSIONLESS, xBounds, yBounds, zValues);
		}
		catch(DataException e)
		{
			throw new MapPlottingException(e);
		}
	}

	public String getTitle()
	{
		return "Correlation matrix";
	}
	
	/**
	 * The first column holds row labels and has an empty header; each other header is the upper
	 * bound of one x group, so bounds {1, 10, 100} give three columns: blank, 10 eV and 100 eV as
	 * formatted by formatBestUnit.
	 */
	public TableColumns getTableColumns() throws TableSimpleException
	{
		try
		{
			double[] 	xBounds = getXBounds();

			DecimalFormat dfBounds = new DecimalFormat("0.########");

			String headers[] = new String[xBounds.length];
			Class<?> classes[] = new Class<?>[xBounds.length];
			
			headers[0] = "";
			classes[0] = String.class;
			
			for (int i = 0; i < xBounds.length-1; i++)
			{
				// The double goes through String.valueOf before becoming a BigDecimalValue, so the
				// header shows the printed decimal form of the bound.
				Value upperBound = new BigDecimalValue(String.valueOf(xBounds[i+1]), NuclearUnit.ELECTRONVOLT);
				headers[i+1] = ValueFormat.formatBestUnit(upperBound, dfBounds);
				classes[i+1] = String.class;
			}
			
			return new TableColumns(headers, classes);
		}
		catch(DataException e)
		{
			throw new TableSimpleException(e);
		}
	}
	
	/**
	 * One row per y group, labelled by its upper bound, and one column per x group; each cell is
	 * the correlation times 1000 with one decimal, so 0.5 shows as "500.0".
	 */
	public Table getTable() throws TableSimpleException
	{
		try
		{
			double[] 	xBounds = getXBounds(),
						yBounds = getYBounds();
			double[][] zValues = getCorrelation();
			
			DecimalFormat df = new DecimalFormat("0.0");
			DecimalFormat dfBounds = new DecimalFormat("0.########");
			
			Object cells[][] = new Object[yBounds.length - 1][xBounds.length];
			for(int y = 0; y < cells.length; y++)
			{
				Value upperBound = new DoubleValue(yBounds[y+1], NuclearUnit.ELECTRONVOLT);
				cells[y][0] = ValueFormat.formatBestUnit(upperBound, dfBounds);
				for(int x = 0; x < cells[y].length - 1; x++)
					cells[y][x+1] = df.format(zValues[x][y] * 1e3);
			}
			
			return new Table(cells);
		}
		catch(DataException e)
		{
			throw new TableSimpleException(e);
		}
	}
}
