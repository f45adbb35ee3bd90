/*
 * Holds the average decay energy and its uncertainty for one radiation type, identified by its
 * STYP value, with the spectra for that type attached as child data. The nested Id keys the node
 * by STYP alone and round-trips through a text code that starts with decay_.
 */
package org.brametro.janis.format.endf.data.decay;

import java.math.BigDecimal;
import java.util.List;

import org.brametro.janis.data.Data;
import org.brametro.janis.data.DataId;
import org.brametro.janis.data.DataNode;
import org.brametro.janis.data.DataNodeId;

public class RadiationSpectra extends DataNode {

  public static class Id extends DataNodeId {

    public Id(int styp) {
      this.styp = styp;
    }

    @Override
    public boolean equals(Object o) {

      if (o == this)
        return true;
      if (!(o instanceof Id))
        return false;

      Id oId = (Id) o;
      // Equality and hash use only styp, so two nodes for the same radiation type have equal ids.
      return (this.styp == oId.styp);
    }

    @Override
    public int hashCode() {
      return styp;
    }

    @Override
    public String toString() {
      return DecayConstants.STYP.getRadiationName(styp);
    }

    @Override
    public String code() {
      return "decay_" + DecayConstants.STYP.code(styp);
    }

    public static DataId decode(String text) {
      // Returns null instead of throwing when the prefix is missing or the STYP part cannot be
      // decoded.
      if (text.startsWith("decay_")) {
        String stypStr = text.substring("decay_".length());
        try {
          return new Id(DecayConstants.STYP.decode(stypStr));
        } catch (IllegalArgumentException e) {
          return null;
        }
      } else {
        return null;
      }
    }

    public static final long serialVersionUID = 5350643909130537284L;

    private final int styp;
  }

  public RadiationSpectra(int styp, BigDecimal averageDecayEnergy, BigDecimal deltaAverageDecayEnergy, List<Data> spectrums) {
    super(new Id(styp));
    this.averageDecayEnergy = averageDecayEnergy;
    this.deltaAverageDecayEnergy = deltaAverageDecayEnergy;

    // Each spectrum is added as a child through addData, in list order.
    for (Data data : spectrums) {
      addData(data);
    }
  }

  public int getDecayRadiationType() {
    // The radiation type is kept only in the id, not in a separate field.
    return ((Id) getId()).styp;
  }

  public BigDecimal getAverageDecayEnergy() {
    return averageDecayEnergy;
  }

  public BigDecimal getDeltaAverageDecayEnergy() {
    return deltaAverageDecayEnergy;
  }

  public static final long serialVersionUID = 5350643909130537284L;

  private final BigDecimal averageDecayEnergy;
  private final BigDecimal deltaAverageDecayEnergy;

}
