package location;

import feature.ApiFeature;

/** A connected location client: the features its service offers and the service proxy. */
public class LocationClient {
    private final ApiFeature[] features;
    private final LocationServiceProxy service;

    /**
     * features may be null until the service has told which features it offers.
     */
    public LocationClient(ApiFeature[] features, LocationServiceProxy service) {
        this.features = features;
        this.service = service;
    }

    /** Null until the service has told which features it offers. */
    public ApiFeature[] getAvailableFeatures() {
        // Returns the array itself, not a copy.
        return features;
    }

    /**
     * Typed as Object; callers cast it back to LocationServiceProxy.
     */
    public Object getService() {
        return service;
    }
}
