/*
 * Parses the MF2 resonance-parameter section of an ENDF stream read through ctx.in and passes the
 * resulting resonance data objects to ctx.output. parseMT routes MT151 to a full parse, skips
 * MT152 with a warning, and hands any other MT to ENDF_ZapFilter. The MT151 parse walks a fixed
 * nesting: a HEAD record, then for each isotope a CONT, then for each energy range a CONT followed
 * by records whose layout is chosen by the LRU and LRF flags. Each parse call consumes the next
 * record, so every branch must read exactly the records its layout holds, in file order.
 * IsotopeInformations and RangeInformations carry header flags down the call chain, and the range
 * parsers fill SPI, AP and NLS as they read them.
 */
package org.brametro.janis.format.endf.files;

import java.io.IOException;
import java.math.BigDecimal;

import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.ENDF_Helper;
import org.brametro.janis.format.endf.data.resonances.AdlerAdlerBackgroundConstants;
import org.brametro.janis.format.endf.data.resonances.AdlerAdlerLValueSet;
import org.brametro.janis.format.endf.data.resonances.AdlerAdlerResonancesData;
import org.brametro.janis.format.endf.data.resonances.BreitWignerLValueSet;
import org.brametro.janis.format.endf.data.resonances.BreitWignerResonancesData;
import org.brametro.janis.format.endf.data.resonances.IsotopeResonancesData;
import org.brametro.janis.format.endf.data.resonances.MaterialResonancesData;
import org.brametro.janis.format.endf.data.resonances.Parity;
import org.brametro.janis.format.endf.data.resonances.RMatrixLimitedFormatResonanceData;
import org.brametro.janis.format.endf.data.resonances.RMatrixSpinGroup;
import org.brametro.janis.format.endf.data.resonances.RangeResonancesData;
import org.brametro.janis.format.endf.data.resonances.ReichMooreLValueSet;
import org.brametro.janis.format.endf.data.resonances.ReichMooreResonancesData;
import org.brametro.janis.format.endf.data.resonances.ResolvedRangeResonancesData;
import org.brametro.janis.format.endf.data.resonances.Spin;
import org.brametro.janis.format.endf.data.resonances.UnresolvedRangeResonancesData;
import org.brametro.janis.format.endf.data.resonances.UnresolvedResonancesCaseA;
import org.brametro.janis.format.endf.data.resonances.UnresolvedResonancesCaseB;
import org.brametro.janis.format.endf.data.resonances.UnresolvedResonancesCaseC;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_HEAD;
import org.brametro.janis.format.endf.records.ENDF_LIST;

public class ENDF_MF2Filter extends ENDF_FileFilter
{
   /**
    * Mutable holder for the isotope CONT fields that range parsers need; parseUnresolvedParameters
    * reads LFW to choose between case A and case B.
    */
   public static class IsotopeInformations
   {
      public int ZAI;
      public BigDecimal ABN;
      public int LFW;
      
      /**
       * Takes the last three digits of ZAI, so ZAI 92235 gives 235; the R-Matrix Limited parser
       * passes this to its data object.
       */
      public int getA()
      {
         return ZAI % 1000;
      }
   }
   
   /**
    * Per-range scratch values, created fresh for each range by parseRange; the header flags are
    * set there and the format parsers add SPI, AP and NLS.
    */
   public static class RangeInformations
   {
      public BigDecimal EL;
      public BigDecimal EH;
      public int LRF;
      public int NRO;
      public int NAPS;
      public Spin SPI;
      public BigDecimal AP;
      public int LAD;
      public int NLS;
      public int NLSC;
   }

   /**
    * Entry point for one MT section of MF2; only 151 is interpreted, and every other number is
    * read past so the stream stays positioned for the next section.
    */
   @Override
   public void parseMT(ENDF_FilterContext ctx, int MT) throws ENDF_Exception, IOException, FormatFilterOutputException
   {
      switch (MT)
      {
         case 151:
            parseMT151(ctx);
            break;
         case 152:
            skipMT152(ctx);
            break;
         default:
            ENDF_ZapFilter.skipMT(ctx, MT);
            break;
      }
   }
   
   /**
    * Reads the HEAD, the single LIST and the SEND to advance past MT152, then stores a null
    * payload under the current refs so the section's location is still recorded.
    */
   private void skipMT152(ENDF_FilterContext ctx) throws ENDF_Exception, IOException, FormatFilterOutputException
   {
      ctx.beginMT(152);
      ctx.warning("MT152 in MF2 skipped");
      ctx.in.parseHEAD(ctx);
      ctx.in.parseLIST();
      ctx.in.parseSEND();
      Location location = ctx.endMT();
      ctx.output.put(ctx.currentRefs,null,ctx.currentENDFRefs,location);
   }   
   
   /**
    * Parses every isotope in file order, closes the section with SEND and stores one
    * material-level record only if at least one isotope produced data.
    */
   private void parseMT151(ENDF_FilterContext ctx) throws ENDF_Exception, IOException, FormatFilterOutputException
   {
      ctx.beginMT(151);
      ENDF_HEAD head = ctx.in.parseHEAD(ctx);
      // N1 of the HEAD is the isotope count; a negative value makes the array allocation throw
      // NegativeArraySizeException.
      int NIS = head.getN1();
      IsotopeResonancesData[] isotopesData = new IsotopeResonancesData[NIS];
      for (int i=0; i<NIS; i++)
      {
         // The isotope index i is passed on so each IsotopeResonancesData keeps its position
         // within the material.
         isotopesData[i] = parseIsotope(ctx,i);
      }
      // SEND must follow the last isotope; endMT is called after it so the location covers the
      // whole section.
      ctx.in.parseSEND();
      Location location = ctx.endMT();
      // Null entries come from isotopes with no usable range; if all NIS are null, or NIS is 0,
      // nothing is written for MT151.
      boolean save = false;
      for (int i=0; i<NIS; i++)
      {
         if (isotopesData[i] != null)
         {
            save = true;
            break;  
         }
      }
      if (save)
      {
         // The array keeps its null entries, so the material data holds NIS slots, some of which
         // may be empty.
         MaterialResonancesData materialResonancesData = new MaterialResonancesData(ctx.currentRefs.getMaterialId(),isotopesData);
         // Builds fresh refs from the current refs and points them at the CROSS category and
         // RESONANCES datablock, so the output is filed separately from the generic MT refs.
         AbsoluteRefs refs = new AbsoluteRefs(ctx.currentRefs);
         refs.setCategoryId(CategoryId.CROSS);
         refs.setDatablockId(MaterialDatablockId.RESONANCES);
         ctx.output.put(refs,materialResonancesData,ctx.currentENDFRefs,location);
      }
   }
   
   /**
    * Reads the isotope CONT (C1 as integer ZAI, C2 abundance, L2 LFW, N1 range count) and then the
    * NER range blocks that follow it.
    */
   private IsotopeResonancesData parseIsotope(ENDF_FilterContext ctx, int iIsotope) throws ENDF_Exception, IOException
   {
      IsotopeResonancesData result = null;
      ENDF_CONT cont = ctx.in.parseCONT();
      IsotopeInformations isotopeInfo = new IsotopeInformations();
      isotopeInfo.ZAI = ENDF_Helper.intField(ctx,cont.getC1(),"ZAI");
      isotopeInfo.ABN = cont.getC2();
      isotopeInfo.LFW = cont.getL2();
      int NER = cont.getN1();
      // Records the range count as a statistic so files can be profiled by how many ranges each
      // isotope has.
      ctx.statistic("MF2 NER (nb ranges)","NER="+NER);
      RangeResonancesData[] rangesDatas = new RangeResonancesData[NER];
      for (int i=0; i<NER; i++)
      {
         // Every range must be parsed even if it will yield null, because skipping one would leave
         // its records unread and misalign the rest.
         rangesDatas[i] = parseRange(ctx,isotopeInfo);
      }
      // We ignore the isotope data if it doesn't contain any resonance range data
      boolean create = false;
      for (int i=0; i<NER; i++)
      {
         if (rangesDatas[i] != null)
         {
            create = true;
            break;
         }
      }
      if (create)
      {
         // The isotope id is built from ZAI with 0 as the second argument.
         IsotopeMaterialId isotopeId = new IsotopeMaterialId(isotopeInfo.ZAI,0);
         // rangesDatas is passed with any null entries still in place.
         result = new IsotopeResonancesData(isotopeId,iIsotope,isotopeInfo.ABN,rangesDatas);
      }
      return result;
   }
   
   /**
    * Reads the range CONT (C1 EL, C2 EH, L1 LRU, L2 LRF, N1 NRO, N2 NAPS), consumes the optional
    * scattering-radius table, then dispatches on LRU.
    */
   private RangeResonancesData parseRange(ENDF_FilterContext ctx, IsotopeInformations isotopeInfo) throws ENDF_Exception, IOException
   {
      ENDF_CONT cont = ctx.in.parseCONT();
      RangeInformations rangeInfo = new RangeInformations();
      rangeInfo.EL = cont.getC1();
      rangeInfo.EH = cont.getC2();
      int LRU = cont.getL1();
      rangeInfo.LRF = cont.getL2();
      rangeInfo.NRO = cont.getN1();
      rangeInfo.NAPS = cont.getN2();
      
      // NRO - energy-dependent scattering radius
      switch (rangeInfo.NRO)
      {
         case 0:
            ctx.statistic("MF2 scattering radius","NRO=0 (energy-independent)");
            break;
         case 1:
            ctx.statistic("MF2 scattering radius","NRO=1 (energy-dependent)");
            // For NRO=1 the energy-dependent radius TAB1 sits before the parameters; it is read
            // only to advance the stream and its content is not kept.
            ctx.in.parseTAB1();
            break;
         default:
            throw new ENDF_Exception("Incorrect value for flag NRO",rangeInfo.NRO);
      }
      
      switch (LRU)
      {
         // LRU=0 carries only a scattering radius, so LFW, LRF, NRO and NAPS must all be 0, and
         // any nonzero flag raises an ENDF_Exception.
         case 0:
            // Scattering radius only
            if (isotopeInfo.LFW != 0)
            {
               throw new ENDF_Exception("Incompatible option for case LRU=0 (only scattering radius given)",
                     "LFW="+isotopeInfo.LFW);            
            }
            if (rangeInfo.LRF != 0)
            {
               throw new ENDF_Exception("Incompatible option for case LRU=0 (only scattering radius given)",
                     "LRF="+rangeInfo.LRF);
            }
            // An NRO of 1 reaches this check only after its TAB1 has already been consumed by the
            // switch above.
            if (rangeInfo.NRO != 0)
            {
               throw new ENDF_Exception("Incompatible option for case LRU=0 (only scattering radius given)",
                     "NRO="+rangeInfo.NRO);            
            }
            if (rangeInfo.NAPS != 0)
            {
               throw new ENDF_Exception("Incompatible option for case LRU=0 (only scattering radius given)",
                     "NAPS="+rangeInfo.NAPS);            
            }
            // The radius CONT gives SPI in C1 and AP in C2, and NLS in N1 must be 0 because no
            // L-value blocks follow.
            ENDF_CONT contScatRadius = ctx.in.parseCONT();
            rangeInfo.SPI = Spin.parse(contScatRadius.getC1());
            rangeInfo.AP = contScatRadius.getC2();
            rangeInfo.NLS = contScatRadius.getN1();
            if (rangeInfo.NLS != 0)
            {
               throw new ENDF_Exception("Incompatible option for case LRU=0 (only scattering radius given)",
                     "NLS="+rangeInfo.NLS);
            }
            // A radius-only range yields null, so it does not count toward keeping its isotope.
            return null; 
         case 1:
            return parseResolvedParameters(ctx, isotopeInfo, rangeInfo);
         case 2:
            return parseUnresolvedParameters(ctx, isotopeInfo, rangeInfo);
         default:
            throw new ENDF_Exception("Unknown value for flag LRU",LRU);
      }
   }
   
   /**
    * Chooses the resolved-region layout by LRF: 1 and 2 are Breit-Wigner, 3 Reich-Moore, 4
    * Adler-Adler, and 7 R-Matrix Limited; 5 and 6 log a statistic and return null without reading
    * records; any other value throws.
    */
   private ResolvedRangeResonancesData parseResolvedParameters(ENDF_FilterContext ctx,
         IsotopeInformations isotopeInfo, RangeInformations rangeInfo) throws ENDF_Exception, IOException
   {
      ResolvedRangeResonancesData result = null;
      switch (rangeInfo.LRF)
      {
         case 1:
            result = parseBreitWigner(ctx,isotopeInfo,rangeInfo,false);
            break;
         case 2:
            result = parseBreitWigner(ctx,isotopeInfo,rangeInfo,true);
            break;
         case 3:
            result = parseReichMoore(ctx,isotopeInfo,rangeInfo);
            break;
         case 4:
            result = parseAdlerAdler(ctx,isotopeInfo,rangeInfo);
            break;
         case 5:
            result = parseGeneralRMatrix(ctx,isotopeInfo,rangeInfo);
            break;
         case 6:
            result = parseHybridRFunction(ctx,isotopeInfo,rangeInfo);
            break;
         case 7:
            result = parseRMatrixLimited(ctx,isotopeInfo,rangeInfo);
            break;
         default:
            throw new ENDF_Exception("Unknown representation (LRF) for resolved parameters energy range",
                  rangeInfo.LRF);
      }
      return result;
   }
   
   /**
    * The single-level and multilevel forms share one layout, a CONT with SPI, AP and NLS followed
    * by NLS LISTs, so one method reads both and the flag only changes the statistic and the stored
    * formalism.
    */
   private BreitWignerResonancesData parseBreitWigner(ENDF_FilterContext ctx,
         IsotopeInformations isotopeInfo, RangeInformations rangeInfo, boolean multilevel) throws ENDF_Exception, IOException
   {
      if (multilevel)
      {
         ctx.statistic("MF2 resolved","multilevel Breit-Wigner (LRU=1, LRF=2)");
      }
      else
      {
         ctx.statistic("MF2 resolved","single-level Breit-Wigner (LRU=1, LRF=1)");         
      }
      ENDF_CONT cont = ctx.in.parseCONT();
      rangeInfo.SPI = Spin.parse(cont.getC1());
      rangeInfo.AP = cont.getC2();
      rangeInfo.NLS = cont.getN1();
      BreitWignerLValueSet[] lValueSets = new BreitWignerLValueSet[rangeInfo.NLS];
      for (int l=0; l<rangeInfo.NLS; l++)
      {
         // Each LIST is one L-value block; NLS of 0 gives an empty array.
         lValueSets[l] = new BreitWignerLValueSet(ctx.in.parseLIST());
      }
      return new BreitWignerResonancesData(rangeInfo.EL,rangeInfo.EH,rangeInfo.SPI,
            rangeInfo.AP,lValueSets,multilevel);
   }
   
   /**
    * Reads the CONT, where L1 is LAD and N2 is NLSC besides SPI, AP and NLS, then NLS LISTs, one
    * per L value.
    */
   private ReichMooreResonancesData parseReichMoore(ENDF_FilterContext ctx, IsotopeInformations isotopeInfo,
         RangeInformations rangeInfo) throws ENDF_Exception, IOException
   {
      ctx.statistic("MF2 resolved","Reich-Moore (LRU=1, LRF=3)");
      ENDF_CONT cont = ctx.in.parseCONT();
      rangeInfo.SPI = Spin.parse(cont.getC1());
      rangeInfo.AP = cont.getC2();
      // LAD and NLSC stay local and go straight to the constructor; they are not written into
      // rangeInfo.
      int LAD = cont.getL1();
      rangeInfo.NLS = cont.getN1();
      int NLSC = cont.getN2();
      ReichMooreLValueSet[] lValueSets = new ReichMooreLValueSet[rangeInfo.NLS];
      for (int l=0; l<rangeInfo.NLS; l++)
      {
         lValueSets[l] = new ReichMooreLValueSet(ctx.in.parseLIST());
      }
      return new ReichMooreResonancesData(rangeInfo.EL,rangeInfo.EH,rangeInfo.SPI,rangeInfo.AP,
            LAD,NLSC,lValueSets);
         
   }
   
   /**
    * Reads the CONT, then one background-constants LIST, then for each of NLS L values a CONT
    * giving L (L1) and NJS (N1) followed by NJS LISTs.
    */
   private ResolvedRangeResonancesData parseAdlerAdler(ENDF_FilterContext ctx, IsotopeInformations isotopeInfo,
         RangeInformations rangeInfo) throws ENDF_Exception, IOException
   {
      ctx.statistic("MF2 resolved","Adler-Adler (LRU=1, LRF=4)");
      ENDF_CONT cont = ctx.in.parseCONT();
      rangeInfo.SPI = Spin.parse(cont.getC1());
      rangeInfo.AP = cont.getC2();
      rangeInfo.NLS = cont.getN1();
      ENDF_LIST listBckConstants = ctx.in.parseLIST();
      // AWRI (C1) and LI (L1) are taken from the background LIST header and also passed separately
      // from the constants object built on the same LIST.
      BigDecimal AWRI = listBckConstants.getC1();
      int LI = listBckConstants.getL1();
      AdlerAdlerBackgroundConstants bckConstants = new AdlerAdlerBackgroundConstants(listBckConstants);
      AdlerAdlerLValueSet[] lValueSets = new AdlerAdlerLValueSet[rangeInfo.NLS];
      for (int l=0; l<rangeInfo.NLS; l++)
      {
         ENDF_CONT cont_l = ctx.in.parseCONT();
         int L = cont_l.getL1();
         int NJS = cont_l.getN1();
         ENDF_LIST[] lists = new ENDF_LIST[NJS];
         for (int j=0; j<NJS; j++)
         {
            lists[j] = ctx.in.parseLIST();
         }
         lValueSets[l] = new AdlerAdlerLValueSet(L,lists);
      }
      return new AdlerAdlerResonancesData(rangeInfo.EL,rangeInfo.EH,rangeInfo.SPI,rangeInfo.AP,
            AWRI,LI,bckConstants,lValueSets);
   }
   
   /**
    * Only logs a statistic and yields null, so this range never contributes data.
    */
   private ResolvedRangeResonancesData parseGeneralRMatrix(ENDF_FilterContext ctx, IsotopeInformations isotopeInfo,
         RangeInformations rangeInfo) throws ENDF_Exception, IOException
   {
      ctx.statistic("MF2 resolved","General R-matrix (LRU=1, LRF=5) (no longer available in ENDF-6)");
      return null;
   }

   /**
    * Only logs a statistic and yields null, like LRF=5.
    */
   private ResolvedRangeResonancesData parseHybridRFunction(ENDF_FilterContext ctx, IsotopeInformations isotopeInfo,
         RangeInformations rangeInfo) throws ENDF_Exception, IOException
   {
      ctx.statistic("MF2 resolved","Hybrid R-function (LRU=1, LRF=6) (no longer available in ENDF-6)");
      return null;
   }

   /**
    * Reads the whole R-Matrix Limited block (header CONT, particle-pair LIST, then NJS spin groups
    * with their optional background and phase-shift records) before deciding on KRM, so the stream
    * is positioned past the range whether or not data is returned.
    */
   private ResolvedRangeResonancesData parseRMatrixLimited(ENDF_FilterContext ctx,
         IsotopeInformations isotopeInfo, RangeInformations rangeInfo) throws ENDF_Exception, IOException
   {
      ctx.statistic("MF2 resolved","R-Matrix Limited Format (LRU=1, LRF=7)");
      ENDF_CONT cont = ctx.in.parseCONT();
      // skipped = ZA (C1)
      // skipped = AWR (C2)
      int IFG = cont.getL1();
      boolean reducedWidths;
      // IFG must be 0 or 1; it is turned into the reducedWidths flag, and any other value throws.
      switch (IFG)
      {
         case 0: reducedWidths = false; break;
         case 1: reducedWidths = true; break;
         default: throw new ENDF_Exception("Unexpected IFG flag for R-Matrix Limited Format","IFG="+IFG);
      }
      int KRM = cont.getL2();
      int NJS = cont.getN1();
      int KRL = cont.getN2();
      boolean relativisticKinematics;
      // KRL must be 0 or 1 and selects relativisticKinematics; any other value throws.
      switch (KRL)
      {
         case 0: relativisticKinematics = false; break;
         case 1: relativisticKinematics = true; break;
         default: throw new ENDF_Exception("Unexpected KRL flag for R-Matrix Limited Format","KRL="+KRL);
      }
      // The particle-pair LIST is shared by all spin groups and is passed whole to the result.
      ENDF_LIST listParticlePairDescrs = ctx.in.parseLIST();
      RMatrixSpinGroup[] spinGroups = new RMatrixSpinGroup[NJS];
      for (int iSpinGroup = 0; iSpinGroup < NJS; iSpinGroup++)
      {
         ENDF_LIST channelDescrs = ctx.in.parseLIST();
         BigDecimal AJ = channelDescrs.getC1(); // total angular momentum of channels in spin group
         BigDecimal PJ = channelDescrs.getC2(); // parity of channels in spin group
         int KBK = channelDescrs.getL1();
         int KPS = channelDescrs.getL2();
         // NCH (N1) = number of channels in spin group
         // NRSO (N2) = number  of  pairs of resonance parameters for each channel
         ENDF_LIST resonancesList = ctx.in.parseLIST();
         // Any positive KBK means one background LIST follows; only LBK=1 adds two TAB1 records,
         // which are read and discarded, while LBK 0, 2 and 3 have nothing after the LIST.
         if (KBK > 0) // Background R-Matrix
         {
            ENDF_LIST listBackground = ctx.in.parseLIST();
            //  LBK (L1)	LBK = 0, 2, 3 - numeric background defined in LIST 
            //            LBK = 1 - background function supplied as TAB1 record
            switch (listBackground.getL1())
            {
               case 0: break;
               case 1:
                  ctx.in.parseTAB1();
                  ctx.in.parseTAB1();
                  break;
               case 2: break;
               case 3: break;
               default: throw new ENDF_Exception("Unknown MF2 R-Matrix Limited Format optional extension","Background R-Matrix LBK="+listBackground.getL1());
            }
         }
         // Only KPS exactly 1 reads a phase-shift LIST, so other KPS values assume nothing
         // follows; LPS=1 adds two TAB1 records that are read and discarded, and other LPS values
         // besides 0 throw.
         if (KPS == 1) // Tabulated phase shifts
         {
            ENDF_LIST listPhaseShifts = ctx.in.parseLIST();
            switch (listPhaseShifts.getL1())
            {
               case 0: break;
               case 1:
                  ctx.in.parseTAB1(); // pseudo-resonance-like interpolation function
                  ctx.in.parseTAB1(); // non-resonance interpolation function
                  break;
               default: throw new ENDF_Exception("Unknown MF2 R-Matrix Limited Format optional extension","Tabulated phase shifts (KPS="+KPS+") : LPS="+listPhaseShifts.getL1());
            }
         }
         // The spin is the magnitude of AJ, so AJ=-1.5 gives spin 1.5 with MINUS parity, AJ=2
         // gives spin 2 with PLUS parity, and AJ=0 takes its parity from PJ.
         Spin spin = Spin.parse(AJ.abs());
         // The sign of AJ gives the parity; when AJ is zero, PJ is used instead
         Parity parity;
         int AJsig = AJ.signum();
         if (AJsig > 0)
         {
            parity = Parity.PLUS;
         }
         else if (AJsig < 0)
         {
            parity = Parity.MINUS;
         }
         else
         {
            parity = Parity.parse(PJ);
         }
         spinGroups[iSpinGroup] = new RMatrixSpinGroup(spin,parity,channelDescrs,resonancesList);
      } 
      // Only KRM=3 yields data; any other KRM warns and returns null after all its records were
      // read.
      switch (KRM)
      {
         case 3: return new RMatrixLimitedFormatResonanceData(rangeInfo.EL,rangeInfo.EH,reducedWidths,KRM,relativisticKinematics,listParticlePairDescrs,spinGroups,isotopeInfo.getA());
         default: ctx.warning("MF2 R-Matrix Limited Format (LRU=1, LRF=7) formalism not implemnted","KRM="+KRM); return null;
      }
   }

   /**
    * LRF=1 splits on the isotope's LFW, with 0 giving case A, 1 giving case B and other values
    * throwing; LRF=2 always gives case C whatever LFW is; any other LRF throws.
    */
   private UnresolvedRangeResonancesData parseUnresolvedParameters(ENDF_FilterContext ctx,
         IsotopeInformations isotopeInfo, RangeInformations rangeInfo) throws ENDF_Exception, IOException
   {
      UnresolvedRangeResonancesData result = null;
      switch (rangeInfo.LRF)
      {
         case 1:
            switch (isotopeInfo.LFW)
            {
               case 0:
                  result = parseURRCaseA(ctx,isotopeInfo,rangeInfo);
                  break;
               case 1:
                  result = parseURRCaseB(ctx,isotopeInfo,rangeInfo);
                  break;
               default:
                  throw new ENDF_Exception("Bad value for (LFW) for unresolved parameters energy range",
                        isotopeInfo.LFW);
            }
            break;
         case 2:
            result = parseURRCaseC(ctx,isotopeInfo,rangeInfo);
            break;
         default:
            throw new ENDF_Exception("Unknown representation (LRF) for unresolved parameters energy range",
                  rangeInfo.LRF);
      }
      return result;
   }

   /**
    * Reads a CONT with SPI, AP and NLS, then NLS LISTs; the CONT itself is passed on so the
    * constructor can read its other fields.
    */
   private UnresolvedResonancesCaseA parseURRCaseA(ENDF_FilterContext ctx,
         IsotopeInformations isotopeInfo, RangeInformations rangeInfo) throws ENDF_Exception, IOException
   {
      ctx.statistic("MF2 unresolved","Case A (LRU=2, LRF=1, LFW=0)");
      ENDF_CONT cont = ctx.in.parseCONT();
      rangeInfo.SPI = Spin.parse(cont.getC1());
      rangeInfo.AP = cont.getC2();
      rangeInfo.NLS = cont.getN1();
      ENDF_LIST[] lists = new ENDF_LIST[rangeInfo.NLS];
      for (int l=0; l<rangeInfo.NLS; l++)
      {
         lists[l] = ctx.in.parseLIST();
      }
      return new UnresolvedResonancesCaseA(rangeInfo.EL,rangeInfo.EH,cont,lists);
   }
   
   /**
    * Unlike cases A and C this layout opens with a LIST, not a CONT, and takes NLS from that
    * LIST's N2.
    */
   private UnresolvedResonancesCaseB parseURRCaseB(ENDF_FilterContext ctx,
         IsotopeInformations isotopeInfo, RangeInformations rangeInfo) throws ENDF_Exception, IOException
   {
      ctx.statistic("MF2 unresolved","Case B (LRU=2, LRF=1, LFW=1)");
      ENDF_LIST list = ctx.in.parseLIST();
      rangeInfo.SPI = Spin.parse(list.getC1());
      rangeInfo.AP = list.getC2();
      rangeInfo.NLS = list.getN2();
      ENDF_CONT[] conts = new ENDF_CONT[rangeInfo.NLS];
      ENDF_LIST[][] lists = new ENDF_LIST[rangeInfo.NLS][];
      // Each L value has a CONT whose N1 gives NJS, then NJS LISTs, so lists is ragged; for
      // example NLS=2 with NJS 2 and 3 gives rows of length 2 and 3.
      for (int l=0; l<rangeInfo.NLS; l++)
      {
         conts[l] = ctx.in.parseCONT();
         // NJS: number of total angular momentum J values
         int NJS = conts[l].getN1();
         lists[l] = new ENDF_LIST[NJS];
         for (int j=0; j<NJS; j++)
         {
            lists[l][j] = ctx.in.parseLIST();
         }
      }
      // The opening LIST is passed whole, with the per-L CONTs and the nested LISTs.
      return new UnresolvedResonancesCaseB(rangeInfo.EL,rangeInfo.EH,list,conts,lists);
   }

   /**
    * Same nested shape as case B, but it opens with a CONT, taking SPI from C1, AP from C2 and NLS
    * from N1.
    */
   private UnresolvedResonancesCaseC parseURRCaseC(ENDF_FilterContext ctx,
         IsotopeInformations isotopeInfo, RangeInformations rangeInfo) throws ENDF_Exception, IOException
   {
      ctx.statistic("MF2 unresolved","Case C (LRU=2, LRF=2, LFW=0 or 1)");
      ENDF_CONT cont = ctx.in.parseCONT();
      rangeInfo.SPI = Spin.parse(cont.getC1());
      rangeInfo.AP = cont.getC2();
      rangeInfo.NLS = cont.getN1();
      ENDF_CONT[] conts = new ENDF_CONT[rangeInfo.NLS];
      ENDF_LIST[][] lists = new ENDF_LIST[rangeInfo.NLS][];
      for (int l=0; l<rangeInfo.NLS; l++)
      {
         conts[l] = ctx.in.parseCONT();
         // NJS: number of total angular momentum J values
         int NJS = conts[l].getN1();
         lists[l] = new ENDF_LIST[NJS];
         for (int j=0; j<NJS; j++)
         {
            lists[l][j] = ctx.in.parseLIST();
         }
      }
      // The opening CONT, the per-L CONTs and the ragged LIST array go to the constructor
      // together; NLS of 0 gives empty arrays.
      return new UnresolvedResonancesCaseC(rangeInfo.EL,rangeInfo.EH,cont,conts,lists);
   }

}
