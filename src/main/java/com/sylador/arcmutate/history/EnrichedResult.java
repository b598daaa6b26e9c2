package com.sylador.arcmutate.history;

import java.util.List;

import org.pitest.mutationtest.engine.MutationIdentifier;

/**
 * A result of this run with what the history keeps beside it: where the mutant is and which test
 * classes covered it.
 */
public class EnrichedResult {

  private final MutationIdentifier id;
  private final String             fileName;
  private final int                lineNumber;
  private final HistoricResult     result;
  private final List<String>       coveringTestClasses;

  public EnrichedResult(final MutationIdentifier id,
                        final String fileName,
                        final int lineNumber,
                        final HistoricResult result,
                        final List<String> coveringTestClasses) {
    this.id = id;
    this.fileName = fileName;
    this.lineNumber = lineNumber;
    this.result = result;
    this.coveringTestClasses = coveringTestClasses;
  }

  public MutationIdentifier id() {
    return this.id;
  }

  public String fileName() {
    return this.fileName;
  }

  public int lineNumber() {
    return this.lineNumber;
  }

  /**
   * The mutated class's name, under which the history file keeps its mutants.
   */
  public String clazz() {
    return this.id.getClassName()
                  .asJavaName();
  }

  public HistoricResult result() {
    return this.result;
  }

  public List<String> coveringTestClasses() {
    return this.coveringTestClasses;
  }

}
