/*
 * Checks that the subsumption interceptor drops a mutant when another mutant at the same place
 * makes it redundant. The kept helper collects the chosen mutators' mutants in the selected Sample
 * methods and their lambdas, runs the interceptor, and returns the simple names of the surviving
 * mutators in sorted order.
 */
package com.sylador.arcmutate.subsumption;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sylador.arcmutate.Mutants;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pitest.mutationtest.engine.MutationDetails;

import reactor.core.publisher.Mono;

class SubsumptionTest {

    @TempDir
    Path reports;

    static class Sample {
        String name() {
            return "x";
        }

        int twice(int a) {
            return a * 2;
        }

        boolean big(int a) {
            return a > 10;
        }

        Mono<String> greet() {
            return Mono.just("hi");
        }

        List<Integer> evens(List<Integer> xs) {
            return xs.stream().filter(x -> x % 2 == 0).collect(Collectors.toList());
        }

        List<Integer> odds(List<Integer> xs) {
            return xs.stream().filter(this::isOdd).collect(Collectors.toList());
        }

        boolean isOdd(int x) {
            return x % 2 == 1;
        }
    }

    @Test
    void extremeNullGivesWayToAnotherExtremeMutantAndExtremeToAnyOther() {
        // name returns a string, so EXTREME_NULL and EXTREME_EMPTY both apply and the null one is
        // dropped. In twice, EXTREME_ZERO gives way to MATH.
        assertEquals(List.of("ExtremeEmptyMutator"), kept("name", "EXTREME_NULL", "EXTREME_EMPTY"));
        assertEquals(List.of("MathMutator"), kept("twice", "EXTREME_ZERO", "MATH"));
    }

    @Test
    void aRemovedConditionalOnABoundaryInstructionGivesWayToTheBoundaryMutant() {
        // On a > 10 the ORDER_IF mutant is dropped in favour of the boundary mutant, while
        // ORDER_ELSE stays.
        assertEquals(List.of("ConditionalsBoundaryMutator", "RemoveConditionalMutator_ORDER_ELSE"),
                kept("big", "CONDITIONALS_BOUNDARY", "REMOVE_CONDITIONALS_ORDER_IF",
                        "REMOVE_CONDITIONALS_ORDER_ELSE"));
    }

    @Test
    void nullReturnsGiveWayToReactiveReturns() {
        assertEquals(List.of("ReactiveReturnsMutator"), kept("greet", "NULL_RETURNS", "REACTIVE_RETURNS"));
    }

    @Test
    void filterRemovalAndTrueReturnsOfItsPredicateKeepOnlyOne() {
        // In evens the predicate is a lambda, which the regex matches through its lambda$ name,
        // and the filter removal is kept. In odds the predicate is the separate method isOdd, and
        // its true return is kept instead.
        assertEquals(List.of("RemoveFilterMutator"), kept("evens", "TRUE_RETURNS", "REMOVE_FILTER"));
        assertEquals(List.of("BooleanTrueReturnValsMutator"), kept("odds|isOdd", "TRUE_RETURNS", "REMOVE_FILTER"));
    }

    /**
     * The mutants of the methods matching the regex (and of their lambdas) that the interceptor keeps.
     */
    private List<String> kept(String methods, String... mutators) {
        // String.matches needs a full match: an optional "lambda$" prefix, one of the given
        // methods, and an optional "$..." suffix, so "evens" also matches a name like
        // lambda$evens$0.
        List<MutationDetails> mutants = Mutants.find(Sample.class, mutators).stream()
                .filter(m -> m.getMethod().matches("(lambda\\$)?(" + methods + ")(\\$.*)?"))
                .collect(Collectors.toList());
        return Mutants.intercept(new SubsumptionFactory().createInterceptor(Mutants.params(reports)), Sample.class,
                mutants).stream()
                .map(m -> m.getMutator().substring(m.getMutator().lastIndexOf('.') + 1))
                .sorted()
                .collect(Collectors.toList());
    }
}
