package network;

public enum ServerEnvironment {
    STAGE("mercury-stg.valdano.com"),
    PRODUCTION("newmercury.valdano.com"),
    API_STAGE("api-testing.valdano.com"),
    API_UAT("api-preprod.valdano.com"),
    API_PRODUCTION("apicp2.valdano.com"),
    SIMULATOR_STAGE("api-testing.valdano.com"),
    SIMULATOR_UAT("api-preprod.valdano.com");

    private final String host;

    ServerEnvironment(String base) {
        this.host = "https://".concat(base);
    }

    /** The real host, unless the system property sdk.baseUrl points every host at a local server. */
    public String getBaseUrl() {
        return System.getProperty("sdk.baseUrl", host);
    }
}
