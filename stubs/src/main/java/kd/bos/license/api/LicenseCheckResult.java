// Stand-in of the host platform (kd.bos): the answer of a licence check.
package kd.bos.license.api;

public record LicenseCheckResult(boolean hasLicense, String cancelForm) {
    public boolean getHasLicense() { return hasLicense; }
    public String getCancelFormShowParameter() { return cancelForm; }
}
