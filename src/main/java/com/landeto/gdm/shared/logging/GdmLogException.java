/*
 * Checked exception with only the default constructor and no message.
 */
package com.landeto.gdm.shared.logging;

public class GdmLogException extends Exception {
}
