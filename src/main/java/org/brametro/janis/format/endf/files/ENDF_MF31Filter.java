/*
 * Adapts the covariance base filter to file 31. The covariances are tied to neutron production
 * data, and each pair of data refs and covariance refs becomes a NeutronProductionVarianceData.
 * The NI sub-subsections go to the shared parser with a flag that is true only for the RADIO
 * datatype.
 */
package org.brametro.janis.format.endf.files;

import java.io.IOException;

import org.brametro.janis.data.DataId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.data.neutronproduction.NeutronProductionData;
import org.brametro.janis.format.endf.data.neutronproduction.NeutronProductionVarianceData;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrixComponentNI;
import org.brametro.janis.format.endf.data.cross.covariances.DataPlusVariancesRuntime;
import org.brametro.janis.format.endf.problems.ENDF_Exception;

/**
 * Parses MF31, the covariances of the numbers of neutrons per fission (nu-bar); in the decay data, those of spontaneous fission.
 */
public class ENDF_MF31Filter extends ENDF_MFCovariancesBaseFilter {

    public ENDF_MF31Filter() {
        // The file number 31 is passed to the base filter.
        super(31);
    }

    @Override
    protected DataId getRelatedDataId() {
        return NeutronProductionData.ID;
    }

    @Override
    protected DataPlusVariancesRuntime buildDataPlusVariancesRuntime(RelativesRefs dataRelRefs, RelativesRefs covariancesRelRefs) {
        return new NeutronProductionVarianceData(dataRelRefs, covariancesRelRefs);
    }

    @Override
    protected CovarianceMatrixComponentNI parseSubSubsectionNI(ENDF_FilterContext ctx, int MT) throws ENDF_Exception, IOException {
        // The flag is true only when the current datatype is RADIO, so the same MF31 layout is
        // read one way for decay data and the other way elsewhere.
        return parseSubSubsectionNIImpl(ctx, MT, DataTypeId.RADIO.equals(ctx.currentRefs.getDatatypeId()));
    }
}
