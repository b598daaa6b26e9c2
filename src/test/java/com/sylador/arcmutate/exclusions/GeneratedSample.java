package com.sylador.arcmutate.exclusions;

import javax.annotation.processing.Generated;

@Generated("by hand")
class GeneratedSample {
    int twice(int a) {
        return a * 2;
    }
}
