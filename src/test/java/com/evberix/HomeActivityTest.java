package com.evberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeShowsJoinAndHostAndJoinOpensPlayerScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Button join = home.findViewById(R.id.join);
        Button host = home.findViewById(R.id.create);
        assertEquals(View.VISIBLE, join.getVisibility());
        assertEquals(View.VISIBLE, host.getVisibility());
        assertTrue(join.performClick());
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(JoinAsPlayerActivity.class.getName(), started.getComponent().getClassName());
    }
}
