/*
 * Shows output channels as buttons, each with the input channel name at the same index beside it,
 * plus a selection flag per position. The flag map and the name array are both static, so the
 * latest constructor call replaces the names that every instance sees. The map is shared with
 * whoever fills it through getChSelectState, and setSelectAll sets every existing flag at once for
 * a select-all or clear-all action.
 */
package com.ks.matrix.smc.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ks.matrix.smc.R;
import com.ks.matrix.smc.module.entity.MatrixChEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutputChAdapter extends BaseAdapter {
    private final List<MatrixChEntity> chList;
    private LayoutInflater inflater;
    /**
     * Replaced on each construction; it must be at least as long as the channel list, since
     * getView indexes it by the same position.
     */
    private static String[] inputChs_name;
    private static final Map<Integer, Boolean> ch_selectState = new HashMap<>();

    public OutputChAdapter(Context context, List<MatrixChEntity> chList,String[] inputChs_name) {
        this.inflater = LayoutInflater.from(context);
        this.chList = chList;
        OutputChAdapter.inputChs_name = inputChs_name;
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
            holder.bt = convertView.findViewById(R.id.button);
            holder.inputChName = convertView.findViewById(R.id.inputCh_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Unboxes the stored flag, so each shown position needs a map entry before the list draws.
        holder.bt.setSelected(ch_selectState.get(position));
        MatrixChEntity chDTO = chList.get(position);
        String text = chDTO.getName();
        holder.bt.setText(text);
        // The name is taken by position, so index i of the array belongs to channel i of chList.
        String inputChName = inputChs_name[position];
        holder.inputChName.setText(inputChName);

        return convertView;
    }

    private static class ViewHolder {
        Button bt;
        TextView inputChName;
    }

    public static Map<Integer, Boolean> getChSelectState() {
        return ch_selectState;
    }

    /**
     * Only keys 0 to size()-1 are touched and none are added, so an empty map stays empty and
     * nothing changes.
     */
    public static void setSelectAll(boolean isAll){
        for (int i = 0; i < ch_selectState.size(); i++) {
            ch_selectState.put(i, isAll);
        }
    }



}
