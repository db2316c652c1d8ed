/*
 * Declares an empty class that holds no fields or methods.
 */
package com.melteno.garsabex.application;

public class Configuration {
}
