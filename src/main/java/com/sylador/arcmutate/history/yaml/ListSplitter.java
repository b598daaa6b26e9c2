package com.sylador.arcmutate.history.yaml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Splits a YAML list into the text of each top-level "- " item, reading until a line that starts
 * with the end marker (which is consumed) or the end of the input. Lines before the first item are
 * skipped. Each item's "- " becomes two spaces, so its text reads as a YAML document of its own.
 */
class ListSplitter implements Iterable<String> {

  private final BufferedReader input;
  private final String         endMarker;

  ListSplitter(final BufferedReader input, final String endMarker) {
    this.input = input;
    this.endMarker = endMarker;
  }

  @Override
  public Iterator<String> iterator() {
    final List<String> items = new ArrayList<>();
    StringBuilder current = null;
    try {
      for (String line = this.input.readLine(); line != null && !line.startsWith(this.endMarker); line = this.input.readLine()) {
        if (line.startsWith("- ")) {
          if (current != null) {
            items.add(current.toString());
          }
          current = new StringBuilder("  ").append(line.substring(2));
        } else if (current != null) {
          current.append('\n')
                 .append(line);
        }
      }
    } catch (final IOException e) {
      throw new UncheckedIOException(e);
    }
    if (current != null) {
      items.add(current.toString());
    }
    return items.iterator();
  }

}
