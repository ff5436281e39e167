/*
 * Components stored by ModuleRegistry; init runs after their whole module registers.
 */
package com.app.core;

public interface Component {
    void init();
}
