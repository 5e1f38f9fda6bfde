/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.dralevia.project.quppee;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dralevia.project.quppee.permission.C2D_MESSAGE";
    }
}
