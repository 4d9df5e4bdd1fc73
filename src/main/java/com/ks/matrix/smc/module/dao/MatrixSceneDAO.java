/*
 * Keeps scenes in the matrix_scene table, each linked to a matrix by matrixId and carrying a name
 * and a number. Each method opens a database from the helper and runs one operation. Reads map
 * rows to MatrixSceneEntity by column name, either for one matrix or for all of them.
 */
package com.ks.matrix.smc.module.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ks.matrix.smc.module.db.MySQLiteOpenHelper;
import com.ks.matrix.smc.module.entity.MatrixSceneEntity;

import java.util.ArrayList;
import java.util.List;

public class MatrixSceneDAO {

    private static final String TABLE_NAME = "matrix_scene";
    /**
     * One helper per DAO instance, created on the Context given to the constructor.
     */
    private final MySQLiteOpenHelper mySQLiteOpenHelper;

    public MatrixSceneDAO(Context context) {
        this.mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
    }

    /**
     * 添加 MatrixSceneEntity
     */
    public boolean add(String name, int number, int matrixId) {
        SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("matrixId", matrixId);
        // -1 from insert means the row was not written and maps to false; this call gives no
        // sceneId.
        long result = db.insert(TABLE_NAME, null, values);
        db.close();
        return result != -1;
    }

    /**
     * 删除所有的 MatrixSceneEntity 信息
     */
    public void deleteAll() {
        SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
        // No where clause, so the scenes of every matrix are removed.
        db.delete(TABLE_NAME, null, null);
        db.close();
    }

    /**
     * 根据 matrixId 删除 MatrixSceneEntity 信息
     */
    public void deleteByMatrixId(String matrixId) {
        SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
        // matrixId is a String bound straight to the placeholder.
        db.delete(TABLE_NAME, "matrixId = ?", new String[] { matrixId });
        db.close();
    }

    /**
     * 根据 sceneId 更改 MatrixSceneEntity 名字
     */
    public boolean modifyName(int sceneId, String name) {
        SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // sceneId is rewritten with the same value, so matching rows only get the new name.
        values.put("sceneId", sceneId);
        values.put("name", name);
        int result = db.update(TABLE_NAME, values, "sceneId=?", new String[] { String.valueOf(sceneId) });
        db.close();
        // update counts the rows it changed, so 0 means no row has this id.
        return result > 0;
    }

    /**
     * 根据 MatrixId 查询数据库中 MatrixSceneEntity 所有信息
     */
    public List<MatrixSceneEntity> findByMatrixId(int MatrixId) {
        List<MatrixSceneEntity> matrixSceneEntities = new ArrayList<>();
        SQLiteDatabase db = mySQLiteOpenHelper.getReadableDatabase();
        // The int matrixId becomes text for the bound argument; no match yields an empty list.
        Cursor cursor = db.query(TABLE_NAME, null, "matrixId=?", new String[] { String.valueOf(MatrixId) }, null, null, null);
        while (cursor.moveToNext()) {
            MatrixSceneEntity sceneDTO = new MatrixSceneEntity();
            sceneDTO.setSceneId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("sceneId"))));
            sceneDTO.setName(cursor.getString(cursor.getColumnIndex("name")));
            // number is read directly with getInt, while sceneId and matrixId are parsed from
            // string form and throw NumberFormatException on null or non-numeric text.
            sceneDTO.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
            sceneDTO.setMatrixId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("matrixId"))));
            matrixSceneEntities.add(sceneDTO);
        }
        // Cursor and database close only after every row is copied into entities.
        cursor.close();
        db.close();
        return matrixSceneEntities;
    }

    /**
     * Same row mapping as findByMatrixId without a filter, so the scenes of all matrices come back
     * in one list.
     */
    public List<MatrixSceneEntity> findAll() {
        List<MatrixSceneEntity> matrixSceneEntities = new ArrayList<>();
        SQLiteDatabase db = mySQLiteOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            MatrixSceneEntity sceneDTO = new MatrixSceneEntity();
            sceneDTO.setSceneId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("sceneId"))));
            sceneDTO.setName(cursor.getString(cursor.getColumnIndex("name")));
            sceneDTO.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
            sceneDTO.setMatrixId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("matrixId"))));
            matrixSceneEntities.add(sceneDTO);
        }
        cursor.close();
        db.close();
        return matrixSceneEntities;
    }
}
