package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database client, which no registry here serves: the database
 * tree is read from a JSON file whose path is the system property "firebase.database.file"
 * (default: stubs/firebase-database.json). Only the members that ApplicationData calls.
 */
public class FirebaseDatabase {

    static final String FILE_PROPERTY = "firebase.database.file";
    static final String DEFAULT_FILE = "stubs/firebase-database.json";
    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
