package com.sylador.arcmutate;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylador.arcmutate.spring.testtargetting.SpringTestPrioritiserFactory;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.pitest.mutationtest.build.TestPrioritiserFactory;
import org.pitest.mutationtest.config.PluginServices;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactory;
import org.pitest.util.ServiceLoader;

/**
 * Checks that pitest's service discovery on the context class loader finds this plugin's features,
 * its Spring test prioritiser and its mutators under the names users configure. Each check uses
 * containsAll, so extra registrations pass and only a missing name fails. On failure the message
 * prints the full set that was found.
 */
class PluginRegistrationTest {

    private final PluginServices plugins = PluginServices.makeForContextLoader();

    @Test
    void pitestFindsTheFeaturesByName() {
        // Feature names are upper-cased before comparing, so a feature declared in any case still
        // matches the upper-case list below.
        Set<String> features = plugins.findFeatures().stream()
                .map(f -> f.provides().name().toUpperCase())
                .collect(Collectors.toSet());
        assertTrue(features.containsAll(List.of("EXTENDED", "EXTREME", "IMPROVEDESCRIPTIONS", "EXCLUSION",
                "INCLUSION", "EXCLUSIONSCAN", "EXCLUDEGENERATED", "EXCLUDE_OTHER_MODULE_TESTS", "SLOW_TESTS",
                "CSV_TEST_STATS", "EXTENDED_TEST_STATS", "LIMITJUNK", "SUBSUMPTION", "VARARGSJUNK", "ARCMUTATE_HISTORY",
                "SPRING_ANNOTATION_LINES")), features.toString());
    }

    @Test
    void pitestTakesTheSpringTestPrioritiser() {
        // Loads prioritisers through pitest's own ServiceLoader and passes if any of them is the
        // Spring factory.
        assertTrue(ServiceLoader.load(TestPrioritiserFactory.class).stream()
                .anyMatch(p -> p instanceof SpringTestPrioritiserFactory));
    }

    @Test
    void pitestFindsTheMutatorsByName() {
        // Mutator names are kept exactly as the factories report them, with no case folding as is
        // done for features.
        Set<String> mutators = plugins.findMutationOperators().stream()
                .map(MethodMutatorFactory::getName)
                .collect(Collectors.toSet());
        assertTrue(mutators.containsAll(List.of("EXTREME_NULL", "EXTREME_VOID", "EXTREME_ZERO", "EXTREME_EMPTY",
                "EXTREME_BOOLEAN", "REMOVE_DISTINCT", "REMOVE_FILTER", "REMOVE_LIMIT", "REMOVE_SKIP", "REMOVE_SORTED",
                "REMOVE_AND", "REMOVE_OR", "REMOVE_NEGATION", "CHAINED_CALLS", "FIELD_WRITES", "VARARGS",
                "SWAP_PREDICATE_AND", "SWAP_PREDICATE_OR", "SWAP_ALL_MATCH", "REACTIVE_CONCATMAP_TO_FLATMAP",
                "REACTIVE_CONCATMAP_TO_SWITCHMAP", "REACTIVE_FLATMAP_TO_CONCATMAP", "REACTIVE_FLATMAP_TO_SWITCHMAP",
                "REACTIVE_SWITCHMAP_TO_CONCATMAP", "REACTIVE_SWITCHMAP_TO_FLATMAP", "SWAP_PARAMS", "ONE_LESS_PARAM",
                "REACTIVE_RETURNS", "REMOVE_RESPONSE", "REMOVE_SECURITY", "REMOVE_VALIDATION")), mutators.toString());
    }
}
