/*
 * One input (type "IN") or output ("OUT") channel of a matrix, as stored in the matrix_ch table.
 */
package com.ks.matrix.smc.module.entity;

/**
 * Field names are the JSON keys of a ChannelData message, such as
 * {"chId":1,"name":"1","number":1,"type":"IN","matrixId":7}. Gson matches keys to fields by name,
 * so renaming a field changes what tablets exchange.
 */
public class MatrixChEntity {
    private int chId;
    private String name;
    private int number;
    private String type;
    /**
     * Id of the owning MatrixEntity. A matrix logged in with 8 channels has 16 rows here, 8 of
     * each type.
     */
    private int matrixId;

    public int getChId() {
        return chId;
    }

    public void setChId(int chId) {
        this.chId = chId;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMatrixId() {
        return matrixId;
    }

    public void setMatrixId(int matrixId) {
        this.matrixId = matrixId;
    }
}
