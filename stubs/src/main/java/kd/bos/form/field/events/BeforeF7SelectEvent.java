// Stand-in of the host platform (kd.bos): an F7 lookup about to open.
package kd.bos.form.field.events;
import java.util.*;
import kd.bos.dataentity.metadata.*;
import kd.bos.form.*;
import kd.bos.orm.query.*;
public class BeforeF7SelectEvent extends EventObject {
	private final IDataEntityProperty property;
	private final FormShowParameter formShowParameter;
	private final List<QFilter> customQFilters = new ArrayList<>();
	public BeforeF7SelectEvent(Object source, IDataEntityProperty property, FormShowParameter formShowParameter) {
		super(source);
		this.property = property;
		this.formShowParameter = formShowParameter;
	}
	public IDataEntityProperty getProperty() { return property; }
	public FormShowParameter getFormShowParameter() { return formShowParameter; }
	public List<QFilter> getCustomQFilters() { return customQFilters; }
}
