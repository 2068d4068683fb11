/*
 * Declares two reads bounded by org ids, an account table id and a date: one returns a DataSet of
 * the chosen fields, the other returns ids.
 */
package kd.fi.bd.interfaces.service.account;

import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

// Queries on the versioned accounts (bd_accountview).
public interface IAccountQueryFacadeService {

    DataSet queryAllSubordinateLatest(String selectFields, List<Long> orgIds, long accountTableId, Date date, List<String> numbers);

    List<Long> queryId(List<Long> orgIds, long accountTableId, Date date, List<QFilter> filters);
}
