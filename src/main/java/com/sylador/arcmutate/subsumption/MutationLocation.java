/*
 * A value type pairing a method's Location with an instruction index, fit for use as a hash map or
 * set key.
 */
package com.sylador.arcmutate.subsumption;

import java.util.Objects;

import org.pitest.mutationtest.engine.Location;

/**
 * A method and an instruction index within it.
 */
final class MutationLocation {
    private final Location location;
    private final int instruction;

    MutationLocation(Location location, int instruction) {
        this.location = location;
        this.instruction = instruction;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MutationLocation that = (MutationLocation) o;
        // equals and hashCode use the same two fields, so equal locations always hash alike. The
        // int comparison runs first as the cheaper test.
        return instruction == that.instruction && Objects.equals(location, that.location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(location, instruction);
    }
}
