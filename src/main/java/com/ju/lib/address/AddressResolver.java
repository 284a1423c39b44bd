/*
 * Contract for resolvers: start() begins loading, and pickAddress(host) returns one address.
 */
package com.ju.lib.address;

public interface AddressResolver {
    void start();

    String pickAddress(String host);
}
