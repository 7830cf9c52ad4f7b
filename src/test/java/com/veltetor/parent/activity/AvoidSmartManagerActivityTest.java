/*
 * Builds AvoidSmartManagerActivity only through onCreate and checks that it is already finishing
 * by then.
 */
package com.veltetor.parent.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvoidSmartManagerActivityTest {

    @Test
    public void finishesAsSoonAsItOpens() {
        assertTrue(Robolectric.buildActivity(AvoidSmartManagerActivity.class).create().get().isFinishing());
    }
}
