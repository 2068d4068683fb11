// Stand-in of the host platform (kd.bos): the answer of a licence check.
package kd.bos.license.api;

public record LicenseCheckResult(boolean getHasLicense, String getCancelFormShowParameter) {}
