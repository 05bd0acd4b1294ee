/*
 * Fills grid cells with images. Each cell reuses a recycled view or inflates the given layout, and
 * Picasso then loads the URL of the item at that position into the cell's grid_item_image view.
 */
package com.obvara.funnymemes.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.obvara.funnymemes.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GridViewAdapter extends ArrayAdapter<GridItem> {

    private Context mContext;
    private int layoutResourceId;
    private ArrayList<GridItem> mGridData;

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList<GridItem> gridData) {
        super(context, layoutResourceId, gridData);
        mContext = context;
        this.layoutResourceId = layoutResourceId;
        mGridData = gridData;
    }

    /**
     * Replaces the list that getView reads and asks the grid to redraw its cells.
     */
    public void setGridData(ArrayList<GridItem> gridData) {
        mGridData = gridData;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView avoids inflating a new cell on every scroll. Picasso cancels a
        // recycled view's earlier load when the view is given a new one.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(layoutResourceId, parent, false);
        }
        ImageView imageView = row.findViewById(R.id.grid_item_image);
        Picasso.with(mContext).load(mGridData.get(position).getImage()).into(imageView);
        return row;
    }
}
