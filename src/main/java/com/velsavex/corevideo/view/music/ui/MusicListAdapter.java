/*
 * Shows a list of MusicItem rows in a RecyclerView, with one row marked as selected. Each row
 * shows the title, plus the artist in brackets when one is set. Row clicks and the selected row's
 * "use" button go to one shared click listener, and each carries its MusicItem as the view tag.
 * setSelectedItem and setTypeface only store values; rows pick them up when they are next bound or
 * created.
 */
package com.velsavex.corevideo.view.music.ui;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.squarevideo.R;

import com.velsavex.corevideo.view.music.model.MusicItem;

import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicViewHolder> {

    private List<MusicItem> items;
    /**
     * Compared by id in onBindViewHolder; storing it does not rebind rows, so the button moves
     * only when rows are bound again.
     */
    private MusicItem selectedItem;
    private Typeface typeface;
    /**
     * One listener serves both the row and its button, so it has to tell them apart by the clicked
     * view and read the MusicItem from that view's tag.
     */
    private View.OnClickListener clickListener;

    public MusicListAdapter(View.OnClickListener clickListener, List<MusicItem> items){
        this.clickListener = clickListener;
        this.items = items;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public MusicItem getSelectedItem(){
        return selectedItem;
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        MusicItem item = items.get(position);
        if(item!=null){

            // Only the selected item shows its "use" button
            if(item.equals(selectedItem)){
                // Only the visible button gets a tag, so a click on it always finds the selected
                // item.
                holder.useButton.setTag(item);
                holder.useButton.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the button's space, so row layouts line up
                // whether or not a row is selected.
                holder.useButton.setVisibility(View.INVISIBLE);
            }
            holder.itemView.setTag(item);

            if(item.artist!=null) {
                // For example, title "Rain" and artist "Ana" show as "Rain (Ana)".
                holder.titleView.setText(item.title+" ("+item.artist+")");
            }else{
                holder.titleView.setText(item.title);
            }
            holder.itemView.setOnClickListener(clickListener);
            holder.useButton.setOnClickListener(clickListener);
        }
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_music, parent, false);
        // The cast works because inflating with the RecyclerView as parent gives the view
        // RecyclerView layout params.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(10, 10, 10, 10);
        view.setLayoutParams(layoutParams);
        MusicViewHolder holder = new MusicViewHolder(view);
        // The typeface is applied only when a holder is created, so a later setTypeface call
        // reaches only holders made after it.
        if(typeface!=null){
            holder.titleView.setTypeface(typeface);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MusicViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        Button useButton;
        MusicViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_music_tv);
            useButton = itemView.findViewById(R.id.item_music_use);
        }
    }

    public void setSelectedItem(MusicItem selectedItem) {
        this.selectedItem = selectedItem;
    }
}
