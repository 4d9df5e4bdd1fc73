/*
 * One scene of a matrix, as stored in the matrix_scene table.
 */
package com.ks.matrix.smc.module.entity;

/**
 * Field names are the JSON keys of a SceneData message, such as
 * {"sceneId":1,"name":"0","number":0,"matrixId":7}, matched by name when read back.
 */
public class MatrixSceneEntity {
    private int sceneId;
    private String name;
    /**
     * Position in the scene list, counted from 0. Scene 0 is the live routing, and login stores 12
     * scenes per matrix.
     */
    private int number;
    private int matrixId;

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getMatrixId() {
        return matrixId;
    }

    public void setMatrixId(int matrixId) {
        this.matrixId = matrixId;
    }
}
