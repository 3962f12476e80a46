/*
 * Line-level record extending the hash holder with a string unique id and an int name; the
 * no-argument constructor leaves hash and uniqueId null and name 0.
 */
package io.velradex.javaBuildAgent.entity.v3;

public class LineData extends CodeElementWIthHash{

    private String uniqueId;
    private int name;

    public LineData() {
        super();
    }

    public String getUniqueId() {
        return this.uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }
}
