/*
 * Client on the V2 base URL that adds nothing to its parent.
 */
package com.calvirix.rfid.rest;

public class BarRest extends FVBaseRestV2 {

}
