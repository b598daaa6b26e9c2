/*
 * Connects YamlHistory to pitest as a history factory, passing on the code source from the history
 * parameters together with the writer and optional reader it receives.
 */
package com.sylador.arcmutate.history;

import java.io.Reader;
import java.util.Optional;

import org.pitest.mutationtest.History;
import org.pitest.mutationtest.HistoryFactory;
import org.pitest.mutationtest.HistoryParams;
import org.pitest.mutationtest.incremental.WriterFactory;
import org.pitest.plugin.Feature;

/**
 * Hands pitest the YAML history store when the feature arcmutate_history is active.
 */
public class YamlHistoryFactory implements HistoryFactory {

  @Override
  public History makeHistory(final HistoryParams params,
                             final WriterFactory output,
                             final Optional<Reader> input) {
    return new YamlHistory(params.code(), output, input);
  }

  @Override
  public Feature provides() {
    // The feature is off by default and marked internal, so the YAML history is used only when the
    // feature is switched on.
    return Feature.named("arcmutate_history")
                  .withOnByDefault(false)
                  .withDescription(description())
                  .asInternalFeature();
  }

  @Override
  public String description() {
    return "_internal_only";
  }

}
