/*
 * Feeds a RecyclerView from a list of NeighbourCellsModel rows. onCreateViewHolder inflates one
 * cell_id_layout_row per row view, ViewHolder looks up its three TextViews once, and
 * onBindViewHolder copies a row's sno, cell_id and date_time into them. The list is held by
 * reference, so the caller's later changes show up once it calls notifyDataSetChanged.
 */
package com.braveria.cbfscellidtracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CellIdAdapter extends RecyclerView.Adapter<CellIdAdapter.ViewHolder> {
    /**
     * getItemCount and onBindViewHolder read this list live, so its size must not change without a
     * notify call.
     */
    ArrayList<NeighbourCellsModel> arrayList;
    Context context;

    public CellIdAdapter(Context context, ArrayList<NeighbourCellsModel> arrayList)
    {
        this.arrayList=arrayList;
        this.context=context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public View layout;
        public TextView tv_sno, tv_main_id,tv_date_time;

        public ViewHolder(View v) {
            super(v);
            layout = v;
            tv_sno= layout.findViewById(R.id.tv_sno);
            tv_main_id= layout.findViewById(R.id.tv_main_id);
            tv_date_time= layout.findViewById(R.id.tv_date_time);

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // lets the row's layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_id_layout_row,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NeighbourCellsModel obj=arrayList.get(position);
        holder.tv_sno.setText(obj.sno);
        holder.tv_main_id.setText(obj.cell_id);
        holder.tv_date_time.setText(obj.date_time);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
