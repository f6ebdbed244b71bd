/*
 * Interface with no declared requests; nothing can be called through it.
 */
package com.calvirix.rfid.rest;

public interface BarService {

}
