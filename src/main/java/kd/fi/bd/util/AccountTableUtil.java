/*
 * Asks the license service whether app fibd licenses the bd_accounttable business object.
 */
package kd.fi.bd.util;

import kd.bos.license.api.LicenseCheckResult;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class AccountTableUtil {
	public static LicenseCheckResult getHasLicense() {
		return LicenseServiceHelper.checkByAppAndBizObj("fibd", "bd_accounttable");
	}
}
