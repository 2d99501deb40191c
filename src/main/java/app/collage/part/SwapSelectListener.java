/*
 * After the menu animation, marks the selected cell's current blend in menuList, or the first
 * entry when it has none, and dispatches id 204 with the whole list. Nothing happens without a
 * selection.
 */
package app.collage.part;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.blend.item.BlendItem;
import app.blend.source.TappableOverlay;

class SwapSelectListener extends AnimatorListenerAdapter {
    final BasePartHelper helper;

    SwapSelectListener(BasePartHelper helper) {
        this.helper = helper;
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        if (helper.selectedOverlay != null) {
            BlendItem selectedBlend = ((TappableOverlay) helper.selectedOverlay).getSelectedBlend();
            if (selectedBlend == null) {
                selectedBlend = helper.menuList.get(0);
            }
            // indexOf returns -1 if the blend is not in menuList.
            helper.selectItemAt(helper.menuList.indexOf(selectedBlend));
            helper.dispatch(204, helper.menuList);
        }
    }
}
