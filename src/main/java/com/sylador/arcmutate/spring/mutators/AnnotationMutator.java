/*
 * Supplies the shared behaviour of pitest mutator factories that remove annotations. The
 * implementing class decides through canMutate which annotation class names it handles. The
 * defaults build mutant ids prefixed with the implementing class's name, and give each method to
 * RemoveParameterAnnotationVisitor and each field to RemoveFieldAnnotationVisitor. Class
 * annotations are handled directly in skipAnnotation. isMutatorFor uses the same prefix, so a
 * factory recognises the ids it made.
 */
package com.sylador.arcmutate.spring.mutators;

import com.sylador.arcmutate.spring.Group;
import com.sylador.arcmutate.spring.MutableAnnotation;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.engine.Location;
import org.pitest.mutationtest.engine.MutationIdentifier;
import org.pitest.mutationtest.engine.gregor.AnnotationInfo;
import org.pitest.mutationtest.engine.gregor.BasicContext;
import org.pitest.mutationtest.engine.gregor.FieldInfo;
import org.pitest.mutationtest.engine.gregor.MethodInfo;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactoryWithInfo;
import org.pitest.mutationtest.engine.gregor.MutationContext;
import org.pitest.reloc.asm.FieldVisitor;
import org.pitest.reloc.asm.MethodVisitor;

/**
 * A mutator that removes one supported annotation from a class, field, method or parameter.
 */
public interface AnnotationMutator extends MethodMutatorFactoryWithInfo {

	/**
	 * Receives the annotation's class name decoded from its descriptor. True lets this mutator
	 * register a mutant for that annotation.
	 */
	boolean canMutate(ClassName annotation);

	/**
	 * Collects the class names of every MutableAnnotation in the group. For SECURITY that gives
	 * seven names.
	 */
	static Set<ClassName> supports(Group group) {
		return Arrays.stream(MutableAnnotation.values())
				.filter(a -> a.group() == group)
				.map(MutableAnnotation::className)
				.collect(Collectors.toSet());
	}

	/**
	 * A new encoder is built on each call. It holds only the prefix, so ids and isMutatorFor
	 * always agree for one factory class.
	 */
	default IdEncoder idEncoder() {
		return new IdEncoder(getGloballyUniqueId());
	}

	/**
	 * "Lorg/x/PreAuthorize;" gives "@PreAuthorize".
	 */
	default String describeAnnotation(String descriptor) {
		// Strips the leading 'L' and trailing ';' of an object descriptor. When there is no '/',
		// lastIndexOf gives -1, and the whole name is kept.
		String name = descriptor.substring(1, descriptor.length() - 1);
		return "@" + name.substring(name.lastIndexOf('/') + 1);
	}

	@Override
	default String getGloballyUniqueId() {
		// The implementing class's binary name becomes the prefix of every id this mutator
		// encodes.
		return getClass().getName();
	}

	@Override
	default boolean isMutatorFor(MutationIdentifier id) {
		// Matches ids whose mutator starts with this prefix followed by '_'.
		return idEncoder().encodes(id);
	}

	@Override
	default MethodVisitor create(MutationContext context, MethodInfo methodInfo, MethodVisitor methodVisitor) {
		// The location uses the visited class's name and the method's name and descriptor. Mutants
		// in one method share it and differ in the position and annotation parts of their mutator
		// id.
		Location location = Location.location(ClassName.fromString(context.getClassInfo().getName()),
				methodInfo.getName(), methodInfo.getMethodDescriptor());
		return new RemoveParameterAnnotationVisitor(this, location, context, methodVisitor);
	}

	@Override
	default FieldVisitor createForField(BasicContext context, FieldInfo fieldInfo, FieldVisitor fieldVisitor) {
		return new RemoveFieldAnnotationVisitor(this, context, fieldInfo, fieldVisitor);
	}

	/**
	 * Removes a class's annotation when its mutant is the one being made.
	 */
	@Override
	default boolean skipAnnotation(BasicContext context, AnnotationInfo annotationInfo) {
		String descriptor = annotationInfo.descriptor();
		// The descriptor is stripped the same way as in describeAnnotation, so
		// Lorg/x/PreAuthorize; gives org/x/PreAuthorize as a ClassName.
		ClassName annotation = ClassName.fromString(descriptor.substring(1, descriptor.length() - 1));
		if (!canMutate(annotation)) {
			return false;
		}
		ClassName clazz = ClassName.fromString(context.getClassInfo().getName());
		MutationIdentifier id = idEncoder().encodeForClass(clazz, annotation);
		// The mutant is registered on every visit so pitest can list it. shouldMutate is true only
		// on the run that builds this mutant.
		context.registerMutation(id, "Removed annotation " + describeAnnotation(descriptor) + " from class");
		return context.shouldMutate(id);
	}
}
