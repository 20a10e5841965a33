/*
 * Holds one transaction entry: numeric id, icon resource id, name, description, active and visible
 * flags, and three Fragments for its form, success and failure screens. It implements Serializable
 * and offers a getter and setter for every field except the success and failure fragments, which
 * only the nine-argument constructor sets.
 */
package com.dalrira.mcblite.transaction.model;

import android.app.Fragment;

import java.io.Serializable;

public class TransactionModel implements Serializable{
    private int ID;
    private int iconId;
    private String name;
    private String description;
    private boolean isActive;
    private boolean isVisible;
    private Fragment form;
    private Fragment successResponse;
    private Fragment failResponse;

    /**
     * Leaves numbers at zero, flags false, and strings and fragments null for the setters to fill.
     */
    public TransactionModel(){

    }
    public TransactionModel(int ID, int iconId, String name, String description, boolean isActive, boolean isVisible, Fragment form, Fragment successResponse, Fragment failResponse) {
        this.ID = ID;
        this.iconId = iconId;
        this.name = name;
        this.description = description;
        this.isActive = isActive;
        this.isVisible = isVisible;
        this.form = form;
        this.successResponse = successResponse;
        this.failResponse = failResponse;
    }

    /**
     * Sets the six scalar fields and leaves all three fragments null.
     */
    public TransactionModel(int ID, int iconId, String name, String description, boolean isActive, boolean isVisible) {
        this.ID = ID;
        this.iconId = iconId;
        this.name = name;
        this.description = description;
        this.isActive = isActive;
        this.isVisible = isVisible;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public Fragment getForm() {
        return form;
    }

    public void setForm(Fragment form) {
        this.form = form;
    }

    /**
     * Covers the six scalar fields only; the fragments are left out of the text.
     */
    @Override
    public String toString() {
        return "TransactionModel{" +
                "ID=" + ID +
                ", iconId=" + iconId +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", isActive=" + isActive +
                ", isVisible=" + isVisible +
                '}';
    }
}
