/*
 * Checks each mutator family by building a pitest GregorMutater from mutator names with
 * Mutants.mutater and finding its mutants in the nested Calls fixture. Mutants.run then calls the
 * named fixture method on the mutated class with the given arguments, and its return value is
 * compared with what the mutation should produce. The helpers only and methods select mutants by
 * the method they fall in. The names helper lists the members of a group as Mutator.byName
 * resolves it.
 */
package com.sylador.arcmutate.mutators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sylador.arcmutate.Mutants;

import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.mutationtest.engine.gregor.GregorMutater;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactory;
import org.pitest.mutationtest.engine.gregor.config.Mutator;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Each mutator family through pitest's engine, built from the mutators' names.
 */
class MutatorsTest {

    /**
     * Each method holds the call sites for the mutators tested below, so `only` can insist on
     * exactly one mutant per method for the mutator under test.
     */
    static class Calls {
        int count;
        /**
         * inc writes both this static field and the instance field, which gives FIELD_WRITES two
         * mutants there.
         */
        static long total;

        List<Integer> evens(List<Integer> xs) {
            return xs.stream().filter(x -> x % 2 == 0).collect(Collectors.toList());
        }

        Stream<Integer> tidy(Stream<Integer> xs) {
            // Chains distinct, sorted, skip and limit so that each of the four matching removal
            // mutators finds a mutant in this method.
            return xs.distinct().sorted().skip(1).limit(2);
        }

        IntPredicate combine(IntPredicate a, IntPredicate b) {
            // This is the target of REMOVE_NEGATION and REMOVE_OR.
            return a.negate().or(b);
        }

        String built() {
            // Under CHAINED_CALLS the append("b") call is dropped and its receiver, the builder
            // holding "a", flows on to toString.
            return new StringBuilder("a").append("b").toString();
        }

        int inc() {
            // The test expects mutant 0 to return 0, because the write to count is removed and
            // count stays 0. It expects mutant 1 to return 1, because only the write to total is
            // removed.
            count = count + 1;
            total = total + 2L;
            return count;
        }

        List<String> names() {
            // The varargs call is the target of VARARGS, which passes an empty array and so yields
            // an empty list. EXTREME_EMPTY also uses this method.
            return Arrays.asList("a", "b");
        }

        boolean allPositive(List<Integer> xs) {
            // SWAP_ALL_MATCH turns allMatch into anyMatch, so [1, -1] yields true instead of
            // false.
            return xs.stream().allMatch(x -> x > 0);
        }

        Predicate<String> both(Predicate<String> a, Predicate<String> b) {
            // This is the target of REMOVE_AND and SWAP_PREDICATE_AND.
            return a.and(b);
        }

        int diff(int a, int b) {
            // SWAP_PARAMS exchanges a and b, so diff(5, 3) becomes subtractExact(3, 5), which is
            // -2. longDiff shows the same for two long arguments.
            return Math.subtractExact(a, b);
        }

        long longDiff(long a, long b) {
            return Math.subtractExact(a, b);
        }

        String middle(String s) {
            // On "hello" this returns "el". ONE_LESS_PARAM calls substring(1) instead and returns
            // "ello".
            return s.substring(1, 3);
        }

        Mono<String> greet() {
            return Mono.just("hi");
        }

        Flux<Integer> doubled(Flux<Integer> xs) {
            return xs.flatMap(x -> Flux.just(x, x));
        }
    }

    @Test
    void removalMutatorsRemoveTheCallAndLeaveItsReceiver() throws Exception {
        GregorMutater mutater = Mutants.mutater("REMOVE_FILTER");
        MutationDetails filter = only(mutater, "evens");
        assertEquals("Removed call to Stream.filter(o1)", filter.getDescription());
        // With the filter removed, every element passes, so the result is [1, 2, 3] instead of
        // [2].
        assertEquals(List.of(1, 2, 3), Mutants.run(mutater, filter, "evens", List.of(1, 2, 3)));

        // Each removal mutator must find mutants only in tidy, and exactly one, since the expected
        // list has a single entry.
        for (String name : List.of("REMOVE_DISTINCT", "REMOVE_SORTED", "REMOVE_SKIP", "REMOVE_LIMIT")) {
            assertEquals(List.of("tidy"), methods(name), name);
        }
        assertEquals(List.of("combine"), methods("REMOVE_NEGATION"));
        assertEquals(List.of("combine"), methods("REMOVE_OR"));
        assertEquals(List.of("both"), methods("REMOVE_AND"));
        GregorMutater chained = Mutants.mutater("CHAINED_CALLS");
        assertEquals("a", Mutants.run(chained, only(chained, "built"), "built"));
    }

    /**
     * unique calls Repo.distinct(), whose owner is Repo but whose result is a Flux, and then
     * Flux.distinct(), whose owner and result are both Flux.
     */
    static class Repo {
        Flux<Integer> distinct() {
            return Flux.just(1, 1);
        }

        Flux<Integer> unique() {
            return distinct().distinct();
        }
    }

    @Test
    void wildcardRemovalsKeepCallsWhoseOwnerIsNotTheirReturnType() {
        // Only the Flux.distinct() call is mutated. The call to Repo's own distinct() is kept
        // because its owner differs from its return type.
        assertEquals(List.of("Removed call to Flux.distinct()"), Mutants.find(Repo.class, "REMOVE_DISTINCT").stream()
                .map(MutationDetails::getDescription).collect(Collectors.toList()));
    }

    @Test
    void extremeMutatorsReplaceTheWholeBody() throws Exception {
        GregorMutater mutater = Mutants.mutater("EXTREME_EMPTY");
        MutationDetails names = only(mutater, "names");
        assertEquals("Removed body of names. Replaced return with Collections.emptyList()", names.getDescription());
        assertEquals(List.of(), Mutants.run(mutater, names, "names"));
    }

    @Test
    void fieldWritesAreRemoved() throws Exception {
        GregorMutater mutater = Mutants.mutater("FIELD_WRITES");
        // Both mutants fall in inc, and their order decides which field write each one removes in
        // the runs below.
        List<MutationDetails> mutants = mutater.findMutations(ClassName.fromClass(Calls.class));
        assertEquals(List.of("inc", "inc"), mutants.stream().map(MutationDetails::getMethod)
                .collect(Collectors.toList()));
        assertEquals(0, Mutants.run(mutater, mutants.get(0), "inc"));
        assertEquals(1, Mutants.run(mutater, mutants.get(1), "inc"));
    }

    @Test
    void varargsCallsGetAnEmptyArray() throws Exception {
        GregorMutater mutater = Mutants.mutater("VARARGS");
        assertEquals(List.of(), Mutants.run(mutater, only(mutater, "names"), "names"));
    }

    @Test
    void swapMutatorsCallTheOtherMethod() throws Exception {
        GregorMutater mutater = Mutants.mutater("SWAP_ALL_MATCH");
        MutationDetails allMatch = only(mutater, "allPositive");
        assertEquals("Replaced call to Stream.allMatch(o1) with Stream.anyMatch(o1)", allMatch.getDescription());
        assertEquals(true, Mutants.run(mutater, allMatch, "allPositive", List.of(1, -1)));

        assertEquals(List.of("both"), methods("SWAP_PREDICATE_AND"));
        GregorMutater reactive = Mutants.mutater("REACTIVE_FLATMAP_TO_CONCATMAP");
        assertEquals("Replaced call to Flux.flatMap(o1) with Flux.concatMap(o1)",
                only(reactive, "doubled").getDescription());
    }

    @Test
    void swapParamsExchangesTheLastTwoArgumentsOfOneType() throws Exception {
        GregorMutater mutater = Mutants.mutater("SWAP_PARAMS");
        // 5 and 3 swapped give 3 - 5 = -2 for int and for long arguments alike.
        assertEquals(-2, Mutants.run(mutater, only(mutater, "diff"), "diff", 5, 3));
        assertEquals(-2L, Mutants.run(mutater, only(mutater, "longDiff"), "longDiff", 5L, 3L));
    }

    @Test
    void oneLessParamCallsTheShorterOverload() throws Exception {
        GregorMutater mutater = Mutants.mutater("ONE_LESS_PARAM");
        MutationDetails substring = only(mutater, "middle");
        assertEquals("ello", Mutants.run(mutater, substring, "middle", "hello"));
    }

    @Test
    void reactiveReturnsReturnAnEmptyValue() throws Exception {
        GregorMutater mutater = Mutants.mutater("REACTIVE_RETURNS");
        // A null from block() shows that the mutant returns an empty Mono instead of one holding
        // "hi".
        assertNull(((Mono<?>) Mutants.run(mutater, only(mutater, "greet"), "greet")).block());
    }

    @Test
    void groupsGatherTheirMutators() {
        // EXTENDED has 16 members, and EXTENDED_ALL has exactly one mutator more.
        assertEquals(16, names("EXTENDED").size());
        assertEquals(names("EXTENDED").size() + 1, names("EXTENDED_ALL").size());
        assertEquals(List.of("EXTREME_NULL", "EXTREME_VOID", "EXTREME_ZERO", "EXTREME_EMPTY", "EXTREME_BOOLEAN"),
                names("EXTREME"));
    }

    /**
     * Resolves a mutator or group name to its factories and returns each factory's name, in the
     * order byName gives.
     */
    private static List<String> names(String group) {
        return Mutator.byName(group).stream().map(MethodMutatorFactory::getName).collect(Collectors.toList());
    }

    /**
     * Fails unless exactly one mutant of the mutater lies in the given method of Calls, and prints
     * the found list on failure.
     */
    private static MutationDetails only(GregorMutater mutater, String method) {
        List<MutationDetails> found = mutater.findMutations(ClassName.fromClass(Calls.class)).stream()
                .filter(m -> m.getMethod().equals(method)).collect(Collectors.toList());
        assertEquals(1, found.size(), found.toString());
        return found.get(0);
    }

    /**
     * Gives one entry per mutant found in Calls, so repeated names show how many mutants fall in a
     * method.
     */
    private static List<String> methods(String mutator) {
        return Mutants.find(Calls.class, mutator).stream().map(MutationDetails::getMethod)
                .collect(Collectors.toList());
    }
}
