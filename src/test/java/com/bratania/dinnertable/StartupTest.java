package com.bratania.dinnertable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bratania.dinnertable.activity.FirstStartActivity;
import com.bratania.dinnertable.activity.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void firstLaunchOpensGuide() {
        StartupActivity startup = Robolectric.setupActivity(StartupActivity.class);
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(FirstStartActivity.class.getName(), next.getComponent().getClassName());
    }
}
