// Stand-in of the host platform (kd.bos): the save operation.
package kd.bos.entity.operate;
import kd.bos.form.operate.*;
public class Save extends FormOperate {
	public Save(String operateKey) { super(operateKey); }
}
