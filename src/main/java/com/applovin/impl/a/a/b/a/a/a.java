/*
 * Builds a detail row from an ad info object: the title and subtitle are composed once in the
 * constructor, and the row reports itself as clickable with a disclosure arrow icon and color.
 */
package com.applovin.impl.a.a.b.a.a;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;

import com.applovin.impl.mediation.debugger.ui.d.c;
import com.applovin.impl.sdk.utils.w;
import com.applovin.sdk.R;

public class a extends c {
    private final com.applovin.impl.a.a.a.a a;
    private final Context o;

    public a(com.applovin.impl.a.a.a.a adInfo, Context context) {
        super(c.b.DETAIL);
        this.a = adInfo;
        this.o = context;
        // q and r read this.a, so both calls must come after the field is assigned above.
        this.d = q();
        this.e = r();
    }

    // Subtitle: "Displayed " followed by the formatted display time
    private SpannedString r() {
        return new SpannedString(new StringBuilder("Displayed ").append(w.a(this.a.d(), true)).toString());
    }

    // Title: "<first part> - <second part>"
    private SpannedString q() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(this.a.a());
        spannableStringBuilder.append(" - ");
        spannableStringBuilder.append(this.a.b());
        return new SpannedString(spannableStringBuilder);
    }

    @Override
    public int a() {
        // Because c() returns true here, this yields the arrow icon; the super.g() fallback
        // applies only if a subclass overrides c().
        return c() ? R.drawable.applovin_ic_disclosure_arrow : super.g();
    }

    @Override
    public int b() {
        return com.applovin.impl.sdk.utils.g.a(R.color.applovin_sdk_disclosureButtonColor, this.o);
    }

    @Override
    public boolean c() {
        return true;
    }
}
