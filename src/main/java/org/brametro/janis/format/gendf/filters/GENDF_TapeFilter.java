package org.brametro.janis.format.gendf.filters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brametro.janis.data.DataId;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialId;
import org.brametro.janis.database.gendf.TemperatureId;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.endf.problems.ENDF_Exception;
import org.brametro.janis.format.endf.problems.ENDF_UnexpectedEOFException;
import org.brametro.janis.format.endf.records.ENDF_HEAD;
import org.brametro.janis.format.endf.records.ENDF_LIST;
import org.brametro.janis.format.endflike.ENDFLike_InputStream;
import org.brametro.janis.format.endflike.ENDFLike_ZapFilter;
import org.brametro.janis.format.gendf.GENDF_Exception;
import org.brametro.janis.format.gendf.GENDF_FilterContext;
import org.brametro.janis.format.gendf.data.GENDF_GroupsData;
import org.brametro.janis.format.gendf.data.GENDF_RawSection;

/**
 * Parses a GENDF tape (NJOY GROUPR output): an optional TPID, then materials (one per temperature)
 * until a TEND record, the end of the file or stopImport. Each material begins with its MF1/MT451
 * section (title, dilutions and group bounds), put as a GENDF_GroupsData; every MF3 section is put
 * as a GENDF_RawSection; the other files are skipped. The data block of both is the temperature
 * of the material.
 */
public class GENDF_TapeFilter {

    /**
     * stopImport may be called from another thread. volatile makes both loops see the change at
     * their next test.
     */
    private volatile boolean proceed;

    public GENDF_TapeFilter() {
        super();
    }

    public void stopImport() {
        this.proceed = false;
    }

    public void parseTape(final GENDF_FilterContext fc) throws IOException, ENDF_Exception, GENDF_Exception,
            FormatFilterOutputException {
        // Set here, not in the constructor, so the same filter can parse again after a stop.
        this.proceed = true;
        final int tpid = fc.in.readTPID();
        if (tpid == ENDFLike_InputStream.TPID_CANT_DETERMINE) {
            // Only a warning: the reading stream has already taken its choice about the TPID, and
            // parsing goes on.
            fc.warning("Can't determine if file begin with a TPID");
        }
        boolean tendMet = false;
        while (!tendMet && this.proceed) {
            parseMaterial(fc);
            // Peek for a TEND record, then rewind to the marked position
            fc.in.mark(1000);
            try {
                fc.in.parseTEND();
                tendMet = true;
            } catch (final ENDF_UnexpectedEOFException e) {
                // Reaching the end of the file also ends the tape when no TEND record is present.
                tendMet = true;
            } catch (final ENDF_Exception e) {
                // Any other failure means the next line is not a TEND, so another material
                // follows.
                tendMet = false;
            }
            // Reset in every case, so a TEND record is never consumed by this peek.
            fc.in.reset();
        }
    }

    /**
     * Parses one material up to and including its MEND record.
     */
    public void parseMaterial(final GENDF_FilterContext fc) throws IOException, ENDF_Exception, GENDF_Exception,
            FormatFilterOutputException {
        // The ZA is known only once MF1/MT451 is read, so the material is opened first as unknown
        // and named after.
        fc.newMaterialZAUnknown();
        parseMF1MT451(fc);
        fc.newMaterial(fc.currentRefs.getMaterialId());
        boolean mendMet = false;
        while (!mendMet && this.proceed) {
            final int nextMFMT = fc.in.lookAtNextLine();
            if (nextMFMT == ENDFLike_InputStream.NEXT_LINE_MEND) {
                fc.in.parseMEND();
                mendMet = true;
            } else if (nextMFMT == ENDFLike_InputStream.NEXT_LINE_FEND) {
                // A FEND closes one file only; the loop goes on until the MEND record.
                fc.in.parseFEND();
            } else {
                // The peeked value is MF*1000+MT, e.g. 3102 gives MF 3 and MT 102.
                final int MF = nextMFMT / 1000;
                final int MT = nextMFMT % 1000;
                // MT 0 is a SEND line, so it is skipped rather than read as an MF3 section.
                if (MF == 3 && MT != 0) {
                    parseMF3(fc, MT);
                } else {
                    ENDFLike_ZapFilter.skipMT(fc, MF, MT);
                }
            }
        }
    }

    /**
     * Parses the section that comes next (MF1/MT451 or MF3), or skips it if it is of another file;
     * for reading one stored section.
     */
    public void parseSection(final GENDF_FilterContext fc) throws IOException, ENDF_Exception, GENDF_Exception,
            FormatFilterOutputException {
        final int next = fc.in.lookAtNextLine();
        final int MF = next / 1000;
        final int MT = next % 1000;
        if (MF == 1 && MT == 451) {
            parseMF1MT451(fc);
        } else if (MF == 3 && MT != 0) {
            parseMF3(fc, MT);
        } else {
            ENDFLike_ZapFilter.skipMT(fc, MF, MT);
        }
    }

    /**
     * HEAD [ZA, AWR, 0, NZ, -1, NTW], then LIST [TEMPIN, 0, NGN, NGG, NW, 0 / title(NTW),
     * sigma0(NZ), neutron bounds(NGN+1), photon bounds(NGG+1)], then SEND (and FEND).
     */
    private void parseMF1MT451(final GENDF_FilterContext fc) throws IOException, ENDF_Exception, GENDF_Exception,
            FormatFilterOutputException {
        final int next = fc.in.lookAtNextLine();
        // 1451 is MF 1, MT 451.
        if (next != 1451) {
            throw new GENDF_Exception("MF1/MT451 expected at the beginning of a material", "MF=" + (next / 1000) + " MT="
                    + (next % 1000));
        }
        fc.beginMT(1, 451);
        final ENDF_HEAD head = fc.in.parseHEAD(fc);
        final int MAT = fc.in.getLastMAT();
        final int ZA = head.getZA();
        final int NZ = head.getL2();
        final int NTW = head.getN2();
        if (head.getN1() != -1) {
            throw new GENDF_Exception("Unexpected N1 value in MF1/MT451 HEAD, expecting -1", Integer.toString(head.getN1()));
        }
        final ENDF_LIST list = fc.in.parseLIST();
        final int NGN = list.getL1();
        final int NGG = list.getL2();
        final double[] values = list.getData();
        // Photon bounds count only when NGG > 0. For example NTW=2, NZ=1, NGN=30 and NGG=0 give
        // 2+1+31 = 34 values. Longer lists are accepted.
        final int expected = NTW + NZ + (NGN + 1) + (NGG > 0 ? NGG + 1 : 0);
        if (NZ < 1 || NGN < 1 || values.length < expected) {
            throw new GENDF_Exception("Inconsistent MF1/MT451 LIST", "NTW=" + NTW + " NZ=" + NZ + " NGN=" + NGN + " NGG="
                    + NGG + " NW=" + values.length);
        }
        // The SEND is read before endMT, so the section location includes it.
        fc.in.parseSEND();
        final Location location = fc.endMT();

        final GENDF_GroupsData groupsData = new GENDF_GroupsData();
        // The offsets walk the LIST in its layout order: title, sigma0, neutron bounds, then
        // photon bounds.
        int offset = NTW;
        groupsData.setSigma0(Arrays.copyOfRange(values, offset, offset + NZ));
        offset += NZ;
        groupsData.setNeutronGroupsBoundaries(Arrays.copyOfRange(values, offset, offset + NGN + 1));
        offset += NGN + 1;
        if (NGG > 0) {
            groupsData.setPhotonGroupsBoundaries(Arrays.copyOfRange(values, offset, offset + NGG + 1));
        }

        // GENDF tapes have no isomeric state: the ground state is taken.
        final MaterialId materialId = ENDF_DatabaseIdConverter.ZA2MaterialId(ZA, 0);
        fc.currentRefs.setDatatypeId(DataTypeId.INTER_NEUTRON);
        fc.currentRefs.setCategoryId(CategoryId.CROSS);
        fc.currentRefs.setMaterialId(materialId);
        // The temperature (C1 of the LIST) names the data block, so each temperature of a material
        // is kept apart.
        fc.currentRefs.setDatablockId(new TemperatureId(list.getC1().doubleValue()));
        fc.currentRefs.setDataIds(new DataId[] {groupsData.getDataId()});

        fc.currentGENDFRefs.setMAT(MAT);
        // ZA 92235 gives Z 92 and A 235.
        fc.currentGENDFRefs.setZ(ZA / 1000);
        fc.currentGENDFRefs.setA(ZA % 1000);
        fc.currentGENDFRefs.setState(0);
        fc.currentGENDFRefs.setTEMP(list.getC1());
        fc.output.put(fc.currentRefs, groupsData, fc.getCurrentFormatRefs(), location);
    }

    /**
     * HEAD [ZA, AWR, NL, NZ, LRFLAG, NGN], then one LIST [TEMP, 0, NG2, IG2LO, NW, IG / values]
     * per group given, then SEND.
     */
    private void parseMF3(final GENDF_FilterContext fc, final int MT) throws IOException, ENDF_Exception, GENDF_Exception,
            FormatFilterOutputException {
        fc.beginMT(3, MT);
        final ENDF_HEAD head = fc.in.parseHEAD(fc);
        final int NL = head.getL1();
        final int NZ = head.getL2();
        final List<double[]> rows = new ArrayList<double[]>();
        final List<Integer> groups = new ArrayList<Integer>();
        // The LIST records go on up to the SEND line, which has MT 0
        while (fc.in.lookAtNextLine() % 1000 != 0) {
            final ENDF_LIST list = fc.in.parseLIST();
            final double[] values = list.getData();
            // Each record needs the NL*NZ fluxes and at least one block of NL*NZ values. For
            // example NL=1 and NZ=3 need 6 values.
            if (values.length < 2 * NL * NZ) {
                throw new GENDF_Exception("MF3 record too short", "MT=" + MT + " group=" + list.getN2() + " NW="
                        + values.length + " expected " + (2 * NL * NZ));
            }
            rows.add(values);
            // N2 is IG, the group number (from 1) of the record.
            groups.add(list.getN2());
        }
        fc.in.parseSEND();
        final Location location = fc.endMT();
        // Checked after SEND, so the stream is already past the section when this throws.
        if (rows.isEmpty()) {
            throw new GENDF_Exception("MF3 section without group record", "MT=" + MT);
        }
        final double[][] As = rows.toArray(new double[rows.size()][]);
        final int[] IGs = new int[groups.size()];
        for (int i = 0; i < IGs.length; i++) {
            IGs[i] = groups.get(i);
        }
        final GENDF_RawSection rawSection = new GENDF_RawSection(NL, NZ, As, IGs);

        // Only the category and the data ids change. Material, data type and data block stay as
        // the last MF1/MT451 set them.
        fc.currentRefs.setCategoryId(CategoryId.CROSS);
        fc.currentRefs.setDataIds(new DataId[] {rawSection.getDataId()});
        fc.output.put(fc.currentRefs, rawSection, fc.getCurrentFormatRefs(), location);
    }
}
