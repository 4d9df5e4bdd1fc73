/*
 * Stores and looks up matrix devices in the matrix table, keyed by id and also searchable by ip.
 * Each call opens a database from the helper and runs one insert, delete, update or query. Lookups
 * by id or ip return a single entity built from the last matching row, or null when none matches,
 * while findAll returns every row as a list. The port and channel count come back parsed from
 * their string form.
 */
package com.ks.matrix.smc.module.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ks.matrix.smc.module.db.MySQLiteOpenHelper;
import com.ks.matrix.smc.module.entity.MatrixEntity;

import java.util.ArrayList;
import java.util.List;

public class MatrixDAO {
    private static final String TABLE_NAME = "matrix";
    /**
     * Created per DAO on the Context passed in, so instances don't share a helper.
     */
    private MySQLiteOpenHelper mySQLiteOpenHelper;

    public MatrixDAO(Context context) {
        this.mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
    }

    /**
     * 添加 MATRIX
     */
    public boolean add(int id, String name, String type, String ip, int port, int channelNum) {
        SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Unlike the channel and scene inserts, the caller supplies the id here.
        values.put("id", id);
        values.put("name", name);
        values.put("type", type);
        values.put("ip", ip);
        values.put("port", port);
        values.put("channelNum", channelNum);
        // insert yields -1 on failure, which becomes false.
        long result = db.insert(TABLE_NAME, null, values);
        db.close();
        return result != -1;
    }

    /**
     * 根据 id 删除 MatrixEntity
     */
    public void deleteById(String id) {
        SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
        // The id is bound in its String form as the placeholder value.
        db.delete(TABLE_NAME, "id = ?", new String[]{id});
        db.close();
    }

    /**
     * 删除所有的 MatrixEntity 信息
     */
    public void deleteAll() {
        SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        db.close();
    }

    /**
     * 根据 id 更改 MatrixEntity ip
     */
    public boolean modifyIp(int id, String ip) {
        SQLiteDatabase db = mySQLiteOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // id is written back unchanged, so only ip changes for rows whose id matches.
        values.put("id", id);
        values.put("ip", ip);
        int result = db.update(TABLE_NAME, values, "id=?", new String[]{String.valueOf(id)});
        db.close();
        // update counts the rows it changed, so 0 means no row has this id.
        return result > 0;
    }

    /**
     * 根据 id 获取 MatrixEntity 信息
     */
    public MatrixEntity findById(int id) {
        SQLiteDatabase db = mySQLiteOpenHelper.getReadableDatabase();
        // Matches on the id converted to text for the bound argument.
        Cursor cursor = db.query(TABLE_NAME, null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        MatrixEntity matrixEntity = null;
        // Each pass replaces matrixEntity, so with several matches the last row wins and with none
        // the method returns null, which callers must check.
        while (cursor.moveToNext()) {
            matrixEntity = new MatrixEntity();
            // id, port and channelNum are parsed from strings, so a null or non-numeric value
            // throws NumberFormatException.
            matrixEntity.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
            matrixEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
            matrixEntity.setType(cursor.getString(cursor.getColumnIndex("type")));
            matrixEntity.setIp(cursor.getString(cursor.getColumnIndex("ip")));
            matrixEntity.setPort(Integer.parseInt(cursor.getString(cursor.getColumnIndex("port"))));
            matrixEntity.setChannelNum(Integer.parseInt(cursor.getString(cursor.getColumnIndex("channelNum"))));
        }
        cursor.close();
        db.close();
        return matrixEntity;
    }

    /**
     * 根据 ip 获取 MatrixEntity 信息
     */
    public MatrixEntity findByIp(String ip) {
        SQLiteDatabase db = mySQLiteOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "ip=?", new String[]{ip}, null, null, null);
        MatrixEntity matrixEntity = null;
        // Same last-row-wins rule as findById; a null result means no row has that ip.
        while (cursor.moveToNext()) {
            matrixEntity = new MatrixEntity();
            matrixEntity.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
            matrixEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
            matrixEntity.setType(cursor.getString(cursor.getColumnIndex("type")));
            matrixEntity.setIp(cursor.getString(cursor.getColumnIndex("ip")));
            matrixEntity.setPort(Integer.parseInt(cursor.getString(cursor.getColumnIndex("port"))));
            matrixEntity.setChannelNum(Integer.parseInt(cursor.getString(cursor.getColumnIndex("channelNum"))));
        }
        cursor.close();
        db.close();
        return matrixEntity;
    }

    /**
     * 获取 所有的MatrixEntity 信息
     */
    public List<MatrixEntity> findAll() {
        SQLiteDatabase db = mySQLiteOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        List<MatrixEntity> matrixEntities = new ArrayList<>();
        // Each row gives a fresh entity; an empty table gives an empty list, not null.
        while (cursor.moveToNext()) {
            MatrixEntity matrixEntity = new MatrixEntity();
            matrixEntity.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))));
            matrixEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
            matrixEntity.setType(cursor.getString(cursor.getColumnIndex("type")));
            matrixEntity.setIp(cursor.getString(cursor.getColumnIndex("ip")));
            matrixEntity.setPort(Integer.parseInt(cursor.getString(cursor.getColumnIndex("port"))));
            matrixEntity.setChannelNum(Integer.parseInt(cursor.getString(cursor.getColumnIndex("channelNum"))));
            matrixEntities.add(matrixEntity);
        }
        // Cursor and database close only after every row has been copied into entities.
        cursor.close();
        db.close();
        return matrixEntities;
    }


}
