/*
 * Empty final class with no fields or methods.
 */
package com.norvolin.contamination.core.utils;

public final class PlaceholderA {

}
