/*
 * Contract for a panel that edits one kind of spectrum: it loads stored values into its inputs,
 * accepts existing parameters to edit, builds parameters or throws BadSpectrumException, and
 * stores its inputs back.
 */
package org.brametro.janis.app.gui.weighting;

import org.brametro.janis.format.endf.data.weighting.BadSpectrumException;
import org.brametro.janis.format.endf.data.weighting.SpectrumFunction;
import org.brametro.janis.format.endf.data.weighting.SpectrumParameters;

public interface SpectrumProducer<SPC extends SpectrumFunction> {

    void setEditedSpectrumParameters(SpectrumParameters<?> spectrumParameters);

    SpectrumParameters<SPC> createSpectrum() throws BadSpectrumException;

    void initialValues();

    void saveValues();
}
