/*
 * Makes session ids by stripping the dashes from a random UUID's 36-character text, which leaves
 * 32 characters.
 */
package com.telmeno.core.base.utils;

import java.util.UUID;

public final class SceneUtil {

    private SceneUtil() {
    }

    /** A new random session id, 32 hex digits. */
    public static String newSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
