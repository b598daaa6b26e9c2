package com.sylador.arcmutate.history.yaml;

import java.util.List;

/**
 * The results section of the history file: one entry a source file.
 */
public class Results {

  private List<SourceFile> files;

  public List<SourceFile> getFiles() {
    return this.files;
  }

  public void setFiles(final List<SourceFile> files) {
    this.files = files;
  }

}
