/*
 * Typed configuration holding a TemplateFactory binding, built through its own subclass of
 * BaseConfig.Builder.
 */
package com.ixtavio.mobad.template.factory;

public class TemplateFactoryConfig extends BaseConfig<TemplateFactory> {
    public TemplateFactoryConfig(Builder builder) {
        super(builder);
    }

    public static class Builder extends BaseConfig.Builder {

        /**
         * Routes bind through bindTyped, which calls super.bind directly and so does not recurse
         * here. It then casts the result to this Builder type so that calls can chain into
         * build().
         */
        @Override
        public BaseConfig.Builder bind(Object instance) throws NullPointerException {
            return bindTyped(instance);
        }

        public Builder bindTyped(Object instance) throws NullPointerException {
            return (Builder) super.bind(instance);
        }

        public TemplateFactoryConfig build() {
            return new TemplateFactoryConfig(this);
        }
    }
}
