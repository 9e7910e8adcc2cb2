/*
 * Declares a type with no fields or methods.
 */
package com.renranor.asforum.entities;

public class PlaceholderEntity {
    
}
