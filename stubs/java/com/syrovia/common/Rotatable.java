/*
 * Stand-in for syrovia's common classes (not served): something turned by a number of degrees.
 */
package com.syrovia.common;

public interface Rotatable {
    int getDegrees();
}
