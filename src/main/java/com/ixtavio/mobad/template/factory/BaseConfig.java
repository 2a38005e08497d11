/*
 * A subclass passes in a Builder whose bind call has already rejected null. The constructor casts
 * the bound object to T without a check, so a wrong type only fails where instance is used, and a
 * builder that was never bound leaves instance null.
 */
package com.ixtavio.mobad.template.factory;

/**
 * A config holding the instance bound to its builder.
 */
public abstract class BaseConfig<T> {

    protected final T instance;

    @SuppressWarnings("unchecked")
    protected BaseConfig(Builder builder) {
        this.instance = (T) builder.instance;
    }

    public static class Builder {
        private Object instance;

        public Builder bind(Object instance) throws NullPointerException {
            if (null == instance) {
                throw new NullPointerException("instance");
            }
            this.instance = instance;
            return this;
        }
    }
}
