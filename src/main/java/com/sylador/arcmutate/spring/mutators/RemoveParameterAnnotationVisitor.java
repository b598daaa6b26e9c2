/*
 * Offers each annotation on a method, and each annotation on one of its parameters, as a removal
 * mutation when the mutator's canMutate accepts the type. Method-level ids are encoded from the
 * location alone, and parameter ids from the location plus the parameter index. A selected
 * mutation drops the annotation by not forwarding it, while unselected or unmatched ones reach the
 * delegate.
 */
package com.sylador.arcmutate.spring.mutators;

import org.pitest.bytecode.ASMVersion;
import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.engine.Location;
import org.pitest.mutationtest.engine.MutationIdentifier;
import org.pitest.mutationtest.engine.gregor.MutationContext;
import org.pitest.reloc.asm.AnnotationVisitor;
import org.pitest.reloc.asm.MethodVisitor;

class RemoveParameterAnnotationVisitor extends MethodVisitor {
	private final AnnotationMutator factory;
	private final MutationContext context;
	private final Location location;

	public RemoveParameterAnnotationVisitor(AnnotationMutator factory, Location location, MutationContext context,
			MethodVisitor delegateMethodVisitor) {
		super(ASMVersion.asmVersion(), delegateMethodVisitor);
		this.factory = factory;
		this.location = location;
		this.context = context;
	}

	@Override
	public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
		ClassName annotationType = parseType(descriptor);
		if (factory.canMutate(annotationType)) {
			MutationIdentifier newId = this.factory.idEncoder().encodeForMethod(this.location, annotationType);
			this.context.registerMutation(newId,
					"Removed annotation " + factory.describeAnnotation(descriptor));
			if (this.context.shouldMutate(newId)) {
				return null;
			}
		}
		return mv.visitAnnotation(descriptor, visible);
	}

	@Override
	public AnnotationVisitor visitParameterAnnotation(int parameter, String descriptor, boolean visible) {
		ClassName annotationType = parseType(descriptor);
		if (factory.canMutate(annotationType)) {
			MutationIdentifier newId = this.factory.idEncoder().encodeForParameter(this.location, parameter,
					annotationType);
			this.context.registerMutation(newId,
					"Removed annotation " + factory.describeAnnotation(descriptor) + " from parameter " + (parameter + 1));
			if (this.context.shouldMutate(newId)) {
				return null;
			}
		}
		return mv.visitParameterAnnotation(parameter, descriptor, visible);
	}

	/**
	 * Same slicing as the field visitor: strips the leading 'L' and the trailing ';' from a
	 * descriptor such as "La/B;".
	 */
	private ClassName parseType(String descriptor) {
		return ClassName.fromString(descriptor.substring(1).substring(0, descriptor.length() - 2));
	}

}
