package com.google.firebase.database;

/**
 * Stand-in (see FirebaseDatabase): why a read was cancelled.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
