package com.sylador.arcmutate.mutators.removal.varargs;

import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.build.MutationInterceptorFactory;
import org.pitest.plugin.Feature;

/**
 * Exposes the filter as the feature VARARGSJUNK, which is on by default, and builds a new filter
 * for each call.
 */
public class VarArgsInterceptorFactory implements MutationInterceptorFactory {

  @Override
  public MutationInterceptor createInterceptor(InterceptorParameters interceptorParameters) {
    return new VarArgsInterceptor(interceptorParameters.source());
  }

  @Override
  public Feature provides() {
    return Feature.named("VARARGSJUNK")
        .withOnByDefault(true)
        .withDescription(description());
  }

  @Override
  public String description() {
    return "Filter junk varargs removals";
  }
}
