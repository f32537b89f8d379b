// Stand-in for ethanhua Skeleton 1.1.2 (com.ethanhua:skeleton, not served): placeholder layouts shown
// in place of a list or view while its data loads.
package com.ethanhua.skeleton;

public interface SkeletonScreen {
    void show();

    void hide();
}
