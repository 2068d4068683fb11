// Stand-in of the host platform (kd.bos): base of bill form plugins.
package kd.bos.bill;
import kd.bos.form.plugin.*;
public abstract class AbstractBillPlugIn extends AbstractFormPlugin {}
