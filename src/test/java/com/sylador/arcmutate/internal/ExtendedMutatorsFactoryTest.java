package com.sylador.arcmutate.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sylador.arcmutate.Mutants;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.engine.MutationDetails;

/**
 * Checks that without a licence the extended-mutators interceptor drops mutants made by this
 * project's operators and keeps pitest's own. The sample gets one standard MATH mutant and one
 * EXTREME_ZERO mutant on the same method. No licence file is placed in the temporary report
 * directory.
 */
class ExtendedMutatorsFactoryTest {

    @TempDir
    Path reports;

    static class Sample {
        int twice(int a) {
            return a * 2;
        }
    }

    @Test
    void withoutALicenceThisProjectsMutantsAreDroppedAndPitestsKept() {
        List<MutationDetails> mutants = new ArrayList<>(Mutants.find(Sample.class, "MATH"));
        mutants.addAll(Mutants.find(Sample.class, "EXTREME_ZERO"));
        // One mutant from each operator lets the assertion below tell the two apart.
        assertEquals(2, mutants.size());

        MutationInterceptor extended = new ExtendedMutatorsFactory().createInterceptor(Mutants.params(reports));
        Collection<MutationDetails> kept = Mutants.intercept(extended, Sample.class, mutants);

        // Only the first mutant, pitest's MATH one, remains. copyOf turns the result into a List
        // so it can be compared in order.
        assertEquals(List.of(mutants.get(0)), List.copyOf(kept));
    }
}
