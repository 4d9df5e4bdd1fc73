/*
 * Sets up the local SQLite database file matrixCC.db with three tables. matrix holds one row per
 * host and is keyed by ip. matrix_ch holds channels and matrix_scene holds scenes, and both point
 * back to matrix(id) through matrixId. Android calls onCreate only when the database file does not
 * exist yet.
 */
package com.ks.matrix.smc.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Passes the file name, a null cursor factory (the default) and schema version 1.
     * SQLiteOpenHelper compares this version with the stored one to choose between onCreate and
     * onUpgrade.
     */
    public MySQLiteOpenHelper(Context context) {
        //继承SQLiteOpenHelper后必须实现构造函数；否则编译不过
        super(context, "matrixCC.db", null, 1);
    }

    //第一次使用数据库时调用的方法，在这里完成数据库多个表格的创建
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //Matrix主机数据
        sqLiteDatabase.execSQL("create table matrix (id INTEGER,name varchar(25)," +
                "type varchar(10),ip varchar(25) PRIMARY KEY,port INTEGER,channelNum INTEGER)");

        //Matrix通道数据
        sqLiteDatabase.execSQL("create table matrix_ch (chId INTEGER PRIMARY KEY, " +
                "name varchar(25),number varchar(3),type varchar(2),matrixId INTEGER," +
                "FOREIGN KEY (matrixId)REFERENCES matrix(id))");

        //Matrix场景数据
        sqLiteDatabase.execSQL("create table matrix_scene (sceneId INTEGER PRIMARY KEY, " +
                "name varchar(25),number INTEGER,matrixId INTEGER,FOREIGN KEY (matrixId)REFERENCES matrix(id))");
    }

    //在进行数据库升级时进行
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
