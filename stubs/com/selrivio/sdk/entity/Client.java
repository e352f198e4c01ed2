// Stand-in for the game SDK's entity.Client: which game uses the SDK, and that game's default
// online variant.
package com.selrivio.sdk.entity;

public enum Client {
    TIGER_AND_GOATS(2);

    private final int defaultGameVariant;

    Client(int defaultGameVariant) {
        this.defaultGameVariant = defaultGameVariant;
    }

    public int defaultGameVariant() {
        return defaultGameVariant;
    }
}
