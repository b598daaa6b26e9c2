/*
 * Serves as a fixture carrying Spring and validation annotations on the class, a field, methods
 * and a parameter. AnnotationLinesTest finds expected lines by searching this source for exact
 * line text, so changing an annotation line's text or indentation breaks those lookups.
 */
package com.sylador.arcmutate.spring;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * A class with each position of a Spring annotation, for the Spring tests.
 */
@Validated
public class Account {

    @NotNull
    String name = "a";

    @PreAuthorize("hasRole('ADMIN')")
    public void close() {
        name = null;
    }

    @Validated
    public void check() {
        name = name.trim();
    }

    /**
     * The two annotations on one parameter give two mutants on the same line.
     */
    public void rename(@Valid @NotBlank String newName) {
        name = newName;
    }

    @ResponseBody
    public String show() {
        return name;
    }
}
