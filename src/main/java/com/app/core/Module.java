/*
 * Base for modules whose configure collects type-to-component bindings that ModuleRegistry.bind
 * registers and initializes.
 */
package com.app.core;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Module {

    /**
     * Insertion-ordered, so bind initializes components in addBinding order; re-adding a type
     * replaces its binding but keeps its first position.
     */
    final Map<Class, Binding> bindings;

    protected Module() {
        bindings = new LinkedHashMap<Class, Binding>();
    }

    protected abstract void configure();

    protected void addBinding(Class type, Object component, Object provider) {
        Binding binding = new Binding();
        binding.type = type;
        binding.component = component;
        binding.provider = provider;
        bindings.put(type, binding);
    }
}
