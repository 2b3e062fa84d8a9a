/*
 * Checked exception thrown when a colour write finds neither tag type.
 */
package com.ralvelor.nfccube.exceptions;

public class WrongTagException extends Exception {
}
