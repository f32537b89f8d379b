// Stand-in for ethanhua Skeleton 1.1.2 (com.ethanhua:skeleton, not served): placeholder layouts shown
// in place of a list or view while its data loads (no shimmer animation).
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class Skeleton {
    private Skeleton() {
    }

    public static RecyclerViewSkeletonScreen.Builder bind(RecyclerView recyclerView) {
        return new RecyclerViewSkeletonScreen.Builder(recyclerView);
    }

    public static ViewSkeletonScreen.Builder bind(View view) {
        return new ViewSkeletonScreen.Builder(view);
    }

    /** Shows count copies of a layout in a list until hide() puts the real adapter back. */
    public static class RecyclerViewSkeletonScreen implements SkeletonScreen {
        private final RecyclerView recyclerView;
        private final RecyclerView.Adapter<?> actualAdapter;
        private final RecyclerView.Adapter<RecyclerView.ViewHolder> skeletonAdapter;

        RecyclerViewSkeletonScreen(Builder b) {
            recyclerView = b.recyclerView;
            actualAdapter = b.adapter;
            final int layout = b.layout;
            final int count = b.count;
            skeletonAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                    return new RecyclerView.ViewHolder(v) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                }

                @Override
                public int getItemCount() {
                    return count;
                }
            };
        }

        @Override
        public void show() {
            recyclerView.setAdapter(skeletonAdapter);
        }

        @Override
        public void hide() {
            recyclerView.setAdapter(actualAdapter);
        }

        public static class Builder {
            private final RecyclerView recyclerView;
            private RecyclerView.Adapter<?> adapter;
            private int layout;
            private int count = 10;

            Builder(RecyclerView recyclerView) {
                this.recyclerView = recyclerView;
            }

            public Builder adapter(RecyclerView.Adapter<?> adapter) {
                this.adapter = adapter;
                return this;
            }

            public Builder load(int layout) {
                this.layout = layout;
                return this;
            }

            public Builder count(int count) {
                this.count = count;
                return this;
            }

            /**
             * Ignored here, whereas the library turns shimmer on by default and then wraps each
             * placeholder in a shimmering layout.
             */
            public Builder shimmer(boolean shimmer) {
                return this;
            }

            public RecyclerViewSkeletonScreen show() {
                RecyclerViewSkeletonScreen screen = new RecyclerViewSkeletonScreen(this);
                screen.show();
                return screen;
            }
        }
    }

    /** Puts a layout in a view's place in its parent until hide() puts the view back. */
    public static class ViewSkeletonScreen implements SkeletonScreen {
        private final View actualView;
        private final int layout;
        private View skeletonView;

        ViewSkeletonScreen(Builder b) {
            actualView = b.view;
            layout = b.layout;
        }

        @Override
        public void show() {
            ViewGroup parent = (ViewGroup) actualView.getParent();
            if (parent == null || skeletonView != null) {
                return;
            }
            skeletonView = LayoutInflater.from(actualView.getContext()).inflate(layout, parent, false);
            int index = parent.indexOfChild(actualView);
            parent.removeView(actualView);
            parent.addView(skeletonView, index, actualView.getLayoutParams());
        }

        @Override
        public void hide() {
            if (skeletonView == null) {
                return;
            }
            ViewGroup parent = (ViewGroup) skeletonView.getParent();
            if (parent != null) {
                int index = parent.indexOfChild(skeletonView);
                parent.removeView(skeletonView);
                parent.addView(actualView, index);
            }
            skeletonView = null;
        }

        public static class Builder {
            private final View view;
            private int layout;

            Builder(View view) {
                this.view = view;
            }

            public Builder load(int layout) {
                this.layout = layout;
                return this;
            }

            public Builder shimmer(boolean shimmer) {
                return this;
            }

            /**
             * Ignored here, whereas in the library this sets the shimmer's color.
             */
            public Builder color(int color) {
                return this;
            }

            public ViewSkeletonScreen show() {
                ViewSkeletonScreen screen = new ViewSkeletonScreen(this);
                screen.show();
                return screen;
            }
        }
    }
}
