/*
 * Holds the server addresses and builds every endpoint URL from one base URL. baseUrl comes from
 * the api.baseUrl system property and falls back to the production domain. The endpoint fields are
 * computed once from it when the class loads. Changing baseUrl later leaves them stale until
 * refreshUrls recomputes each one.
 */
package com.syridex.net;

public class ApiConfig {

    public static final String TEST_HOST_A = "172.16.1.10";
    public static final String TEST_HOST_B = "172.16.1.21";

    public static final String PROD_IP = "203.0.113.7";
    public static final String PROD_DOMAIN = "www.app-host.example";

    public static final String API_VERSION = "v1.2";
    public static final String TEST_BASE_URL_A = "http://" + TEST_HOST_A + "/api/" + API_VERSION;
    public static final String TEST_BASE_URL_B = "http://" + TEST_HOST_B + "/api/" + API_VERSION;
    public static final String PROD_IP_BASE_URL = "https://" + PROD_IP + "/api/" + API_VERSION;
    public static final String PROD_DOMAIN_BASE_URL = "https://" + PROD_DOMAIN + "/api/" + API_VERSION;

    /**
     * Assigning a new baseUrl takes effect only after refreshUrls; until then the derived fields
     * below keep their old values.
     */
    public static String baseUrl = System.getProperty("api.baseUrl", PROD_DOMAIN_BASE_URL);

    public static String himiUrl = baseUrl + "/app";
    public static String userUrl = himiUrl + "/user";
    public static String verifySmsUrl = baseUrl + "/verifysms";
    public static String bookUrl = himiUrl + "/book";
    public static String planUrl = himiUrl + "/plan";
    /**
     * apiUrl and keepUrl copy the current himiUrl and planUrl strings, so they too change only
     * through refreshUrls.
     */
    public static String apiUrl = himiUrl;
    public static String keepUrl = planUrl;

    public static String prebuyUrl = baseUrl + "/android/prebuy/app_diamonds";
    public static String buyUrl = baseUrl + "/android/buy/app_diamonds";

    public static String appVersionUrl = baseUrl + "/app_version";

    /**
     * Repeats the field initializers in the same order; himiUrl and planUrl must be set before the
     * URLs built from them.
     */
    public static void refreshUrls() {
        himiUrl = baseUrl + "/app";
        userUrl = himiUrl + "/user";
        verifySmsUrl = baseUrl + "/verifysms";
        bookUrl = himiUrl + "/book";
        planUrl = himiUrl + "/plan";
        apiUrl = himiUrl;
        keepUrl = planUrl;
        prebuyUrl = baseUrl + "/android/prebuy/app_diamonds";
        buyUrl = baseUrl + "/android/buy/app_diamonds";
        appVersionUrl = baseUrl + "/app_version";
    }
}
