/*
 * Holds one license entry (name, license text and URL), compared and hashed by all three fields.
 */
package com.melrorio.xime.ui.settings;

public final class LicenseItem {

    public final String name;
    public final String license;
    public final String url;

    public LicenseItem(String name, String license, String url) {
        this.name = name;
        this.license = license;
        this.url = url;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LicenseItem)) {
            return false;
        }
        LicenseItem licenseItem = (LicenseItem) obj;
        // All three fields are dereferenced, so a null field in this item throws
        // NullPointerException instead of comparing unequal.
        if (!this.name.equals(licenseItem.name) || !this.license.equals(licenseItem.license) || !this.url.equals(licenseItem.url)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Equals (name*31 + license)*31 + url, built from the same three fields equals uses, so
        // equal items hash alike.
        return this.url.hashCode() + (this.name.hashCode() * 31 + this.license.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LicenseItem(name=");
        sb.append(this.name);
        sb.append(", license=");
        sb.append(this.license);
        sb.append(", url=");
        sb.append(this.url);
        sb.append(")");
        return sb.toString();
    }
}
