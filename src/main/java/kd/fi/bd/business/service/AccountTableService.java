/*
 * Checks the level text of an account table, where each dash-separated number is the code length
 * of one level. Each method returns an empty Optional when the text passes and a localized message
 * when it fails.
 */
package kd.fi.bd.business.service;

import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.bd.util.FibdApp;

// Rules for an account table's level text such as "4-2-2".
public class AccountTableService {
	public static final int MAX_LEVEL = 6;
	public static final int MAX_LEVEL_INTERNATIONAL = 10;

	/**
	 * Checks characters only, so "4-2-2" and "4--2" both pass and "4.2" or an empty text fail; a
	 * null level throws.
	 */
	public static Optional<String> isDigit(String level) {
		if (level.matches("[0-9-]+")) {
			return Optional.empty();
		}
		return Optional.of(ResManager.loadKDString("科目级次只能由数字和“-”组成。", "AccountTableService_0",
				FibdApp.instance.formpluginModule()));
	}

	public static Optional<String> checkAcctTableMaxLevel(String level, boolean isInternational) {
		int max = isInternational ? MAX_LEVEL_INTERNATIONAL : MAX_LEVEL;
		// Counts levels by splitting on dashes: "4-2-2" gives 3, within both limits. Trailing
		// empty parts are dropped, so "4-2-" counts 2.
		if (level.split("-").length <= max) {
			return Optional.empty();
		}
		return Optional.of(String.format(ResManager.loadKDString("科目级次不能超过%d级。", "AccountTableService_2",
				FibdApp.instance.formpluginModule()), max));
	}
}
