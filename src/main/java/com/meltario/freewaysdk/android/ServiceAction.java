/*
 * Names the two service actions that can be requested: starting and stopping.
 */
package com.meltario.freewaysdk.android;

public enum ServiceAction {
    START,
    STOP;
}
