package com.solritor.base;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * The settings file that ships with the app (assets/config.properties): run mode and the
 * server URLs.
 */
public class Config {
    public String run_mode;
    private final Properties properties = new Properties();

    public Config(Context context) {
        try (InputStream in = context.getAssets().open("config.properties")) {
            properties.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        run_mode = properties.getProperty("run_mode");
    }

    public String domain_api() {
        return properties.getProperty("domain_api");
    }

    public String photoupload_api() {
        return properties.getProperty("photoupload_api");
    }

    public String web_socket() {
        return properties.getProperty("web_socket");
    }
}
