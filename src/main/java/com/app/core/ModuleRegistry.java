/*
 * Keeps modules' components in one static registry and hands them out by the class they were bound
 * to. bind runs a module's configure, stores each bound component under its type, records the
 * module, then calls init on each component; getComponent looks a component up by class and throws
 * when nothing is bound to it.
 */
package com.app.core;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class ModuleRegistry {

    private final List<Module> modules;
    private final Map<Class, Component> components;
    private static final ModuleRegistry instance = new ModuleRegistry();

    public ModuleRegistry() {
        modules = new LinkedList<Module>();
        components = new HashMap<Class, Component>();
    }

    @SuppressWarnings("unchecked")
    public static final <T> T getComponent(Class<T> clazz) {
        Component component = instance.components.get(clazz);
        if (component == null) {
            throw new RuntimeException("Class " + clazz + " is unbound.");
        }
        return (T) component;
    }

    /**
     * Each init runs only after all of the module's bindings are stored, so one component's init
     * can fetch a sibling through getComponent.
     */
    public static synchronized void bind(Module module) {
        if (instance.modules.contains(module)) {
            throw new RuntimeException("Module " + module.getClass() + " is already bound.");
        }
        module.configure();
        for (Map.Entry<Class, Binding> entry : module.bindings.entrySet()) {
            Binding binding = entry.getValue();
            if (instance.components.containsKey(binding.component)) {
                throw new RuntimeException("Component " + binding.component.getClass() + " is already bound.");
            }
            // A binding whose component does not implement Component fails here with
            // ClassCastException.
            instance.components.put(entry.getKey(), (Component)binding.component);
        }
        instance.modules.add(module);
        for (Binding binding : module.bindings.values()) {
            ((Component)binding.component).init();
        }
    }
}
