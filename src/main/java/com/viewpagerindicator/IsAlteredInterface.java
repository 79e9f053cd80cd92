/*
 * Contract for reading and setting a boolean "altered" flag per integer position.
 */
package com.viewpagerindicator;

public interface IsAlteredInterface {

    boolean isItemAltered(int position);

    void setItemAltered(int position, boolean isAltered);

}
