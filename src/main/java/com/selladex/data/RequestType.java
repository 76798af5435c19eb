/*
 * Tags which of the two location calls a response belongs to.
 */
package com.selladex.data;

public enum RequestType {
    NETDISCO,
    CURRENT_LOCATION;
}
