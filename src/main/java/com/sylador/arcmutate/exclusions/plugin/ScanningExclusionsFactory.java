/*
 * Creates a source-scanning interceptor whose locator is built over the configured source paths.
 * The feature is named EXCLUSIONSCAN, describes itself as filtering by code comments, and must be
 * turned on explicitly.
 */
package com.sylador.arcmutate.exclusions.plugin;

import com.sylador.arcmutate.exclusions.analysis.CompoundLocator;
import com.sylador.arcmutate.exclusions.analysis.Locator;

import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.build.MutationInterceptorFactory;
import org.pitest.plugin.Feature;

public class ScanningExclusionsFactory implements MutationInterceptorFactory {

    @Override
    public MutationInterceptor createInterceptor(InterceptorParameters interceptorParameters) {
        // Each interceptor gets a fresh locator built from the run's source paths; unlike the
        // file-based factories, this one applies no licence filter.
        Locator locator = new CompoundLocator(interceptorParameters.data().getSourcePaths());
        return new SourceScanningInterceptor(locator);
    }

    @Override
    public Feature provides() {
        return Feature.named("EXCLUSIONSCAN")
                .withOnByDefault(false)
                .withDescription(description());
    }

    @Override
    public String description() {
        return "Filter mutations with code comments";
    }

}
