/*
 * Produces a random UUID string to serve as a request identifier.
 */
package com.ixtavan.lib.speech;

import java.util.UUID;

public class IdGenerator {
    public static String newRequestId() {
        return UUID.randomUUID().toString();
    }
}
