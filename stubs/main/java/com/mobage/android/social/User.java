/*
 * Stand-in for the Mobage SDK (platform, sign-in and billing; not rebuilt): the local user.
 */
package com.mobage.android.social;

public class User {
    public enum Field {
        GRADE
    }

    private final int grade;

    public User(int grade) {
        this.grade = grade;
    }

    public int getGrade() {
        return grade;
    }
}
