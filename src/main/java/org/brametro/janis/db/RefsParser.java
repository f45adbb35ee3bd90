/*
 * Converts between textual path expressions and Refs objects that locate data through a fixed
 * hierarchy of levels: connection, datatype, dataset, category, material, datablock, then any
 * number of DataIds. Parsing walks the tokens in that order. It resolves the first token against
 * the shared connection pool, opening the connection in one pool state, and hands each later token
 * to that level's static decode method. DataId tokens are matched by trying a static registry of
 * DataId classes by reflection. Relative parsing maps empty or "#" tokens to null and can split
 * one token stream into several expressions at "!" tokens, while absolute parsing decodes every
 * token as given. Encoding joins each level's label or code with a separator the caller chooses.
 */
package org.brametro.janis.db;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisConnectionIdFactory;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.janis.data.DataId;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataBlockId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.UnknownJanisIdException;
import org.brametro.janis.format.exfor.data.EXFOR_DataId;

/**
 * Class that parses and encodes Refs path expressions
 */
public class RefsParser {
    
    /**
     * Shared by all static methods; only decodeDataId logs through it, and it logs registry
     * classes whose decode method cannot be found, called or returns a non-DataId value.
     */
    private final static Logger logger = Logger.getLogger(RefsParser.class);

    /** Separator used to distinguish relative Refs */
    public final static String SEPARATOR = "!";
    
    /** Wildcard that can substitute any Level in a Refs expression */
    public final static String WILDCARD = "#";
    
    /**
     * Registry of DataId classes tried by decodeDataId. In the shown code it is filled only by the
     * static initializer below and only read afterwards, so its contents are fixed once the class
     * is loaded. Each class listed here must have a public static decode(String) method for
     * decodeDataId to use it.
     */
    private static List<Class<?>> registeredDataIds = new ArrayList<>();
    
    // Registration order matters: decodeDataId returns the first class that decodes the string
    static {
        // Classes registered earlier win when more than one decode method would accept the same
        // string, so a new class with a broad decode should go after the narrower ones it could
        // shadow.
        registeredDataIds.add(org.brametro.janis.data.calculus.DataFunctionComputed.Id.class);
        registeredDataIds.add(org.brametro.janis.data.calculus.DataFunctionEquation.Id.class);
        registeredDataIds.add(org.brametro.janis.data.calculus.DataFunctionLink.Id.class);
        registeredDataIds.add(org.brametro.janis.data.calculus.DataFunctionLinkDirect.Id.class);
        
        registeredDataIds.add(org.brametro.janis.format.own.data.OwnData.Id.class);
        registeredDataIds.add(org.brametro.janis.database.local.endf.ENDFMaterialIntegralData.Id.class);
        
        // ENDF DataIds
        registeredDataIds.add(org.brametro.janis.format.endf.data.ENDF_TextualInformations.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.neutronproduction.NeutronProductionData.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.neutronproduction.ENDF_DelayedNeutronDecayConstants.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.fissionenergyrelease.ENDF_FissionEnergyRelease.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.fissionenergyrelease.ENDF_FissionEnergyReleaseComponent.Id.class);

        registeredDataIds.add(org.brametro.janis.format.endf.data.resonances.MaterialResonancesData.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.resonances.IsotopeResonancesData.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.resonances.ResolvedRangeResonancesData.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.resonances.UnresolvedRangeResonancesData.Id.class);
        
        registeredDataIds.add(org.brametro.janis.format.endf.data.cross.ENDF_CrossSection.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.cross.ENDF_CrossSection.DamageId.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.cross.ENDF_CrossSection.HeatingId.class);

        registeredDataIds.add(org.brametro.janis.format.endf.data.angular.AbstractAngularDistribution.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.angular.TransformationMatrix.Id.class);
        
        registeredDataIds.add(org.brametro.janis.format.endf.data.energydistrib.PartialEnergyDistribution.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.energydistrib.FractionnalProbability.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.energydistrib.EnergyDistributionComposant.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.energydistrib.CompleteEnergyDistribution.Id.class);

        registeredDataIds.add(org.brametro.janis.format.endf.data.energyangledistrib.ProductEnergyAngleDistribution.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.energyangledistrib.ProductYield.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.energyangledistrib.AbstractEnergyAngleDistribution.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.energyangledistrib.ContinuumEnergyAngleDiscreteEnergies.Id.class);
        
        registeredDataIds.add(org.brametro.janis.format.endf.data.decay.DecayGeneralInfo.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.decay.RuntimeDecayPathData.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.decay.RadiationSpectra.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.decay.DecayContinuousSpectrum.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.decay.DecayDiscreteSpectrum.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.decay.DecayEmptySpectrum.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.decay.btspec.DecayBTSPECBetaSpectrum.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.decay.btspec.DecayBTSPECBetaIntensityIntegrals.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.decay.btspec.DecayBTSPECBetaLineShapesSpectrum.Id.class);
        
        registeredDataIds.add(org.brametro.janis.format.endf.data.fission.ENDF_FissionYields.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.fission.ParentFissionYields.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.fission.ParentFissionYieldsDistribA.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.fission.ParentFissionYieldsDistribZ.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.fission.ParentFissionYieldsDistribN.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.fission.ParentFissionYieldsAllEnergies.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.fission.ParentFissionYieldsAllEnergiesDistribA.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.fission.ParentFissionYieldsAllEnergiesDistribZ.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.fission.ParentFissionYieldsAllEnergiesDistribN.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.fission.ParentFissionYieldsModeAbstract.IsotopicId.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.fission.ParentFissionYieldsModeAbstract.IsobaricId.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.fission.ParentFissionYieldsModeAbstract.IsotonicId.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.fission.ProductFissionYields.Id.class);
        
        registeredDataIds.add(org.brametro.janis.format.endf.data.cross.activation.RadioNuclideProduction.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.cross.activation.RadioNuclideProductionReaction.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.cross.activation.ActivationProductsNode.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.cross.activation.ActivationYield.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.cross.activation.ActivationCrossSection.Id.class);
        
        registeredDataIds.add(org.brametro.janis.format.endf.data.photonproduction.PhotonProductionMultiplicities.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.photonproduction.PhotonProductionMultiplicity.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.photonproduction.PhotonProductionMultiplicity.TotalId.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.photonproduction.TransitionProbabilityArray.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.photonproduction.PhotonProductionCrossSections.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.photonproduction.PhotonProductionCrossSection.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.photonproduction.PhotonProductionCrossSection.TotalId.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.photonproduction.PhotonAngularDistributions.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.photonproduction.PhotonAngDistAllIsotropic.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.photonproduction.PhotonAngDistAbstract.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.photonproduction.PhotonEnergyDistributions.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.photonproduction.PhotonEnergDistComponent.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.photonproduction.PhotonEnergDistFractionnalProbability.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.photonproduction.PhotonEnergDistPartial.Id.class);
        
        registeredDataIds.add(org.brametro.janis.format.endf.data.photoelectroatomic.ENDF_SmoothCrossSection.Id.class);
        
        
        registeredDataIds.add(org.brametro.janis.format.endf.data.cross.covariances.ENDF_CovariancesData.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrix.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.neutronproduction.NeutronProductionVarianceData.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.cross.ENDF_CrossSectionVariance.Id.class);

        // BOXER Id's
        registeredDataIds.add(org.brametro.janis.format.boxer.data.BOXER_DataNode.Id.class);
        registeredDataIds.add(org.brametro.janis.format.boxer.data.BOXER_EnergyGroups.Id.class);
        registeredDataIds.add(org.brametro.janis.format.boxer.data.BOXER_CrossSection.Id.class);
        registeredDataIds.add(org.brametro.janis.format.boxer.data.BOXER_NeutronProduction.Id.class);
        registeredDataIds.add(org.brametro.janis.format.boxer.data.BOXER_RelStdDev.Id.class);
        registeredDataIds.add(org.brametro.janis.format.boxer.data.BOXER_Matrices.Id.class);
        registeredDataIds.add(org.brametro.janis.format.boxer.data.BOXER_MatrixCorr.Id.class);
        registeredDataIds.add(org.brametro.janis.format.boxer.data.BOXER_MatrixCov.Id.class);
        registeredDataIds.add(org.brametro.janis.format.boxer.data.BOXER_MatrixRelCov.Id.class);

        // COVERX Id's
        registeredDataIds.add(org.brametro.janis.format.coverx.data.COVERX_DataNode.Id.class);
        registeredDataIds.add(org.brametro.janis.format.coverx.data.COVERX_Header.Id.class);
        registeredDataIds.add(org.brametro.janis.format.coverx.data.COVERX_CrossSection.Id.class);
        registeredDataIds.add(org.brametro.janis.format.coverx.data.COVERX_Matrices.Id.class);
        registeredDataIds.add(org.brametro.janis.format.coverx.data.COVERX_MatrixCorr.Id.class);
        registeredDataIds.add(org.brametro.janis.format.coverx.data.COVERX_MatrixCov.Id.class);
        registeredDataIds.add(org.brametro.janis.format.coverx.data.COVERX_MatrixRelCov.Id.class);

        // ERRORR Id's
        registeredDataIds.add(org.brametro.janis.format.errorr.data.ERRORR_DataNode.Id.class);
        registeredDataIds.add(org.brametro.janis.format.errorr.data.ERRORR_GroupsData.Id.class);
        registeredDataIds.add(org.brametro.janis.format.errorr.data.ERRORR_AveragedSection.Id.class);
        registeredDataIds.add(org.brametro.janis.format.errorr.data.ERRORR_Matrices.Id.class);
        registeredDataIds.add(org.brametro.janis.format.errorr.data.ERRORR_MatrixCorr.Id.class);
        registeredDataIds.add(org.brametro.janis.format.errorr.data.ERRORR_MatrixCov.Id.class);
        registeredDataIds.add(org.brametro.janis.format.errorr.data.ERRORR_MatrixRelCov.Id.class);

        // Weighting Id's
        registeredDataIds.add(org.brametro.janis.format.endf.data.weighting.WeightingDataNode.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.weighting.WeightedData.Id.class);
        registeredDataIds.add(org.brametro.janis.format.endf.data.weighting.SpectrumData.Id.class);

        // GENDFData Id's
        registeredDataIds.add(org.brametro.janis.format.gendf.data.GENDF_GroupsData.Id.class);
        registeredDataIds.add(org.brametro.janis.format.gendf.data.GENDF_RawSection.Id.class);
        registeredDataIds.add(org.brametro.janis.format.gendf.data.GENDF_DilutionDatanode.Id.class);
        registeredDataIds.add(org.brametro.janis.format.gendf.data.GENDF_Section.Id.class);
        registeredDataIds.add(org.brametro.janis.format.gendf.data.GENDF_Section.IdLegendre.class);
        registeredDataIds.add(org.brametro.janis.format.gendf.data.GENDF_Flux.Id.class);
        registeredDataIds.add(org.brametro.janis.format.gendf.data.GENDF_Flux.IdLegendre.class);
        
        
        // EXFOR Id's
        registeredDataIds.add(org.brametro.janis.format.exfor.data.EXFOR_DataId.class);
        registeredDataIds.add(org.brametro.janis.format.exfor.data.EXFOR_Subentry.Id.class);
        
        registeredDataIds.add(org.brametro.janis.format.inter.data.INTER_Line.Id.class);
        
        registeredDataIds.add(org.brametro.janis.format.nubase.data.NubaseLine.Id.class);
        
        registeredDataIds.add(org.brametro.janis.format.cinda.data.CINDA_Line.Id.class);
        
        // For unit tests
        registeredDataIds.add(org.brametro.janis.data.DataFunctionTest.Id.class);
        
    }
    
    /**
     * Private constructor so no instance can be created
     */
    private RefsParser() {
    }

    /** Parses a RelativesRefsSet from the given iterator */
    public static RelativesRefsSet parseRelativesRefsSet(Iterator<String> it) throws UnknownJanisIdException {
        // Each completed group of tokens becomes one RelativesRefs in this set. Example: tokens
        // ["L","T","!","L2","#","S"] give two expressions, one from ["L","T"] and one from
        // ["L2","#","S"].
        RelativesRefsSet result = new RelativesRefsHashSet();
        // Reused for every group and cleared after each one. This works because parseRelativesRefs
        // only iterates the list it is given and keeps no reference to it.
        List<String> currentArgs = new ArrayList<>();
        while (it.hasNext()) {
            String arg = it.next();
            // A separator must arrive as its own token, compared exactly and without trimming. A
            // token such as "A!B" is kept whole and later decoded as a single level.
            if (SEPARATOR.equals(arg)) {
                // A separator at the very start, or two separators in a row, parse an empty list
                // here, which yields a RelativesRefs with no level set. That Refs is still added
                // to the result.
                RelativesRefs refs = parseRelativesRefs(currentArgs);
                result.add(refs);
                currentArgs.clear();
            } else {
                currentArgs.add(arg);
            }
        }
        // Flushes the tokens after the last separator. A trailing separator leaves this list
        // empty, so it does not add an extra empty Refs, unlike separators at the start or
        // repeated separators.
        if (!currentArgs.isEmpty()) {
            RelativesRefs refs = parseRelativesRefs(currentArgs);
            result.add(refs);
        }
     return result;
    }
    
    /** Parses args as a RelativesRefs expression */
    public static RelativesRefs parseRelativesRefs(String[] args) throws UnknownJanisIdException {
        // Copies the array into a list so both overloads share the list-based parser; a null array
        // throws NullPointerException here.
        List<String> argsList = new ArrayList<>(args.length);
        for (int i=0;i<args.length;i++) {
            argsList.add(args[i]);
        }
        return parseRelativesRefs(argsList);
    }
    
    /** Parses args as a RelativesRefs expression */
    public static RelativesRefs parseRelativesRefs(List<String> args) throws UnknownJanisIdException {
        // Tokens are consumed in hierarchy order, so a token's position, not its content, decides
        // which level it decodes into. Stopping early leaves the deeper levels unset.
        RelativesRefs refs = new RelativesRefs();
        Iterator<String> it = args.iterator();
        if (it.hasNext()) {
            String arg = it.next().trim();
            // An empty token or "#" leaves the connection null as a wildcard, and no connection
            // pool work happens for it.
            if ((arg.length() > 0) && !WILDCARD.equals(arg)) {
                // The pool is initialised from settings before its ids are listed, so labels from
                // the settings can be matched even on the first parse.
                JanisConnectionsPool.getInstance().initFromSettings(false);
                // ANY_STATE asks for connections in every state, so a known but not yet open
                // connection can still be matched by its label.
                Set<JanisConnectionId> connIds = JanisConnectionsPool.getInstance().getConnectionsIds(JanisConnectionsPool.ANY_STATE);
                for (JanisConnectionId connId: connIds) {
                    // Matching is an exact, case-sensitive comparison against the trimmed token;
                    // the first matching label wins because the loop breaks right after.
                    if (connId.getLabel().equals(arg)) {
                        refs.setConnectionId(connId);
                        // Only a pool state of 1 triggers a connect attempt; in any other state
                        // the matched id is set and used as it is.
                        if (JanisConnectionsPool.getState(connId)==1) {
                            try {
                                JanisConnectionsPool.connect(connId, false);
                            } catch (JanisConnectionException e) {
                                // A failed connect is reported as an unknown id at connection
                                // level, with the cause attached, so callers handle it like an
                                // unknown label.
                                throw new UnknownJanisIdException(JanisId.Level.CONNECTIONID, "Cannot connect to [" + connId.getLabel() + "]", e);
                            }
                        }
                        break;
                    }
                }
                // No pool label matched, so the token is read as a connection id string instead.
                if (refs.getConnectionId()==null) {
                    // Check if it can be decoded as a connection id string
                    if (arg.indexOf(':')>0) {
                        // Builds an id that need not be in the pool; unlike a label match, no
                        // connect attempt is made for it.
                        refs.setConnectionId(JanisConnectionIdFactory.buildFromString(arg));
                    } else {
                        throw new UnknownJanisIdException(JanisId.Level.CONNECTIONID, "Unknown connection [" + arg + "]");
                    }
                }
            } else {
                // Reached for an empty or "#" first token; makes the wildcard for the connection
                // level explicit as null.
                refs.setConnectionId(null);
            }
        }
        if (it.hasNext()) {
            String arg = it.next().trim();
            // Each of the five fixed levels uses the same rule: empty or "#" becomes null, and
            // anything else must decode. A token that does not decode goes through that level's
            // decode method, which declares UnknownJanisIdException.
            refs.setDatatypeId(((arg.length()>0)&&!WILDCARD.equals(arg)) ? DataTypeId.decode(arg) : null);
        }
        if (it.hasNext()) {
            String arg = it.next().trim();
            refs.setDatasetId(((arg.length()>0)&&!WILDCARD.equals(arg)) ? DataSetId.decode(arg) : null);
        }
        if (it.hasNext()) {
            String arg = it.next().trim();
            refs.setCategoryId(((arg.length()>0)&&!WILDCARD.equals(arg)) ? CategoryId.decode(arg) : null);
        }
        if (it.hasNext()) {
            String arg = it.next().trim();
            refs.setMaterialId(((arg.length()>0)&&!WILDCARD.equals(arg)) ? MaterialId.decode(arg) : null);
        }
        if (it.hasNext()) {
            String arg = it.next().trim();
            refs.setDatablockId(((arg.length()>0)&&!WILDCARD.equals(arg)) ? DataBlockId.decode(arg) : null);
        }
        // Counts DataIds actually stored, so skipped X4Part tokens do not leave gaps. Example:
        // tokens "A", "X4Part1", "B" after an EXFOR DataId at index 0 give indexes 1 for A and 2
        // for B.
        int iDataId = 0;
        while (it.hasNext()) {
            String arg = it.next().trim();
            // Special treatment for EXFOR X4Parts
            if (arg.startsWith("X4Part") && (refs.getDataId() instanceof EXFOR_DataId)) {
                continue;
            }
            // A wildcard DataId is stored as null at its index but still uses up that index, so
            // later DataIds keep their positions.
            refs.setDataId(iDataId++, ((arg.length()>0)&&!WILDCARD.equals(arg)) ? decodeDataId(arg) : null);
        }
        // Never null. With an empty argument list every level is left as the new RelativesRefs
        // created it.
        return refs;
    }
    
    /** Parses args as an absolute Refs expression */
    public static AbsoluteRefs parseAbsoluteRefs(String[] args) throws UnknownJanisIdException {
        // Same array-to-list copy as the relative overload, keeping one parsing path for absolute
        // expressions.
        List<String> argsList = new ArrayList<>(args.length);
        for (int i=0;i<args.length;i++) {
            argsList.add(args[i]);
        }
        return parseAbsoluteRefs(argsList);
    }
    
    
    /** Parses args as an absolute Refs expression */
    public static AbsoluteRefs parseAbsoluteRefs(List<String> args) throws UnknownJanisIdException {
        // Unlike the relative parser, "#" has no wildcard meaning here: every token after the
        // first is passed straight to its level's decode method.
        AbsoluteRefs refs = new AbsoluteRefs();
        Iterator<String> it = args.iterator();
        if (it.hasNext()) {
            String arg = it.next().trim();
            // Only an empty first token skips connection lookup. A "#" is treated as a label and
            // is rejected unless it matches a pool label or contains a colon after its first
            // character.
            if ((arg.length()>0)) {
                JanisConnectionsPool.getInstance().initFromSettings(false);
                Set<JanisConnectionId> connIds = JanisConnectionsPool.getInstance().getConnectionsIds(JanisConnectionsPool.ANY_STATE);
                for (JanisConnectionId connId: connIds) {
                    if (connId.getLabel().equals(arg)) {
                        refs.setConnectionId(connId);
                        // Same rule as in the relative parser: only pool state 1 leads to a
                        // connect attempt before the id is used.
                        if (JanisConnectionsPool.getState(connId)==1) {
                            try {
                                JanisConnectionsPool.connect(connId, false);
                            } catch (JanisConnectionException e) {
                                throw new UnknownJanisIdException(JanisId.Level.CONNECTIONID, "Cannot connect to [" + connId.getLabel() + "]", e);
                            }
                        }
                        break;
                    }
                }
                // Falls back to building a connection id from the string when no pool label
                // matched; the colon rule below decides whether that is tried.
                if (refs.getConnectionId()==null) {
                    // Check if it can be decoded as a connection id string
                    if (arg.indexOf(':')>0) {
                        refs.setConnectionId(JanisConnectionIdFactory.buildFromString(arg));
                    } else {
                        throw new UnknownJanisIdException(JanisId.Level.CONNECTIONID, "Unknown connection [" + arg + "]");
                    }
                }
            }
        }
        if (it.hasNext()) {
            String arg = it.next().trim();
            // Empty tokens are not turned into null at these levels; what an empty string decodes
            // to is left to each decode method.
            refs.setDatatypeId(DataTypeId.decode(arg));
        }
        if (it.hasNext()) {
            String arg = it.next().trim();
            refs.setDatasetId(DataSetId.decode(arg));
        }
        if (it.hasNext()) {
            String arg = it.next().trim();
            refs.setCategoryId(CategoryId.decode(arg));
        }
        if (it.hasNext()) {
            String arg = it.next().trim();
            refs.setMaterialId(MaterialId.decode(arg));
        }
        if (it.hasNext()) {
            String arg = it.next().trim();
            refs.setDatablockId(DataBlockId.decode(arg));
        }
        // Same index counting as in the relative parser: skipped X4Part tokens do not take an
        // index.
        int iDataId = 0;
        while (it.hasNext()) {
            String arg = it.next().trim();
            // Special treatment for EXFOR X4Parts
            if (arg.startsWith("X4Part") && (refs.getDataId() instanceof EXFOR_DataId)) {
                continue;
            }
            // Every DataId token must decode; a token that no registered class accepts ends the
            // whole parse with UnknownJanisIdException.
            refs.setDataId(iDataId++, decodeDataId(arg));
        }
        return refs;
    }
    
    /** Decodes a DataId from its one line node encoding */
    public static DataId decodeDataId(String arg) throws UnknownJanisIdException {

        // Tries each registered class in list order and returns the first DataId produced. Each
        // failure below is logged and the loop moves on to the next class rather than stopping.
        for (Class<?> dataIdClass: registeredDataIds) {
            try {
                // Looks up a public method named decode with a single String parameter, including
                // inherited ones. A class without one is logged and skipped.
                Method decodeMthd = dataIdClass.getMethod("decode", String.class);
                // The null receiver works because decode is called as a static method; the string
                // is passed as given, with no trimming here.
                Object result = decodeMthd.invoke(null, arg);
                // A null result is read as "not this class's format" and is not logged, so the
                // next class is tried.
                if (result==null) {
                    continue;
                }
                
                // Guards the cast below. A decode returning some other type is logged and skipped
                // instead of failing the cast.
                if (!(result instanceof DataId)) {
                    logger.error("DataId class decode method has returned a "+result.getClass() + " instance");
                    continue;
                }
                // The first accepted string stops the search, so any later class that would also
                // accept it is never asked.
                return (DataId)result;
            } catch (NoSuchMethodException e) {
                logger.error("Registered DataId class do not implement decode method : " + dataIdClass);
            } catch (SecurityException e) {
                logger.error("Cannot retrieve decode method of " + dataIdClass, e);
            } catch (IllegalAccessException e) {
                logger.warn("Cannot call decode method of class "+dataIdClass+" (IllegalAccessException)");
            } catch (InvocationTargetException e) {
                // Exceptions thrown inside a decode method arrive wrapped here; the cause is not
                // logged and that class is treated as not matching.
                logger.warn("Cannot call decode method of class "+dataIdClass+" (InvocationTargetException)");
            }
        }

        // Reached when every registered class returned null, returned a non-DataId or failed. The
        // input string is included in the message.
        throw new UnknownJanisIdException(JanisId.Level.DATAID, "Unknown Data : [" + arg +"]");
    }
    
    /** 
     * Decode a JanisId that is not a ConnectionId
     * @param depth the level of the JanisId (1 for DatatypeId, ..., 5 for DatablockId, 0 invalid level for connectionId,
     * and other levels for DataId)
     */
    public static JanisId decodeJanisId(int depth, String arg) throws UnknownJanisIdException {
        // Depths 1 to 5 map to the fixed levels. Any other value, including negative numbers,
        // reaches the default branch and is decoded as a DataId.
        switch (depth) {
        case 0:
            // Connection ids cannot be built here because they are resolved through the connection
            // pool, so depth 0 is rejected outright.
            throw new IllegalArgumentException("ConnectionId not unsupported");
        case 1:
            return DataTypeId.decode(arg);
        case 2:
            return DataSetId.decode(arg);
        case 3:
            return CategoryId.decode(arg);
        case 4:
            return MaterialId.decode(arg);
        case 5:
            return DataBlockId.decode(arg);
        default:
            // Depth is not passed on, so the DataId class is chosen only by which registered
            // decode accepts the string, not by its position.
            return decodeDataId(arg);
        }
    }

  /** 
     * Encodes a relatives Refs expression
     */
    public static String codeRelativesRefs(Refs refs, String separator) {
        // Length controls only where separators go. Example with separator "!", connection "L",
        // datatype "T", dataset "S", all deeper levels null and length 3: the result is "L!T!S".
        int refsLength = refs.length();
        StringBuilder sb = new StringBuilder();
        // Null levels are written as empty strings, so a wildcard shows up as nothing between two
        // separators, for example "L!!S" when the datatype is null.
        sb.append(refs.getConnectionId()==null ? "" : refs.getConnectionId().getLabel());
        // Each separator goes before a level only when the length reaches past the level before
        // it. A length of 1 therefore yields just the connection label with no separator at all.
        if (refsLength>1) sb.append(separator);
        sb.append(refs.getDatatypeId()==null ? "" : refs.getDatatypeId().code());
        if (refsLength>2) sb.append(separator);
        sb.append(refs.getDatasetId()==null ? "" : refs.getDatasetId().code());
        if (refsLength>3) sb.append(separator);
        sb.append(refs.getCategoryId()==null ? "" : refs.getCategoryId().code());
        if (refsLength>4) sb.append(separator);
        sb.append(refs.getMaterialId()==null ? "" : refs.getMaterialId().code());
        if (refsLength>5) sb.append(separator);
        sb.append(refs.getDatablockId()==null ? "" : refs.getDatablockId().code());
        // DataIds come after the five fixed levels, so DataId i sits at hierarchy position 6+i;
        // its separator is written only when the length exceeds 6+i.
        DataId[] dataIds = refs.getDataIds();
        for (int i=0;i<dataIds.length;i++) {
            if (refsLength>6+i) sb.append(separator);
            // Null DataIds become empty strings, matching how the relative parser reads an empty
            // token back as null.
            sb.append(dataIds[i]==null ? "" : dataIds[i].code());
        }
        return sb.toString();
    }

    /**
     * Dispatches on the runtime type of the id and returns that type's code(); the checks run in a
     * fixed order and the first match wins. A null id throws IllegalArgumentException, and an id
     * that is none of the six listed types throws IllegalStateException.
     */
    public static String codeJanisId(JanisId id) {
        if (id==null) throw new IllegalArgumentException("id is null");
        if (id instanceof DataTypeId) {
            return ((DataTypeId)id).code();
        }
        if (id instanceof DataSetId) {
            return ((DataSetId)id).code();
        }
        if (id instanceof CategoryId) {
            return ((CategoryId)id).code();
        }
        if (id instanceof MaterialId) {
            return ((MaterialId)id).code();
        }
        if (id instanceof DataBlockId) {
            return ((DataBlockId)id).code();
        }
        // DataId is checked after the five fixed levels, so an id that matched an earlier check
        // never reaches this branch.
        if (id instanceof DataId) {
            return ((DataId)id).code();
        }
        // The message includes both the id's string form and its class name to help identify the
        // unexpected type.
        throw new IllegalStateException("Unsupported id : ["+id + "] (" + id.getClass()+"]");
    }
}
