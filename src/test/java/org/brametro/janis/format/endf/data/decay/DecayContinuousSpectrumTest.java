/*
 * Checks that a continuous decay spectrum tabulated per eV is rescaled when its y range is read in
 * particles per MeV per decay.
 */
package org.brametro.janis.format.endf.data.decay;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.brametro.janis.data.Variable;
import org.brametro.janis.format.endf.records.ENDF_CONT;
import org.brametro.janis.format.endf.records.ENDF_TAB1;
import org.brametro.janis.view.RenderingDataParameters;
import org.brametro.janis.view.RenderingViewer2DParameters;
import org.brametro.math.units.NuclearUnit;
import org.brametro.math.units.Prefix;
import org.junit.Test;

/**
 * The plotted values of a continuous decay spectrum, tabulated per eV.
 */
public class DecayContinuousSpectrumTest {

    @Test
    public void valuesPerEVArePlottedPerMeV() throws Exception {
        // A flat lin-lin TAB1 at 2e-6 per eV from 0 to 1e6 eV; per MeV that is 2e-6 * 1e6 = 2.
        ENDF_TAB1 tab1 = new ENDF_TAB1(new ENDF_CONT(BigDecimal.ONE, BigDecimal.ZERO, 0, 0, 1, 2), new int[] { 2 },
            new int[] { 2 }, new double[] { 0.0, 1.0e6 }, new double[] { 2.0e-6, 2.0e-6 });
        DecayContinuousSpectrum spectrum = new DecayContinuousSpectrum(1, BigDecimal.ONE, BigDecimal.ZERO, tab1,
            BigDecimal.ZERO, BigDecimal.ZERO);
        RenderingViewer2DParameters viewer = new RenderingViewer2DParameters();
        // Energy on the x axis, the only variable of the rendered data.
        viewer.setXVariable(Variable.ESIMPLE);
        RenderingDataParameters data = new RenderingDataParameters(new Variable[] { Variable.ESIMPLE });
        // The y range is taken over the x range of the same viewer and data, and its maximum is
        // converted to particles / (MeV * decay).
        double max = spectrum.getYRange(viewer, data, spectrum.getXRange(viewer, data)).getMax().getValue()
            .doubleValue(NuclearUnit.PARTICLES.divide(Prefix.MEGA.unit(NuclearUnit.ELECTRONVOLT)).divide(NuclearUnit.DECAY));
        assertEquals(2.0, max, 1e-9);
    }
}
