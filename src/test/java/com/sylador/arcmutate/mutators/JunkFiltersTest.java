package com.sylador.arcmutate.mutators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sylador.arcmutate.Mutants;
import com.sylador.arcmutate.mutators.removal.stream.InfiniteStreamFilterFactory;
import com.sylador.arcmutate.mutators.removal.varargs.VarArgsInterceptorFactory;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.engine.MutationDetails;

/**
 * Checks two interceptors that drop pointless mutants made by this plugin's operators. One drops
 * limit removals on infinite streams. The other drops varargs mutants in calls that pass no
 * varargs or do not call a varargs method at all. Each sample method holds one case, and results
 * are compared by method name in order.
 */
class JunkFiltersTest {

    @TempDir
    Path reports;

    static class Limits {
        List<Integer> firstOfEndless() {
            // Without the limit, iterate never ends, so collect would never return.
            return Stream.iterate(1, x -> x + 1).limit(3).collect(Collectors.toList());
        }

        List<Double> firstOfGenerated() {
            // generate is also endless, so its limit removal is dropped as well.
            return Stream.generate(Math::random).limit(3).collect(Collectors.toList());
        }

        List<Integer> firstOf(List<Integer> xs) {
            // A list stream is finite, so removing its limit is a real mutant and it stays.
            return xs.stream().limit(3).collect(Collectors.toList());
        }
    }

    static class Listing {
        List<String> of(String... xs) {
            return Arrays.asList(xs);
        }
    }

    /**
     * Inherits the varargs method, which checks that a varargs method reached through a subclass
     * is still recognised.
     */
    static class SortedListing extends Listing {
    }

    static class Varargs {
        List<String> none() {
            // An empty varargs call; its mutant is dropped.
            return Arrays.asList();
        }

        String notVarargs() {
            // valueOf(char[]) takes a plain array and is not a varargs method, so its mutant is
            // dropped.
            return String.valueOf(new char[] {'a'});
        }

        List<String> some() {
            return Arrays.asList("a");
        }

        List<String> inherited(SortedListing listing) {
            return listing.of("a");
        }

        List<String> onItsOwnLine() {
            // The call is split across two lines, and its mutant is still kept.
            return Arrays
                    .asList("a");
        }
    }

    @Test
    void limitRemovalsOnIteratedOrGeneratedStreamsAreDropped() {
        MutationInterceptor junk = new InfiniteStreamFilterFactory().createInterceptor(Mutants.params(reports));
        assertEquals(List.of("firstOf"), methods(Mutants.intercept(junk, Limits.class,
                Mutants.find(Limits.class, "REMOVE_LIMIT"))));
    }

    @Test
    void varargsMutantsThatPassAnEmptyArrayOrCallNoVarargsMethodAreDropped() {
        List<MutationDetails> mutants = Mutants.find(Varargs.class, "VARARGS");
        // Exactly one VARARGS mutant per method, five in all, so each kept name below stands for
        // one mutant.
        assertEquals(5, mutants.size());
        MutationInterceptor junk = new VarArgsInterceptorFactory().createInterceptor(Mutants.params(reports));

        // none and notVarargs are dropped; the rest are kept in declaration order.
        assertEquals(List.of("some", "inherited", "onItsOwnLine"), methods(Mutants.intercept(junk, Varargs.class, mutants)));
    }

    private static List<String> methods(java.util.Collection<MutationDetails> mutants) {
        return mutants.stream().map(MutationDetails::getMethod).collect(Collectors.toList());
    }
}
