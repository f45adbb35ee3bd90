package org.brametro.janis.format.exfor.filters;

/**
 * A test on one value, as java.util.function.Predicate, used to select data headings (e.g. the
 * headings a MISC-COL keyword must describe).
 * 
 * @param <T> type of the tested values
 */
public interface PredicateJava8<T>
{
    /**
     * @return <code>true</code> when the value is accepted
     */
    boolean test(T t);
}
