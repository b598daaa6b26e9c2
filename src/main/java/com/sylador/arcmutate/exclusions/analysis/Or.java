/*
 * Predicate that holds when any child holds. Children are tested in list order and testing stops
 * at the first match, so an empty list never matches.
 */
package com.sylador.arcmutate.exclusions.analysis;

import java.util.List;
import java.util.function.Predicate;

public final class Or<T> implements Predicate<T> {
    private final List<? extends Predicate<T>> children;

    public static <T> Predicate<T> or(List<? extends Predicate<T>> children) {
        return new Or<>(children);
    }

    private Or(List<? extends Predicate<T>> children) {
        this.children = children;
    }

    @Override
    public boolean test(T t) {
        for (Predicate<T> each : children) {
            if (each.test(t)) {
                return true;
            }
        }
        return false;
    }
}
