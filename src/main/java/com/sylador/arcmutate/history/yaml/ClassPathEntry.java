/*
 * A mutable bean with a no-argument constructor and a getter and setter for each of name, hash and
 * hierarchical hash, so the YAML library can build and write it. asClassHistory turns it into
 * pitest's HierarchicalClassId.
 */
package com.sylador.arcmutate.history.yaml;

import org.pitest.classinfo.ClassName;
import org.pitest.classinfo.HierarchicalClassId;

/**
 * One class of the class path as the history file keeps it.
 */
public class ClassPathEntry {

  private String name;
  private long   hash;
  private String hierarchicalHash;

  public ClassPathEntry() {
    // blank ctor
  }

  public ClassPathEntry(final String name, final long hash, final String hierarchicalHash) {
    this.name = name;
    this.hash = hash;
    this.hierarchicalHash = hierarchicalHash;
  }

  public HierarchicalClassId asClassHistory() {
    // Rebuilds the id from the three stored fields, parsing the stored name with
    // ClassName.fromString.
    return new HierarchicalClassId(this.hash, ClassName.fromString(this.name), this.hierarchicalHash);
  }

  public String getName() {
    return this.name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public long getHash() {
    return this.hash;
  }

  public void setHash(final long hash) {
    this.hash = hash;
  }

  public String getHierarchicalHash() {
    return this.hierarchicalHash;
  }

  public void setHierarchicalHash(final String hierarchicalHash) {
    this.hierarchicalHash = hierarchicalHash;
  }

}
