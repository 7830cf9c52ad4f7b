/*
 * Mutable holder for one selectable option: label, name and description strings, a position, and
 * selected and enabled flags. No setter checks its input. Until set, the flags are false, the
 * position is 0 and the strings are null.
 */
package com.veltetor.parent.model;

public class OptionItem {
    private String label;
    private boolean selected;
    private String name;
    private int position;
    private boolean enabled;
    private String description;

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
