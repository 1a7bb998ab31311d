// View binding of activity_2.xml, as the view binding build feature writes it.
package com.meldemex.scarygames.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.meldemex.scarygames.R;

/**
 * Binds activity_2 with two buttons, an ad container and a text view, each found once by id in the
 * inflated root, so callers reach these views through the fields rather than by lookup.
 */
public final class Activity2Binding implements ViewBinding {
    private final FrameLayout rootView;

    public final FrameLayout adViewContainer;

    public final Button buttonBack;

    public final Button buttonNext;

    public final TextView text1;

    /**
     * The four lookups are independent, so their order does not matter; an id absent from
     * activity_2 leaves its field null instead of failing here.
     */
    private Activity2Binding(FrameLayout rootView) {
        this.rootView = rootView;
        adViewContainer = rootView.findViewById(R.id.adViewContainer);
        buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonNext = rootView.findViewById(R.id.buttonNext);
        text1 = rootView.findViewById(R.id.text1);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static Activity2Binding inflate(LayoutInflater inflater) {
        // The layout is inflated detached from any parent, and the FrameLayout cast throws
        // ClassCastException if the layout's root element is of another type.
        return new Activity2Binding((FrameLayout) inflater.inflate(R.layout.activity_2, null, false));
    }
}
