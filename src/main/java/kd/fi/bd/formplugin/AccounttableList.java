/*
 * List plugin for account tables (bd_accounttable) that limits the rows a user sees according to
 * organization permission. setFilter asks setCustomerFilter for an extra filter and appends it to
 * the list's filters whenever one is returned.
 */
package kd.fi.bd.formplugin;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.bd.util.ContextUtil;

/**
 * 科目表列表的插件
 */
public class AccounttableList extends AbstractListPlugin{
	
	
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		QFilter customerFilter = setCustomerFilter();
		if (null != customerFilter) {
			e.getQFilters().add(customerFilter);
		}
	}

	/**
	 * 控制权限
	 */
	private QFilter setCustomerFilter() {
		// Permission is checked for the current user against app fibd, entity bd_accounttable and
		// the given permission item; a user with rights on all orgs gets no extra filter.
		HasPermOrgResult permOrgResult = PermissionServiceHelper.getAllPermOrgs(Long.valueOf(ContextUtil.getUserId()), "fibd",
					"bd_accounttable", "47150e89000000ac");
		if(!permOrgResult.hasAllOrgPerm()) {//非全部权限
			List<Long> orgIds = permOrgResult.getHasPermOrgs();//有权限的组织
			// Without any permitted org the id set stays empty, so no table is listed.
			Set<Long> ids = new HashSet<>();
			if(!orgIds.isEmpty()) {
				// Each permitted org plus all of its superiors in org view "10" forms the visible
				// set. Example: for a user permitted on org A whose superiors are B and R, tables
				// owned by A, B or R are listed, and a table owned by A's sibling C is not.
				Map<Long, List<Long>> allSuperiorOrgs = OrgUnitServiceHelper.getAllSuperiorOrgs("10", orgIds);
				Set<Long> allParentOrgIds = new HashSet<>();
				allSuperiorOrgs.forEach((key,value)->{
					allParentOrgIds.add(key);
					allParentOrgIds.addAll(value);
				});
                // Reads every account table's id and org and matches them in memory;
                // try-with-resources closes the DataSet.
                try (DataSet tableSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_accounttable", "id,org", null, null)) {
                    while (tableSet.hasNext()) {
                        Row row = tableSet.next();
                        if(allParentOrgIds.contains(row.getLong("org"))) {
                            ids.add(row.getLong("id"));
                        }
                    }
                }
			}
			return new QFilter("id", "in", ids);
		}
		return null;
	}

}
