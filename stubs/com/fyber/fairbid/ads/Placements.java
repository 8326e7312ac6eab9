package com.fyber.fairbid.ads;

import android.os.Handler;
import android.os.Looper;

import com.fyber.fairbid.FairBid;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Part of the ad SDK stand-in: the fill state of one ad format's placements.
 */
class Placements {

    private final Set<String> filled = new HashSet<>();

    // Answers on the main looper, so a listener set just after the request receives it.
    void request(String placement, Consumer<String> onAvailable, Consumer<String> onUnavailable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (FairBid.canFill()) {
                filled.add(placement);
                onAvailable.accept(placement);
            } else {
                onUnavailable.accept(placement);
            }
        });
    }

    boolean isFilled(String placement) {
        return filled.contains(placement);
    }

    // Takes a filled ad for showing; false when there is none.
    boolean take(String placement) {
        return filled.remove(placement);
    }
}
