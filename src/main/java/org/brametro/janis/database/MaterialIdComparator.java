/*
 * Orders material ids by a sorting Z, then a sorting A, then the class order each id reports, and
 * only then by the id's own compareToSameClass. MaterialId.compareTo calls compareImpl directly,
 * so sorting with this comparator gives the same order as natural ordering. ENDF MAT ids get -200
 * and special ids -100 for both keys, placing them before any id whose Z is zero or more.
 */
package org.brametro.janis.database;

import java.io.Serializable;
import java.util.Comparator;

public class MaterialIdComparator implements Comparator<MaterialId>, Serializable
{
        public static final long serialVersionUID = 5350643909130537284L;

        @Override
        public int compare(MaterialId id1, MaterialId id2)
        {
                return compareImpl(id1, id2);
        }

        /**
         * Each key is checked only when all earlier keys tie, so compareToSameClass runs only when
         * Z, A and class order are all equal.
         */
        public static int compareImpl(MaterialId id1, MaterialId id2)
        {
                // First compare Z.
                int z1 = getSortingZ(id1);
                int z2 = getSortingZ(id2);

                if (z1 < z2)
                        return -1;
                if (z1 > z2)
                        return 1;

                // Z == Z, compare A.
                int a1 = getSortingA(id1);
                int a2 = getSortingA(id2);

                if (a1 < a2)
                        return -1;
                if (a1 > a2)
                        return 1;

                // Compare order.
                int c1 = id1.getClassOrder();
                int c2 = id2.getClassOrder();

                if (c1 < c2)
                        return -1;
                if (c1 > c2)
                        return 1;

                // For special Id, we compare the code.
                // For compounds, we compare the code.
                return id1.compareToSameClass(id2);
        }

        private static int getSortingZ(MaterialId id)
        {
                switch (id.getType())
                {
                case MaterialId.NATURAL:
                        return ((NaturalMaterialId) id).getZ();
                case MaterialId.ISOTOPIC:
                        return ((IsotopeMaterialId) id).getZ();
                case MaterialId.ISOMERECODES:
                        return ((IsomereCodesMaterialId) id).getZ();
                case MaterialId.COMPOUND:
                        return ((CompoundMaterialId) id).getZ();
                case MaterialId.SPECIAL:
                        // All special ids share -100 for Z and A, so among themselves only class
                        // order and their own comparison decide.
                        return -100;
                case MaterialId.ENDF_MAT:
                        return -200;
                default:
                        // An unrecognised type throws rather than being given an arbitrary
                        // position.
                        throw new RuntimeException("Unexpected case in getSortingZ : " + id.getClass()); //$NON-NLS-1$
                }
        }

        private static int getSortingA(MaterialId id)
        {
                switch (id.getType())
                {
                case MaterialId.NATURAL:
                        // A natural element sorts before its isotopes: natural iron gives (Z 26, A
                        // 0), ahead of FE56 at (26, 56).
                        return 0;
                case MaterialId.ISOTOPIC:
                        return ((IsotopeMaterialId) id).getA();
                case MaterialId.ISOMERECODES:
                        return ((IsomereCodesMaterialId) id).getA();
                case MaterialId.COMPOUND:
                        // Integer.MAX_VALUE puts a compound after every isotope and isomere of the
                        // same Z.
                        return Integer.MAX_VALUE;
                case MaterialId.SPECIAL:
                        return -100;
                case MaterialId.ENDF_MAT:
                        return -200;
                default:
                        throw new RuntimeException("Unexpected case in getSortingA : " + id.getClass()); //$NON-NLS-1$
                }
        }
}
