/*
 * Wraps one stored upload row. All three values are set in the constructor and have no setters, so
 * changing the attempted state means building a new instance.
 */
package com.jalrera.starcke.model.dbModels;

/**
 * A queued upload: the POST fields as a JSON object of strings, whether a send was already tried,
 * and the time it was stored, which identifies the row.
 */
public class DirectVisitModel {
    /**
     * Holds serialized text, not a map object; callers must parse it back before posting.
     */
    private String Hashmap;
    private boolean IsAttemptedOnce;
    private String StoredTimeStamp;

    public DirectVisitModel(String hashmap, boolean isAttemptedOnce, String storedTimeStamp) {
        this.Hashmap = hashmap;
        this.IsAttemptedOnce = isAttemptedOnce;
        this.StoredTimeStamp = storedTimeStamp;
    }

    public String getHashmap() { return Hashmap; }

    public boolean isAttemptedOnce() { return IsAttemptedOnce; }

    public String getStoredTimeStamp() { return StoredTimeStamp; }
}
