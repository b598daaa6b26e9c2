package com.sylador.arcmutate.spring.mutators;

import java.util.Arrays;

import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.engine.Location;
import org.pitest.mutationtest.engine.MutationIdentifier;

/**
 * Gives each use of an annotation its own mutant id. The id's mutator is the factory's unique id,
 * the position (with the parameter's number), then the annotation's class name, e.g.
 * "...RemoveSecurityMutator_PARAMETER_1_javax.annotation.security.RolesAllowed". The instruction
 * index is always 0, the first instruction of a method.
 */
public class IdEncoder {

	private final String prefix;

	public IdEncoder(String prefix) {
		this.prefix = prefix;
	}

	public MutationIdentifier encodeForClass(ClassName clazz, ClassName annotation) {
		return encode(Location.location(clazz, "", ""), Position.CLASS.name(), annotation);
	}

	public MutationIdentifier encodeForField(ClassName clazz, String field, ClassName annotation) {
		return encode(Location.location(clazz, field, ""), Position.FIELD.name(), annotation);
	}

	public MutationIdentifier encodeForMethod(Location location, ClassName annotation) {
		return encode(location, Position.METHOD.name(), annotation);
	}

	public MutationIdentifier encodeForParameter(Location location, int parameter, ClassName annotation) {
		return encode(location, Position.PARAMETER.name() + "_" + parameter, annotation);
	}

	boolean encodes(MutationIdentifier id) {
		return id.getMutator().startsWith(prefix + "_");
	}

	/**
	 * Ids of other mutators read as METHOD, the position of any plain method mutant.
	 */
	public static Position parsePosition(MutationIdentifier id) {
		String mutator = id.getMutator();
		return Arrays.stream(Position.values())
				.filter(p -> mutator.contains("_" + p.name() + "_"))
				.findFirst()
				.orElse(Position.METHOD);
	}

	private MutationIdentifier encode(Location location, String position, ClassName annotation) {
		return new MutationIdentifier(location, 0, prefix + "_" + position + "_" + annotation.asJavaName());
	}
}
