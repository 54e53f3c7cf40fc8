package com.belrilin.Models;

/**
 * A host site of the user: its id and description.
 */
public class UserHostInfo {
    private int id;
    private String description;

    public UserHostInfo() {
        id = 0;
        description = "";
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
