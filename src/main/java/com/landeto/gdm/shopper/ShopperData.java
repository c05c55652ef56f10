/*
 * Empty class; it is the parameter type of GdmRealmShopper.save.
 */
package com.landeto.gdm.shopper;

public class ShopperData {
}
