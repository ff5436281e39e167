/*
 * Holds one type's bound component and provider, recorded by Module.addBinding.
 */
package com.app.core;

class Binding {
    Class type;
    Object component;
    Object provider;
}
