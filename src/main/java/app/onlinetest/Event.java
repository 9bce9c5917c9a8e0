/*
 * Part of the analytics stand-in (see Analytics): an event's keys and values, alternating.
 */
package app.onlinetest;

import java.util.Arrays;

final class Event {

    private final String[] keysAndValues;

    Event(String... keysAndValues) {
        this.keysAndValues = keysAndValues;
    }

    @Override
    public String toString() {
        return Arrays.toString(keysAndValues);
    }
}
