package com.sylador.arcmutate.descriptions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sylador.arcmutate.Mutants;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.IntUnaryOperator;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pitest.mutationtest.engine.MutationDetails;

/**
 * Checks that the description interceptor names mutants inside lambdas by the lambda's position
 * within the enclosing method. Results are compared as a set, so the order of the mutants does not
 * matter.
 */
class DescriptionImproverTest {

    @TempDir
    Path reports;

    static class Lambdas {
        List<IntUnaryOperator> operators() {
            // MATH gives one mutant per lambda: + becomes - in the first lambda and * becomes / in
            // the second, which produces "1st lambda" and "2nd lambda" in operators.
            return List.of(a -> a + 1, a -> a * 3);
        }
    }

    @Test
    void lambdaMutantsAreNamedByTheirPlaceInTheEnclosingMethod() {
        Set<String> descriptions = Mutants.intercept(
                new DescriptionImproverFactory().createInterceptor(Mutants.params(reports)),
                Lambdas.class, Mutants.find(Lambdas.class, "MATH")).stream()
                .map(MutationDetails::getDescription)
                .collect(Collectors.toSet());

        assertEquals(Set.of("Replaced integer addition with subtraction in 1st lambda in operators",
                "Replaced integer multiplication with division in 2nd lambda in operators"), descriptions);
    }
}
