package com.comcast.freeflow.core;

// SHELL (lead): compile-only placeholder of the FreeFlow stand-in, to be replaced.
public interface FreeFlowLayout {
}
