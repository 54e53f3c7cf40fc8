package com.belrilin.Models;

/**
 * An alert type: its id and name.
 */
public class AlertInfo {
    private int id;
    private String name;

    public AlertInfo() {
        id = 0;
        name = "";
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
