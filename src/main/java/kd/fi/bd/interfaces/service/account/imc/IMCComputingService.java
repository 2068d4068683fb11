/*
 * Declares how an account query template is turned into account ids.
 */
package kd.fi.bd.interfaces.service.account.imc;

import java.util.List;

import kd.fi.bd.business.service.account.AccountQueryTemplate;

public interface IMCComputingService {

    List<Long> queryAccountIds(AccountQueryTemplate template);
}
