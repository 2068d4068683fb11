package kd.fi.bd.util;

import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

// Tells whether a common dimension is used by an account table.
public class ComAssistRefChecker {
	/**
	 * Returns localized refusal text when an account table row references the dimension id, and an
	 * empty Optional otherwise.
	 */
	public static Optional<String> checkComAssistRef(String number, long id) {
		if (!QueryServiceHelper.exists("bd_accounttable", new QFilter[] {new QFilter("comassistentry.comassist", "=", id)})) {
			return Optional.empty();
		}
		// The number fills %s only in the message, which says the common dimension "%s" is
		// referenced by an account table and cannot be deleted or modified.
		return Optional.of(String.format(ResManager.loadKDString("公共维度“%s”已被科目表引用，不能删除或修改。",
				"ComAssistRefChecker_0", FibdApp.instance.formpluginModule()), number));
	}
}
