/*
 * Checks which setValue calls reach a subscribed observer under each change policy, and that extra
 * arguments to setValue are handed to the observer. The helper subscribes one observer that
 * records getValue() at each notification, sets each value in turn and returns that record.
 */
package com.app.core;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ObservableValueTest {

    /** Sets each value in turn and returns the values the observer was notified of. */
    private static List<Object> notified(ChangePolicy policy, Object... values) {
        final ValueObservable observable = ObservableFactory.create(policy);
        final List<Object> seen = new ArrayList<Object>();
        observable.subscribe(new ChangeObserver() {
            @Override
            public void onChange(ValueObservable changed, Object... anything) {
                // Reads the value back from the observable rather than from the arguments, so the
                // list shows what it holds at the moment of notification.
                seen.add(changed.getValue());
            }
        });
        for (Object value : values) {
            observable.setValue(value);
        }
        return seen;
    }

    @Test
    public void changePolicies() {
        String a = "a";
        // new String gives an object equal to a but not the same reference.
        String equalToA = new String("a");
        // Of a, a, equalToA, null, null: DEFAULT notifies only on the first a and the first null,
        // USE_EQUALS also on the second null, and NEVER on all five.
        assertEquals(Arrays.asList(a, null), notified(ChangePolicy.DEFAULT, a, a, equalToA, null, null));
        assertEquals(Arrays.asList(a, null, null), notified(ChangePolicy.USE_EQUALS, a, a, equalToA, null, null));
        assertEquals(Arrays.asList(a, a, equalToA, null, null), notified(ChangePolicy.NEVER, a, a, equalToA, null, null));
    }

    @Test
    public void observersGetTheDataItems() {
        ValueObservable observable = ObservableFactory.create(ChangePolicy.DEFAULT);
        final List<Object> seen = new ArrayList<Object>();
        observable.subscribe(new ChangeObserver() {
            @Override
            public void onChange(ValueObservable changed, Object... anything) {
                seen.addAll(Arrays.asList(anything));
            }
        });
        // Only the trailing arguments 1 and 2 are passed as items; the value "v" itself is not
        // among them.
        observable.setValue("v", 1, 2);
        assertEquals(Arrays.asList((Object) 1, 2), seen);
    }
}
