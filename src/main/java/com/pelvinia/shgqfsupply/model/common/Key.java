/*
 * Empty holder class; it declares no fields or methods.
 */
package com.pelvinia.shgqfsupply.model.common;

public class Key {

}
