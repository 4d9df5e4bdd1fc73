/*
 * Fills a list of rows, each pairing an input channel's name with a text field that shows the
 * output channel string stored at the same index. getView recycles row views through a ViewHolder
 * kept in the view's tag. It then binds the entity at that position from the input list and the
 * string at that position from the array, so both sources must be indexed alike.
 */
package com.ks.matrix.smc.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ks.matrix.smc.R;
import com.ks.matrix.smc.module.entity.MatrixChEntity;

import java.util.List;

public class InputAndOutputChNameAdapter extends BaseAdapter {
    private final List<MatrixChEntity> inputChList;
    private final String[] outputChNames;
    private final LayoutInflater inflater;

    public InputAndOutputChNameAdapter(Context context, List<MatrixChEntity> inputChList, String[] outputChNames) {
        this.inflater = LayoutInflater.from(context);
        this.inputChList = inputChList;
        this.outputChNames = outputChNames;
    }

    @Override
    public int getCount() {
        // The row count comes from the array alone, so the input list needs at least as many
        // entries as the array, or inputChList.get throws for the extra rows.
        return outputChNames.length;
    }

    @Override
    public Object getItem(int position) {
        return outputChNames[position];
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
            // Inflating with a null parent drops the root layout's own params, which is why row
            // params are set just after; the height of 100 is in pixels.
            convertView = inflater.inflate(R.layout.input_and_output, null);
            convertView.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            100
                    ));
            holder.inputChName = convertView.findViewById(R.id.display_inputCh);
            holder.outputChNames = convertView.findViewById(R.id.display_outputCh);
            convertView.setTag(holder);
        } else {
            // A recycled row already holds its looked-up views in the tag, so no findViewById runs
            // again.
            holder = (ViewHolder) convertView.getTag();
        }
        MatrixChEntity inputCh = inputChList.get(position);
        String inputChName = inputCh.getName();
        holder.inputChName.setText(inputChName);
        String outputCh = outputChNames[position];
        // drop the trailing character of the stored output channel list
        String display_outputCh = outputCh == null ? "" : outputCh.substring(0,outputCh.length() - 1);
        holder.outputChNames.setText(display_outputCh);
        return convertView;
    }

    private static class ViewHolder {
        TextView inputChName;
        EditText outputChNames;
    }

}
