package org.brametro.janis.format.inter;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.janis.data.DataId;
import org.brametro.janis.database.CategoryId;
import org.brametro.janis.database.DataTypeId;
import org.brametro.janis.database.MaterialDatablockId;
import org.brametro.janis.format.FormatFilter;
import org.brametro.janis.format.FormatFilterLogger;
import org.brametro.janis.format.FormatFilterNotification;
import org.brametro.janis.format.FormatFilterOutput;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatFilterStatistics;
import org.brametro.janis.format.FormatInputStream;
import org.brametro.janis.format.Location;
import org.brametro.janis.format.Position;
import org.brametro.janis.format.endf.ENDF_DatabaseIdConverter;
import org.brametro.janis.format.inter.data.INTER_Line;

/**
 * Reads an INTER listing. A material line gives the material of the following reaction lines:
 * <pre>
 *  MAT= 9228  ZA= 92235  LISO= 0
 * </pre>
 * (LISO may be left out, then 0). A reaction line gives the MT and seven values: cross section at
 * 0.0253 eV, at the reference energy, Maxwellian average, g-factor, resonance integral, fission
 * spectrum average and cross section at 14 MeV; a value written as a dash (or any other text that
 * is not a number) is not given:
 * <pre>
 *  MT=  18  5.8500E+02  5.8500E+02  5.0470E+02  9.7700E-01  2.7600E+02  1.2300E+00  2.0600E+00
 * </pre>
 * Floats may use the Fortran notation without E (1.234-5). Every other line is ignored.
 */
public class INTER_Filter extends FormatFilter<FormatInputStream>
{
    /**
     * MAT comes before ZA. Each "=" is optional. A decimal part of ZA (group 3) is dropped. LISO
     * (group 5) is optional.
     */
    private static final Pattern PATTERN_MATERIAL = Pattern
            .compile(".*\\bMAT\\s*=?\\s*(\\d+).*\\bZA\\s*=?\\s*(\\d+)(\\.\\d*)?(.*\\bLISO\\s*=?\\s*(\\d+))?.*");

    /**
     * A line needs exactly seven fields after the MT, or it is ignored without warning.
     */
    private static final Pattern PATTERN_REACTION = Pattern.compile("\\s*MT\\s*=?\\s*(\\d+)((\\s+\\S+){7})\\s*");

    /**
     * A digit or dot followed by a signed exponent at the end: "1.234-5" gives "1.234" and "-5".
     */
    private static final Pattern PATTERN_FORTRAN_EXPONENT = Pattern.compile("([0-9.])([+-][0-9]+)$");

    private volatile boolean proceed;

    public INTER_Filter(FormatInputStream in)
    {
        super(in);
    }

    @Override
    public void stopImport()
    {
        this.proceed = false;
    }

    /**
     * @return the value of a field, NaN when it is not a number
     */
    static double parseValue(String token)
    {
        String s = token.trim();
        // Only fields with no exponent letter are rewritten, so "1.0E-5" is left as is.
        if (s.indexOf('E') < 0 && s.indexOf('e') < 0 && s.indexOf('D') < 0)
        {
            // Fortran floats may drop the E: 1.234-5 stands for 1.234E-5
            Matcher mat = PATTERN_FORTRAN_EXPONENT.matcher(s);
            if (mat.find() && mat.start() > 0)
                s = s.substring(0, mat.start() + 1) + "E" + mat.group(2);
        }
        s = s.replace('D', 'E').replace('d', 'E');
        try
        {
            return Double.parseDouble(s);
        }
        catch (NumberFormatException e)
        {
            // A dash, or any other text, becomes NaN, meaning the value is not given.
            return Double.NaN;
        }
    }

    @Override
    public void parse(FormatFilterOutput output, FormatFilterLogger logger, FormatFilterStatistics statistics,
            FormatFilterNotification notification) throws IOException, FormatFilterOutputException
    {
        INTER_FilterContext ctx = new INTER_FilterContext();
        ctx.in = getFormatInputStream();
        ctx.output = output;
        ctx.logger = logger;
        ctx.statistics = statistics;
        ctx.setNotification(notification);
        this.proceed = true;
        try
        {
            boolean materialKnown = false;
            // begin and end bracket one line, so each put's location covers just its reaction
            // line.
            Position begin = ctx.in.getCurrentPosition();
            String line;
            while (this.proceed && (line = ctx.in.readLine()) != null)
            {
                Position end = ctx.in.getCurrentPosition();
                Matcher matMaterial = PATTERN_MATERIAL.matcher(line);
                Matcher matReaction = PATTERN_REACTION.matcher(line);
                // The material pattern is tried first, so a line matching both is taken as a
                // material line.
                if (matMaterial.matches())
                {
                    int mat = Integer.parseInt(matMaterial.group(1));
                    int za = Integer.parseInt(matMaterial.group(2));
                    int liso = (matMaterial.group(5) != null) ? Integer.parseInt(matMaterial.group(5)) : 0;
                    // Fresh refs for each material, so the MT of the previous material does not
                    // carry over.
                    ctx.currentINTERRefs = new INTER_Refs();
                    ctx.currentINTERRefs.setMAT(mat);
                    ctx.currentINTERRefs.setZ(za / 1000);
                    ctx.currentINTERRefs.setA(za % 1000);
                    ctx.currentINTERRefs.setLISO(liso);
                    ctx.currentRefs.setDatatypeId(DataTypeId.INTER_NEUTRON);
                    ctx.currentRefs.setCategoryId(CategoryId.CROSS);
                    ctx.currentRefs.setMaterialId(ENDF_DatabaseIdConverter.ZA2MaterialId(za, liso));
                    ctx.currentRefs.setDatablockId(MaterialDatablockId.GENERAL_INFORMATION);
                    ctx.newMaterial(ctx.currentRefs.getMaterialId());
                    materialKnown = true;
                }
                else if (matReaction.matches())
                {
                    if (!materialKnown)
                    {
                        // Caught below and logged, which ends the parse at this line.
                        throw new INTER_Exception("Reaction line before any material line", line.trim());
                    }
                    int mt = Integer.parseInt(matReaction.group(1));
                    String[] tokens = matReaction.group(2).trim().split("\\s+");
                    INTER_Line interLine = new INTER_Line(mt, parseValue(tokens[0]), parseValue(tokens[1]),
                            parseValue(tokens[2]), parseValue(tokens[3]), parseValue(tokens[4]), parseValue(tokens[5]),
                            parseValue(tokens[6]));
                    ctx.currentINTERRefs.setMT(mt);
                    ctx.currentRefs.setDataIds(new DataId[] {interLine.getDataId()});
                    ctx.output.put(ctx.currentRefs, interLine, ctx.getCurrentFormatRefs(), new Location(begin, end));
                }
                // Advanced for every line, ignored lines included.
                begin = end;
            }
            if (notification != null)
            {
                // Reached only after a full read or a stop, never after a fault.
                notification.bytesRead(ctx.in.getCurrentPosition().getOffset());
            }
        }
        catch (Exception e)
        {
            // Every fault is logged, not thrown. Values already put before it are kept.
            logger.exception(e, ctx.getCurrentFormatRefs(), ctx.in.getCurrentPosition());
        }
    }
}
