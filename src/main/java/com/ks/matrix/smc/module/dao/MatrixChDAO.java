/*
 * Reads and writes channel rows in the matrix_ch table, each tied to a matrix through matrixId.
 * Every method opens a database from its own helper and does one operation, so no connection is
 * held between calls. Reads map each row into a MatrixChEntity by column name and parse the
 * numeric columns from their string form.
 */
package com.ks.matrix.smc.module.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ks.matrix.smc.module.db.MySQLiteOpenHelper;
import com.ks.matrix.smc.module.entity.MatrixChEntity;

import java.util.ArrayList;
import java.util.List;

public class MatrixChDAO {
    private static final String TABLE_NAME = "matrix_ch";
    /**
     * Built in the constructor, so each DAO instance has its own helper on the given Context.
     */
    private final MySQLiteOpenHelper mySQLiteOpenHelper;

    public MatrixChDAO(Context context) {
        this.mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
    }

    /**
     * 添加 MatrixChEntity
     */
    public boolean add(String name, int number, String type, int matrixId) {
        SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("type", type);
        values.put("matrixId", matrixId);
        // insert returns -1 when the row cannot be written, which maps to false; this call sets no
        // chId value.
        long result = db.insert(TABLE_NAME, null, values);
        db.close();
        return result != -1;
    }

    /**
     * 删除所有的 MatrixChEntity 信息
     */
    public void deleteAll() {
        SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
        // A null where clause deletes every row, for all matrices.
        db.delete(TABLE_NAME, null, null);
        db.close();
    }

    /**
     * 根据 matrixId 删除 MatrixChEntity 信息
     */
    public void deleteByMatrixId(String matrixId) {
        SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
        // The id arrives as a String and goes straight in as the bound value for the placeholder.
        db.delete(TABLE_NAME, "matrixId = ?", new String[] { matrixId });
        db.close();
    }

    /**
     * 根据 chId 更改 MatrixChEntity 名字
     */
    public boolean modifyName(int chId, String name) {
        SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // chId is written back with its own value, so in matching rows only the name actually
        // changes.
        values.put("chId", chId);
        values.put("name", name);
        int result = db.update(TABLE_NAME, values, "chId=?", new String[] { String.valueOf(chId) });
        db.close();
        // update counts the rows it changed, so 0 means no row has this id.
        return result > 0;
    }

    /**
     * 根据 MatrixId 查询数据库中 MatrixChEntity 所有信息
     */
    public List<MatrixChEntity> findByMatrixId(int MatrixId) {
        List<MatrixChEntity> matrixChEntities = new ArrayList<>();
        SQLiteDatabase db = mySQLiteOpenHelper.getReadableDatabase();
        // Matches rows whose matrixId equals the given number, turned into text for the bound
        // argument; no match gives an empty list.
        Cursor cursor = db.query(TABLE_NAME, null, "matrixId=?", new String[] { String.valueOf(MatrixId) }, null, null, null);
        while (cursor.moveToNext()) {
            MatrixChEntity chDTO = new MatrixChEntity();
            // chId, number and matrixId are read as strings and parsed, so a null or non-numeric
            // value in any of them throws NumberFormatException.
            chDTO.setChId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("chId"))));
            chDTO.setName(cursor.getString(cursor.getColumnIndex("name")));
            chDTO.setNumber(Integer.parseInt(cursor.getString(cursor.getColumnIndex("number"))));
            chDTO.setType(cursor.getString(cursor.getColumnIndex("type")));
            chDTO.setMatrixId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("matrixId"))));
            matrixChEntities.add(chDTO);
        }
        // The list is fully built before the cursor and database close, so the returned entities
        // hold plain values already read.
        cursor.close();
        db.close();
        return matrixChEntities;
    }

    /**
     * Same row mapping as findByMatrixId with no selection, so it returns the channels of every
     * matrix in one list.
     */
    public List<MatrixChEntity> findAll() {
        List<MatrixChEntity> matrixChEntities = new ArrayList<>();
        SQLiteDatabase db = mySQLiteOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            MatrixChEntity chDTO = new MatrixChEntity();
            chDTO.setChId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("chId"))));
            chDTO.setName(cursor.getString(cursor.getColumnIndex("name")));
            chDTO.setNumber(Integer.parseInt(cursor.getString(cursor.getColumnIndex("number"))));
            chDTO.setType(cursor.getString(cursor.getColumnIndex("type")));
            chDTO.setMatrixId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("matrixId"))));
            matrixChEntities.add(chDTO);
        }
        cursor.close();
        db.close();
        return matrixChEntities;
    }

}
