// View binding of activity_choose_mod.xml, as the view binding build feature writes it.
package com.meldemex.scarygames.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.meldemex.scarygames.R;

/**
 * Binds the mod list layout: six ImageView and six TextView slots numbered 1 to 6, a loading
 * overlay and a main layout, each found once by id in the inflated FrameLayout root.
 */
public final class ActivityChooseModBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final ImageView img1;

    public final ImageView img2;

    public final ImageView img3;

    public final ImageView img4;

    public final ImageView img5;

    public final ImageView img6;

    /**
     * Laid over the list while something loads; its visibility is set by whoever holds the
     * binding.
     */
    public final FrameLayout loadingLayout;

    public final LinearLayout mainLayout;

    public final TextView mod1;

    public final TextView mod2;

    public final TextView mod3;

    public final TextView mod4;

    public final TextView mod5;

    public final TextView mod6;

    /**
     * The fourteen lookups are independent, so their order does not matter; each searches the
     * whole tree under the root, and any id missing from activity_choose_mod leaves its field
     * null.
     */
    private ActivityChooseModBinding(FrameLayout rootView) {
        this.rootView = rootView;
        img1 = rootView.findViewById(R.id.img1);
        img2 = rootView.findViewById(R.id.img2);
        img3 = rootView.findViewById(R.id.img3);
        img4 = rootView.findViewById(R.id.img4);
        img5 = rootView.findViewById(R.id.img5);
        img6 = rootView.findViewById(R.id.img6);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        mainLayout = rootView.findViewById(R.id.mainLayout);
        mod1 = rootView.findViewById(R.id.mod1);
        mod2 = rootView.findViewById(R.id.mod2);
        mod3 = rootView.findViewById(R.id.mod3);
        mod4 = rootView.findViewById(R.id.mod4);
        mod5 = rootView.findViewById(R.id.mod5);
        mod6 = rootView.findViewById(R.id.mod6);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityChooseModBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached; the cast throws ClassCastException unless the
        // layout's root element is a FrameLayout.
        return new ActivityChooseModBinding((FrameLayout) inflater.inflate(R.layout.activity_choose_mod, null, false));
    }
}
