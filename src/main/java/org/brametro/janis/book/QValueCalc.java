/*
 * Computes reaction Q values from tabulated mass excesses. loadMassExcess must run first: it fills
 * the instance's mass-excess map in keV from a Nubase node per isotope, and any isotope it did not
 * load later yields NaN. For a target, projectile and residual nucleus,
 * generateAllEjectilesCombinations splits the leftover protons and neutrons into every set of
 * outgoing particles by recursing through distributeZN and then distributeN. computeQValue turns
 * atomic masses into a Q value in keV, and computeQValues builds one Reaction per combination with
 * a known mass, adds the capture case when it applies, and sorts by decreasing Q.
 */
package org.brametro.janis.book;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brametro.janis.JanisSettings;
import org.brametro.janis.Versions;
import org.brametro.janis.connection.HelloAnswer;
import org.brametro.janis.connection.JanisConnectionException;
import org.brametro.janis.connection.JanisConnectionId;
import org.brametro.janis.connection.JanisReadConnection;
import org.brametro.janis.connection.JanisThreadSafeReadConnection;
import org.brametro.janis.connection.pool.JanisConnectionsPool;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataSetId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.IsotopeMaterialId;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.JanisId;
import org.brametro.janis.db.JanisIdSet;
import org.brametro.janis.format.nubase.data.NubaseLine;
import org.brametro.settings.FactorySettings;
import org.brametro.settings.PersistentSettings;

public class QValueCalc {

	private static double AMU = 931.494013; // Atomic Mass Unit in MeV
	
	/**
	 * Immutable result of one reaction channel; qValue is in keV as produced by computeQValue.
	 */
	public static class Reaction {
		private final IsotopeMaterialId targetId;	
		private final IsotopeMaterialId projectileId;	
		private final IsotopeMaterialId residualId;
		private final EjectilesCombination ejectiles;
		private final double qValue;
		
		public Reaction(IsotopeMaterialId targetId, IsotopeMaterialId projectileId, IsotopeMaterialId residualId, EjectilesCombination ejectiles, double qValue) {
			this.targetId = targetId;
			this.projectileId = projectileId;
			this.residualId = residualId;
			this.ejectiles = ejectiles;
			this.qValue = qValue;
		}

		public IsotopeMaterialId getTargetId() {
			return targetId;
		}
		
		public IsotopeMaterialId getProjectileId() {
			return projectileId;
		}
		
		public IsotopeMaterialId getResidualId() {
			return residualId;
		}

		public EjectilesCombination getEjectiles() {
			return ejectiles;
		}
		
		public double getQValue() {
			return qValue;
		}
		
		// ASCII format
		@Override
		public String toString() {
			return toString(false);
		}

		// Short format UTF8 or ASCII
		public String toString(boolean unicode) {
			StringBuilder sb = new StringBuilder();
			sb.append(targetId.toShortString());
			sb.append('(');
			sb.append(projectileId.toParticleString(unicode));
			sb.append(',');
			sb.append(ejectiles.toString(unicode));
			sb.append(')');
			sb.append(residualId.toShortString());
			return sb.toString();
		}		
	}
	
	public static class QValuesComparator implements Comparator<Reaction> {

		/**
		 * Shared stateless instance; the private constructor keeps callers on it, and
		 * computeQValues wraps it in reverseOrder for a descending sort.
		 */
		public static final QValuesComparator INSTANCE = new QValuesComparator();
		
		private QValuesComparator() {
		}

		@Override
		public int compare(Reaction r1, Reaction r2) {
			return Double.compare(r1.getQValue(), r2.getQValue());
		}

	}
	
	/**
	 * Parallel arrays where index i pairs a particle (Z, N, state 0) with how many of it are
	 * emitted; the constructor checks only that the lengths match and stores the arrays as given,
	 * and the getters return those same arrays.
	 */
	public static class EjectilesCombination {
		private final int multiplicities[];
		private final IsotopeMaterialId ejectiles[];
		
		public EjectilesCombination(int multiplicities[], IsotopeMaterialId ejectiles[]) {
			if (multiplicities.length != ejectiles.length)
				throw new IllegalArgumentException("Arrays lengths mismatch");
			
			this.multiplicities = multiplicities;
			this.ejectiles = ejectiles;
		}
		
		public int[] getMultiplicities() {
			return multiplicities;
		}
		
		public IsotopeMaterialId[] getEjectiles() {
			return ejectiles;
		}
		
		/**
		 * True when every multiplicity is zero, which includes the empty arrays computeQValues
		 * uses for capture.
		 */
		public boolean isCapture() {
			for(int i=0; i<ejectiles.length; i++) {
				if (multiplicities[i] != 0)
					return false;
			}
			
			return true;
		}
		
		// TODO : return an UTF8 string
		public String toDebugString() {
			StringBuilder sb = new StringBuilder();
			for(int i=0; i<ejectiles.length; i++) {
				if (i > 0) 
					sb.append(' ');

				for(int j=0; j<multiplicities[i]; j++) {
					if (j>0)
						sb.append(' ');

					sb.append('(').append(ejectiles[i].getZ()).append(',').append(ejectiles[i].getN()).append(')');
				}
			}
			return sb.toString();
		}
		
		// ASCII format
		@Override
		public String toString() {
			return toString(false);
		}

		// Short format in UTF8 or ASCII
		public String toString(boolean unicode) {
			// A capture has no outgoing particle, so the emitted gamma is printed instead.
			if (isCapture())
				return unicode ? "\u03B3" : "g";
			
			StringBuilder sb = new StringBuilder();
			for(int i=0; i<ejectiles.length; i++) {
				if (i > 0) 
					sb.append('+');
	
				// A count of 1 is left implicit, so only repeated particles carry a number prefix.
				if (multiplicities[i] != 1)
					sb.append(multiplicities[i]);
				
				sb.append(ejectiles[i].toParticleString(unicode));
			}
			return sb.toString();
		}
	}
	
	/**
	 * Mass excess in keV keyed by isotope id, state included; filled only by loadMassExcess, and a
	 * later load replaces entries for the same isotopes.
	 */
	private final Map<IsotopeMaterialId, BigDecimal> massExcessMap = new HashMap<IsotopeMaterialId, BigDecimal>();
	
	// Incident particle of a datatype as (Z, N, state); null if none applies
	public static IsotopeMaterialId datatypeId2IncidentProjectile(DataTypeId datatypeId) {
		// Each case builds a new ground-state id; gamma maps to (0,0,0), which getAtomicMass
		// treats as having zero mass.
		if (datatypeId.equals(DataTypeId.INTER_NEUTRON))
			return new IsotopeMaterialId(0,1,0);
		if (datatypeId.equals(DataTypeId.INTER_PROTON))
			return new IsotopeMaterialId(1,0,0);
		if (datatypeId.equals(DataTypeId.INTER_ALPHA))
			return new IsotopeMaterialId(2,2,0);
		if (datatypeId.equals(DataTypeId.INTER_DEUTERON))
			return new IsotopeMaterialId(1,1,0);
		if (datatypeId.equals(DataTypeId.INTER_GAMMA))
			return new IsotopeMaterialId(0,0,0);
		if (datatypeId.equals(DataTypeId.INTER_HE3))
			return new IsotopeMaterialId(2,1,0);
		if (datatypeId.equals(DataTypeId.INTER_TRITON))
			return new IsotopeMaterialId(1,2,0);
		if (datatypeId.equals(DataTypeId.INTER_ELECTRON))
			return null; // TODO : Check if this is correct ?
		
		return null;
	}

	/**
	 * Reads the mass excesses of one Nubase evaluation, named by nubaseEvaluation, through the
	 * given connection into massExcessMap.
	 */
	public void loadMassExcess(JanisReadConnection conn, String nubaseEvaluation) throws JanisConnectionException {
		AbsoluteRefs catRefs = new AbsoluteRefs();
		catRefs.setConnectionId(conn.getConnectionId());
		catRefs.setDatatypeId(DataTypeId.NUCLEAR_PROPERTIES);
		catRefs.setDatasetId(new DataSetId(nubaseEvaluation));
		catRefs.setCategoryId(CategoryId.BASIC);
		// The children of the nuclear-properties/evaluation/basic category are the materials of
		// that evaluation.
		JanisIdSet matIds = conn.getChildren(catRefs);
		
		Iterator<JanisId> it = matIds.iterator();
		while (it.hasNext()) {
			MaterialId matId = (MaterialId)it.next();
			// Materials that are not isotopes have no single mass excess and are skipped.
			if (matId instanceof IsotopeMaterialId) {
				IsotopeMaterialId isotopeId = (IsotopeMaterialId)matId;
				AbsoluteRefs r = new AbsoluteRefs(catRefs);
				r.setMaterialId(isotopeId);
				r.setDatablockId(MaterialDatablockId.NUBASE_INFO);
				r.setDataId(0, new NubaseLine.Id(isotopeId));
				
				NubaseLine nubase = (NubaseLine)conn.getJanisNode(r);
				// A null value means the evaluation gives no mass excess, so the isotope stays
				// absent and getMassExcess returns NaN for it.
				BigDecimal massExcess = nubase.getMassExcess().getValue(); // in keV
				if (massExcess != null) {
					massExcessMap.put(isotopeId, massExcess);
				}
			}
		}
	}
	
	/**
	 * Distribute atoms : length determines number of ejected particles
	 */
	public List<EjectilesCombination> generateAllEjectilesCombinations(IsotopeMaterialId targetId, IsotopeMaterialId projectileId, IsotopeMaterialId residualId, int nbEjectilesMax, boolean onlyLightParticles) {
		// Protons and neutrons of target plus projectile
		int nbZ = targetId.getZ() + projectileId.getZ();
		int nbN = targetId.getN() + projectileId.getN();
		
		int resZ = residualId.getZ();
		int resN = residualId.getN();
		
		// Nucleons of target plus projectile not kept by the residual must leave as ejectiles; for
		// Cd110 (48,62) plus a deuteron (1,1) giving Pd107 (46,61) that is 3 protons and 2
		// neutrons.
		int ejectilesZ = nbZ - resZ;
		int ejectilesN = nbN - resN;
		
		// Each ejectile holds at least one nucleon, so the nucleon count bounds how many particles
		// there can be: 5 in the example above. When both counts are zero the loop below never
		// runs and the list is empty.
		int nbEjectilesPossible = ejectilesZ + ejectilesN;
		
		if (nbEjectilesMax < 0) {
			// No limit
			nbEjectilesMax = nbEjectilesPossible;
		} else {
			nbEjectilesMax = Math.min(nbEjectilesMax, nbEjectilesPossible);
		}
		
		// One pass per particle count; each pass starts from fresh zeroed arrays, and the
		// recursion fills them in place.
		List<EjectilesCombination> result = new ArrayList<EjectilesCombination>();
		// For each number of baskets (ejected particles)
		// Minimum is 1, capture is not computed here
		for(int nbEjectiles=1; nbEjectiles<=nbEjectilesMax; nbEjectiles++) {
			// Create baskets
			int basketsZ[] = new int[nbEjectiles];
			int basketsN[] = new int[nbEjectiles];
			result.addAll(distributeZN(basketsZ, basketsN, 0, 0, ejectilesZ, ejectilesN, onlyLightParticles));
		}
		
		return result;
	}
	
	/**
	 * Assigns every split of the remaining protons over the baskets: baskets before the last try
	 * each count from 0 to what remains, and the last takes the rest. Once all Z values are fixed,
	 * the neutrons are handed to distributeN.
	 */
	private List<EjectilesCombination> distributeZN(int basketsZ[], int basketsN[], int iBasketZ, int iBasketN, int nbRemainZ, int nbRemainN, boolean onlyLightParticles) {
		if (iBasketZ == basketsZ.length-1) {
			basketsZ[iBasketZ] = nbRemainZ;
			return distributeN(basketsZ, basketsN, iBasketN, nbRemainN, onlyLightParticles);
		} else {
			List<EjectilesCombination> result = new ArrayList<EjectilesCombination>();
			for(int i=0; i<=nbRemainZ; i++) {
				basketsZ[iBasketZ] = i;
				result.addAll(distributeZN(basketsZ, basketsN, iBasketZ+1, iBasketN, nbRemainZ-i, nbRemainN, onlyLightParticles));
			}
			return result;
		}
	}
	
	/**
	 * Same split for neutrons over baskets whose Z values are already fixed. At the last basket
	 * the full assignment is checked and turned into at most one combination.
	 */
	private List<EjectilesCombination> distributeN(int basketsZ[], int basketsN[], int iBasketN, int nbRemainN, boolean onlyLightParticles) {
		int nbBaskets = basketsZ.length;
		if (iBasketN == basketsN.length-1) {
			basketsN[iBasketN] = nbRemainN;
			
			// Baskets must be non-empty and ordered by increasing A (Z + N),
			// then by increasing Z for equal A, so each combination is kept once
			boolean keep = true;			
			// With one proton and one neutron in two baskets, (1,0),(0,1) fails the Z order at
			// equal A, while (0,1),(1,0) is kept, so the pair appears once as n+p.
			for(int i=0; i<nbBaskets; i++) {
				if (basketsZ[i] == 0 && basketsN[i] == 0) {
					keep = false;
					break;
				}
				
				if (i<nbBaskets-1 && (basketsZ[i] + basketsN[i]) > basketsZ[i+1] + basketsN[i+1]) {
					keep = false;
					break;
				}
				
				if (i<nbBaskets-1 && (basketsZ[i] + basketsN[i]) == basketsZ[i+1] + basketsN[i+1] && basketsZ[i] > basketsZ[i+1]) {
					keep = false;
					break;
				}
				
				// With the flag set, one heavy fragment rejects the whole assignment; in the Cd110
				// example the single basket (3,2) is dropped.
				if (onlyLightParticles && !isLightParticle(basketsZ[i], basketsN[i])) {
					keep = false;
					break;
				}
			}
						
			if (!keep)
				return Collections.emptyList();
			
			// Group identical ejectiles
			int iEjectiles = 0;
			int tmpMultiplicities[] = new int[nbBaskets];
			IsotopeMaterialId tmpEjectiles[] = new IsotopeMaterialId[nbBaskets];
			// Because the kept baskets are sorted, identical particles sit next to each other, and
			// the inner loop advances i over each run. Baskets (0,1),(0,1),(1,0) give
			// multiplicities {2,1} for a neutron and a proton.
			for(int i=0; i<nbBaskets; i++) {
				int j=i;
				while (i+1 < nbBaskets && basketsZ[i+1]==basketsZ[j] && basketsN[i+1]==basketsN[j]) 
					i++;
				
				tmpMultiplicities[iEjectiles] = i-j+1;
				tmpEjectiles[iEjectiles] = new IsotopeMaterialId(basketsZ[j], basketsN[j], 0);
				iEjectiles++;
			}
			
			// The temporary arrays are sized for the worst case of all-distinct baskets, so they
			// are trimmed to the number of distinct particles. New arrays are needed because the
			// basket arrays keep being overwritten by the recursion.
			int multiplicities[] = new int[iEjectiles];
			IsotopeMaterialId ejectiles[] = new IsotopeMaterialId[iEjectiles];
			System.arraycopy(tmpMultiplicities, 0, multiplicities, 0, iEjectiles);
			System.arraycopy(tmpEjectiles, 0, ejectiles, 0, iEjectiles);
			
			EjectilesCombination comb = new EjectilesCombination(multiplicities, ejectiles);
			
			return Collections.singletonList(comb);
		} else {
			List<EjectilesCombination> result = new ArrayList<EjectilesCombination>();
			for(int i=0; i<=nbRemainN; i++) {
				basketsN[iBasketN] = i;
				result.addAll(distributeN(basketsZ, basketsN, iBasketN+1, nbRemainN-i, onlyLightParticles));
			}
			return result;
		}
	}
	
	/**
	 * Accepts the six (Z,N) pairs that datatypeId2IncidentProjectile also uses for the neutron,
	 * proton, deuteron, triton, He3 and alpha projectiles.
	 */
	private boolean isLightParticle(int z, int n) {
		if (z==0 && n==1)
			return true;
		if (z==1 && n==0)
			return true;
		if (z==1 && n==1)
			return true;
		if (z==1 && n==2)
			return true;
		if (z==2 && n==1)
			return true;
		if (z==2 && n==2)
			return true;

		return false;
	}
	
	/**
	 * Get mass excess in keV (NaN if unknown)
	 */
	public double getMassExcess(IsotopeMaterialId isotopeId) throws JanisConnectionException {
		// NaN for any isotope not loaded, so the missing value carries through getAtomicMass and
		// computeQValue instead of throwing.
		BigDecimal bd = massExcessMap.get(isotopeId);
		return bd==null ? Double.NaN : bd.doubleValue();
	}
	
	/**
	 * Get mass includes electrons
	 */
	public double getAtomicMass(IsotopeMaterialId isotopeId) throws JanisConnectionException {
		// The massless (0,0,0) id needs no table entry; without this check it would look up a mass
		// excess and become NaN.
		if (isotopeId.getZ()==0 && isotopeId.getA()==0 && isotopeId.getState()==0)
			return 0.;

		double massNumber = isotopeId.getA();
		double massExcess = getMassExcess(isotopeId) / 1000.;

		// keV becomes MeV above, and dividing by the MeV value of one mass unit gives atomic mass
		// units: A=4 with an excess of -1000 keV gives 4 - 1/931.494013 = 3.998926.
		return massNumber + massExcess / AMU;
	}
	
	public double computeQValue(IsotopeMaterialId targetId, IsotopeMaterialId projectileId, IsotopeMaterialId residualId, EjectilesCombination ejectiles) throws JanisConnectionException {
		// Uses atomic masses on both sides; electron counts balance because the ejectiles and
		// residual together carry exactly the protons of target plus projectile.
		double restMassLeft = getAtomicMass(targetId) + getAtomicMass(projectileId);
		double restMassRight = getAtomicMass(residualId);
		
		int mults[] = ejectiles.getMultiplicities(); 
		IsotopeMaterialId ejecs[] = ejectiles.getEjectiles();
		for(int i=0; i<ejecs.length; i++) {
			restMassRight += mults[i] * getAtomicMass(ejecs[i]);
		}

		// Rest-mass difference in mass units, converted by AMU to MeV and then to keV; a heavier
		// left side gives a positive Q.
		return (restMassLeft - restMassRight) * AMU * 1000.;
	}
	
	/**
	 * Compute the Q values in the decreasing order 
	 * @param nbEjectilesMax Number of particles flying away from nucleus (if < 0, no limit)
	 * @param onlyLightParticles Only light particles, heavier than alpha particles are ignored from the combination
	 */
	public List<Reaction> computeQValues(IsotopeMaterialId targetId, IsotopeMaterialId projectileId, IsotopeMaterialId residualId, int nbEjectilesMax, boolean onlyLightParticles) throws JanisConnectionException {
		List<Reaction> result = new ArrayList<Reaction>();
		// Combinations containing an isotope without a known mass get a NaN Q and are left out
		// below.
		List<EjectilesCombination> combs = generateAllEjectilesCombinations(targetId, projectileId, residualId, nbEjectilesMax, onlyLightParticles);
		
		for(EjectilesCombination ejectiles : combs) {
			double qValue = computeQValue(targetId, projectileId, residualId, ejectiles);
			if (!Double.isNaN(qValue))
				result.add(new Reaction(targetId, projectileId, residualId, ejectiles, qValue));
		}
		
		// Compute capture if possible
		if ((targetId.getZ() + projectileId.getZ()) == residualId.getZ() && (targetId.getN() + projectileId.getN()) == residualId.getN()) {
			EjectilesCombination noEjectiles = new EjectilesCombination(new int[0], new IsotopeMaterialId[0]);
			double qValueCapture = computeQValue(targetId, projectileId, residualId, noEjectiles);
			result.add(new Reaction(targetId, projectileId, residualId, noEjectiles, qValueCapture));
		}
		
		// Descending Q, with the largest value first.
		Collections.sort(result, Collections.reverseOrder(QValuesComparator.INSTANCE));
		return result;
	}
	
	/**
	 * Example run: reads settings, looks up a named connection in the pool and exits if it is
	 * absent, loads one evaluation, prints one atomic mass, and then lists every light-particle
	 * channel with its Q value.
	 */
	public static void main(String args[]) {
		try {
			settingsInitialization();
		
			String connectionStr = "XE";
		
			// Connection
	        JanisConnectionsPool.getInstance().initFromSettings(false);
	        JanisConnectionId connId = JanisConnectionsPool.getInstance().getConnectionId(connectionStr);
	        if (connId == null) {
	             System.err.println("Connection ["+connectionStr+"] not found");
	             System.exit(-1);
	        }
	        JanisReadConnection conn = openConnection(connId);
	        
	        IsotopeMaterialId targetId = new IsotopeMaterialId(48,62,0); // Cd110
	        IsotopeMaterialId projectileId = new IsotopeMaterialId(1,1,0); // deuteron
	        IsotopeMaterialId residualId = new IsotopeMaterialId(46,61,0); // Pd107
	        
	        QValueCalc qCalc = new QValueCalc();
	        qCalc.loadMassExcess(conn, "Nubase 2020");
	        
	        IsotopeMaterialId u236 = new IsotopeMaterialId(92,144,0);
	        System.out.println(u236.toShortString()+":"+qCalc.getAtomicMass(u236));
	                
	        // A limit of -1 means no cap on particle count; the channels include, for example, p
	        // plus alpha and triton plus He3.
	        List<EjectilesCombination> combs = qCalc.generateAllEjectilesCombinations(targetId, projectileId, residualId, -1, true);
	        
	        for(EjectilesCombination ejectiles : combs) {
	        	// Calls computeQValue directly, so unlike computeQValues the output includes NaN
	        	// values, has no capture entry and is not sorted.
	        	double qValue = qCalc.computeQValue(targetId, projectileId, residualId, ejectiles);
	        	System.out.println(ejectiles.toDebugString()+" = "+ejectiles+" -> Q-Value="+qValue);
	        }
	        System.out.println(combs.size()+" combinations");
	        
	        conn.shutdown();
		} catch(Throwable t) {
			t.printStackTrace(System.err);
		}
        
	}
	
	private static JanisReadConnection openConnection(JanisConnectionId connectionId) throws JanisConnectionException {                                
	    System.out.println("Open connection "+connectionId.toString());

        JanisReadConnection rawConnection = connectionId.openConnection();
        // The hello answer carries an optional server message and the datatype and category ids,
        // which are registered with DataTypeId and CategoryId before the connection is returned
        // inside a JanisThreadSafeReadConnection.
        HelloAnswer helloAnswer = rawConnection.hello();
        if (helloAnswer.getMessage() != null) {
            System.out.println(helloAnswer.getMessage());
        }
               
        DataTypeId.register(helloAnswer.getDatatypeIds());
        CategoryId.register(helloAnswer.getCategoryIds());
        
        return new JanisThreadSafeReadConnection(rawConnection);
	}
	
	/**
	 * Links three settings sources with setSuccessor, the versioned persistent settings file
	 * first, then the book defaults, then the factory defaults, and installs the head of that
	 * chain in JanisSettings.
	 */
	public static void settingsInitialization() {
		FactorySettings factorySettings = new FactorySettings("org.brametro.janis.janis_default_settings");
		FactorySettings barnbookSettings = new FactorySettings("org.brametro.janis.book.janis_barnbook_settings");
	    PersistentSettings persistentSettings = new PersistentSettings("janis_"+Versions.getVersionSettings()+"_settings.txt" );
	    persistentSettings.setSuccessor(barnbookSettings);
	    barnbookSettings.setSuccessor(factorySettings);
	    JanisSettings.getInstance().initialize( persistentSettings );
	}
}
