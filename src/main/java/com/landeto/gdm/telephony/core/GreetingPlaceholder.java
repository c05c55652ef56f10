/*
 * Declares an empty public class with no fields or methods.
 */
package com.landeto.gdm.telephony.core;

public class GreetingPlaceholder {
}
