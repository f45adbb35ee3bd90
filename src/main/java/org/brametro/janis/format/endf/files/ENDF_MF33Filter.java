/*
 * Adapts the covariance base filter to file 33. The covariances are tied to cross section data,
 * each pair of refs becomes an ENDF_CrossSectionVariance, and the NI sub-subsections always go to
 * the shared parser with the flag false.
 */
package org.brametro.janis.format.endf.files;

import java.io.IOException;

import org.brametro.janis.data.DataId;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.endf.ENDF_FilterContext;
import org.brametro.janis.format.endf.data.cross.ENDF_CrossSection;
import org.brametro.janis.format.endf.data.cross.ENDF_CrossSectionVariance;
import org.brametro.janis.format.endf.data.cross.covariances.CovarianceMatrixComponentNI;
import org.brametro.janis.format.endf.data.cross.covariances.DataPlusVariancesRuntime;
import org.brametro.janis.format.endf.problems.ENDF_Exception;

/**
 * Parses MF33, the covariances of the cross sections.
 */
public class ENDF_MF33Filter extends ENDF_MFCovariancesBaseFilter {

    public ENDF_MF33Filter() {
        // The file number 33 is passed to the base filter.
        super(33);
    }

    @Override
    protected DataId getRelatedDataId() {
        return ENDF_CrossSection.ID;
    }

    @Override
    protected DataPlusVariancesRuntime buildDataPlusVariancesRuntime(RelativesRefs dataRelRefs, RelativesRefs covariancesRelRefs) {
        return new ENDF_CrossSectionVariance(dataRelRefs, covariancesRelRefs);
    }

    @Override
    protected CovarianceMatrixComponentNI parseSubSubsectionNI(ENDF_FilterContext ctx, int MT) throws ENDF_Exception, IOException {
        // Unlike MF31, this flag never depends on the datatype.
        return parseSubSubsectionNIImpl(ctx, MT, false);
    }
}
