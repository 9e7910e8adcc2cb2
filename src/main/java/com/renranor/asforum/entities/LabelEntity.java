/*
 * Wraps one label string that has no accessor.
 */
package com.renranor.asforum.entities;

public class LabelEntity {

    private String label;


    public LabelEntity(String label) {
        this.label = label;
    }

}
