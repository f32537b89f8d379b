/*
 * Binds a group item's layout. Its root is the name TextView itself, so binding is just a cast,
 * and tvName and the root hold the same view.
 */
package com.priberix.galleon.env.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priberix.galleon.env.R;

/**
 * View binding of res/layout/item_env_group.xml, as the build's view binding makes it.
 */
public final class ItemEnvGroupBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;
    @NonNull
    public final TextView tvName;

    private ItemEnvGroupBinding(@NonNull TextView rootView, @NonNull TextView tvName) {
        this.rootView = rootView;
        this.tvName = tvName;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemEnvGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_env_group, parent, false);
        // parent must be non-null whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemEnvGroupBinding bind(@NonNull View rootView) {
        // The explicit check throws with the argument's name instead of failing later inside the
        // cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root that is not a TextView fails here with a ClassCastException.
        TextView tvName = (TextView) rootView;
        return new ItemEnvGroupBinding((TextView) rootView, tvName);
    }
}
