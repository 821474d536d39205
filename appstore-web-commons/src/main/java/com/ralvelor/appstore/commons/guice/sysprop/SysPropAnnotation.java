package com.ralvelor.appstore.commons.guice.sysprop;

import java.io.Serializable;
import java.lang.annotation.Annotation;

/**
 * An instance of {@link SysProp}, so that a binding made with it matches parameters annotated with
 * {@code @SysProp(key)}. equals and hashCode follow the contract of {@link Annotation}.
 */
class SysPropAnnotation implements SysProp, Serializable {

    private static final long serialVersionUID = 1L;

    private final SystemPropertyKeyEnum value;

    SysPropAnnotation(SystemPropertyKeyEnum value) {
        this.value = value;
    }

    @Override
    public SystemPropertyKeyEnum value() {
        return value;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return SysProp.class;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SysProp && value.equals(((SysProp) o).value());
    }

    @Override
    public int hashCode() {
        return (127 * "value".hashCode()) ^ value.hashCode();
    }

    @Override
    public String toString() {
        return "@" + SysProp.class.getName() + "(value=" + value + ")";
    }
}
