/*
 * Declares a plugin feature named arcmutate_history that is off by default, marked internal and
 * takes one parameter, run_tests; when run_tests is given as false, updateConfig turns off
 * coverage reporting in the report options.
 */
package com.sylador.arcmutate.history;

import org.pitest.mutationtest.config.ConfigurationUpdater;
import org.pitest.mutationtest.config.ReportOptions;
import org.pitest.plugin.Feature;
import org.pitest.plugin.FeatureParameter;
import org.pitest.plugin.FeatureSetting;

public class PartialCoverageFlagUpdater implements ConfigurationUpdater {

  private final FeatureParameter runTests = FeatureParameter.named("run_tests")
                                                            .withDescription(
                                                                      "Run tests not required to assess mutants");

  @Override
  public void updateConfig(final FeatureSetting featureSetting,
                           final ReportOptions reportOptions) {
    // An absent run_tests value is read as true, so only an explicit false changes the options;
    // true leaves coverage reporting as it already was.
    final boolean runTests = featureSetting.getBoolean(this.runTests.name()).orElse(true);
    if (!runTests) {
      reportOptions.setReportCoverage(false);
    }

  }

  @Override
  public Feature provides() {
    return Feature.named("arcmutate_history")
                  .withOnByDefault(false)
                  .withDescription(description())
                  .withParameter(this.runTests)
                  .asInternalFeature();

  }

  @Override
  public String description() {
    return "_internal_only";
  }

}
