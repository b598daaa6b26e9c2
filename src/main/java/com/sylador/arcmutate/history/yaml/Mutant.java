/*
 * Holds one recorded mutant's result as a mutable bean. The constructor taking an EnrichedResult
 * flattens a live result into strings, numbers and lists for writing, and asHistoricResult and id
 * rebuild the engine's types when the record is read back. The mutated class's name is not stored
 * here; Parser keeps it on the enclosing SourceClass and passes it into id.
 */
package com.sylador.arcmutate.history.yaml;

import com.sylador.arcmutate.history.EnrichedResult;
import com.sylador.arcmutate.history.HistoricResult;

import java.util.List;

import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.DetectionStatus;
import org.pitest.mutationtest.engine.Location;
import org.pitest.mutationtest.engine.MutationIdentifier;

public class Mutant {

  private String           fileName;
  private int              line;
  private List<String>     coveringTestClasses;
  private String           method;
  private String           methodDesc;
  private List<Integer>    indexes;
  private String           mutator;
  private DetectionStatus  status;
  private String           killingTest;
  private String           killingTestClass;

  /**
   * Kept so a bean-style loader, such as the YAML loading in Parser, can create an instance and
   * then fill it through the setters.
   */
  public Mutant() {
    // blank ctor
  }

  public Mutant(final EnrichedResult enriched) {
    this.fileName = enriched.fileName();
    this.line = enriched.lineNumber();
    this.method = enriched.id()
                          .getLocation()
                          .getMethodName();
    this.methodDesc = enriched.id()
                              .getLocation()
                              .getMethodDesc();
    this.indexes = enriched.id()
                           .getIndexes();
    this.mutator = enriched.id()
                           .getMutator();
    this.status = enriched.result()
                          .getStatus();
    // An absent killing test or killing test class becomes null; the class is stored as its Java
    // name, for example a.b.FooTest, and is turned back into a ClassName in asHistoricResult.
    this.killingTest = enriched.result()
                               .getKillingTest()
                               .orElse(null);
    this.killingTestClass = enriched.result()
                                    .getKillingTestClass()
                                    .map(ClassName::asJavaName)
                                    .orElse(null);
    this.coveringTestClasses = enriched.coveringTestClasses();
  }

  /**
   * Only killingTestClass decides the branch: when it is null, the killing test name is dropped as
   * well, even if one was recorded, and the result carries just the status.
   */
  public HistoricResult asHistoricResult() {
    if (this.killingTestClass != null) {
      return new HistoricResult(this.status,
                                ClassName.fromString(this.killingTestClass),
                                this.killingTest);
    } else {
      return new HistoricResult(this.status, null, null);
    }
  }

  public String getMethod() {
    return this.method;
  }

  public void setMethod(final String method) {
    this.method = method;
  }

  public String getMethodDesc() {
    return this.methodDesc;
  }

  public void setMethodDesc(final String methodDesc) {
    this.methodDesc = methodDesc;
  }

  public List<Integer> getIndexes() {
    return this.indexes;
  }

  public void setIndexes(final List<Integer> indexes) {
    this.indexes = indexes;
  }

  public String getMutator() {
    return this.mutator;
  }

  public void setMutator(final String mutator) {
    this.mutator = mutator;
  }

  public DetectionStatus getStatus() {
    return this.status;
  }

  public void setStatus(final DetectionStatus status) {
    this.status = status;
  }

  public String getKillingTest() {
    return this.killingTest;
  }

  public void setKillingTest(final String killingTest) {
    this.killingTest = killingTest;
  }

  public int getLine() {
    return this.line;
  }

  public void setLine(final int line) {
    this.line = line;
  }

  public String fileName() {
    return this.fileName;
  }

  /**
   * Rebuilds the identity from the given class name plus method, descriptor, indexes and mutator;
   * line and file name take no part, so two mutants that differ only in line give identifiers
   * built from equal parts.
   */
  MutationIdentifier id(final String clazz) {
    final Location loc = Location.location(ClassName.fromString(clazz),
                                           this.method,
                                           this.methodDesc);
    return new MutationIdentifier(loc, this.indexes, this.mutator);
  }

  public String getKillingTestClass() {
    return this.killingTestClass;
  }

  public void setKillingTestClass(final String killingTestClass) {
    this.killingTestClass = killingTestClass;
  }

  public List<String> getCoveringTestClasses() {
    return this.coveringTestClasses;
  }

  public void setCoveringTestClasses(final List<String> coveringTestClasses) {
    this.coveringTestClasses = coveringTestClasses;
  }

  /**
   * Used as a sort key when results are written; an empty indexes list makes get(0) throw
   * IndexOutOfBoundsException.
   */
  public int firstIndex() {
    return this.indexes.get(0);
  }

}
