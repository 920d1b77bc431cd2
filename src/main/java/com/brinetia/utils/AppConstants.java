package com.brinetia.utils;

/**
 * The server's addresses and the app's client credentials. urls[0], the server's address, is a
 * setting: the system property "server.url", by default the stub server on this machine.
 */
public class AppConstants {

    private static final String SERVER = System.getProperty("server.url", "http://127.0.0.1:8765/");

    public static final String dateFormat = "dd/MM/yyyy";

    public static final String[] urls = {
            SERVER,                              // 0 the server
            "api/",                              // 1 the API path
            "mobile/",                           // 2 QR check path
            "verify-document",                   // 3 QR check
            "register",                          // 4
            "login",                             // 5
            "forgot-password",                   // 6
            "change-password",                   // 7
            "report/create",                     // 8
            "app-version",                       // 9
            "report/list",                       // 10
            "vehicle-document-secret",           // 11 client secret
            "report/detail/",                    // 12 followed by the report's id
            "check-user",                        // 13
            "terms",                             // 14
            "2",                                 // 15 client id
            "",                                  // 16
            SERVER + "officer/reset-password"    // 17 the officers' password-reset page
    };
}
