// View binding of activity_1.xml, as the view binding build feature writes it.
package com.meldemex.scarygames.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.meldemex.scarygames.R;

/**
 * Binds activity_1: inflate builds the view tree, and the constructor looks up the two buttons,
 * the ad container and the loading overlay in it once, so each field keeps that one view for the
 * life of the binding.
 */
public final class Activity1Binding implements ViewBinding {
    private final FrameLayout rootView;

    public final FrameLayout adViewContainer;

    public final Button buttonBack;

    public final Button buttonNext;

    public final FrameLayout loadingLayout;

    /**
     * findViewById searches the whole tree under the root and gives null for an id the layout
     * lacks, and that field then stays null.
     */
    private Activity1Binding(FrameLayout rootView) {
        this.rootView = rootView;
        adViewContainer = rootView.findViewById(R.id.adViewContainer);
        buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonNext = rootView.findViewById(R.id.buttonNext);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static Activity1Binding inflate(LayoutInflater inflater) {
        // With no parent and attachToRoot false, the tree is built detached and the root's own
        // layout_ params are not applied here; the cast throws ClassCastException unless the
        // layout's root is a FrameLayout.
        return new Activity1Binding((FrameLayout) inflater.inflate(R.layout.activity_1, null, false));
    }
}
