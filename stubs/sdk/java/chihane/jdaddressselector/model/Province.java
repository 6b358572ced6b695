// Stand-in for chihane.jdaddressselector.model.Province (JD-style address selector): the province the user chose.
package chihane.jdaddressselector.model;

public class Province {
    public String name;
}
