/*
 * Lists six mutator kinds as plain enum constants with no behaviour.
 */
package com.sylador.arcmutate.mutators;

public enum Mutator {
    REACTIVE,
    EXTREME_VOID,
    EXTREME_BOOLEAN,
    EXTREME_EMPTY,
    EXTREME_ZERO,
    EXTREME_NULL
}
