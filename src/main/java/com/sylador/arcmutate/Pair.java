/*
 * Holds two values of unrelated types in final fields that the constructor sets and first and
 * second read back; neither value is checked, so either may be null.
 */
package com.sylador.arcmutate;

/**
 * Two values held together.
 */
public final class Pair<A, B> {
    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A first() {
        return first;
    }

    public B second() {
        return second;
    }
}
