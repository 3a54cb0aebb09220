/*
 * Holds the app's C2D_MESSAGE permission name as one string constant.
 */
package com.jalrolix.app.magicenglishsllttw;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.jalrolix.app.magicenglishsllttw.permission.C2D_MESSAGE";
    }
}
