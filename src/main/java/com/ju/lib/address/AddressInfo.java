/*
 * Holds one service type and its addresses; toString prints the type, then each address followed
 * by a semicolon, and needs addressList to be non-null.
 */
package com.ju.lib.address;

import java.util.List;

public class AddressInfo {
    public String addressType;
    public List<String> addressList;

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{");
        stringBuffer.append("addresstype:"+addressType);
        stringBuffer.append("addressList:");
        for (String address : addressList) {
            stringBuffer.append(address);
            stringBuffer.append(";");
        }
        stringBuffer.append("}");
        return stringBuffer.toString();
    }
}
