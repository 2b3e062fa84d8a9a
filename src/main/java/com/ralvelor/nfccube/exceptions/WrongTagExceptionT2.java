/*
 * Checked exception for modes that need an NFC Forum type 2 tag.
 */
package com.ralvelor.nfccube.exceptions;

public class WrongTagExceptionT2 extends Exception {
}
