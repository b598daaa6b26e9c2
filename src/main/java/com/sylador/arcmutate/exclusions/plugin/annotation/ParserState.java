/*
 * Records whether the annotation parser has seen an @ token yet.
 */
package com.sylador.arcmutate.exclusions.plugin.annotation;

enum ParserState {
    START,
    IN_ANNOTATION
}
