// Stand-in for chihane.jdaddressselector.model.City (JD-style address selector): the city the user chose.
package chihane.jdaddressselector.model;

public class City {
    public String name;
}
