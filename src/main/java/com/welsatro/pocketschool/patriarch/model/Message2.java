/*
 * Response object holding an address and a port, both kept as strings.
 */
package com.welsatro.pocketschool.patriarch.model;

public final class Message2 extends Entity {
    public String ipAddr;
    public String port;
}
