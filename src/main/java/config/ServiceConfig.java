/*
 * Carries a settings Bundle across a Parcel for a remote call.
 */
package config;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** The request a remote call sends: its settings as a bundle. */
public final class ServiceConfig implements Parcelable {
    public final Bundle settings;

    public ServiceConfig(Bundle settings) {
        this.settings = settings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the bundle, into the single slot that createFromParcel reads back.
        dest.writeBundle(settings);
    }

    public static final Creator<ServiceConfig> CREATOR = new Creator<ServiceConfig>() {
        @Override
        public ServiceConfig createFromParcel(Parcel in) {
            // This class's loader lets parcelable values inside the bundle be rebuilt on the
            // reading side.
            return new ServiceConfig(in.readBundle(ServiceConfig.class.getClassLoader()));
        }

        @Override
        public ServiceConfig[] newArray(int size) {
            return new ServiceConfig[size];
        }
    };
}
