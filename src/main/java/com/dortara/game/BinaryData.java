/*
 * Contract for objects that write themselves out as a byte array.
 */
package com.dortara.game;

import java.io.IOException;

public interface BinaryData {
    byte[] toBytes() throws IOException;
}
