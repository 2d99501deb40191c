/*
 * Shows a grid of operation items taken from the host activity, with a radio group that chooses
 * which video a picked item applies to. Selecting a grid item stores it as selected and sends the
 * video index, item index and item to the OperationListener. It then refreshes the grid. The host
 * must be both a VideoEditor, which supplies the items, and a VideoEditorActivity, which supplies
 * the video count.
 */
package app.square.adjust;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.activity.fragment.GridBaseFragment;
import app.activity2.VideoEditor;
import app.blend.item.BlendItem;
import com.velsavex.squarevideo.R;
import app.selector.VideoEditorActivity;

public class OperationFragment extends GridBaseFragment {
    private OperationListener listener;

    private RadioGroup radioGroup;

    @Override
    protected void selectItem(int itemIndex) {
        // The index is stored before the adapter refresh so the redraw highlights the new item.
        selectedIndex = itemIndex;
        // Without a listener the selection is still recorded and shown, but nothing is applied.
        if (listener != null) {
            // radioGroup is assigned in onCreateView, so selectItem relies on the view already
            // being created.
            int videoIndex = getSelectedIndex(radioGroup);
            listener.onSelected(videoIndex, itemIndex, items.get(itemIndex));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadItems() {
        items = ((VideoEditor)getActivity()).getItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        int videoCount = ((VideoEditorActivity) getActivity()).getVideoCount();

        radioGroup = view.findViewById(R.id.ops_rg);
        // The group is cleared first, so only the buttons generated below remain in it.
        radioGroup.removeAllViews();
        for (int i = 0; i < videoCount+1; ++i) {
            RadioButton radioButton = new RadioButton(getActivity());
            if (i == 0) {
                radioButton.setText("All");
            } else {
                // Video "1" starts checked, so the default index is 0 rather than the -1 of "All".
                if (i == 1) radioButton.setChecked(true);
                radioButton.setText(String.valueOf(i));
            }
            radioButton.setId(View.generateViewId());
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 8;
            params.rightMargin = 8;
            radioButton.setLayoutParams(params);
            radioGroup.addView(radioButton);
        }

        // With one video the group is hidden while button "1" stays checked, so selections apply
        // to video index 0.
        if (videoCount == 1) {
            radioGroup.setVisibility(View.GONE);
        } else {
            radioGroup.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private int getSelectedIndex(RadioGroup radioGroup) {
        // Position minus one: button "3" at position 3 gives video index 2.
        int index = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));
        // The first button is "All", which maps to -1
        return index - 1;
    }

    public void setSelectionListener(OperationListener listener) {
        this.listener = listener;
    }

    public interface OperationListener {
        void onSelected(int videoIndex, int opIndex, BlendItem operation);
    }
}
