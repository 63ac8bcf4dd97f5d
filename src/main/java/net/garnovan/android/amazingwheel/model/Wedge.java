/*
 * Mutable record for one wheel slice: an id, a label, three colors and a selected flag, each read
 * and written through plain accessors with no checks.
 */
package net.garnovan.android.amazingwheel.model;

public class Wedge {

    private int id;
    private String name;
    /**
     * The -1 default is also the packed ARGB value of opaque white.
     */
    private int fillColor = -1;
    private int highlightColor = -1;
    private int borderColor = -1;
    private boolean selected = false;

    public Wedge(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public Wedge(String name) {
        // An id of -1 marks a wedge built without one.
        this.id = -1;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getFillColor() {
        return this.fillColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public int getHighlightColor() {
        return this.highlightColor;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public String toString() {
        // Only id and name are printed; colors and selection are left out.
        return String.format("{id: %d, name: \"%s\"}", this.id, this.name);
    }
}
