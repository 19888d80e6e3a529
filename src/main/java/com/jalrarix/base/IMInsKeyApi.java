/*
 * Declares adding a TMK block under AIDs, and deleting one by two IDs.
 */
package com.jalrarix.base;

import java.util.HashMap;

public interface IMInsKeyApi {
	
    public void addTmk(byte[] tmkBlock, String mainAID, String otherAID, HashMap<String, String> param);
    public void delTmk(String uniID, String eseID);

}
