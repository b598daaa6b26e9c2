/*
 * Plugs AnnotationLineInterceptor into pitest as the feature SPRING_ANNOTATION_LINES. Each
 * interceptor gets a CompoundLocator over the run's configured source paths, so it can open the
 * source files in which annotation lines are looked up.
 */
package com.sylador.arcmutate.spring.scan;

import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.build.MutationInterceptorFactory;
import org.pitest.plugin.Feature;

/**
 * Reports each Spring annotation mutant at its annotation's source line; on by default.
 */
public class AnnotationLineInterceptorFactory implements MutationInterceptorFactory {

	@Override
	public MutationInterceptor createInterceptor(InterceptorParameters interceptorParameters) {
		// A fresh interceptor is built per call, because the interceptor keeps per-class state
		// between begin and end.
		return new AnnotationLineInterceptor(new CompoundLocator(interceptorParameters.data().getSourcePaths()));
	}

	@Override
	public Feature provides() {
		return Feature.named("SPRING_ANNOTATION_LINES")
				.withOnByDefault(true)
				.withDescription(description());
	}

	@Override
	public String description() {
		return "Report Spring annotation mutants at their annotation's line";
	}
}
