/*
 * Shows scene entities as buttons and marks the chosen one through a shared, static
 * position-to-flag map. Callers fill that map through getSceneSelectState with one entry per
 * position. On a tap they call setRadio so that one scene is left selected before the list
 * redraws, and getView just reads the flag and the scene name.
 */
package com.ks.matrix.smc.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.ks.matrix.smc.R;
import com.ks.matrix.smc.module.entity.MatrixSceneEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneAdapter extends BaseAdapter {
    private final List<MatrixSceneEntity> sceneList;
    private LayoutInflater inflater;
    /**
     * Class-wide, so it keeps its flags across adapter instances and must be refilled when the
     * scene list changes size.
     */
    private static final Map<Integer, Boolean> scene_selectState = new HashMap<>();

    public SceneAdapter(Context context, List<MatrixSceneEntity> sceneList) {
        this.inflater = LayoutInflater.from(context);
        this.sceneList = sceneList;
    }

    @Override
    public int getCount() {
        return sceneList.size();
    }

    @Override
    public Object getItem(int position) {
        return sceneList.get(position);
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
            convertView = inflater.inflate(R.layout.button, null);
            holder.button = convertView.findViewById(R.id.button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Unboxing a missing entry throws, so the map must be populated for every position first.
        holder.button.setSelected(scene_selectState.get(position));
        MatrixSceneEntity sceneDTO = sceneList.get(position);
        String buttonText = sceneDTO.getName();
        holder.button.setText(buttonText);

        return convertView;
    }

    private static class ViewHolder {
        Button button;
    }

    public static Map<Integer, Boolean> getSceneSelectState() {
        return scene_selectState;
    }

    /**
     * E.g. with 4 entries and position 2, keys 0, 1 and 3 become false and key 2 true; keys beyond
     * size()-1 are never reached.
     */
    public static void  setRadio(int position){
        for (int i = 0; i < scene_selectState.size(); i++) {
            scene_selectState.put(i,i==position);
        }
    }


}
