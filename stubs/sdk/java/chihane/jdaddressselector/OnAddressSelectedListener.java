// Stand-in for chihane.jdaddressselector.OnAddressSelectedListener (JD-style address selector): receives the chosen
// province, city, county and street (null when no street was given).
package chihane.jdaddressselector;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

public interface OnAddressSelectedListener {
    void onAddressSelected(Province province, City city, County county, Street street);
}
