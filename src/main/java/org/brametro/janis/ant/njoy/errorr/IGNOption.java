/*
 * Gives each group structure a readable name and maps it to the integer ign code written on Card
 * 2. Declaration order does not match the codes: endf_grid is declared second but maps to 19.
 */
package org.brametro.janis.ant.njoy.errorr;

/**
 * IGN option.
 */
public enum IGNOption {
    arbitrary,
    endf_grid,
    csewg_239,
    lanl_30,
    anl_27,
    rrd_50,
    gam_i_68,
    gam_ii_100,
    laser_thermos_35,
    epri_cpm_69,
    lanl_187,
    lanl_70,
    sand_ii_620,
    lanl_80,
    eurlib_100,
    sand_iia_640,
    vitamin_e_174,
    vitamin_j_175,
    xmas_172;

    /**
     * Every constant has a case, for example lanl_30 gives 3 and xmas_172 gives 18, so the throw
     * below runs only for a constant that has no case. Errorr gives special handling to codes 1
     * and 19.
     */
    public int getIGN() {
        switch (this) {
        case arbitrary:
            return 1;
        case csewg_239:
            return 2;
        case lanl_30:
            return 3;
        case anl_27:
            return 4;
        case rrd_50:
            return 5;
        case gam_i_68:
            return 6;
        case gam_ii_100:
            return 7;
        case laser_thermos_35:
            return 8;
        case epri_cpm_69:
            return 9;
        case lanl_187:
            return 10;
        case lanl_70:
            return 11;
        case sand_ii_620:
            return 12;
        case lanl_80:
            return 13;
        case eurlib_100:
            return 14;
        case sand_iia_640:
            return 15;
        case vitamin_e_174:
            return 16;
        case vitamin_j_175:
            return 17;
        case xmas_172:
            return 18;
        case endf_grid:
            return 19;
        }
        throw new IllegalStateException("No " + "IGN value set for " + this);
    }


};
