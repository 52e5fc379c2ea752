/*
 * Each change event turns into one comma-separated line: the event name, then version, time, item
 * id and quantity, in that order, with no spaces or quoting.
 */
package com.belratix.dolphin.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** What the change events send (csv). */
public class ChangeEventTest {

    @Test
    public void buyPartCsv() {
        ChangeEvent.BuyPart change = new ChangeEvent.BuyPart();
        change.version = 7;
        change.time = 1234;
        change.itemId = 55;
        change.quantity = 3;
        assertEquals("BuyPart,7,1234,55,3", change.csv());
    }

}
