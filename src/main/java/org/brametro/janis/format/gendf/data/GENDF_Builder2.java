/*
 * Turns raw GENDF sections into tabulated cross sections and fluxes, grouped first by temperature
 * and then by dilution (sigma0). Each addRawSection call splits one raw section into one section
 * and one flux per sigma0 and Legendre order. It reads sigma0 values and neutron group energy
 * bounds from the shared GENDF_GroupsData, then files each result in a dilution node inside its
 * temperature block. When KEEP_ONE_FLUX is set, fluxes wait in fluxMap and are only attached to
 * their nodes by getResult, so getResult must come after the last raw section has been added.
 */
package org.brametro.janis.format.gendf.data;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.gendf.TemperatureId;
import org.brametro.janis.database.local.gendf.GENDFBaseException;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.math.DoubleRange;

/**
 * Builds the GENDF data (sections and fluxes) per temperature and dilution
 * from GENDF raw sections.
 */
public class GENDF_Builder2 {

    // When set, only one flux is kept per temperature and sigma0: the one whose
    // definition range extends the others. The fluxes are then added in getResult().
    private static boolean KEEP_ONE_FLUX = false;

    
    /**
     * Key of fluxMap pairing a temperature with a sigma0; equals compares both with ==, so only
     * exactly equal doubles match.
     */
    private static class TemperatureSigma0Key {
        private final double temperature;
        private final double sigma0;
        public TemperatureSigma0Key(double temperature, double sigma0) {
        	super();
        	this.temperature = temperature;
        	this.sigma0 = sigma0;
        }
		public double getTemperature() {
			return temperature;
		}
        public double getSigma0() {
    		return sigma0;
    	}
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof TemperatureSigma0Key))
				return false;
			TemperatureSigma0Key other = (TemperatureSigma0Key) o;
			return temperature == other.temperature
					&& sigma0 == other.sigma0;
		}
		@Override
		public int hashCode() {
			// Folds each double's 64 bits into an int and sums the two; swapping the values gives
			// the same hash, but equals still tells such keys apart.
			long v = Double.doubleToLongBits(temperature);
			int result = (int) (v ^ (v >>> 32));
			v = Double.doubleToLongBits(sigma0);
			result += (int) (v ^ (v >>> 32));
			return result;
		}
    }

    
    private final GENDF_GroupsData groupsData;
    /**
     * Result tree: each temperature id maps to a block whose entries are dilution nodes keyed by
     * their GENDF_DilutionDatanode.Id.
     */
    private final Map<TemperatureId, Map<DataId, Data>> temperaturesMap;
    /**
     * Only filled when KEEP_ONE_FLUX is set; holds the single flux chosen per temperature and
     * sigma0 until getResult adds it to the tree.
     */
    private final Map<TemperatureSigma0Key, GENDF_Flux> fluxMap; 

    public GENDF_Builder2(GENDF_GroupsData groupsData) {
        super();
        this.groupsData = groupsData;
        this.temperaturesMap = new HashMap<TemperatureId, Map<DataId, Data>>();
        this.fluxMap = new HashMap<TemperatureSigma0Key, GENDF_Flux>();
    }

    
	/**
	 * Row i of As belongs to group IGs[i], a 1-based group number: group IG spans neutron
	 * boundaries IG-1 to IG. Any ENDF_Exception raised while building or checking the tables is
	 * rethrown wrapped in a GENDFBaseException.
	 */
	public void addRawSection(GENDF_RawSection rawSection, int MT, double TEMPIN) throws BaseException {
    	final int NL = rawSection.getNL();
    	final int NZ = rawSection.getNZ();
    	final double [][] As = rawSection.getAs();
    	final int [] IGs = rawSection.getIGs();

		// Only the last entry is checked against its predecessor: IGs {3,4,5,9} gives 9 != 5+1, so
		// 3 groups are kept and group 9 is ignored, while IGs {3,4,5} keeps all 3.
		int nbNonZeroGroups = As.length;
		final int nbGroupsToKeep;
		if (nbNonZeroGroups == 1) {
			nbGroupsToKeep = 1; 
		} else if (IGs[nbNonZeroGroups - 1] == IGs[nbNonZeroGroups - 2] + 1) {
			nbGroupsToKeep = nbNonZeroGroups; // last value group is defined
		} else { 
			// last group does not follow the previous one: it is dropped
			nbGroupsToKeep = nbNonZeroGroups -1; 
		}
		
		try {
			for (int iSigma0 = 0; iSigma0 < NZ; iSigma0++) {
				double sigma0 = groupsData.getSigma0(iSigma0);
				for (int legendreOrder = 0; legendreOrder < NL; legendreOrder++) {
					// dummy CONT header: its attributes are not used here
					final ENDF_CONT dummyCont = new ENDF_CONT( BigDecimal.ZERO, BigDecimal.ZERO,  0, 0, 1, nbGroupsToKeep+1);
					final ENDF_TAB1 tab1Sigma = new ENDF_TAB1(dummyCont);
					// The table gets nbGroupsToKeep+1 points under a single range of ENDF
					// interpolation law 1, which keeps y constant up to the next x, so each group
					// becomes one histogram step.
					tab1Sigma.addInterpolationRange(nbGroupsToKeep + 1, 1);

					final ENDF_TAB1 tab1Flux = new ENDF_TAB1(dummyCont); 
					tab1Flux.addInterpolationRange(nbGroupsToKeep + 1, 1);
					
					int IG = -1; // stays -1 while no group has been read
					double sigma = 0.;
					double flux = 0.;
					for (int iGroup = 0; iGroup < nbGroupsToKeep; iGroup++) {
						IG = IGs[iGroup];
						// Each point sits at the lower energy bound of its group.
						double e = groupsData.getNeutronGroupsBoundaries(IG -1);
						// Each row of As holds NL*NZ flux values, then NL*NZ cross section values,
						// both ordered by sigma0 then Legendre order. For example, NL=2, NZ=3,
						// iSigma0=1, legendreOrder=1 gives flux column 3 and sigma column 6+3=9.
						flux = As[iGroup][iSigma0 * NL + legendreOrder];
						sigma = As[iGroup][NL * NZ + iSigma0 * NL + legendreOrder];						
						tab1Sigma.addData(e, sigma);
						tab1Flux.addData(e, flux);						
					}
					if (IG != -1) {
						// compute the last energy bound
						double e = groupsData.getNeutronGroupsBoundaries(IG);
						// The last group's values are repeated at its upper bound, giving the
						// final histogram step an end point.
						tab1Sigma.addData(e, sigma);
						tab1Flux.addData(e, flux);						
					}
					tab1Sigma.check();
					tab1Flux.check();
					
					// One section and one flux are made per sigma0 and Legendre order, so a raw
					// section with NZ=3 and NL=2 adds 6 of each.
					final GENDF_Section gSection = new GENDF_Section(MT, legendreOrder, NL, tab1Sigma);								
					addSection(gSection, sigma0, TEMPIN);
					
					final GENDF_Flux  gFlux = new GENDF_Flux(MT, legendreOrder, NL, tab1Flux);
					addFlux(gFlux, sigma0, TEMPIN);
				}
			}
		} catch (ENDF_Exception e) {
			throw new GENDFBaseException(e);
		}
	}

    /**
     * Returns the data block of the given temperature, creating it if needed. 
     * @param temperature 
     * @return the data block of the given temperature, creating it if needed.
     */
    private Map<DataId, Data> getOrCreateTemperatureDatablock(double temperature) {
    	// The lookup relies on TemperatureId's own equals and hashCode to find an existing block.
    	TemperatureId key = new TemperatureId(temperature);
    	final Map<DataId, Data> result;
    	if (!temperaturesMap.containsKey(key)) {
    		result = new HashMap<DataId, Data>();
    		temperaturesMap.put(key, result);
    	} else {
    		result = temperaturesMap.get(key);    		
    	}
    	return result;
    }

    private DataNode getOrCreateDilutionDatanode(Map<DataId, Data> dilution, double sigma0) throws BaseException {
    	// Ids compare sigma0 exactly, so a later call with the same sigma0 returns the node made
    	// by the first. The cast relies on entries under such an id being GENDF_DilutionDatanode
    	// instances, as the ones created here are.
    	DataNodeId id = new GENDF_DilutionDatanode.Id(sigma0);
    	Set<DataId> presentIds = dilution.keySet();
    	GENDF_DilutionDatanode result; 
    	if(!presentIds.contains(id)) {
    		result = new GENDF_DilutionDatanode(sigma0);
    		dilution.put(id, result);
    	} else {
    		result = (GENDF_DilutionDatanode) dilution.get(id);
    	}
    	return result;
    }
    
    /**
     * Sections are always filed at once, unlike fluxes, which may wait in fluxMap.
     */
    private void addSection(GENDF_Section gSection, double sigma0, double temperature) throws BaseException {
        final Map<DataId, Data> temperatureDatablock = getOrCreateTemperatureDatablock(temperature);
        final DataNode dilutionDatanode = getOrCreateDilutionDatanode(temperatureDatablock, sigma0);
        dilutionDatanode.addData(gSection);
    }

    private void addFlux(GENDF_Flux gFlux, double sigma0, double temperature) throws BaseException {
    	if(KEEP_ONE_FLUX) {
        
    		TemperatureSigma0Key key = new TemperatureSigma0Key(temperature, sigma0);
        	GENDF_Flux otherFlux = fluxMap.get(key);
        	if(otherFlux != null) {
        		// current flux exists for current temperature sigma0
        		DoubleRange otherRange = otherFlux.getDefinitionRange(); 
        		DoubleRange newRange = gFlux.getDefinitionRange();
        		// The new flux replaces the stored one only if its range is strictly wider on both
        		// ends. With a stored range [1, 100], a new [0.5, 200] replaces it, but [0.5, 100]
        		// or [200, 300] does not, so on ties the first flux stays.
        		if(newRange.getMin() < otherRange.getMin() && newRange.getMax() > otherRange.getMax()) { 
        			// keep the new flux if it extends the other
            		fluxMap.put(key, gFlux);
        		}
        	} else {
        		fluxMap.put(key, gFlux);
        	
        	}
    	} else {
            final Map<DataId, Data> temperatureDatablock = getOrCreateTemperatureDatablock(temperature);
            final DataNode dilutionDatanode = getOrCreateDilutionDatanode(temperatureDatablock, sigma0);
            dilutionDatanode.addData(gFlux);
    	}
    }

    /**
     * Returns the builder's own map rather than a copy, so later addRawSection calls still change
     * it.
     */
    public Map<TemperatureId, Map<DataId, Data>> getResult() throws BaseException {
    	// update the temperatureMap with the result in the fluxMap
    	if(KEEP_ONE_FLUX) {
        	for(Map.Entry<TemperatureSigma0Key, GENDF_Flux> en : fluxMap.entrySet()) {
        		TemperatureSigma0Key key = en.getKey();
        		// Creates the temperature block and dilution node here if no section for that pair
        		// created them before.
        		final Map<DataId, Data> temperatureDatablock = getOrCreateTemperatureDatablock(key.getTemperature());
        		final DataNode dilutionDatanode = getOrCreateDilutionDatanode(temperatureDatablock, key.getSigma0());
        		GENDF_Flux gFlux = en.getValue();
        		dilutionDatanode.addData(gFlux);
        	}    		
    	} // else : already done
        return temperaturesMap;
    }

}
