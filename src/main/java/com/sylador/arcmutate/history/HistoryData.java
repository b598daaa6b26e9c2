/*
 * Carries the three maps read from an earlier run's history: results keyed by mutant id, class ids
 * keyed by class name, and covering test classes keyed by mutant id. The class stores and returns
 * the maps exactly as it is given them.
 */
package com.sylador.arcmutate.history;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.pitest.classinfo.ClassName;
import org.pitest.classinfo.HierarchicalClassId;
import org.pitest.mutationtest.engine.MutationIdentifier;

/**
 * What an earlier run left: each mutant's result, each class's id, and the test classes that
 * covered each mutant.
 */
public class HistoryData {

  /**
   * A mutant id missing from this map means that mutant has no earlier result.
   */
  private final Map<MutationIdentifier, HistoricResult>  previousResults;
  private final Map<ClassName, HierarchicalClassId>      previousClassPath;
  private final Map<MutationIdentifier, List<ClassName>> previousTestForMutant;

  public HistoryData(final Map<MutationIdentifier, HistoricResult> previousResults,
                     final Map<ClassName, HierarchicalClassId> previousClassPath,
                     final Map<MutationIdentifier, List<ClassName>> previousTestForMutant) {
    this.previousResults = previousResults;
    this.previousClassPath = previousClassPath;
    this.previousTestForMutant = previousTestForMutant;
  }

  /**
   * Stands for having no earlier run: all three maps are empty and cannot be changed, so every
   * lookup misses.
   */
  static HistoryData empty() {
    return new HistoryData(Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap());
  }

  public Map<MutationIdentifier, HistoricResult> previousResults() {
    return this.previousResults;
  }

  public Map<ClassName, HierarchicalClassId> previousClassPath() {
    return this.previousClassPath;
  }

  public Map<MutationIdentifier, List<ClassName>> previousTestForMutant() {
    return this.previousTestForMutant;
  }

}
