/*
 * Holds one login server's display label, API host and application id.
 */
package com.telvelor.wot.knowlege.auth;

public class Server {
    public String label;
    public String host;
    public String appId = "YOUR_APPLICATION_ID";

    public Server(String label, String host ) {
        this.host = host;
        this.label = label;
    }
}
