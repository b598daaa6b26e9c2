package com.sylador.arcmutate.spring;

/**
 * The kinds of Spring annotation a mutator removes.
 */
public enum Group {
	RESPONSE, SECURITY, VALIDATION
}
