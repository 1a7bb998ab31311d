// View binding of activity_download.xml, as the view binding build feature writes it.
package com.meldemex.scarygames.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.meldemex.scarygames.R;

/**
 * Binds activity_download: a back, a download and a rate button, an ad container and a loading
 * overlay, each looked up once in the inflated root and then held in a final field.
 */
public final class ActivityDownloadBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final FrameLayout adViewContainer;

    public final Button buttonBack;

    public final Button buttonDownload;

    public final Button buttonRate;

    public final FrameLayout loadingLayout;

    /**
     * findViewById searches the whole tree below the root, so a view nested at any depth is found;
     * an id the layout lacks leaves its field null.
     */
    private ActivityDownloadBinding(FrameLayout rootView) {
        this.rootView = rootView;
        adViewContainer = rootView.findViewById(R.id.adViewContainer);
        buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonDownload = rootView.findViewById(R.id.buttonDownload);
        buttonRate = rootView.findViewById(R.id.buttonRate);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityDownloadBinding inflate(LayoutInflater inflater) {
        // The tree is built detached from any parent, and the cast throws ClassCastException if
        // the layout's root is not a FrameLayout.
        return new ActivityDownloadBinding((FrameLayout) inflater.inflate(R.layout.activity_download, null, false));
    }
}
