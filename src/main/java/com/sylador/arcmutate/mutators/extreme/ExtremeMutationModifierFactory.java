/*
 * Registers the mutant-position modifier under the same internal, default-on feature name
 * "extreme" as the filter factory.
 */
package com.sylador.arcmutate.mutators.extreme;

import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.build.MutationInterceptorFactory;
import org.pitest.plugin.Feature;

public class ExtremeMutationModifierFactory implements MutationInterceptorFactory {

    @Override
    public MutationInterceptor createInterceptor(InterceptorParameters interceptorParameters) {
        // A new modifier per call, so the class set by begin is not shared between interceptors.
        return new ExtremeMutationModifier();
    }

    @Override
    public Feature provides() {
        return Feature.named("extreme")
                      .withOnByDefault(true)
                      .withDescription(description())
                      .asInternalFeature();
    }

    @Override
    public String description() {
        return "Correct extreme mutants";
    }
}
