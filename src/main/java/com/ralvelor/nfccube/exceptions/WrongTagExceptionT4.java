/*
 * Checked exception for palette writes, which need a type 4 tag.
 */
package com.ralvelor.nfccube.exceptions;

public class WrongTagExceptionT4 extends Exception {
}
