/*
 * Plugs the subsumption interceptor into the mutation test pipeline as a feature named
 * SUBSUMPTION, which is on unless switched off.
 */
package com.sylador.arcmutate.subsumption;

import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.build.MutationInterceptorFactory;
import org.pitest.plugin.Feature;

public class SubsumptionFactory implements MutationInterceptorFactory {

    @Override
    public MutationInterceptor createInterceptor(InterceptorParameters interceptorParameters) {
        // The parameters are ignored, so each call yields a new interceptor with no configuration.
        return new SubsumptionInterceptor();
    }

    @Override
    public Feature provides() {
        return Feature.named("SUBSUMPTION")
                .withOnByDefault(true)
                .withDescription(description());
    }

    @Override
    public String description() {
        return "Filter subsumed mutations";
    }
}
