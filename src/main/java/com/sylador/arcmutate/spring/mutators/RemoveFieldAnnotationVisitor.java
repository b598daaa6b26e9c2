/*
 * Wraps a field visitor so annotations the given mutator accepts can be removed from a field. Each
 * match becomes a candidate mutation keyed by class, field name and annotation type. If the
 * context selects it, the annotation is dropped. Every other annotation passes to the delegate
 * unchanged.
 */
package com.sylador.arcmutate.spring.mutators;

import org.pitest.bytecode.ASMVersion;
import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.engine.MutationIdentifier;
import org.pitest.mutationtest.engine.gregor.BasicContext;
import org.pitest.mutationtest.engine.gregor.FieldInfo;
import org.pitest.reloc.asm.AnnotationVisitor;
import org.pitest.reloc.asm.FieldVisitor;

class RemoveFieldAnnotationVisitor extends FieldVisitor {
	
	private final AnnotationMutator factory;
	private final BasicContext context;
	private final FieldInfo fieldInfo;
	
	protected RemoveFieldAnnotationVisitor(AnnotationMutator factory, BasicContext context, FieldInfo fieldInfo, FieldVisitor fieldVisitor) {
		super(ASMVersion.asmVersion(), fieldVisitor);
		this.factory = factory;
		this.context = context;
		this.fieldInfo = fieldInfo;
	}

	@Override
	public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
		ClassName annotationType = parseType(descriptor);
		if (factory.canMutate(annotationType)) {
			MutationIdentifier newId = factory.idEncoder().encodeForField(ClassName.fromString(context.getClassInfo().getName()), fieldInfo.name(), annotationType);
			// Registration happens for every match, so the candidate is listed even on passes
			// where shouldMutate says not to apply it.
			context.registerMutation(newId, "Removed annotation " + factory.describeAnnotation(descriptor) + " from field " + fieldInfo.name());
			if (context.shouldMutate(newId)) {
				return null;
			}
		}
		return fv.visitAnnotation(descriptor, visible);
	}

	/**
	 * Converts a type descriptor of the form "Lpkg/Name;" to a class name.
	 */
	private ClassName parseType(String descriptor) {
		// For "La/B;" (length 5), substring(1) gives "a/B;" and substring(0, 3) then drops the
		// trailing semicolon, leaving "a/B".
		return ClassName.fromString(descriptor.substring(1).substring(0, descriptor.length() - 2));
	}

}
