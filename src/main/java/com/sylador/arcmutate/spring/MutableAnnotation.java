/*
 * Lists the annotations the Spring mutators may remove. Each entry holds its class name, its
 * group, whether its mutants need coverage rewriting, and whether it applies to implementations of
 * an annotated type. AnnotationMutator.supports picks entries by group. fromMutator maps a
 * mutant's mutator id back to an entry by matching the id's suffix against each entry's class
 * name. The names are stored as ClassName values so they can be compared with names decoded from
 * bytecode descriptors.
 */
package com.sylador.arcmutate.spring;

import com.sylador.arcmutate.spring.testtargetting.Inherit;

import java.util.Arrays;
import java.util.Optional;

import org.pitest.classinfo.ClassName;

/**
 * The annotations the Spring mutators remove. rewriteCoverage is true where the annotation acts
 * when the object or bean is built rather than when the annotated method runs, so the tests that
 * build it must run. INHERIT is for annotations Spring applies to the implementations of an
 * annotated type.
 */
public enum MutableAnnotation {
	/**
	 * Constructor arguments in order are the annotation's binary name, its group, rewriteCoverage
	 * and inherit. Both response entries have neither flag set.
	 */
	RESPONSE_STATUS("org.springframework.web.bind.annotation.ResponseStatus", Group.RESPONSE, false, Inherit.NO_INHERIT),
	RESPONSE_BODY("org.springframework.web.bind.annotation.ResponseBody", Group.RESPONSE, false, Inherit.NO_INHERIT),

	/**
	 * All seven security entries are INHERIT, and none rewrites coverage.
	 */
	PRE_AUTHORIZE("org.springframework.security.access.prepost.PreAuthorize", Group.SECURITY, false, Inherit.INHERIT),
	POST_AUTHORIZE("org.springframework.security.access.prepost.PostAuthorize", Group.SECURITY, false, Inherit.INHERIT),
	PRE_FILTER("org.springframework.security.access.prepost.PreFilter", Group.SECURITY, false, Inherit.INHERIT),
	POST_FILTER("org.springframework.security.access.prepost.PostFilter", Group.SECURITY, false, Inherit.INHERIT),
	SECURED("org.springframework.security.access.annotation.Secured", Group.SECURITY, false, Inherit.INHERIT),
	/**
	 * The javax and jakarta namespaces each get their own entry, so an annotation from either
	 * package is matched.
	 */
	JAVAX_ROLES_ALLOWED("javax.annotation.security.RolesAllowed", Group.SECURITY, false, Inherit.INHERIT),
	JAKARTA_ROLES_ALLOWED("jakarta.annotation.security.RolesAllowed", Group.SECURITY, false, Inherit.INHERIT),

	/**
	 * VALIDATED is the only entry in the enum that both inherits and rewrites coverage.
	 */
	VALIDATED("org.springframework.validation.annotation.Validated", Group.VALIDATION, true, Inherit.INHERIT),
	/**
	 * The two Valid entries rewrite no coverage, unlike the constraint entries below, every one of
	 * which does.
	 */
	JAVAX_VALID("javax.validation.Valid", Group.VALIDATION, false, Inherit.NO_INHERIT),
	JAKARTA_VALID("jakarta.validation.Valid", Group.VALIDATION, false, Inherit.NO_INHERIT),
	JAVAX_NOT_NULL("javax.validation.constraints.NotNull", Group.VALIDATION, true, Inherit.NO_INHERIT),
	JAKARTA_NOT_NULL("jakarta.validation.constraints.NotNull", Group.VALIDATION, true, Inherit.NO_INHERIT),
	JAVAX_NOT_EMPTY("javax.validation.constraints.NotEmpty", Group.VALIDATION, true, Inherit.NO_INHERIT),
	JAKARTA_NOT_EMPTY("jakarta.validation.constraints.NotEmpty", Group.VALIDATION, true, Inherit.NO_INHERIT),
	JAVAX_NOT_BLANK("javax.validation.constraints.NotBlank", Group.VALIDATION, true, Inherit.NO_INHERIT),
	JAKARTA_NOT_BLANK("jakarta.validation.constraints.NotBlank", Group.VALIDATION, true, Inherit.NO_INHERIT),
	JAVAX_SIZE("javax.validation.constraints.Size", Group.VALIDATION, true, Inherit.NO_INHERIT),
	JAKARTA_SIZE("jakarta.validation.constraints.Size", Group.VALIDATION, true, Inherit.NO_INHERIT),
	JAVAX_MIN("javax.validation.constraints.Min", Group.VALIDATION, true, Inherit.NO_INHERIT),
	JAKARTA_MIN("jakarta.validation.constraints.Min", Group.VALIDATION, true, Inherit.NO_INHERIT),
	JAVAX_MAX("javax.validation.constraints.Max", Group.VALIDATION, true, Inherit.NO_INHERIT),
	JAKARTA_MAX("jakarta.validation.constraints.Max", Group.VALIDATION, true, Inherit.NO_INHERIT),
	JAVAX_PATTERN("javax.validation.constraints.Pattern", Group.VALIDATION, true, Inherit.NO_INHERIT),
	JAKARTA_PATTERN("jakarta.validation.constraints.Pattern", Group.VALIDATION, true, Inherit.NO_INHERIT),
	JAVAX_EMAIL("javax.validation.constraints.Email", Group.VALIDATION, true, Inherit.NO_INHERIT),
	JAKARTA_EMAIL("jakarta.validation.constraints.Email", Group.VALIDATION, true, Inherit.NO_INHERIT);

	/**
	 * asJavaName gives the dotted form that ends every Spring mutator id.
	 */
	private final ClassName name;
	private final Group group;
	private final boolean rewriteCoverage;
	private final Inherit inherit;

	MutableAnnotation(String name, Group group, boolean rewriteCoverage, Inherit inherit) {
		this.name = ClassName.fromString(name);
		this.group = group;
		this.rewriteCoverage = rewriteCoverage;
		this.inherit = inherit;
	}

	/**
	 * The annotation a Spring mutant's mutator id names; its id ends with the annotation's class
	 * name.
	 */
	public static Optional<MutableAnnotation> fromMutator(String mutatorId) {
		// The '_' before the name keeps a longer name that merely ends in the same text from
		// matching. findFirst returns the earliest entry in declaration order. An id ending in
		// _METHOD_jakarta.validation.constraints.Size gives JAKARTA_SIZE, and an id matching no
		// entry gives an empty Optional.
		return Arrays.stream(values()).filter(a -> mutatorId.endsWith("_" + a.name.asJavaName())).findFirst();
	}

	public ClassName className() {
		return name;
	}

	public Group group() {
		return group;
	}

	public boolean rewriteCoverage() {
		return rewriteCoverage;
	}

	/**
	 * INHERIT marks the annotations that the class comment says Spring applies to implementations
	 * of an annotated type.
	 */
	public Inherit inherit() {
		return inherit;
	}
}
