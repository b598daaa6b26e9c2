package com.sylador.arcmutate.exclusions.plugin.annotation;

import com.sylador.arcmutate.exclusions.analysis.CompoundLocator;
import com.sylador.arcmutate.exclusions.analysis.Locator;

import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.build.MutationInterceptorFactory;
import org.pitest.plugin.Feature;

public class ExcludeGeneratedAnnotationsFactory implements MutationInterceptorFactory {

    @Override
    public MutationInterceptor createInterceptor(InterceptorParameters interceptorParameters) {
        Locator locator = new CompoundLocator(interceptorParameters.data().getSourcePaths());
        return new SourceAnnotationInterceptor(locator);
    }

    @Override
    public Feature provides() {
        return Feature.named("EXCLUDEGENERATED")
                .withOnByDefault(true)
                .withDescription(description());
    }

    @Override
    public String description() {
        return "Filter classes with @Generated annotation";
    }

}
