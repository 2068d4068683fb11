// Stand-in of the host platform (kd.bos): base of list plugins.
package kd.bos.list.plugin;
import kd.bos.form.events.*;
import kd.bos.form.plugin.*;
public abstract class AbstractListPlugin extends AbstractFormPlugin {
	public void filterContainerInit(FilterContainerInitArgs args) {}
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {}
	public void setFilter(SetFilterEvent e) {}
}
