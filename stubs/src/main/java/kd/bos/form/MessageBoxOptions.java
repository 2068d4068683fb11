// Stand-in of the host platform (kd.bos): buttons of a confirmation.
package kd.bos.form;
public enum MessageBoxOptions { OKCancel, YesNoCancel }
