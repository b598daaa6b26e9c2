/*
 * Holds one direct supertype-to-subtype edge, used while grouping the class hierarchy.
 */
package com.sylador.arcmutate.spring.testtargetting;

import org.pitest.classinfo.ClassName;

class ParentChild {
    final ClassName parent;
    final ClassName child;

    ParentChild(ClassName parent, ClassName child) {
        this.parent = parent;
        this.child = child;
    }
}
