/*
 * Stand-in for the Adjust SDK's AdjustEvent: valid for a non-empty token.
 */
package com.adjust.sdk;

public class AdjustEvent {

    public final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public boolean isValid() {
        return eventToken != null && !eventToken.isEmpty();
    }
}
