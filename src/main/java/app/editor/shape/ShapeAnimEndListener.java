/*
 * Holds the tapped shape category. When the menu's exit animation ends, it shows that category's
 * items from the controller's currentShapes list, which onMenuClick has already set.
 */
package app.editor.shape;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.photo.core.gl.blend.menu.MenuItemData;

class ShapeAnimEndListener extends AnimatorListenerAdapter {

    final MenuItemData option;
    final ShapeMenuController controller;

    ShapeAnimEndListener(ShapeMenuController controller, MenuItemData option) {
        this.controller = controller;
        this.option = option;
    }

    @Override
    public void onAnimationEnd(Animator animator) {

        controller.showItems(option.getId(), controller.currentShapes);
    }
}
