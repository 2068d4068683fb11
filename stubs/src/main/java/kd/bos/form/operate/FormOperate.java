// Stand-in of the host platform (kd.bos): a form operation.
package kd.bos.form.operate;
public class FormOperate extends AbstractOperate {
	public FormOperate(String operateKey) { super(operateKey); }
}
