/*
 * Groups nested modules whose input is emitted only when a test on the tape's MF numbers passes.
 * Each create method appends a new module to the list in call order, including nested NJOYIf
 * groups, so conditions can be stacked. generateNJOYInput checks the test once. If it passes, it
 * concatenates each child's input for the same tape, MAT set and MF set; otherwise it returns an
 * empty string.
 */
package org.brametro.janis.ant.njoy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import org.brametro.janis.ant.njoy.broadr.Broadr;
import org.brametro.janis.ant.njoy.errorr.Errorr;
import org.brametro.janis.ant.njoy.reconr.Reconr;
import org.brametro.janis.ant.njoy.thermr.Thermr;

public class NJOYIf implements NJOYModule
{
    /**
     * MF number that must be on the tape; zero or below switches this test off.
     */
    private int                           hasMF;
    /**
     * MF number that must be absent from the tape; zero or below switches this test off.
     */
    private int                           hasNotMF;
    private final List<NJOYModule> modules = new ArrayList<NJOYModule>();

    public void setHasMF(final int i)
    {
        this.hasMF = i;
    }

    public void setHasNotMF(final int i)
    {
        this.hasNotMF = i;
    }

    public Moder createModer()
    {
        final Moder module = new Moder();
        this.modules.add(module);
        return module;
    }

    public Reconr createReconr()
    {
        final Reconr module = new Reconr();
        this.modules.add(module);
        return module;
    }

    public Broadr createBroadr()
    {
        final Broadr module = new Broadr();
        this.modules.add(module);
        return module;
    }

    public Unresr createUnresr()
    {
        final Unresr module = new Unresr();
        this.modules.add(module);
        return module;
    }

    public Thermr createThermr()
    {
        final Thermr module = new Thermr();
        this.modules.add(module);
        return module;
    }

    public Groupr createGroupr()
    {
        final Groupr module = new Groupr();
        this.modules.add(module);
        return module;
    }

    public Errorr createErrorr()
    {
        final Errorr module = new Errorr();
        this.modules.add(module);
        return module;
    }

    public Covr createCovr()
    {
        final Covr module = new Covr();
        this.modules.add(module);
        return module;
    }

    public NJOYIf createIf()
    {
        final NJOYIf module = new NJOYIf();
        this.modules.add(module);
        return module;
    }

    @Override
    public String generateNJOYInput(final File endfTape, final SortedSet<Integer> tapeMatNumbers,
                                    final SortedSet<Integer> tapeMfNumbers)
    {
        // Is the test satisfied?
        if (((this.hasMF > 0) && this.hasMF(this.hasMF, tapeMfNumbers))
                    || ((this.hasNotMF > 0) && !this.hasMF(this.hasNotMF, tapeMfNumbers)))
        {
            StringBuilder sb = new StringBuilder();
            for (NJOYModule module : this.modules)
            {
                // Children run in the order they were created. An empty module list yields an
                // empty string even when the test passes.
                sb.append(module.generateNJOYInput(endfTape, tapeMatNumbers, tapeMfNumbers));
            }
            return sb.toString();
        }
        else
        {
            return "";
        }
    }

    private boolean hasMF(final int mf, final SortedSet<Integer> tapeMfNumbers)
    {
        return tapeMfNumbers.contains(mf);
    }

}
