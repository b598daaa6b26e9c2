package com.sylador.arcmutate.spring.testtargetting;

/**
 * Represents whether the derived annotation should be inherited by subclasses.
 */
public enum Inherit {
    /**
     * The annotation should be inherited by sub classes implementing an interface/abstract class that is a target of
     * the annotation
     */
    INHERIT,

    /**
     * The annotation should not be inherited by sub classes implementing an interface/abstract class that is a target
     * of the annotation
     */
    NO_INHERIT
}
