/*
 * Shows channel entities as buttons whose selected look comes from a class-wide map from position
 * to flag. The map is static, so every instance and caller share it. A caller fetches it with
 * getChSelectState and fills one entry per position, and setRadio then keeps exactly one position
 * selected before the list redraws.
 */
package com.ks.matrix.smc.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.ks.matrix.smc.R;
import com.ks.matrix.smc.module.entity.MatrixChEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InputChAdapter extends BaseAdapter {
    private final List<MatrixChEntity> chList;
    private LayoutInflater inflater;
    /**
     * Static, so it is shared by all instances and outlives any single list of channels.
     */
    private static final Map<Integer, Boolean> ch_selectState = new HashMap<>();

    public InputChAdapter(Context context, List<MatrixChEntity> chList) {
        this.inflater = LayoutInflater.from(context);
        this.chList = chList;
    }

    @Override
    public int getCount() {
        return chList.size();
    }

    @Override
    public Object getItem(int position) {
        return chList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.button_channel, null);
            holder.button = convertView.findViewById(R.id.button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The stored Boolean is unboxed here, so the map needs an entry for every position shown,
        // or a NullPointerException follows.
        holder.button.setSelected(ch_selectState.get(position));
        MatrixChEntity chDTO = chList.get(position);
        String buttonText = chDTO.getName();
        holder.button.setText(buttonText);

        return convertView;
    }

    private static class ViewHolder {
        Button button;
    }

    public static Map<Integer, Boolean> getChSelectState() {
        return ch_selectState;
    }

    /**
     * Only keys 0 to size()-1 are rewritten, so the map must already hold consecutive keys from 0;
     * e.g. with 3 entries and position 1 the flags become false, true, false, and a position
     * outside that range clears every flag.
     */
    public static void setRadio(int position){
        for (int i = 0; i < ch_selectState.size(); i++) {
            ch_selectState.put(i,i==position);
        }
    }


}
