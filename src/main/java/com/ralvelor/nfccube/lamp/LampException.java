/*
 * Checked error that Lamp throws for a bad length, mode or firmware field.
 */
package com.ralvelor.nfccube.lamp;

public class LampException extends Exception {

    public LampException()
    {
    }


    public LampException(String message)
    {
        super(message);
    }
    
}
