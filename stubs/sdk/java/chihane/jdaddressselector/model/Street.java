// Stand-in for chihane.jdaddressselector.model.Street (JD-style address selector): the street the user chose.
package chihane.jdaddressselector.model;

public class Street {
    public String name;
}
