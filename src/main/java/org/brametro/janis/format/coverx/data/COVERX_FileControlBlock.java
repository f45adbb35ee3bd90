/*
 * Immutable holder for the seven values of the 1D block, taken by the constructor in the same
 * order as the 1D fields listed above, with NTYPE already turned into a COVERX_DataType. Nothing
 * here checks the values against each other or against the other blocks.
 */
package org.brametro.janis.format.coverx.data;

import java.io.Serializable;

/**
 * Content of the 1D block of a COVERX file: NGROUP, NNGRP, NGGRP, NTYPE, NMMP, NMTRIX, NTITLE.
 */
public class COVERX_FileControlBlock implements Serializable {

    public static final long serialVersionUID = 5350643909130537284L;

    /**
     * NGROUP, the total group count; no check ties it to the neutron and gamma counts.
     */
    private final int nbGroups;
    private final int nbNeutronGroups;
    private final int nbGammaGroups;
    private final COVERX_DataType dataType;
    private final int nbMatMtPairs;
    private final int nbMatrices;
    /**
     * NTITLE, the count of Hollerith words in the description.
     */
    private final int nbDescrHollerithWords;

    public COVERX_FileControlBlock(int nbGroups, int nbNeutronGroups, int nbGammaGroups, COVERX_DataType dataType,
            int nbMatMtPairs, int nbMatrices, int nbDescrHollerithWords) {
        this.nbGroups = nbGroups;
        this.nbNeutronGroups = nbNeutronGroups;
        this.nbGammaGroups = nbGammaGroups;
        this.dataType = dataType;
        this.nbMatMtPairs = nbMatMtPairs;
        this.nbMatrices = nbMatrices;
        this.nbDescrHollerithWords = nbDescrHollerithWords;
    }

    public int getNbGroups() {
        return nbGroups;
    }

    public int getNbNeutronGroups() {
        return nbNeutronGroups;
    }

    public int getNbGammaGroups() {
        return nbGammaGroups;
    }

    public COVERX_DataType getDataType() {
        return dataType;
    }

    public int getNbMatMtPairs() {
        return nbMatMtPairs;
    }

    public int getNbMatrices() {
        return nbMatrices;
    }

    public int getNbDescrHollerithWords() {
        return nbDescrHollerithWords;
    }
}
