/*
 * A mutable bean that pairs a source file name with its classes. It is built either through the
 * blank constructor and setters or directly through the two-argument constructor, and it stores
 * the list as passed.
 */
package com.sylador.arcmutate.history.yaml;

import java.util.List;

/**
 * The classes of one source file.
 */
public class SourceFile {

  private String            name;
  private List<SourceClass> classes;

  public SourceFile() {
    // blank ctor
  }

  public SourceFile(final String name, final List<SourceClass> classes) {
    this.name = name;
    this.classes = classes;
  }

  public String getName() {
    return this.name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public List<SourceClass> getClasses() {
    return this.classes;
  }

  public void setClasses(final List<SourceClass> classes) {
    this.classes = classes;
  }

}
