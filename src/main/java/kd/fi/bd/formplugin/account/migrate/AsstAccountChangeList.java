/*
 * Replaces the list's data provider with AsstActChangeListDataProvider before it is created, so
 * every page of rows gets the account number, account name and account table name filled in.
 */
package kd.fi.bd.formplugin.account.migrate;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 辅助账调整单列表，使用自定义列表数据提供者补充科目信息。
 */
public class AsstAccountChangeList extends AbstractListPlugin {
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new AsstActChangeListDataProvider());
        super.beforeCreateListDataProvider(args);
    }
}
