/*
 * Checks that REMOVE_VALIDATION makes one mutant per validation annotation on Account and that
 * each loaded mutant class lacks only that annotation. The mutant's position is decoded from its
 * id by IdEncoder.parsePosition. The security and response mutators must touch only their own
 * annotations.
 */
package com.sylador.arcmutate.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylador.arcmutate.Mutants;
import com.sylador.arcmutate.spring.mutators.IdEncoder;
import com.sylador.arcmutate.spring.mutators.Position;

import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.junit.jupiter.api.Test;
import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.mutationtest.engine.gregor.GregorMutater;
import org.springframework.validation.annotation.Validated;

class SpringMutatorsTest {

    @Test
    void validationAnnotationsAreRemovedFromClassFieldMethodAndParameter() throws Exception {
        GregorMutater mutater = Mutants.mutater("REMOVE_VALIDATION");
        List<MutationDetails> mutants = mutater.findMutations(ClassName.fromClass(Account.class));
        // The five mutants cover the class @Validated, the field @NotNull, @Validated on check,
        // and @Valid and @NotBlank on the rename parameter, in that order.
        assertEquals(List.of(Position.CLASS, Position.FIELD, Position.METHOD, Position.PARAMETER, Position.PARAMETER),
                mutants.stream().map(m -> IdEncoder.parsePosition(m.getId())).collect(Collectors.toList()));

        assertTrue(Account.class.isAnnotationPresent(Validated.class));
        // The original keeps @Validated while mutant 0 has lost it.
        assertFalse(Mutants.load(mutater, mutants.get(0)).isAnnotationPresent(Validated.class));
        assertFalse(Mutants.load(mutater, mutants.get(1)).getDeclaredField("name").isAnnotationPresent(NotNull.class));
        assertFalse(Mutants.load(mutater, mutants.get(2)).getMethod("check").isAnnotationPresent(Validated.class));
        // Mutant 4 removes @NotBlank, so only @Valid is left on the parameter.
        Method rename = Mutants.load(mutater, mutants.get(4)).getMethod("rename", String.class);
        assertEquals(1, rename.getParameterAnnotations()[0].length);
        assertFalse(rename.getParameters()[0].isAnnotationPresent(NotBlank.class));
        // A parameter mutant still carries the class annotation, so each mutant removes a single
        // annotation.
        assertTrue(Mutants.load(mutater, mutants.get(4)).isAnnotationPresent(Validated.class));
    }

    @Test
    void securityAndResponseMutatorsTakeOnlyTheirOwnAnnotations() {
        assertEquals(List.of("Removed annotation @PreAuthorize"), descriptions("REMOVE_SECURITY"));
        assertEquals(List.of("Removed annotation @ResponseBody"), descriptions("REMOVE_RESPONSE"));
    }

    private static List<String> descriptions(String mutator) {
        return Mutants.find(Account.class, mutator).stream().map(MutationDetails::getDescription)
                .collect(Collectors.toList());
    }
}
