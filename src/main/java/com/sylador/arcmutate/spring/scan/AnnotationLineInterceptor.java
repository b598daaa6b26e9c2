package com.sylador.arcmutate.spring.scan;

import com.sylador.arcmutate.spring.MutableAnnotation;
import com.sylador.arcmutate.spring.mutators.IdEncoder;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;

import org.objectweb.asm.tree.LineNumberNode;
import org.pitest.bytecode.analysis.ClassTree;
import org.pitest.mutationtest.build.InterceptorType;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.engine.Mutater;
import org.pitest.mutationtest.engine.MutationDetails;

/**
 * Moves each Spring annotation mutant to the source line of the annotation it removes: a field's
 * by the field's name, a method's or parameter's by the nearest such annotation at or before the
 * mutant's line (pitest records none for these, so the first line of the method's code stands in,
 * and the method's name where it has no code), a class's by the class's simple name. A mutant
 * whose line is not found stays as it was.
 */
class AnnotationLineInterceptor implements MutationInterceptor {

	private final Locator locator;
	private ClassTree clazz;
	private Optional<FilePositions> positions;

	AnnotationLineInterceptor(Locator locator) {
		this.locator = locator;
	}

	@Override
	public InterceptorType type() {
		return InterceptorType.MODIFY;
	}

	@Override
	public void begin(ClassTree clazz) {
		this.clazz = clazz;
		this.positions = null;
	}

	@Override
	public Collection<MutationDetails> intercept(Collection<MutationDetails> mutations, Mutater m) {
		return mutations.stream().map(this::move).collect(Collectors.toList());
	}

	private MutationDetails move(MutationDetails mutant) {
		Optional<MutableAnnotation> annotation = MutableAnnotation.fromMutator(mutant.getMutator());
		if (annotation.isEmpty() || positions(mutant).isEmpty()) {
			return mutant;
		}
		FilePositions file = positions(mutant).get();
		String name = annotation.get().className().getNameWithoutPackage().asJavaName();
		int line;
		switch (IdEncoder.parsePosition(mutant.getId())) {
		case FIELD:
			line = file.nearestAnnotationForIdentifier(name, mutant.getMethod());
			break;
		case CLASS:
			line = file.nearestAnnotationForIdentifier(name, simpleName(mutant));
			break;
		default:
			int at = line(mutant);
			line = at != 0 ? file.nearestAnnotationForLine(name, at)
					: file.nearestAnnotationForIdentifier(name, mutant.getMethod());
		}
		if (line == 0) {
			return mutant;
		}
		return new MutationDetails(mutant.getId(), mutant.getFilename(), mutant.getDescription(), line,
				mutant.getBlocks());
	}

	private int line(MutationDetails mutant) {
		if (mutant.getLineNumber() != 0) {
			return mutant.getLineNumber();
		}
		return this.clazz.method(mutant.getId().getLocation())
				.flatMap(m -> m.instructions().stream()
						.filter(n -> n instanceof LineNumberNode)
						.map(n -> ((LineNumberNode) n).line)
						.findFirst())
				.orElse(0);
	}

	/**
	 * A nested class is named in its source by the part after its last '$'.
	 */
	private static String simpleName(MutationDetails mutant) {
		String name = mutant.getClassName().getNameWithoutPackage().asJavaName();
		return name.substring(name.lastIndexOf('$') + 1);
	}

	private Optional<FilePositions> positions(MutationDetails mutant) {
		if (this.positions == null) {
			this.positions = this.locator
					.locate(Collections.singletonList(mutant.getClassName().asJavaName()), mutant.getFilename())
					.map(FilePositions::scan);
		}
		return this.positions;
	}

	@Override
	public void end() {
		this.clazz = null;
		this.positions = null;
	}
}
