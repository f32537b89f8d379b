// Stand-in for ExplosionField (tyrantgit/ExplosionField, not served): a view "explodes" out of sight
// when an app is removed from the quick-app grid. Here the view shrinks and fades away instead of
// bursting into particles.
package tyrantgit.explosionfield;

import android.app.Activity;
import android.view.View;

public class ExplosionField {
    private static final long DURATION = 300L;

    /**
     * Adds no overlay to the window, unlike the library.
     */
    public static ExplosionField attach2Window(Activity activity) {
        return new ExplosionField();
    }

    public void explode(final View view) {
        view.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.setAlpha(1f);
            }
        }).start();
    }
}
