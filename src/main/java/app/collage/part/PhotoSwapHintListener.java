/*
 * Animator callback that arms swap mode on the photo helper and shows a hint; the next photo cell
 * reaching showMenu is swapped with the current one.
 */
package app.collage.part;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.velsavex.squarevideo.R;

class PhotoSwapHintListener extends AnimatorListenerAdapter {
    final PhotoPartHelper helper;

    PhotoSwapHintListener(PhotoPartHelper helper) {
        this.helper = helper;
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        helper.swapPending = true;
        helper.showHint(helper.activity.getString(R.string.str_select_to_swap));
    }
}
