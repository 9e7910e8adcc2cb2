/*
 * Pairs an integer index with a text label.
 */
package com.renranor.asforum.entities;

public class IndexedNameEntity {

    /**
     * 序号
     */
    public int index;
    /**
     * 标签
     */
    public String label;

    public IndexedNameEntity(int index, String label) {
        this.index = index;
        this.label = label;
    }

}
