/*
 * Offers five shape categories as menu entries 201 to 205, each backed by a list built once in the
 * constructor. Tapping a category stores its list in currentShapes, slides the menu out and lets
 * ShapeAnimEndListener show that list. Tapping an item then makes it currentShape and hands it to
 * the surface view through applyOperation. randomizeShape ends with the same step, using a shape
 * drawn from a random category, and records which one was drawn in preferences.
 */
package app.editor.shape;

import com.velsavex.squarevideo.R;
import app.activity.EditorActivity;
import app.editor.ui.BaseEditorController;
import app.editor.ui.EditorOperation;
import app.blend.item.BlendItem;
import app.photo.core.gl.blend.menu.MenuItem2;
import app.photo.core.gl.blend.menu.MenuItemData;
import editor.gl.BaseOverlayGLSV;
import com.velsavex.corephoto.support.OptionsFactory;
import com.velsavex.corephoto.support.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class ShapeMenuController extends BaseEditorController {


    protected List<BlendItem> basicShapes;
    protected List<BlendItem> heartShapes;
    protected List<BlendItem> flowerShapes;
    protected List<BlendItem> coolShapes;
    protected List<BlendItem> animalShapes;
    protected List<BlendItem> currentShapes;

    private BlendItem currentShape;

    public ShapeMenuController(EditorActivity activity, EditorOperation op, BaseOverlayGLSV glsv) {
        super(activity, op, glsv);

        basicShapes = OptionsFactory.createSeries("basic/", 27, 1, false);
        heartShapes = OptionsFactory.createSeries("hearts/", 24, 1, false);
        flowerShapes = OptionsFactory.createSeries("flowers/", 21, 1, false);
        coolShapes = OptionsFactory.createSeries("cool/", 32, 1, false);
        animalShapes = OptionsFactory.createSeries("animals/", 21, 1, false);

        if (currentShape == null) {
            // Until the user or randomizeShape picks one, the first heart shape is the default.
            currentShape = heartShapes.get(0);
        }
    }

    @Override
    public void onItemClick(int position) {
        BlendItem item = getItems().get(position);

        setSelectedItem(position);

        setMenuVisible(false);

        // For any menu id outside 201 to 205, the tap only selects the item and hides the menu.
        switch (getMenuId()) {

            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
                currentShape = item;
                applyOperation();
                break;


            default:
                break;
        }
    }

    @Override
    public void onMenuClick(int position) {
        if (position >= menuItems.size()) {
            return;
        }

        MenuItemData option = (MenuItemData) menuItems.get(position);
        // An unknown id leaves currentShapes as it was, so the previously opened list is shown
        // again.
        switch (option.getId()) {

            case 201:
                currentShapes = basicShapes;
                break;

            case 202:
                currentShapes = heartShapes;
                break;

            case 203:
                currentShapes = flowerShapes;
                break;

            case 204:
                currentShapes = coolShapes;
                break;

            case 205:
                currentShapes = animalShapes;
                break;

            default:
                break;
        }

        animateMenuViewOut(new ShapeAnimEndListener(this, option));
    }




    @Override
    public void initData() {
        initMenus();
    }

    @Override
    protected void initMenus() {
        // The null check keeps repeated initData calls from adding the five entries twice.
        if (menuItems == null) {
            menuItems = new ArrayList<>();


            MenuItem2 item = new MenuItem2(context.getString(R.string.editor_shape_basic), "menus/menu_shape_basic.png", 201);
            menuItems.add(item);

            item = new MenuItem2(context.getString(R.string.editor_shape_heart), "menus/menu_shape.png", 202);
            menuItems.add(item);

            item = new MenuItem2(context.getString(R.string.editor_shape_flower), "menus/menu_shape_flower.png", 203);
            menuItems.add(item);

            item = new MenuItem2(context.getString(R.string.editor_shape_cool), "menus/menu_shape_cool.png", 204);
            menuItems.add(item);

            item = new MenuItem2(context.getString(R.string.editor_shape_animal), "menus/menu_shape_animal.png", 205);
            menuItems.add(item);


        }
    }

    public BlendItem randomShape() {
        List<BlendItem> list = null;

        // Groups 0 to 4 are ordered differently from the menu ids: 2 picks cool, 3 animals and 4
        // flowers, against menu ids 204, 205 and 203.
        int randomIndex = (int) (Math.random() * 5);

        switch (randomIndex) {
            case 0:
                list = basicShapes;
                break;
            case 1:
                list = heartShapes;
                break;

            case 2:
                list = coolShapes;
                break;

            case 3:
                list = animalShapes;
                break;

            default:
                list = flowerShapes;
                break;
        }

        BlendItem pattern = null;


        if (list != null && list.size() > 0) {
            // Uniform index in [0, size); for example, a size of 32 gives 0 to 31.
            int index = (int) (Math.random() * list.size());

            // With group 2 (cool) and index 5 the stored id is 2005; the thousands keep index and
            // group apart while a list holds fewer than 1000 items.
            pattern = list.get(index);

            // Remembers the pick as group * 1000 + index
            PreferenceStore.peekInstance().putInt("PREF_SHAPE_ID", randomIndex * 1000 + index);
        }

        // Reached only if the chosen list is null or empty; falls back to the first basic shape.
        if (pattern == null) {
            pattern = basicShapes.get(0);
        }

        return pattern;
    }

    public void randomizeShape() {
        currentShape = randomShape();
        applyOperation();
    }

    /**
     * Pushes currentShape to the surface view; both item taps and randomizeShape end here.
     */
    public void applyOperation() {

        surfaceView.setOperation(currentShape);
    }


}
