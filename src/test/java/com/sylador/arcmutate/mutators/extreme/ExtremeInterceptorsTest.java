/*
 * Checks the two interceptors for extreme mutants on the Sample fixture. The filter drops a mutant
 * whose method already returns the replacement value. The modifier moves an extreme mutant to the
 * last line and first block of its method. Interceptors are built from Mutants.params with the
 * JUnit temp directory and are applied through Mutants.intercept.
 */
package com.sylador.arcmutate.mutators.extreme;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sylador.arcmutate.Mutants;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pitest.mutationtest.engine.MutationDetails;

class ExtremeInterceptorsTest {

    @TempDir
    Path reports;

    /**
     * zero already returns 0 and none already returns an empty array, while sum computes its
     * value, so only sum should survive the filter.
     */
    static class Sample {
        int zero() {
            return 0;
        }

        int[] none() {
            return new int[0];
        }

        int sum(int a, int b) {
            int c = a + b;
            return c;
        }
    }

    @Test
    void mutantsOfMethodsThatAlreadyReturnTheReplacementAreDropped() {
        List<MutationDetails> mutants = Mutants.find(Sample.class, "EXTREME_ZERO", "EXTREME_EMPTY");
        // EXTREME_ZERO and EXTREME_EMPTY together give three mutants over the three methods.
        assertEquals(3, mutants.size());

        Collection<MutationDetails> kept = Mutants.intercept(
                new ExtremeMutationFilterFactory().createInterceptor(Mutants.params(reports)), Sample.class,
                mutants);

        assertEquals(List.of("sum"), kept.stream().map(MutationDetails::getMethod).collect(Collectors.toList()));
    }

    @Test
    void extremeMutantsMoveToTheLastLineOfTheirMethodAndItsFirstBlock() {
        MutationDetails sum = Mutants.find(Sample.class, "EXTREME_ZERO").stream()
                .filter(m -> m.getMethod().equals("sum")).findFirst().get();
        // This is the MATH mutant of a + b in sum, which serves as a non-extreme mutant that the
        // modifier must not move.
        MutationDetails math = Mutants.find(Sample.class, "MATH").get(0);

        List<MutationDetails> modified = List.copyOf(Mutants.intercept(
                new ExtremeMutationModifierFactory().createInterceptor(Mutants.params(reports)), Sample.class,
                List.of(sum, math)));

        // The extreme mutant of sum lands one line below the addition, on `return c;`, which is
        // the method's last line, and its first block becomes 0.
        assertEquals(math.getLineNumber() + 1, modified.get(0).getLineNumber());
        assertEquals(0, modified.get(0).getFirstBlock());
        // The MATH mutant comes out equal to its input.
        assertEquals(math, modified.get(1));
    }
}
