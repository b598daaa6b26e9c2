package com.sylador.arcmutate.history;

import java.util.Optional;

import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.DetectionStatus;

/**
 * The outcome of one mutant in an earlier run. The killing test and its class are absent for
 * mutants nothing killed.
 */
public class HistoricResult {

  private final DetectionStatus status;
  private final ClassName       killingTestClass;
  private final String          killingTest;

  public HistoricResult(final DetectionStatus status,
                        final ClassName killingTestClass,
                        final String killingTest) {
    this.status = status;
    this.killingTestClass = killingTestClass;
    this.killingTest = killingTest;
  }

  public DetectionStatus getStatus() {
    return this.status;
  }

  public Optional<ClassName> getKillingTestClass() {
    return Optional.ofNullable(this.killingTestClass);
  }

  public Optional<String> getKillingTest() {
    return Optional.ofNullable(this.killingTest);
  }

}
