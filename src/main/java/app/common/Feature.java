/*
 * Parcelable name-and-version value that compares, hashes and prints by name plus the effective
 * version from getVersion. That version is the long value unless it is -1, in which case the
 * legacy int is used. writeToParcel stores the name, the raw legacy int and the effective version
 * under field ids 1, 2 and 3.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class Feature extends AbstractSafeParcelable {
    public static final Parcelable.Creator<Feature> CREATOR = new FeatureCreator();

    private final String name;
    @Deprecated
    private final int legacyVersion;
    private final long versionValue;

    @Override
    public final boolean equals(Object o) {
        // Names match when both are equal or both are null; versions are compared after the
        // fallback, so Feature("a", 2, -1) equals Feature("a", 2L), since both yield 2.
        return !(o instanceof Feature) ? false : (this.getName() != null && this.getName().equals(((Feature)o).getName()) || this.getName() == null && (((Feature)o).getName()) == null) && this.getVersion() == ((Feature)o).getVersion();
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(new Object[]{this.getName(), Long.valueOf(this.getVersion())});
    }

    @Override
    public final String toString() {
        Objects.ToStringHelper helper = Objects.toStringHelper((Object)this);
        helper.add("name", this.getName());
        helper.add("version", Long.valueOf(this.getVersion()));
        return helper.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.getName(), false);
        // Field 2 carries the raw legacy int, while field 3 carries the effective version after
        // the fallback.
        SafeParcelWriter.writeInt(parcel, 2, this.legacyVersion);
        SafeParcelWriter.writeLong(parcel, 3, this.getVersion());
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    public Feature(String name, int version, long versionValue) {
        super();
        this.name = name;
        this.legacyVersion = version;
        this.versionValue = versionValue;
    }

    /**
     * Marks the legacy version as -1, so the fallback only applies when version itself is -1, and
     * then it still yields -1.
     */
    public Feature(String name, long version) {
        super();
        this.name = name;
        this.versionValue = version;
        this.legacyVersion = -1;
    }

    public String getName() {
        return this.name;
    }

    public long getVersion() {
        // A version value of -1 falls back to the legacy version.
        return this.versionValue == ((long)-1) ? ((long)this.legacyVersion) : this.versionValue;
    }
}
