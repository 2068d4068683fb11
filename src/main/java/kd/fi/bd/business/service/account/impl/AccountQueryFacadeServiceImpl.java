/*
 * Queries bd_accountview for a table, orgs and optional date. queryId returns the ids that match
 * extra filters. queryAllSubordinateLatest loads the rows in scope, marks the masters of the
 * accounts whose number is asked for, and widens that set to every account below them. For each
 * marked master it keeps the row with the latest end date, then runs one dataset query on those
 * ids with the caller's fields.
 */
package kd.fi.bd.business.service.account.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.interfaces.service.account.IAccountQueryFacadeService;

public class AccountQueryFacadeServiceImpl implements IAccountQueryFacadeService {

    private static final String ENTITY = "bd_accountview";

    @Override
    public DataSet queryAllSubordinateLatest(String selectFields, List<Long> orgIds, long accountTableId, Date date, List<String> numbers) {
        List<QFilter> filters = baseFilters(orgIds, accountTableId, date);
        // The parent id is selected under the alias pid, which the widening loop reads.
        List<DynamicObject> rows = QueryServiceHelper.query(ENTITY, "id,masterid,number,longnumber,parent.id pid,enddate", filters.toArray(new QFilter[0]));
        Map<Long, Long> masterOf = new HashMap<>();
        for (DynamicObject row : rows) {
            // Maps every row id to its master, so a child's parent id can be turned into the
            // parent's master; a parent outside the loaded rows maps to null and never matches.
            masterOf.put(row.getLong("id"), master(row));
        }
        Set<Long> masters = new HashSet<>();
        Set<String> prefixes = new HashSet<>();
        for (DynamicObject row : rows) {
            // Seeds the set with the matched accounts themselves; only their long numbers become
            // prefixes.
            if (numbers.contains(row.getString("number"))) {
                masters.add(master(row));
                prefixes.add(row.getString("longnumber"));
            }
        }
        // accounts under a matched one: through the parent chain or the longnumber prefix
        for (boolean grown = true; grown; ) {
            grown = false;
            for (DynamicObject row : rows) {
                Long m = master(row);
                if (!masters.contains(m) && (masters.contains(masterOf.get(row.getLong("pid"))) || under(row.getString("longnumber"), prefixes))) {
                    masters.add(m);
                    grown = true;
                }
            }
        }
        Map<Long, DynamicObject> latest = new HashMap<>();
        for (DynamicObject row : rows) {
            Long m = master(row);
            DynamicObject cur = latest.get(m);
            // A null end date beats any dated row; on equal end dates the first row seen stays.
            if (masters.contains(m) && (cur == null || end(row) > end(cur))) {
                latest.put(m, row);
            }
        }
        Set<Long> ids = new HashSet<>();
        latest.values().forEach(row -> ids.add(row.getLong("id")));
        // Looked up again by id so the dataset carries exactly the caller's selectFields.
        return QueryServiceHelper.queryDataSet(getClass().getName(), ENTITY, selectFields, new QFilter[]{new QFilter("id", "in", ids)}, null);
    }

    @Override
    public List<Long> queryId(List<Long> orgIds, long accountTableId, Date date, List<QFilter> filters) {
        // The caller's filters are appended after the table, org and date filters.
        List<QFilter> all = baseFilters(orgIds, accountTableId, date);
        all.addAll(filters);
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, "id", all.toArray(new QFilter[0]))) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /**
     * With a date, only rows where start date <= date < end date pass; with null, every version of
     * the orgs' accounts passes.
     */
    private static List<QFilter> baseFilters(List<Long> orgIds, long accountTableId, Date date) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("accounttable.id", "=", accountTableId));
        filters.add(new QFilter("createorg.id", "in", orgIds));
        if (date != null) {
            filters.add(new QFilter("startdate", "<=", date));
            filters.add(new QFilter("enddate", ">", date));
        }
        return filters;
    }

    private static Long master(DynamicObject row) {
        long m = row.getLong("masterid");
        // A master id of 0 makes the row its own master.
        return m == 0 ? row.getLong("id") : m;
    }

    private static long end(DynamicObject row) {
        Date d = row.getDate("enddate");
        // Null end date counts as open-ended, so it sorts after every real date.
        return d == null ? Long.MAX_VALUE : d.getTime();
    }

    /**
     * Prefix "1001" matches "1001_01" and "1001.01" but not "10011", because the next character
     * must not be a letter or digit; the number itself and empty prefixes never match.
     */
    private static boolean under(String longNumber, Set<String> prefixes) {
        for (String p : prefixes) {
            if (longNumber != null && p != null && !p.isEmpty() && longNumber.length() > p.length() && longNumber.startsWith(p)
                    && !Character.isLetterOrDigit(longNumber.charAt(p.length()))) {
                return true;
            }
        }
        return false;
    }
}
