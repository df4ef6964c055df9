/*
 * Holds the settings for an IoT MQTT connection. LinkTimerTask reads the endpoint, and it reads
 * the keystore name, password and certificate id to load the client keystore. All fields are
 * public and mutable.
 */
package com.solritor.facetime.iot;

public class Endpoint {

    public String IOT_ENDPOINT;
    public String IOT_COGNITO_POOL_ID;
    public String IOT_REGION;
    public String IOT_KEYSTORE_NAME;
    public String IOT_KEYSTORE_PASSWORD;
    public String IOT_CERTIFICATE_ID;

    public Endpoint(String IOT_ENDPOINT, String IOT_COGNITO_POOL_ID, String IOT_REGION, String IOT_KEYSTORE_NAME, String IOT_KEYSTORE_PASSWORD, String IOT_CERTIFICATE_ID) {
        this.IOT_ENDPOINT = IOT_ENDPOINT;
        this.IOT_COGNITO_POOL_ID = IOT_COGNITO_POOL_ID;
        this.IOT_REGION = IOT_REGION;
        this.IOT_KEYSTORE_NAME = IOT_KEYSTORE_NAME;
        this.IOT_KEYSTORE_PASSWORD = IOT_KEYSTORE_PASSWORD;
        this.IOT_CERTIFICATE_ID = IOT_CERTIFICATE_ID;
    }
}
