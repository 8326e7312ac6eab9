/*
 * Builds a detail row under Robolectric and checks its title, its "Displayed" subtitle, its
 * disclosure-arrow icon and the color resolved through the given application context.
 */
package com.applovin.impl.mediation.debugger.ui.d;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.applovin.impl.a.a.b.a.a.a;
import com.applovin.impl.sdk.utils.w;
import com.applovin.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailRowTest {

    @Test
    public void adRowShowsNamesDisplayTimeArrowAndColour() {
        Context context = RuntimeEnvironment.getApplication();
        long time = 1700000000000L;
        a row = new a(new com.applovin.impl.a.a.a.a("Banner", "AdMob", time), context);
        assertEquals("Banner - AdMob", row.d.toString());
        // The expected text applies the same formatter to the same time, so the check holds in any
        // time zone or locale.
        assertEquals("Displayed " + w.a(time, true), row.e.toString());
        assertEquals(R.drawable.applovin_ic_disclosure_arrow, row.a());
        assertEquals(context.getColor(R.color.applovin_sdk_disclosureButtonColor), row.b());
    }
}
