/*
 * Holds one named entry with a value string and a list of child strings, built either empty and
 * filled through setters or in one step through the three-argument constructor.
 */
package com.lanrivex.qingyi.bean.other;

import java.io.Serializable;
import java.util.List;

public class Province implements Serializable {

    private String name;
    private String value;
    private List<String> childs;

    /**
     * Leaves every field null, so getChilds returns null until setChilds runs.
     */
    public Province() {

    }


    public Province(String name, String value, List<String> childs) {
        this.name = name;
        this.value = value;
        // Keeps the caller's list reference rather than a copy, so later changes to that list show
        // through getChilds.
        this.childs = childs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setChilds(List<String> childs) {
        this.childs = childs;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public List<String> getChilds() {
        return childs;
    }
}
