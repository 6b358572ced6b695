// Stand-in for chihane.jdaddressselector.model.County (JD-style address selector): the county the user chose.
package chihane.jdaddressselector.model;

public class County {
    public String name;
}
