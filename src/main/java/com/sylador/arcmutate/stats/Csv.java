package com.sylador.arcmutate.stats;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Joins fields into one CSV row, separated as the header "class, name, ms, blocks" is.
 */
class Csv {
    static String makeCsv(Object... fields) {
        return Arrays.stream(fields).map(String::valueOf).collect(Collectors.joining(", "));
    }
}
