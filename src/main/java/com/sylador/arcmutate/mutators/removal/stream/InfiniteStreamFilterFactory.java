/*
 * Exposes `InfiniteStreamFilter` to pitest as the feature `LIMITJUNK`, enabled by default. Each
 * `createInterceptor` call returns a new filter and ignores the supplied parameters.
 */
package com.sylador.arcmutate.mutators.removal.stream;

import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.build.MutationInterceptorFactory;
import org.pitest.plugin.Feature;

public class InfiniteStreamFilterFactory implements MutationInterceptorFactory {

    @Override
    public MutationInterceptor createInterceptor(final InterceptorParameters interceptorParameters) {
        return new InfiniteStreamFilter();
    }

    @Override
    public Feature provides() {
        return Feature.named("LIMITJUNK")
                .withOnByDefault(true)
                .withDescription(description());
    }

    @Override
    public String description() {
        return "Filter junk limit removals";
    }

}
