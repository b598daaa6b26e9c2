/*
 * Builds the interceptor for the "improveDescriptions" feature, which is on by default. If the
 * class named in legacyDescriptionImproverPresent can be loaded, a NullInterceptor is returned
 * instead, so mutants pass through unchanged.
 */
package com.sylador.arcmutate.descriptions;

import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.build.MutationInterceptorFactory;
import org.pitest.plugin.Feature;

public class DescriptionImproverFactory implements MutationInterceptorFactory {

  @Override
  public MutationInterceptor createInterceptor(InterceptorParameters params) {
    if (legacyDescriptionImproverPresent()) {
      // The legacy plugin is on the classpath, so use an interceptor that changes nothing
      return new NullInterceptor();
    }
    return new DescriptionImprover();
  }

  @Override
  public Feature provides() {
    return Feature.named("improveDescriptions")
            .withOnByDefault(true);
  }

  @Override
  public String description() {
    return "Improve mutant descriptions plugin";
  }

  /**
   * Looks the class up by name rather than by reference, so this code still runs when that class
   * is absent. ClassNotFoundException simply means false.
   */
  private boolean legacyDescriptionImproverPresent() {
    try {
      Class.forName("com.sylador.pitest.descriptions.DescriptionImproverFactory");
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

}
