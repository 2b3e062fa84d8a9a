/*
 * Part of the NFC tag stand-in: replaces Robolectric's own shadow of BasicTagTechnology, which
 * never reaches the tag service, with none, so that the real connect(), isConnected() and close()
 * reach CubeTag.
 */
package com.ralvelor.nfccube.nfctag;

import org.robolectric.annotation.Implements;

@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class RealTagTechnology {
}
