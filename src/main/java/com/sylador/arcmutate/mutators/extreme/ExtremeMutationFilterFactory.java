/*
 * Registers the equivalent-mutant filter as the internal feature "extreme", on by default.
 */
package com.sylador.arcmutate.mutators.extreme;

import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.build.MutationInterceptorFactory;
import org.pitest.plugin.Feature;

public class ExtremeMutationFilterFactory implements MutationInterceptorFactory {

    @Override
    public MutationInterceptor createInterceptor(InterceptorParameters interceptorParameters) {
        // A new filter per call, so its class state and mutator cache are not shared between
        // interceptors.
        return new ExtremeMutationFilter();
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
        return "Equivalent extreme mutation filter";
    }
}
