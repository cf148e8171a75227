package com.google.firebase.database;

/**
 * Stand-in (see FirebaseDatabase): called with the value at a reference, or when it can't be read.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
