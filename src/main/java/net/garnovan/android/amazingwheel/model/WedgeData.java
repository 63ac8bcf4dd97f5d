/*
 * Immutable id-and-name pair; the no-arg constructor leaves id at -1 and name null.
 */
package net.garnovan.android.amazingwheel.model;

public class WedgeData {
    private int id = -1;
    private String name = null;

    public WedgeData() {
    }

    public WedgeData(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
