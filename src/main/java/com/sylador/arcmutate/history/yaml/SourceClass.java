/*
 * A mutable bean that names one class and holds its mutant list. The no-argument constructor and
 * setters let the YAML library fill it when reading, and the list is kept as given rather than
 * copied.
 */
package com.sylador.arcmutate.history.yaml;

import java.util.List;

/**
 * The mutants of one class.
 */
public class SourceClass {

  private String       name;
  private List<Mutant> mutants;

  public SourceClass() {
    // blank ctor
  }

  public SourceClass(final String name, final List<Mutant> mutants) {
    this.name = name;
    this.mutants = mutants;
  }

  public String getName() {
    return this.name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public List<Mutant> getMutants() {
    return this.mutants;
  }

  public void setMutants(final List<Mutant> mutants) {
    this.mutants = mutants;
  }

}
