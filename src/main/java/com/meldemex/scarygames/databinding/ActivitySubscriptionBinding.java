// View binding of activity_subscription.xml, as the view binding build feature writes it.
package com.meldemex.scarygames.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewbinding.ViewBinding;

import com.meldemex.scarygames.R;

/**
 * Binds activity_subscription: two description texts, a cancel icon, a progress bar, a try button
 * and a VideoView, each found once in the inflated FrameLayout root and held in a final field.
 */
public final class ActivitySubscriptionBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final TextView description1;

    public final TextView description2;

    public final ImageView iconCancel;

    public final ProgressBar progressBar;

    public final Button tryButton;

    public final VideoView video;

    /**
     * The six lookups do not depend on each other; each searches the whole tree under the root,
     * and an id absent from the layout leaves its field null rather than failing here.
     */
    private ActivitySubscriptionBinding(FrameLayout rootView) {
        this.rootView = rootView;
        description1 = rootView.findViewById(R.id.description1);
        description2 = rootView.findViewById(R.id.description2);
        iconCancel = rootView.findViewById(R.id.iconCancel);
        progressBar = rootView.findViewById(R.id.progressBar);
        tryButton = rootView.findViewById(R.id.tryButton);
        video = rootView.findViewById(R.id.video);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivitySubscriptionBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent and not attached; the cast throws ClassCastException unless
        // the layout's root element is a FrameLayout.
        return new ActivitySubscriptionBinding((FrameLayout) inflater.inflate(R.layout.activity_subscription, null, false));
    }
}
