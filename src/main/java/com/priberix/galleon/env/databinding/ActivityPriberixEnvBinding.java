/*
 * Binds the env activity's layout. inflate reads the layout unattached, optionally adds the root
 * to a parent, and then bind looks up the submit button, the recycler view and the swipe-refresh
 * layout by ID. Each lookup runs only after the previous one found its view, so the first missing
 * view ends binding with a NullPointerException naming it. The root must be a LinearLayout for the
 * cast to succeed.
 */
package com.priberix.galleon.env.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.priberix.galleon.env.R;

/**
 * View binding of res/layout/activity_priberix_env.xml, as the build's view binding makes it.
 */
public final class ActivityPriberixEnvBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button btnSubmit;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    private ActivityPriberixEnvBinding(@NonNull LinearLayout rootView, @NonNull Button btnSubmit,
                                       @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefresh) {
        this.rootView = rootView;
        this.btnSubmit = btnSubmit;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPriberixEnvBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching: the root is returned standalone.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPriberixEnvBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached and adding the view afterwards makes root the layout's own root
        // rather than the parent, which bind needs.
        View root = inflater.inflate(R.layout.activity_priberix_env, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPriberixEnvBinding bind(@NonNull View rootView) {
        // id always holds the ID of the latest lookup, so after a failed find it names the missing
        // view.
        int id = R.id.btn_submit;
        Button btnSubmit = rootView.findViewById(id);
        if (btnSubmit != null) {
            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView != null) {
                id = R.id.swipe_refresh;
                SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
                if (swipeRefresh != null) {
                    return new ActivityPriberixEnvBinding((LinearLayout) rootView, btnSubmit, recyclerView, swipeRefresh);
                }
            }
        }
        // getResourceName gives the full "package:id/name" form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
