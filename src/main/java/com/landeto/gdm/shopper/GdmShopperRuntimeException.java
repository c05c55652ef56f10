/*
 * Unchecked exception with only the default no-argument constructor.
 */
package com.landeto.gdm.shopper;

public class GdmShopperRuntimeException extends RuntimeException {
}
