package kd.fi.bd.business.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AccountTableServiceTest {
	@Test
	public void levelTextTakesOnlyDigitsAndDashes() {
		assertFalse(AccountTableService.isDigit("4-2-2").isPresent());
		assertFalse(AccountTableService.isDigit("4222").isPresent());
		assertTrue(AccountTableService.isDigit("4-2a").isPresent());
		assertTrue(AccountTableService.isDigit("4 2").isPresent());
	}

	@Test
	public void levelCountIsLimitedByTableKind() {
		assertFalse(AccountTableService.checkAcctTableMaxLevel("4-2-2-2-2-2", false).isPresent());
		assertTrue(AccountTableService.checkAcctTableMaxLevel("4-2-2-2-2-2-2", false).isPresent());
		assertFalse(AccountTableService.checkAcctTableMaxLevel("4-2-2-2-2-2-2", true).isPresent());
		assertFalse(AccountTableService.checkAcctTableMaxLevel("1-1-1-1-1-1-1-1-1-1", true).isPresent());
		assertTrue(AccountTableService.checkAcctTableMaxLevel("1-1-1-1-1-1-1-1-1-1-1", true).isPresent());
	}
}
