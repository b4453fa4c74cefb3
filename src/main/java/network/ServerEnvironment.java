package network;

public enum ServerEnvironment {
    STAGE("mercury-stg.valdano.com"),
    PRODUCTION("newmercury.valdano.com"),
    API_STAGE("api-testing.valdano.com"),
    API_UAT("api-preprod.valdano.com"),
    API_PRODUCTION("apicp2.valdano.com"),
    SIMULATOR_STAGE("api-testing.valdano.com"),
    SIMULATOR_UAT("api-preprod.valdano.com");

    public final String baseUrl;

    ServerEnvironment(String base) {
        this.baseUrl = "https://".concat(base);
    }
}
